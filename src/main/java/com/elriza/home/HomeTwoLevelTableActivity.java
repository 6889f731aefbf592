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
	private String infoType;
	private RadioButton rb_tab1, rb_tab2, rb_tab3, rb_tab4,
			rb_tab5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_two_level);
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		initView();
		Intent intentt = getIntent();
		infoType = intentt.getExtras().getString("type").trim();
		initTabhost();
	}

	private void initTabhost() {
		Intent mIntent1 = new Intent(this, HomeTwoLevelDirectMailActivity.class);
		Intent mIntent2 = new Intent(this, HomeTwoLevelBondedActivity.class);
	

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("tab1")
				.setContent(mIntent1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("tab2")
				.setContent(mIntent2));
		if (infoType.equals("S03")) {
			mTabHost.setCurrentTab(0);
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(true);
			rb_tab3.setChecked(false);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.RED);
			rb_tab3.setTextColor(Color.BLACK);
		}
		if (infoType.equals("S02")) {
			mTabHost.setCurrentTab(1);
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(true);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.BLACK);;
			rb_tab3.setTextColor(Color.RED);
		}
	}

	public void initView() {
		mTabHost = getTabHost();
		rb_tab1 = (RadioButton) findViewById(R.id.rb_home);
		rb_tab2 = (RadioButton) findViewById(R.id.rb_tab2_directMail);
		rb_tab3 = (RadioButton) findViewById(R.id.rb_tab3_bonded);
		rb_tab4 = (RadioButton) findViewById(R.id.rb_tab4_new);
		rb_tab5 = (RadioButton) findViewById(R.id.rb_tab5_love);
		rb_tab1.setOnClickListener(this);
		rb_tab2.setOnClickListener(this);
		rb_tab3.setOnClickListener(this);
		rb_tab4.setOnClickListener(this);
		rb_tab5.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_home:
			rb_tab1.setChecked(true);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);
			rb_tab1.setTextColor(Color.RED);
			rb_tab2.setTextColor(Color.BLACK);
			rb_tab3.setTextColor(Color.BLACK);
			rb_tab4.setTextColor(Color.BLACK);
			rb_tab5.setTextColor(Color.BLACK);
			finish();
			System.out.println("点击了1");
			break;
		case R.id.rb_tab2_directMail:
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(true);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.RED);
			rb_tab3.setTextColor(Color.BLACK);
			rb_tab4.setTextColor(Color.BLACK);
			rb_tab5.setTextColor(Color.BLACK);
			System.out.println("点击了1");
			mTabHost.setCurrentTab(0);
			break;
		case R.id.rb_tab3_bonded:
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(true);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.BLACK);
			rb_tab3.setTextColor(Color.RED);
			rb_tab4.setTextColor(Color.BLACK);
			rb_tab5.setTextColor(Color.BLACK);
			mTabHost.setCurrentTab(1);
			break;
		case R.id.rb_tab4_new:
			Intent intends = new Intent(HomeTwoLevelTableActivity.this,CommodityListsActivity.class);
			Bundle bundles =new Bundle();
			bundles.putString("variousId", "all");
			bundles.putString("infoo","all");
			intends.putExtras(bundles);
			startActivity(intends);
			break;
		case R.id.rb_tab5_love:
			Intent intentss = new Intent(HomeTwoLevelTableActivity.this,CommodityListsActivity.class);
			Bundle bundless =new Bundle();
			bundless.putString("variousId", "isHot");
			bundless.putString("infoo","propertyName");
			intentss.putExtras(bundless);
			startActivity(intentss);
			break;
		}
	}
}
