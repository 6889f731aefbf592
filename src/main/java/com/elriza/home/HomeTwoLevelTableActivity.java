/*
 * Shows two embedded activities as tabs under a bar of five radio buttons. onCreate must call
 * initView before initTabhost, because initTabhost uses mTabHost and the buttons that initView
 * sets. The "type" extra picks the starting tab. The first three buttons either close this screen
 * or switch between tab 0 and tab 1, marking the choice by checked state and red text. The last
 * two buttons open CommodityListsActivity with different extras and leave this screen open.
 */
package com.elriza.home;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.elriza.entity.AppManager;
import com.cyredex.DayangShop.CommodityListsActivity;
import com.cyredex.DayangShop.R;

public class HomeTwoLevelTableActivity extends TabActivity implements
		View.OnClickListener {

	private TabHost mTabHost;
	/**
	 * Trimmed value of the "type" extra. Only "S03" and "S02" change anything; any other value
	 * keeps the TabHost default, which is the first tab added.
	 */
	private String infoType;
	private RadioButton rbHome, rbDirectMail, rbBonded, rbNew,
			rbLove;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_two_level);
		AppManager.getAppManager().addActivity(this);
		initView();
		// The launching intent must carry a "type" string extra. With no extras or no such key,
		// the chained calls throw NullPointerException.
		infoType = getIntent().getExtras().getString("type").trim();
		// Runs after infoType is set, because initTabhost branches on it.
		initTabhost();
	}

	private void initTabhost() {
		// Tab indices follow the order of addTab: direct mail is index 0 and bonded is index 1.
		// onClick and the type branches below rely on that order.
		Intent directMailIntent = new Intent(this, HomeTwoLevelDirectMailActivity.class);
		Intent bondedIntent = new Intent(this, HomeTwoLevelBondedActivity.class);
	

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("tab1")
				.setContent(directMailIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("tab2")
				.setContent(bondedIntent));
		// "S03" opens tab 0 and highlights the direct-mail button. rbNew and rbLove are left as
		// the layout set them.
		if (infoType.equals("S03")) {
			mTabHost.setCurrentTab(0);
			rbHome.setChecked(false);
			rbDirectMail.setChecked(true);
			rbBonded.setChecked(false);
			rbHome.setTextColor(Color.BLACK);
			rbDirectMail.setTextColor(Color.RED);
			rbBonded.setTextColor(Color.BLACK);
		}
		// "S02" opens tab 1 and highlights the bonded button instead.
		if (infoType.equals("S02")) {
			mTabHost.setCurrentTab(1);
			rbHome.setChecked(false);
			rbDirectMail.setChecked(false);
			rbBonded.setChecked(true);
			rbHome.setTextColor(Color.BLACK);
			rbDirectMail.setTextColor(Color.BLACK);;
			rbBonded.setTextColor(Color.RED);
		}
	}

	public void initView() {
		// getTabHost needs the TabHost that setContentView created, so this must run after the
		// layout is set.
		mTabHost = getTabHost();
		rbHome = (RadioButton) findViewById(R.id.rb_home);
		rbDirectMail = (RadioButton) findViewById(R.id.rb_tab2_directMail);
		rbBonded = (RadioButton) findViewById(R.id.rb_tab3_bonded);
		rbNew = (RadioButton) findViewById(R.id.rb_tab4_new);
		rbLove = (RadioButton) findViewById(R.id.rb_tab5_love);
		// All five buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		rbHome.setOnClickListener(this);
		rbDirectMail.setOnClickListener(this);
		rbBonded.setOnClickListener(this);
		rbNew.setOnClickListener(this);
		rbLove.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Each branch sets the selection by hand: it checks one button, unchecks the rest, and
		// paints the chosen button red and the others black.
		switch (v.getId()) {
		case R.id.rb_home:
			rbHome.setChecked(true);
			rbDirectMail.setChecked(false);
			rbBonded.setChecked(false);
			rbNew.setChecked(false);
			rbLove.setChecked(false);
			rbHome.setTextColor(Color.RED);
			rbDirectMail.setTextColor(Color.BLACK);
			rbBonded.setTextColor(Color.BLACK);
			rbNew.setTextColor(Color.BLACK);
			rbLove.setTextColor(Color.BLACK);
			// The home button closes this screen and returns to the one below it in the back
			// stack.
			finish();
			System.out.println("点击了1");
			break;
		case R.id.rb_tab2_directMail:
			rbHome.setChecked(false);
			rbDirectMail.setChecked(true);
			rbBonded.setChecked(false);
			rbNew.setChecked(false);
			rbLove.setChecked(false);
			rbHome.setTextColor(Color.BLACK);
			rbDirectMail.setTextColor(Color.RED);
			rbBonded.setTextColor(Color.BLACK);
			rbNew.setTextColor(Color.BLACK);
			rbLove.setTextColor(Color.BLACK);
			System.out.println("点击了1");
			// Index 0 is the direct-mail tab, the first tab added in initTabhost.
			mTabHost.setCurrentTab(0);
			break;
		case R.id.rb_tab3_bonded:
			rbHome.setChecked(false);
			rbDirectMail.setChecked(false);
			rbBonded.setChecked(true);
			rbNew.setChecked(false);
			rbLove.setChecked(false);
			rbHome.setTextColor(Color.BLACK);
			rbDirectMail.setTextColor(Color.BLACK);
			rbBonded.setTextColor(Color.RED);
			rbNew.setTextColor(Color.BLACK);
			rbLove.setTextColor(Color.BLACK);
			// Index 1 is the bonded tab.
			mTabHost.setCurrentTab(1);
			break;
		case R.id.rb_tab4_new:
			// "all" is passed for both keys; this screen stays open underneath the list.
			Intent newIntent = new Intent(HomeTwoLevelTableActivity.this,CommodityListsActivity.class);
			Bundle newBundle =new Bundle();
			newBundle.putString("variousId", "all");
			newBundle.putString("infoo","all");
			newIntent.putExtras(newBundle);
			startActivity(newIntent);
			break;
		case R.id.rb_tab5_love:
			// Same target as the previous case, but with "isHot" and "propertyName" as the extras.
			Intent hotIntent = new Intent(HomeTwoLevelTableActivity.this,CommodityListsActivity.class);
			Bundle hotBundle =new Bundle();
			hotBundle.putString("variousId", "isHot");
			hotBundle.putString("infoo","propertyName");
			hotIntent.putExtras(hotBundle);
			startActivity(hotIntent);
			break;
		}
	}
}
