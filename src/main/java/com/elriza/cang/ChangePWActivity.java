/*
 * Changes the logged-in user's password. onCreate loads the stored username and password for the
 * token, and tapping submit reads the three fields and checks only the new password's length
 * before httpPost. httpPost sends the old, new and repeated passwords as MD5String32 hashes along
 * with the same DESUtil token form used elsewhere. On a success reply it broadcasts an
 * "over_triumph" intent and closes the screen; on an error reply it shows the server's message.
 */
package com.elriza.cang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码页面
public class ChangePWActivity extends Activity implements View.OnClickListener {
	private ImageView changeBack;// 返回
	private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
	private String username;// 用户名
	/**
	 * Read from storage and used only to build the token; the old password typed into the form
	 * goes separately as oldpassword.
	 */
	private String userpwd;// 用户密码
	private String cOldpwd;// 输入的旧密码
	private String cNewpwd;// 输入的新密码
	private String cConfirmPwd;// 再次输入新密码
	private Button changeRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pw);
		preferences();
		initView();
		setListeners();
	}

	// 获取用户名密码
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		userpwd = preferences.getUser().getPwd();
	}

	private void initView() {
		oldPwdEdit = (EditText) findViewById(R.id.chang_old);
		newPwdEdit = (EditText) findViewById(R.id.phone_regist_num);
		confirmPwdEdit = (EditText) findViewById(R.id.phone_regist_num_pwd);
		changeBack = (ImageView) findViewById(R.id.change_back);
		changeRegist = (Button) findViewById(R.id.change_regist);
	}

	private void setListeners() {
		changeBack.setOnClickListener(this);
		changeRegist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_back:
			finish();
			break;
		case R.id.change_regist:
			cOldpwd = oldPwdEdit.getText().toString();
			cNewpwd = newPwdEdit.getText().toString();
			cConfirmPwd = confirmPwdEdit.getText().toString();
			// Both bounds are strict, so 5 to 19 characters are accepted: "abcd" (4) is rejected
			// and a 19-character password passes. The repeated password is not compared here; it
			// is sent as newpassword.
			if (cNewpwd.length() > 4 && cNewpwd.length() < 20) {
					httpPost();
			} else {
				Toast.makeText(this, "密码长度必须大于4小于20", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}
	}

	private void httpPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(userpwd), "LoginKey"));
			// All three passwords go to the server as hashes rather than as typed, so the server
			// compares hashes.
			params.addBodyParameter("oldpassword",
					MD5String32.string2MD5(cOldpwd));
			params.addBodyParameter("password",
					MD5String32.string2MD5(cNewpwd));
			params.addBodyParameter("newpassword", MD5String32.string2MD5(cConfirmPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/password!update.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println(response.result);
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							String mes = jsonObject.getString("message");
							if (jsonObject.getString("status").equals("success")) {
								// Any component registered for the "over_triumph" action receives
								// this before the screen closes.
								Intent logoutIntent = new Intent("over_triumph");
								sendBroadcast(logoutIntent);
								finish();
								Toast.makeText(ChangePWActivity.this, mes,
										Toast.LENGTH_SHORT).show();
							}
							// A status that is neither success nor error produces no toast and
							// keeps the screen open.
							if (jsonObject.getString("status").equals("error")){
								Toast.makeText(ChangePWActivity.this, mes,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ChangePWActivity.this, "请先检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
