/*
 * Hosts two tabs labelled tab1 and tab2, each running a whole activity from an Intent:
 * HomeActivity and HomeTwoLevelTableActivity. The first tab is selected at start.
 */
package com.elriza.home;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.cyredex.DayangShop.R;

public class HomeTableActivity extends TabActivity {

	private TabHost mTabHost;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_table);
		// initView must run first, because initTabhost adds tabs to mTabHost, which stays null
		// until getTabHost() fills it.
		initView();
		initTabhost();
	};
	
	private void initView() {
		mTabHost = getTabHost();

	}

	private void initTabhost() {
		Intent homeIntent,twoLevelIntent;

		homeIntent = new Intent(HomeTableActivity.this, HomeActivity.class);
		twoLevelIntent = new Intent(HomeTableActivity.this, HomeTwoLevelTableActivity.class);

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("tab1")
				.setContent(homeIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("tab2")
				.setContent(twoLevelIntent));
		
		mTabHost.setCurrentTab(0);

	}

}
