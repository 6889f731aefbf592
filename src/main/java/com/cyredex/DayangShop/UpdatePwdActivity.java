/*
 * Lets a logged-in user change the account password by posting the old, new and repeated password
 * to the server. onCreate wires the back and confirm controls to onClick and reads the stored user
 * name and password once from MySharedPreferences. onClick copies the three trimmed fields into
 * instance fields, validates them and calls submitUpdatePost, which reads those same fields to
 * build the request. On a "success" status the screen broadcasts the "quitloginn" action and
 * closes so the user logs in again; any other status shows the server's "message" text.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends Activity implements View.OnClickListener {
	private EditText newPasswordEdit,update_oldpassword,confirmPasswordEdit;
	private LinearLayout back_updatepwd;
	private Button upconfirm_update;
	private String pwd="",username="",oldpassword="",newPassword="",repeatPassword="";
	private EditText usernameEdt;
	private ImageView loginBack;
	private EditText passwordEdt;
	private Button login_phone,regist_phone;
	private String name,passwordd,iscom,bduser;
	private TextView loginForget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_update_pwd);
		initView();
		// Runs after initView and only once, so username and pwd reflect the login stored at
		// creation time; both the empty-user check and the token depend on them.
		preferences();
	}

	private void initView() {
		back_updatepwd = (LinearLayout) findViewById(R.id.back_updatepwd);
		back_updatepwd.setOnClickListener(this);
		upconfirm_update = (Button) findViewById(R.id.upconfirm_update);
		upconfirm_update.setOnClickListener(this);
		update_oldpassword = (EditText) findViewById(R.id.update_oldpassword);
		newPasswordEdit = (EditText) findViewById(R.id.update_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.update_newpassword);
	}

	private void preferences() {
		MySharedPreferences prefs=new MySharedPreferences(this);
		pwd =prefs.getUser().getPwd();
		username = prefs.getUser().getUser();
	}

	private void submitUpdatePost() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		try {
			// The token is the user name and the MD5 of the stored password joined by "&",
			// encrypted by DESUtil with "LoginKey"; if anything here throws, the catch only logs
			// it and the request below still goes out with whatever parameters were added before
			// the failure.
			params.addBodyParameter("token",DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd),"LoginKey"));
			params.addBodyParameter("username", username);
			// All three passwords are sent as MD5 hashes, so the server compares hashes rather
			// than the typed text.
			params.addBodyParameter("oldpassword", MD5String32.string2MD5(oldpassword));
			params.addBodyParameter("password", MD5String32.string2MD5(newPassword));
			params.addBodyParameter("newpassword",MD5String32.string2MD5(repeatPassword));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/password!update.action", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UpdatePwdActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("修改密码==="+arg0.result);
				try {
					JSONObject json=new JSONObject(arg0.result);
					// A reply without "status" or "message" throws JSONException, which is caught
					// below, so the user sees no toast in that case.
					if (json.getString("status").equals("success")) {
						Toast.makeText(UpdatePwdActivity.this, "修改成功,请重新登陆", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.setAction("quitloginn");
						// Sent through the application context so any receiver registered for
						// "quitloginn" can clear the login; finish follows so this screen does not
						// stay open.
						getApplication().sendBroadcast(intent);
						finish();
					}else {
						String err=json.getString("message");
						Toast.makeText(UpdatePwdActivity.this, ""+err, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_updatepwd:
			finish();
			break;
		case R.id.upconfirm_update:
			oldpassword = update_oldpassword.getText().toString().trim();
			newPassword = newPasswordEdit.getText().toString().trim();
			repeatPassword =confirmPasswordEdit.getText().toString().trim();
			// An empty stored user name means there is no login to authenticate the request with,
			// so nothing is sent.
			if (username.equals("")) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			if (oldpassword.equals("") || newPassword.equals("") || repeatPassword.equals("")) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			System.out.println("进了====");
			// Applies to the trimmed repeated password: strictly between 4 and 20 means 5 to 19
			// characters, e.g. "abcd" (4) shows the toast and "abcde" (5) submits.
			if (repeatPassword.length()>4 && repeatPassword.length()<20) {
				submitUpdatePost();
			}else {
				Toast.makeText(this, "密码长度必须大于4小于20", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_pwd, menu);
		return true;
	}

}
