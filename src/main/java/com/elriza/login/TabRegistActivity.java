/*
 * Shows a two-tab registration screen where each tab embeds a whole activity, phone registration
 * or username registration, titled from the parallel tabTitles array. A back image finishes the
 * screen.
 */
package com.elriza.login;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyredex.DayangShop.R;

/**
 *
 * 注册界面
 *
 */
public class TabRegistActivity extends TabActivity implements View.OnClickListener {
	
	private String[] tabTitles = {"手机注册","用户名注册"};
	
	/**
	 * Index-paired with tabTitles: both arrays must keep the same length and order, or initView
	 * mislabels tabs or runs past the end of one of them.
	 */
	private Class[] tabActivities = {PhoneRegistActivity.class,RegistActivity.class};
	
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_regist);
		
		initView();
		
		back = (ImageView) findViewById(R.id.tab_reg_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_reg_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void initView() {
		TabHost tabHost = getTabHost();
		tabHost.setup();
		
		for (int i = 0; i < tabTitles.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_tabhost_fenxiao_text, null);
			TextView text = (TextView) view.findViewById(R.id.add_text);
			text.setText(tabTitles[i]);
			
			// Tags are "tab0" and "tab1". The content intent starts the matching activity inside
			// the tab host, and the inflated view becomes the tab's label.
			TabHost.TabSpec spec = tabHost.newTabSpec("tab" + i).setIndicator(view).setContent(new Intent(this, tabActivities[i]));
			tabHost.addTab(spec);
		}
		//将选项卡栏置于最上层
		tabHost.getTabWidget().bringToFront();
	}

}
