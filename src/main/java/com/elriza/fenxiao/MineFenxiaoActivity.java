/*
 * Shows the stored user's name on a personal page and routes taps to the settings,
 * withdrawal-account and NextActivity screens. The name is read from MySharedPreferences once in
 * onCreate and again on every "tab_user_triump" (login) or "tab_user_triump_two" (logout)
 * broadcast. Both receivers, preferences() and isLoggedIn share the username field. The settings
 * row opens LoginActivity instead while that field is empty. A back press is swallowed unless it
 * comes within three seconds of the previous one.
 */
package com.elriza.fenxiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.cang.MoneyActivity;
import com.elriza.cang.NextActivity;
import com.elriza.cang.SittingsActivity;
import com.elriza.entity.MySharedPreferences;
import com.elriza.login.LoginActivity;
import com.cyredex.DayangShop.R;

/**
 * 我的
 *
 */
public class MineFenxiaoActivity extends Activity implements View.OnClickListener {
	
	/**设置*/
	private LinearLayout minesitting;
	
	/**提现账号*/
	private LinearLayout mineTixian;
	
	private LinearLayout mineNextyong;
	
	/**用户名*/
	private TextView mineUsername;
	
	private String username;
	
	private MySharedPreferences preferences;
	
	private String iscom;
			
	/**
	 * After a login broadcast, reloads username and iscom from storage; the label changes only
	 * when a name is stored.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			preferences = new MySharedPreferences(MineFenxiaoActivity.this);
			username = preferences.getUser().getUser();
			iscom = preferences.getUser().getIscom();
			if (username != null) {
				mineUsername.setText(username);
			}
			
		}
	};
	
	/**
	 * Wipes stored user data, then reads the name again, so the label switches to the
	 * not-logged-in text once the cleared name comes back empty.
	 */
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
				preferences = new MySharedPreferences(MineFenxiaoActivity.this);
				//退出登录时清空数据
				preferences.clearData();
				username = preferences.getUser().getUser();
				preferences.getUser().getPwd();
				preferences.getUser().getIscom();
				preferences.getUser().getId();
				if (username.equals("")) {
					mineUsername.setText("未登录");
				}
					
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_fenxiao);
		// initView must run before setListeners and preferences(), which both use the views it
		// looks up.
		initView();
		setListeners();
		//注册广播登录
		IntentFilter loginFilter = new IntentFilter("tab_user_triump");
		// Both receivers are unregistered in onDestroy, so they live as long as the activity.
		registerReceiver(loginReceiver, loginFilter);
		
		//注册广播登出
		IntentFilter logoutFilter = new IntentFilter("tab_user_triump_two");
		registerReceiver(logoutReceiver, logoutFilter);
				
		preferences();		
	}

	
	/***
	 * 判断是否登录
	 * @return
	 */
	private boolean isLoggedIn() {
		boolean loggedIn = true;
		if (username.equals("")) {
			loggedIn =false;
		}
		return loggedIn;
	}
	
	/**
	 * SharedPreferences 
	 */
	private void preferences() {
		preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		System.out.println(username+"******************************");
		if (username.equals("")) {
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
		} else {
			mineUsername.setText(username);
		}
	}
	
	
	private void initView() {
		minesitting = (LinearLayout) findViewById(R.id.mine_sitting);
		mineTixian = (LinearLayout) findViewById(R.id.mine_tixian);
		mineNextyong = (LinearLayout) findViewById(R.id.mine_nextyong);
		mineUsername = (TextView) findViewById(R.id.mine_username);
	}

	
	
	private void setListeners() {
		minesitting.setOnClickListener(this);
		mineTixian.setOnClickListener(this);
		mineNextyong.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_sitting://个人账号管理
			// Settings need a login; with an empty username the login screen opens instead.
			if (!isLoggedIn()) {
				Intent intent = new Intent(MineFenxiaoActivity.this,LoginActivity.class);
				startActivity(intent);
			} else {
				Intent settingsIntent = new Intent(MineFenxiaoActivity.this,SittingsActivity.class);
				startActivity(settingsIntent);
			}
			break;
		case R.id.mine_tixian://提现账号
			Intent intent = new Intent(MineFenxiaoActivity.this,MoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_nextyong:
			Intent nextIntent = new Intent(MineFenxiaoActivity.this,NextActivity.class);
			startActivity(nextIntent);
			break;

		default:
			break;
		}		
	}
	
	
	/**
	 * Time of the last press that showed the exit hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long lastKeyTime = 0;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			long onKeyTime = System.currentTimeMillis();
			//大于3s后提示再按一次返回键退出软件，否则退出
			if (onKeyTime - lastKeyTime > 3000) {
				Toast.makeText(MineFenxiaoActivity.this, "请再按一次返回键退出", Toast.LENGTH_LONG).show();
				lastKeyTime = onKeyTime;
				return true;
			} 
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
		unregisterReceiver(logoutReceiver);
	}
	
}
