/*
 * Shows four tabs, each hosting its own activity, under a back image that closes the screen.
 * onCreate sets the layout, wires the back image and then builds the tabs. The Back key must be
 * pressed twice within three seconds before the screen closes.
 */
package com.elriza.fenxiao;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.DayangShop.R;

public class AddcommodityActivity extends TabActivity implements View.OnClickListener {
	private String[] tabTitles={"最新","销量","收藏","佣金"};
	/**
	 * Paired with tabTitles by index. The build loop runs over tabTitles.length, so both arrays
	 * must keep the same length and order.
	 */
	private Class[] tabActivities={ZuixinActivity.class,XiaoliangActivity.class,ShoucangActivity.class,YongjinActivity.class};
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addcommodity);
		back=(ImageView) findViewById(R.id.add_back);
		back.setOnClickListener(this);
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void initView(){
		TabHost tabHost=getTabHost();
		tabHost.setup();
		for(int i=0;i<tabTitles.length;i++){
			View view=LayoutInflater.from(this).inflate(R.layout.item_tabhost_fenxiao_text, null);
			TextView text=(TextView) view.findViewById(R.id.add_text);
			text.setText(tabTitles[i]);
			TabHost.TabSpec spec=tabHost.newTabSpec("tab"+i).setIndicator(view).setContent(new Intent(this, tabActivities[i]));
			tabHost.addTab(spec);
		}
		// Raises the tab strip above the tab content in the drawing order, so the content views do
		// not cover it.
		tabHost.getTabWidget().bringToFront();
	}
	//结束
	public void finishi(View v){
		finish();
	}
	
	// 监听双击返回按钮
	private long lastKeyTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long onKeyTime = System.currentTimeMillis();
			// The first press, or one made more than 3000 ms after the last, only shows a toast
			// and consumes the key. For example, presses at 10000 and 12000 ms are 2000 ms apart,
			// so the second one falls through to the default handler.
			if ((onKeyTime - lastKeyTime) > 3000) {
				Toast.makeText(AddcommodityActivity.this, "请再按一次返回键退出", Toast.LENGTH_LONG).show();
				lastKeyTime = onKeyTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
