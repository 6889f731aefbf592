/*
 * Resets a password using the phone number and an SMS code, with no login token in either request.
 * Tapping forget_time calls requestSmsCode, which posts the typed phone number. Any non-error
 * reply starts a 120-second TimeCount, and the sessionid inside the reply's message is stored.
 * Confirm checks that the new password is not empty, then submitNewPassword sends both hashed
 * passwords, the code and the phone number with that sessionid as a JSESSIONID cookie. The
 * submission reuses the phone number captured at code time, so a code must be requested first on
 * this screen.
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

// 忘记密码界面
public class ForgetActivity extends Activity implements View.OnClickListener {
	private ImageView forgetBack;// 返回
	private TextView forgetTime;// 验证码
	private EditText phone, code, newpwd, newpwdtwo;// 手机号，验证码，新密码，再次输入新密码
	private Button confirm;// 确认按钮
	private String username;// 用户名
	private String pwd;// 密码
	/**
	 * enteredPhone is set only in requestSmsCode and the others only on confirm, so the submitted
	 * phone number is the one used when the code was requested.
	 */
	private String enteredPhone, enteredCode, enteredPwd, enteredPwdAgain;// 输入的手机号，验证码，新密码，再次输入新密码
	/**
	 * Null until a code reply with a JSON message arrives; submitNewPassword sends it in the
	 * cookie that ties the reset to the session that issued the code.
	 */
	private String sessionid;// sessionid值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		preferences();
		initView();
		setListeners();
	}

	// 获取用户名密码
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	private void initView() {
		forgetBack = (ImageView) findViewById(R.id.forget_back);
		forgetTime = (TextView) findViewById(R.id.forget_time);
		phone = (EditText) findViewById(R.id.forget_phone);
		code = (EditText) findViewById(R.id.forget_yanzhengma);
		newpwd = (EditText) findViewById(R.id.forget_password);
		newpwdtwo = (EditText) findViewById(R.id.forget_re_password);
		confirm = (Button) findViewById(R.id.forget_confirm);
	}

	private void setListeners() {
		forgetBack.setOnClickListener(this);
		forgetTime.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_back:
			finish();
			break;
		case R.id.forget_time:
			requestSmsCode();
			break;
		case R.id.forget_confirm:
			checkNewPassword();
			break;
		default:
			break;
		}
	}

	// 判断新密码是否为空
	private void checkNewPassword() {
		enteredPwd = newpwd.getText().toString();
		enteredPwdAgain = newpwdtwo.getText().toString();
		// Only emptiness is checked: no length rule and no comparison with the repeated password,
		// which is sent as its own field.
		if (enteredPwd.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			submitNewPassword();
		}
	}

	// 忘记密码界面获得验证码
	private void requestSmsCode() {
		// The number goes out as typed, with no format check and even when empty; a rejection
		// comes back as an error status and is shown as a toast.
		enteredPhone = phone.getText().toString();
		System.out.println("忘记密码界面获得验证码" + enteredPhone);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("mobile", enteredPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/password!getidentCode.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						System.out.println(response.result + "--------验证码------");
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);

							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");
							// Any status other than "error" counts as success here and starts the
							// countdown.
							if (status.equals("error")) {
								Toast.makeText(ForgetActivity.this, message,
										Toast.LENGTH_SHORT).show();
							} else {
								// 读秒
								sendCode();
								Toast.makeText(ForgetActivity.this, "验证码正在发送",
										Toast.LENGTH_SHORT).show();
							}
							// Parsed after the toast whatever the status was; a plain-text message
							// throws a JSONException that is caught, leaving sessionid unchanged.
							JSONObject messageObject = new JSONObject(message);
							sessionid = messageObject.getString("sessionid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ForgetActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 忘记密码提交信息
	private void submitNewPassword() {
		enteredCode = code.getText().toString();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addHeader("Cookie", "JSESSIONID=" + sessionid);
		// Both password fields are hashed with MD5String32, so the server receives hashes and the
		// two entries are compared, if at all, in hashed form.
		params.addBodyParameter("password", MD5String32.string2MD5(enteredPwd));
		params.addBodyParameter("newpassword",
				MD5String32.string2MD5(enteredPwdAgain));
		// The typed SMS code goes under "mobilepwd".
		params.addBodyParameter("mobilepwd", enteredCode);
		// Not re-read from the phone box; if no code was requested, this value is null.
		params.addBodyParameter("mobile", enteredPhone);

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/password!updatepass.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						System.out.println(response.result + "--------验证码------");
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);

							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");

							// Only success closes the screen; any other status shows the server's
							// message and keeps the entered values for another try.
							if (status.equals("success")) {
								Toast.makeText(ForgetActivity.this, "修改成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(ForgetActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ForgetActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 设置验证码读秒
	private void sendCode() {
		// Each call starts a new 120000 ms timer with 1000 ms ticks; onTick keeps the label
		// unclickable, so a second request cannot start while one is running.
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
			forgetTime.setText("重新验证");
			forgetTime.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forgetTime.setClickable(false);
			// Integer division means 9999 ms left shows "9秒".
			forgetTime.setText((millisUntilFinished / 1000) + "秒");
		}

	}

}
