/*
 * Lets the logged-in user see which phone number is bound and bind a new one through three POST
 * requests. onCreate reads the stored username and password first, because every request carries a
 * token built from them: DESUtil.encrypt of the username, "&" and the MD5String32 hash of the
 * password. loadBoundPhone fills the status label. Tapping the code button checks the number
 * against zhengze, then calls requestBindCode, which on success starts a 120-second TimeCount and
 * keeps the reply's sessionid. submitBinding sends that sessionid back as a cookie with the typed
 * code, so it depends on a code request having run earlier on this screen.
 */
package com.elriza.cang;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyredex.DayangShop.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号页面
 */
public class BindingActivity extends Activity implements View.OnClickListener {
	private ImageView bindingBack;
	private Button bindingGetCode;
	private TextView bindingIsbinding;
	private EditText bindingPhone, bindingSmsCode;
	private Button bindingSubmit;
	private String username;// 用户名
	private String pwd;// 密码
	private String phone;
	/**
	 * Anchored at both ends, so m.find() only succeeds when the whole input is 11 characters: a
	 * 13, 15 or 18 prefix followed by one more prefix character and eight digits. The 15 group
	 * leaves out 4, so "13812345678" passes and "15412345678" is rejected.
	 */
	private String zhengze = "^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";// 手机号码正则表达式
	private String smsCode;
	/**
	 * Set only by a requestBindCode reply whose message parses as JSON, and stays null until then;
	 * submitBinding puts it in the JSESSIONID cookie.
	 */
	String sessionid;// sessionid值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		initView();
		setListeners();
		// Must run before loadBoundPhone, because the token built there reads username and pwd.
		preferences();
		loadBoundPhone();
	}

	// 获取用户名密码
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	private void initView() {
		bindingBack = (ImageView) findViewById(R.id.binding_back);
		bindingGetCode = (Button) findViewById(R.id.binding_time);
		bindingIsbinding = (TextView) findViewById(R.id.binding_isbinding);
		bindingPhone = (EditText) findViewById(R.id.binding_phone);
		bindingSmsCode = (EditText) findViewById(R.id.binding_regist_num);
		bindingSubmit = (Button) findViewById(R.id.binding_regist);
	}

	private void setListeners() {
		bindingBack.setOnClickListener(this);
		bindingGetCode.setOnClickListener(this);
		bindingSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_back:
			finish();
			break;
		case R.id.binding_time:
			checkPhoneAndRequestCode();
			break;
		case R.id.binding_regist:// 点击绑定
			submitBinding();
			break;

		default:
			break;
		}
	}

	// 验证手机号是否正确
	private void checkPhoneAndRequestCode() {
		// Kept in the phone field, and submitBinding sends that value, so editing the box after
		// requesting a code does not change the number that gets bound.
		phone = bindingPhone.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else {

			Pattern p = Pattern.compile(zhengze);// 判断手机号码是否正确
			Matcher m = p.matcher(phone);
			if (m.find()) {
				requestBindCode();
			} else {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 加载页面判断用户是否绑定手机
	private void loadBoundPhone() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			// If building the token throws, only the stack trace is printed and the request is
			// still sent with whatever parameters were added.
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/password!mobileband.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("BBBBBBBBBBBB" + response.result);
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							// The message field holds a JSON string, so it is parsed a second
							// time; an empty mobilebrand means no phone is bound yet.
							JSONObject messageObject = new JSONObject(jsonObject
									.getString("message"));
							String boundPhone = messageObject
									.getString("mobilebrand");
							System.out.println("pppppppppppppppp" + boundPhone);
							if (boundPhone.equals("")) {
								bindingIsbinding.setText("未绑定");
							} else if (!boundPhone.equals("")) {
								bindingIsbinding.setText(boundPhone);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure is ignored, so the label keeps its layout text.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});

	}

	// 获取手机绑定验证码
	private void requestBindCode() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			params.addBodyParameter("mobile", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(phone);
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/password!getMima.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("-----------手机绑定接口------------"
								+ response.result);
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");
							// The error and success checks are separate, so any other status shows
							// no toast and does not start the countdown.
							if (status.equals("error")) {// 验证失败提示
								Toast.makeText(BindingActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
							if (status.equals("success")) {
								sendCode();
								Toast.makeText(BindingActivity.this, "验证码正在发送",
										Toast.LENGTH_SHORT).show();
							}
							// Runs whatever the status was; when message is plain text, as the
							// error toast text can be, the JSONException is caught and sessionid
							// keeps its earlier value.
							JSONObject messageObject = new JSONObject(message);
							sessionid = messageObject.getString("sessionid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(BindingActivity.this, "请先检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 手机绑定
	private void submitBinding() {
		smsCode = bindingSmsCode.getText().toString();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The cookie ties this submission to the server session that issued the code in
			// requestBindCode.
			params.addHeader("Cookie", "JSESSIONID=" + sessionid);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			params.addBodyParameter("mobile", phone);
			// The typed SMS code is sent under the key "password", not the user's login password.
			params.addBodyParameter("password", smsCode);

		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/password!mobilebands.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						System.out.println(response.result
								+ "------------绑定否----------");
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");
							if (status.equals("success")) {
								Toast.makeText(BindingActivity.this,
										"绑定成功", Toast.LENGTH_SHORT)
										.show();
								// Only a success reply closes the screen; any other status leaves
								// it open with the server's message shown.
								finish();
							} else {// 验证失败提示
								Toast.makeText(BindingActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	// 设置验证码读秒
	private void sendCode() {
		// 120000 ms total with 1000 ms ticks gives about 120 updates. Every successful code
		// request creates a new timer, while onTick keeps the button unclickable until the current
		// one finishes.
		TimeCount time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		time.start();
	}

	// 设置倒计时时间
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		// 计时完毕时触发
		@Override
		public void onFinish() {
			bindingGetCode.setText("重新验证");
			bindingGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bindingGetCode.setClickable(false);
			// Integer division drops the remainder, so 45300 ms left shows "45秒".
			bindingGetCode
					.setText((millisUntilFinished / 1000) + "秒");
		}

	}
}
