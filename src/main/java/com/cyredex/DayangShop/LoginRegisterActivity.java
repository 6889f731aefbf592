/*
 * Signs a member in and also opens the forgot-password and registration screens. onClick debounces
 * the login button and calls login, which reads and checks both fields before httpPost sends the
 * username and a hashed password. A loading dialog covers the request. On a success status, the
 * member's name, password, iscom and id are saved through MySharedPreferences, two broadcasts
 * announce the login, and the activity returns RESULT_OK and finishes.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.cang.ForgetActivity;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.entity.User;
import com.elriza.login.TabRegistActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends Activity implements View.OnClickListener {
	private EditText usernameEdt, passwordEdt;
	private String name, password;
	private TextView loginForget;
	private Button loginregister_login, loginregister_regist;
	/**
	 * Null while no request is pending; loading creates it and complete discards it, so each
	 * request gets a fresh dialog.
	 */
	private LoadingDialog progressDialog = null;
	/**
	 * Time of the last accepted login press, in milliseconds; it starts at 0, so the first press
	 * always passes.
	 */
	private long lastClick;
	private String bdname, bdpwd, bdiscom, bdid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_register);
		initView();
		setLoginListeners();
	}

	private void setLoginListeners() {
		loginForget.setOnClickListener(this);
		loginregister_regist.setOnClickListener(this);
		loginregister_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 忘记密码
		case R.id.loginregister_forgets:
			Intent forgetIntent = new Intent(this,
					ForgetActivity.class);
			startActivity(forgetIntent);
			break;
		// 注册
		case R.id.loginregister_registt:
			Intent intent=new Intent(this,TabRegistActivity.class);
			startActivity(intent);
			break;
		// 登入
		case R.id.loginregister_loginn:
			// Presses within 1500 ms of the last accepted one are dropped. For example, if a press
			// is accepted at 10000, a press at 11200 is ignored, while one at 11600 runs login and
			// moves lastClick to 11600.
			if (System.currentTimeMillis() - lastClick > 1500) {
				lastClick = System.currentTimeMillis();
				login();
			}
			break;
		}
	}

	private void initView() {
		usernameEdt = (EditText) findViewById(R.id.loginregister_editText_username);
		passwordEdt = (EditText) findViewById(R.id.loginregister_editText_pwd);
		loginForget = (TextView) findViewById(R.id.loginregister_forgets);
		loginregister_regist = (Button) findViewById(R.id.loginregister_registt);
		loginregister_login = (Button) findViewById(R.id.loginregister_loginn);

		// These reads see the fields as they are at creation; login reads them again before use.
		name = usernameEdt.getText().toString().trim();
		password = passwordEdt.getText().toString().trim();

	}

	// 登陆
	private void login() {
		name = usernameEdt.getText().toString().trim();
		password = passwordEdt.getText().toString().trim();
		// The literal text "null" is rejected just as an empty field is.
		if (name.equals("") || name.equals("null")) {
			Toast.makeText(LoginRegisterActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if (password.equals("") || password.equals("null")) {
			Toast.makeText(LoginRegisterActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			httpPost();
		}
	}

	private void httpPost() {
		loading();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", name);
		// The password is not sent as typed. It is MD5-hashed, a fixed suffix is appended, and the
		// result is hashed again, giving MD5(MD5(password) + suffix).
		params.addBodyParameter("password", MD5String32
				.string2MD5(MD5String32.string2MD5(password)
						+ "SeLoginTokenKey"));
		httputils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/member!login.action", params,
				new RequestCallBack<String>() {
					// 失败
					@Override
					public void onFailure(HttpException ex, String err) {
						Toast.makeText(LoginRegisterActivity.this, "网络连接失败", Toast.LENGTH_LONG)
								.show();
						complete();
					}

					// 成功
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The dialog is dismissed before parsing, so it closes even when the reply
						// is not valid JSON.
						complete();
						System.out.println(arg0.result + "登录界面的打印");
						try {
							JSONObject object = new JSONObject(arg0.result);
							String status = object.getString("status");
							String message = object.getString("message");
							// The error toast does not stop the flow: parsing continues, and if
							// message is not a JSON object the constructor below throws and the
							// catch ends the callback.
							if (status.equals("error")) {
								Toast.makeText(LoginRegisterActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
							JSONObject jsonObject = new JSONObject(message);
							User user = new User();
							user.setId(jsonObject.getString("id"));
							user.setIscom(jsonObject.getString("iscom"));
							user.setLogo(jsonObject.getString("logo"));
							user.setMemberRankName(jsonObject
									.getString("memberRankName"));
							user.setUsername(jsonObject.getString("username"));
							// Only a success status saves credentials and leaves the screen; any
							// other parsed status keeps the user here.
							if (status.equals("success")) {
								Toast.makeText(LoginRegisterActivity.this,
										"登录成功", Toast.LENGTH_SHORT).show();
								// 保存用户名 密码 iscom id
								bdname = user.getUsername().replace(" ", "");
								// The typed password, with spaces removed, is what gets stored,
								// because other screens rebuild their token from it with MD5.
								bdpwd = password.replace(" ", "");
								bdiscom = user.getIscom().replace(" ", " ");
								bdid = user.getId().replace(" ", " ");

								MySharedPreferences loginPrefs = new MySharedPreferences(
										LoginRegisterActivity.this, bdname,
										bdpwd, bdiscom, bdid);
								loginPrefs.setUser();
								MySharedPreferences preferences = new MySharedPreferences(
										LoginRegisterActivity.this);
								preferences.getUser().getUser();
								preferences.getUser().getPwd();

								Intent cartLoginIntent = new Intent(
										"shop_login_car");
								// Receivers registered for these two action strings are notified,
								// so each string must match the receiver's action exactly.
								sendBroadcast(cartLoginIntent);
								Intent refreshPersonalIntent = new Intent(
										"refurbishGeren");
								sendBroadcast(refreshPersonalIntent);
								Intent resultIntent = new Intent();
								// A caller that used startActivityForResult sees RESULT_OK with an
								// empty intent.
								setResult(RESULT_OK, resultIntent);
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting the field to null makes the next loading call build a new dialog instead of
			// reusing the dismissed one.
			progressDialog = null;
		}
	}

}
