/*
 * Registers a new account from a username, a password and a confirmation typed into three fields.
 * onCreate binds the views and wires the register button. It also listens for a "close" broadcast
 * that finishes the screen, and onDestroy unregisters that receiver. A button press checks the
 * input locally. Only when every check passes does httpPost send the username and MD5 hashes of
 * both passwords, then read a JSON status from the reply. On "success" the screen finishes with a
 * prompt to log in.
 */
package com.elriza.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elriza.entity.AppManager;
import com.elriza.entity.MD5String32;
import com.elriza.entity.Url;
import com.elriza.entity.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistActivity extends Activity {

	private EditText usernameEdit,confirmPasswordEdit,passwordEdit;
	private Button registerButton;
	
	/**
	 * Filled from the text fields on each button press and read later by httpPost, so the request
	 * sends the values checked in that same click.
	 */
	private String username,password,confirmPassword;
	
	/**
	 * Used with find(), the leading ^ means only the start has to match: the password must begin
	 * with at least one ASCII letter, and anything may follow. For example "abc123!" passes and
	 * "1abc" fails.
	 */
	private String zhengze = "^[a-zA-Z]+[0-9]*";
	
	/**
	 * Any broadcast with the "close" action registered in onCreate finishes this screen, so other
	 * screens can close it without holding a reference.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		
		initView();
		
		setRegisterListener();
		//广播接收
		IntentFilter filter = new IntentFilter("close");
		// Paired with unregisterReceiver in onDestroy, which keeps the registration tied to this
		// activity's lifetime.
		registerReceiver(receiver, filter);
		//将此界面添加到堆栈管理
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(RegistActivity.this);
	
	}

	private void initView() {
		
		usernameEdit = (EditText) findViewById(R.id.phone_regist_num);
		passwordEdit = (EditText) findViewById(R.id.phone_regist_psw);
		confirmPasswordEdit = (EditText) findViewById(R.id.phone_regist_ispsw);
		registerButton = (Button) findViewById(R.id.phone_regist_notarize);
		
	}
	
	private void setRegisterListener() {
		
		// 点击注册，获取数据提交后台
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				username = usernameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				confirmPassword = confirmPasswordEdit.getText().toString();
				// Checks run in this order: username length, password length, leading letter, then
				// the match with the confirmation. The first failure shows its toast and stops.
				// Both lengths must be 5 to 19 characters because the bounds are strict, so a
				// 4-character name like "abcd" and a 20-character name are both rejected.
				if (username.length()>4&&username.length()<20) {
					Pattern p = Pattern.compile(zhengze);
					Matcher m = p.matcher(password);
					if (password.length()>4&&password.length()<20) {
						if (m.find()) {
							if (password.equals(confirmPassword)) {
								httpPost();
							}else{
								Toast.makeText(RegistActivity.this, "输入的密码不一致", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RegistActivity.this, "密码应以英文开头！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(RegistActivity.this, "密码长度必须大于4小于20", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(RegistActivity.this.getBaseContext(), "帐号长度必须大于4小于20",	Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void httpPost(){
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		// Neither password goes out as typed; both are passed through MD5String32.string2MD5. The
		// confirmation was already compared with the password before this call.
		params.addBodyParameter("password", MD5String32.string2MD5(password));
		params.addBodyParameter("reg_pswCon", MD5String32.string2MD5(confirmPassword));
		httputils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/member!reg.action", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(	RegistActivity.this, "网络连接失败",	Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					// A reply that is not JSON with both "status" and "message" string fields
					// throws here and lands in the empty catch, so the user sees no toast at all.
					JSONObject object = new JSONObject(arg0.result);
					String status = object.getString("status");
					String message = object.getString("message");
					
					// An "error" status shows the server's own message text and returns before
					// anything else is parsed.
					if (status.equals("error")) {
						Toast.makeText(RegistActivity.this, message, Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (status.equals("success")) {
						Toast.makeText(RegistActivity.this, "注册成功,请登录", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(RegistActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
					// Reached for any status other than "error". Here message is parsed as a JSON
					// object of user fields, and if it is plain text this throws into the catch.
					JSONObject jsonObject = new JSONObject(message);
					User user = new User();
					user.setId(jsonObject.getString("id"));
					user.setIscom(jsonObject.getString("iscom"));
					user.setLogo(jsonObject.getString("logo"));
					user.setMemberRankName(jsonObject.getString("memberRankName"));
					user.setUsername(jsonObject.getString("username"));
				} catch (Exception e) {
					
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
