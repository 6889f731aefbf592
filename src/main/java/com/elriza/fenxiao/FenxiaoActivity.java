/*
 * Distribution home screen that shows one of two layouts, depending on whether a stored user name
 * is empty. preferences() loads the user name and the iscom flag into fields.
 * showLayoutForLoginState then picks either the logged-out layout, where every row opens
 * LoginActivity, or the logged-in layout, where most rows open their feature only when iscom is
 * "true" and otherwise open FenxiaoShangActivity. Two broadcast receivers, relayed by
 * FenxiaoTabActivity, swap the layouts on login and logout. Each swap calls setContentView and
 * then re-binds the matching view fields and listeners, because views found in the previous layout
 * no longer belong to the screen.
 */
package com.elriza.fenxiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elriza.cang.MoneyActivity;
import com.elriza.cang.NextActivity;
import com.elriza.cang.OrderManagementActivity;
import com.elriza.entity.MySharedPreferences;
import com.elriza.login.LoginActivity;
import com.cyredex.DayangShop.R;

public class FenxiaoActivity extends Activity implements View.OnClickListener {
	private LinearLayout fenxiaoAddcommodity;
	private LinearLayout fenxiaoMystore;
	private LinearLayout fenxiaoManage;
	private LinearLayout fenxiaoMoney;
	private LinearLayout fenxiaoNext;
	private LinearLayout fenxiaoisLogin;
	private LinearLayout twofenxiaoAddcommodity;
	private LinearLayout twofenxiaoMystore;
	private LinearLayout twofenxiaoManage;
	private LinearLayout twofenxiaoMoney;
	private LinearLayout twofenxiaoNext;
	private LinearLayout twofenxiaoNull;
	private LinearLayout twofenxiaoApply;
	private SharedPreferences sp;
	private MySharedPreferences preferences;
	private String bduser;
	private String phone;
	/**
	 * Compared with the literal string "true" wherever the code chooses between distributor
	 * features and the application screen.
	 */
	private String iscom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fenxiao);
		initView();
		setListeners();
		sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
		preferences();
		System.out.println("*******22222222222222**88" + iscom);
		// Both receivers are registered here and unregistered in onDestroy. Their actions match
		// the ones FenxiaoTabActivity sends after it receives its own login and logout broadcasts.
		IntentFilter logoutFilter = new IntentFilter("tab_user_triump_two");
		registerReceiver(logoutReceiver, logoutFilter);
		IntentFilter loginFilter = new IntentFilter("tab_user_triump");
		registerReceiver(loginReceiver, loginFilter);
		// Must follow preferences(), since it reads bduser. When logged out, it inflates the same
		// layout as above a second time.
		showLayoutForLoginState();
	}

	/**
	 * Chooses the layout by the stored user name: an empty name gives the logged-out layout and
	 * any other name the logged-in one, each followed by its own view lookup and listener setup.
	 */
	private void showLayoutForLoginState() {
		if (bduser.equals("")) {
			this.setContentView(R.layout.activity_fenxiao);
			initView();
			setListeners();
		} else {
			this.setContentView(R.layout.two_activity_fenxiao);
			initViewTwo();
			setListenersTwo();
		}
	}

	// 获取我登陆后的信息
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		// Switches straight to the logged-in layout without checking bduser. initViewTwo re-reads
		// iscom from storage itself.
		@Override
		public void onReceive(Context context, Intent intent) {
			FenxiaoActivity.this.setContentView(R.layout.two_activity_fenxiao);
			FenxiaoActivity.this.initViewTwo();
			FenxiaoActivity.this.setListenersTwo();
		}
	};

	// 获取我退出登陆后的信息
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the stored data first and then reads the user name back, so the layout
			// switches back only when the cleared store yields an empty name.
			preferences = new MySharedPreferences(FenxiaoActivity.this);
			preferences.clearData();
			bduser = preferences.getUser().getUser();
			preferences.getUser().getPwd();
			preferences.getUser().getIscom();
			if (bduser.equals("")) {
				FenxiaoActivity.this.setContentView(R.layout.activity_fenxiao);
				FenxiaoActivity.this.initView();
				FenxiaoActivity.this.setListeners();
			}
		}
	};

	private void preferences() {
		// The local variable hides the preferences field, so the field keeps whatever the logout
		// receiver last assigned.
		MySharedPreferences preferences = new MySharedPreferences(this);
		bduser = preferences.getUser().getUser();
		iscom = preferences.getUser().getIscom();
	}

	private void initView() {
		fenxiaoAddcommodity = (LinearLayout) findViewById(R.id.fenxiao_addcommodity);
		fenxiaoMystore = (LinearLayout) findViewById(R.id.fenxiao_mystore);
		fenxiaoManage = (LinearLayout) findViewById(R.id.fenxiao_manage);
		fenxiaoMoney = (LinearLayout) findViewById(R.id.fenxiao_money);
		fenxiaoNext = (LinearLayout) findViewById(R.id.fenxiao_next);
		fenxiaoisLogin = (LinearLayout) findViewById(R.id.fenxiao_islogin);
	}

	/**
	 * The empty row is hidden first and shown again only for distributors, which also hides the
	 * apply row. iscom is reloaded before the check, so a change made after login is picked up.
	 */
	private void initViewTwo() {
		twofenxiaoAddcommodity = (LinearLayout) findViewById(R.id.two_fenxiao_addcommodity);
		twofenxiaoMystore = (LinearLayout) findViewById(R.id.two_fenxiao_mystore);
		twofenxiaoManage = (LinearLayout) findViewById(R.id.two_fenxiao_manage);
		twofenxiaoMoney = (LinearLayout) findViewById(R.id.two_fenxiao_money);
		twofenxiaoNext = (LinearLayout) findViewById(R.id.two_fenxiao_next);
		twofenxiaoApply = (LinearLayout) findViewById(R.id.two_fenxiao_fenxiao);
		twofenxiaoNull = (LinearLayout) findViewById(R.id.two_fenxiao_null);
		twofenxiaoNull.setVisibility(View.GONE);
		System.out.println(iscom + "111111111111111是否为分销商11111111111111111111");
		preferences();
		if (iscom.equals("true")) {
			twofenxiaoApply.setVisibility(LinearLayout.GONE);
			twofenxiaoNull.setVisibility(LinearLayout.VISIBLE);
		}
	}

	private void setListeners() {
		fenxiaoAddcommodity.setOnClickListener(this);
		fenxiaoMystore.setOnClickListener(this);
		fenxiaoManage.setOnClickListener(this);
		fenxiaoMoney.setOnClickListener(this);
		fenxiaoNext.setOnClickListener(this);
		fenxiaoisLogin.setOnClickListener(this);
	}

	private void setListenersTwo() {
		twofenxiaoAddcommodity.setOnClickListener(this);
		twofenxiaoMystore.setOnClickListener(this);
		twofenxiaoManage.setOnClickListener(this);
		twofenxiaoMoney.setOnClickListener(this);
		twofenxiaoNext.setOnClickListener(this);
		twofenxiaoApply.setOnClickListener(this);
	}

	/**
	 * One handler serves both layouts. The fenxiao_* IDs belong to the logged-out layout and all
	 * open LoginActivity; the two_fenxiao_* IDs belong to the logged-in one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fenxiao_addcommodity:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.fenxiao_mystore:
			Intent myIntent = new Intent(this, LoginActivity.class);
			startActivity(myIntent);
			break;
		case R.id.fenxiao_manage:
			Intent manIntent = new Intent(this, LoginActivity.class);
			startActivity(manIntent);
			break;
		case R.id.fenxiao_money:
			Intent monIntent = new Intent(this, LoginActivity.class);
			startActivity(monIntent);
			break;
		case R.id.fenxiao_next:
			Intent nexIntent = new Intent(this, LoginActivity.class);
			startActivity(nexIntent);
			break;
		case R.id.fenxiao_islogin:
			Intent islogin1Intent = new Intent(this, LoginActivity.class);
			startActivity(islogin1Intent);
			break;
		case R.id.two_fenxiao_addcommodity:
			Intent twoaddIntent = new Intent(this, AddcommodityActivity.class);
			startActivity(twoaddIntent);
			break;
		case R.id.two_fenxiao_mystore:
			// With iscom "true" the store screen opens; with "false" or any other value the user
			// is sent to the application form instead, as in the three cases below.
			if (iscom.equals("true")) {
				Intent twomyIntent = new Intent(this, MystoreActivity.class);
				startActivity(twomyIntent);
			} else {
				Intent applyIntent = new Intent(this, FenxiaoShangActivity.class);
				startActivity(applyIntent);
			}
			break;
		case R.id.two_fenxiao_manage:
			if (iscom.equals("true")) {
				Intent twomanIntent = new Intent(this, OrderManagementActivity.class);
				startActivity(twomanIntent);
			} else {
				Intent applyIntent = new Intent(this, FenxiaoShangActivity.class);
				startActivity(applyIntent);
			}
			break;
		case R.id.two_fenxiao_money:
			if (iscom.equals("true")) {
				Intent twomonIntent = new Intent(this, MoneyActivity.class);
				startActivity(twomonIntent);
			} else {
				Intent applyIntent = new Intent(this, FenxiaoShangActivity.class);
				startActivity(applyIntent);
			}
			break;
		case R.id.two_fenxiao_next:
			if (iscom.equals("true")) {
				Intent twonexIntent = new Intent(this, NextActivity.class);
				startActivity(twonexIntent);
			} else {
				Intent applyIntent = new Intent(this, FenxiaoShangActivity.class);
				startActivity(applyIntent);
			}
			break;
		case R.id.two_fenxiao_fenxiao:
			Intent fenxiaoIntent = new Intent(this, FenxiaoShangActivity.class);
			startActivity(fenxiaoIntent);
			break;
		}
	}

	// 监听双击返回按钮
	private long lastKeyTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long onKeyTime = System.currentTimeMillis();
			// Same double-press rule as in AddcommodityActivity: a Back press more than 3000 ms
			// after the last one only shows a toast and returns true.
			if ((onKeyTime - lastKeyTime) > 3000) {
				Toast.makeText(FenxiaoActivity.this, "再按一次返回键退出分销端", Toast.LENGTH_LONG).show();
				lastKeyTime = onKeyTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate, so the destroyed activity stops receiving the
		// relayed broadcasts.
		unregisterReceiver(logoutReceiver);
		unregisterReceiver(loginReceiver);
	}

}
