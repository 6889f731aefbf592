/*
 * Distributor account settings screen: onCreate wires the back, change-password and logout views
 * to the single onClick, which dispatches on the view id.
 */
package com.elriza.cang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elriza.entity.MySharedPreferences;
import com.cyredex.DayangShop.R;

/**
 * 分销端账号设置：修改密码、退出登录
 *
 */
public class SittingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sittings);
		findViewById(R.id.sit_back).setOnClickListener(this);
		findViewById(R.id.sit_password).setOnClickListener(this);
		findViewById(R.id.sit_isover).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sit_back:
			finish();
			break;
		case R.id.sit_password:
			// Opens ChangePWActivity without finishing this screen, so returning from it lands
			// here again.
			startActivity(new Intent(this, ChangePWActivity.class));
			break;
		case R.id.sit_isover:
			//退出分销端登录，与修改密码成功后相同
			new MySharedPreferences(this).clearData();
			// Receivers must register for exactly this action string to learn of the logout.
			sendBroadcast(new Intent("over_triumph"));
			Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}
}
