/*
 * Signs a user in with a username and password. The login button copies both fields, check rejects
 * empty input, and postLogin sends the username together with a salted double MD5 of the password.
 * When the response has status success, the code starts verifyLogin and broadcasts "login_triumph"
 * with iscom and "mystore_id" with the user id. It then saves the credentials through
 * MySharedPreferences. A receiver for the "close" action, registered in onCreate and unregistered
 * in onDestroy, lets other screens finish this one.
 */
package com.elriza.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.cang.ForgetActivity;
import com.elriza.entity.AppManager;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.entity.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 * @address com.elriza.login
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private ImageView loginBack; // 登录右上角关闭
	private TextView loginForget; // 登录忘记按键
	private Button  registButton; // 注册按钮
	private Button loginButton; // 一键登录按钮
	private EditText usernameEdt; // 一键登录输入用户
	private EditText passwordEdt; // 一键登录输入密码
	private String name; // 获的用户名
	private String password; // 获得的密码
	private String bdname;  //存入的用户名
	private String bdpwd;   // 存入的密码
	private String bdiscom; // 是否是商家
	private String bdid;    //用户id
	/**
	 * Appended to the hex MD5 of the password before it is hashed a second time, so the server
	 * must apply the same value and order.
	 */
	private String passwordSalt = "SeLoginTokenKey"; // 密钥
	String pass;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initview();
		setListeners();
		setLoginListener();
		// Any broadcast with action "close" finishes this screen. It must stay paired with
		// unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter("close");
		registerReceiver(receiver, filter);
		 AppManager appManager=AppManager.getAppManager();
		 appManager.addActivity(this);
	}

	private void initview() {
	
		loginBack = (ImageView) findViewById(R.id.login_back);
		loginForget = (TextView) findViewById(R.id.login_forget);
		registButton= (Button) findViewById(R.id.regist_phone);
		loginButton = (Button) findViewById(R.id.login_phone);
		
		usernameEdt = (EditText) findViewById(R.id.login_usernameEdt);
		passwordEdt = (EditText) findViewById(R.id.login_passwordEdt);
		// These reads happen before the user types anything; the login click reads both fields
		// again before each attempt.
		name = usernameEdt.getText().toString();
		password = passwordEdt.getText().toString();
	
	}

	/**
	 * The login button gets its own listener in setLoginListener, so onClick has no case for it.
	 */
	private void setListeners() {
		loginBack.setOnClickListener(this);
		loginForget.setOnClickListener(this);
		registButton.setOnClickListener(this);
	
	}
    //接收广播的关闭类
	 BroadcastReceiver receiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_forget:
			Intent forgetIntent = new Intent(this, ForgetActivity.class);
			startActivity(forgetIntent);
			break;
		case R.id.regist_phone:
			Intent intent = new Intent(this, TabRegistActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void setLoginListener() {

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Refreshing name and password here means postLogin and verifyLogin always send
				// the text as it is at click time.
				name = usernameEdt.getText().toString();
				password = passwordEdt.getText().toString();
				check();
			}
		});
		
	}

	// 点击登录时检查输入
	private void check() {
		// The username is read straight from the EditText, but the password comes from the field
		// the click handler just set. TextUtils.isEmpty rejects only "", so whitespace-only input
		// passes.
		String userName = usernameEdt.getEditableText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入账户名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", userName);
			map.put("password", password);
			postLogin();
			
		}

	}

	/**
	 * 发送数据
	 */
	private void postLogin() {
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", name);
		// The sent value is MD5(MD5(password) + salt). For example, "abc" is hashed to hex, the
		// salt is appended to that hex, and the result is hashed again.
		params.addBodyParameter("password", MD5String32
				.string2MD5((MD5String32.string2MD5(password)) + passwordSalt));
		httputils.send(HttpRequest.HttpMethod.POST, Url.HTTP +"/app/member!login.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(LoginActivity.this, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println(arg0.result+"登录界面的打印");
						JSONObject object = null;
						JSONObject jsonObject;
						try {
							// The reply must be JSON with "status" and "message". On success,
							// message is itself a JSON string holding id, iscom, logo,
							// memberRankName and username. Any JSONException is only printed, so
							// nothing after the failing read runs.
							object = new JSONObject(arg0.result);
							String status = object.getString("status");
							String message = object.getString("message");
							// An error status shows the server's text; broadcasts and saving
							// happen only under success below.
							if (status.equals("error")) {
								Toast.makeText(LoginActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
							jsonObject = new JSONObject(message);
							User user = new User();
							user.setId(jsonObject.getString("id"));
							user.setIscom(jsonObject.getString("iscom"));
							user.setLogo(jsonObject.getString("logo"));
							user.setMemberRankName(jsonObject
									.getString("memberRankName"));
							user.setUsername(jsonObject.getString("username"));
							if (status.equals("success")) {
								// verifyLogin runs on its own request; the rest of this block does
								// not wait for its result.
								verifyLogin();
								Toast.makeText(LoginActivity.this, "登录成功",
										Toast.LENGTH_SHORT).show();
								// 登录成功的广播
								Intent loginIntent = new Intent("login_triumph");
								// Both broadcasts go out before the credentials are saved, so
								// receivers cannot assume the preferences are already written.
								loginIntent.putExtra("user", user.getIscom());
								sendBroadcast(loginIntent);
								//  我的id 广播；
								Intent idIntent = new Intent("mystore_id");
								idIntent.putExtra("my_id", user.getId());
								sendBroadcast(idIntent);
								// Spaces are removed from the username and password before saving.
								// A saved password can therefore differ from the one that was
								// hashed and sent if it contained spaces.
								bdname = user.getUsername().replace(" " ,
								 		"");
								bdpwd = password.replace(" ", "");
								bdiscom = user.getIscom().replace(" ", " ");
								bdid = user.getId().replace(" ", " ");
								MySharedPreferences savedLogin = new MySharedPreferences(LoginActivity.this, bdname, 
										bdpwd,bdiscom,bdid);
								savedLogin.setUser();
								MySharedPreferences preferences = new MySharedPreferences(
										LoginActivity.this);
								preferences.getUser().getUser();
								preferences.getUser().getPwd();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	private void verifyLogin() {
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			try {
				// The token is the DES encryption of name + "&" + MD5(password) under a fixed key.
				// If encrypt throws, neither the token nor the username is added, and the request
				// is still sent.
				params.addBodyParameter("token", DESUtil.encrypt(name+"&"+MD5String32.string2MD5(password), "LoginKey"));
				params.addBodyParameter("username",name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/distribution!list.action", params, new RequestCallBack<String>() {
				// Failure is ignored and success is only printed, so this call never changes the
				// screen.
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					System.out.println(arg0.result+"我是验证登陆");
					
				}
			});
			
			
	}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Balances registerReceiver from onCreate; the receiver is registered exactly once per
			// instance.
			unregisterReceiver(receiver);
		}
	
	
}
