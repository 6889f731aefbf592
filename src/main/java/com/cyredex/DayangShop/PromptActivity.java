/*
 * Shows a fixed notice screen. onCreate hides the title bar and inflates the layout, then initView
 * fills three text views with hard-coded Chinese notices and makes the back row close the screen.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptActivity extends Activity implements View.OnClickListener {
	private LinearLayout lin_prompt_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prompt);

		initView();

	}

	/**
	 * Looks up views in the layout that onCreate has just set, so it must run after
	 * setContentView. The three texts are a packaging disclaimer, a notice against reusing
	 * content, and an authenticity and refund guarantee.
	 */
	private void initView() {
		TextView disclaimerText = (TextView) findViewById(R.id.arrrrrrrr);
		disclaimerText.setText("因厂家会在没有任何提前通知的情况下更改产品包装、产地或者一些附件，我们不能确保客户收到的货物与本网站的图片、产地、附件说明完全一致。"
				+ "请您以收到的商品实物为准，确保为原厂正货！并且保证与当时市场上同样主流新品一致。"
				+ "同时我们会尽量做到及时更新，由此给您带来不便多多谅解，谢谢！");

		TextView copyrightText = (TextView) findViewById(R.id.qttttttt);
		copyrightText.setText("大洋仓的所有商品信息、客户评价、商品咨询、网友讨论等内容，"
				+ "是大洋仓重要的经营资源，未经许可，禁止非法转载使用。");

		TextView guaranteeText = (TextView) findViewById(R.id.aqqqqq);
		guaranteeText.setText("大洋仓网站所售商品均承诺“官方预订”、“百分百正品”、“先行赔付”和“海外随时退”政策。"
				+ "大洋仓向您保证所售商品均为厂商正品，如有任何问题可与我们客服人员联系，"
				+ "我们会在第一时间跟您沟通处理。我们还为您提供具有竞争力的商品价格和运费政策，"
				+ "争取以最低的价格、最优的服务来满足您最大的需求。请您放心购买！");

		lin_prompt_back = (LinearLayout) findViewById(R.id.lin_prompt_back);
		lin_prompt_back.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prompt, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the back row registers this listener, so any other id falls through to the empty
		// default.
		switch (v.getId()) {
		case R.id.lin_prompt_back:
			finish();
			break;
		default:
			break;
		}
	}
}
