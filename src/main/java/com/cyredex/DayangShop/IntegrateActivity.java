/*
 * Shows the logged-in member's points balance. onCreate binds the views, loads the stored
 * credentials with preferences, and then calls post. post sends the username and a derived token
 * to the points endpoint and, on a success status, writes the returned point value into the text
 * view. The order matters: post reads username and pwd, so preferences must run first.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

public class IntegrateActivity extends Activity {
	private LinearLayout back_integrate;
	/**
	 * username and pwd have no initial value and are set only by preferences; point is replaced on
	 * each successful reply.
	 */
	private String username, pwd, point = "";
	private TextView integrate_jifentextview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integrate);
		back_integrate = (LinearLayout) findViewById(R.id.back_integrate);
		initView();
		preferences();
		post();
	}

	/**
	 * 读取账户密码
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				IntegrateActivity.this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
	}

	private void initView() {
		back_integrate = (LinearLayout) findViewById(R.id.back_integrate);
		integrate_jifentextview = (TextView) findViewById(R.id.integrate_jifentextview);

		back_integrate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void post() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			// Token is the DES encryption, under a fixed key string, of the username, an ampersand
			// and the MD5 of the stored password, the same form FeedbackActivity builds.
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/member!point.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(IntegrateActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("积分=====" + arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result);
							// Because of the trim, a "success" padded with whitespace still
							// passes.
							if (jsonObject.getString("status").trim()
									.equals("success")) {
								JSONObject message = jsonObject
										.getJSONObject("message");
								// point is read as a string and appended after the label
								// unchanged; a reply value of 120 is shown as 120.
								point = message.getString("point");
								integrate_jifentextview.setText("我的积分: "
										+ point);
							} else {
								// Failure replies show the server's message, trimmed, in a long
								// toast.
								String error = jsonObject.getString("message")
										.trim();
								Toast.makeText(IntegrateActivity.this, error
										+ "", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
}
