package com.elriza.home;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.cyredex.DayangShop.R;

public class HomeTableActivity extends TabActivity {

	private TabHost mTabHostt;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_table);
		initView();
		initTabhost();
	};
	
	private void initView() {
		mTabHostt = getTabHost();

	}

	private void initTabhost() {
		Intent intent,intent2;

		intent = new Intent(HomeTableActivity.this, HomeActivity.class);
		intent2 = new Intent(HomeTableActivity.this, HomeTwoLevelTableActivity.class);

		mTabHostt.addTab(mTabHostt.newTabSpec("tab1").setIndicator("tab1")
				.setContent(intent));
		mTabHostt.addTab(mTabHostt.newTabSpec("tab2").setIndicator("tab2")
				.setContent(intent2));
		
		mTabHostt.setCurrentTab(0);

	}

}
