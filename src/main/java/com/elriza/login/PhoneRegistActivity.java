/*
 * Registers an account by phone number in two steps. Tapping the code link checks the number and
 * requests an SMS code. A success reply starts a 120-second countdown on the link and stores a
 * session id from the reply. Tapping confirm checks the password's length, leading letter and
 * match, then posts the registration with that session id as the JSESSIONID cookie. This is why a
 * code request must succeed before registration. A successful registration closes the screen.
 */
package com.elriza.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.MD5String32;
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
 * 手机注册界面
 */
public class PhoneRegistActivity extends Activity implements View.OnClickListener {
	private EditText phonePhone; // 手机号码
	private EditText phoneMobilepwd; // 验证码
	private EditText phonePwd; //密码
	private EditText phoneRepwd; // 确定密码
	private TextView getCodeButton; //获取短信
	private Button phoneRegist; //确认按钮
	private String phone;			//获取注册的手机号码
	private String password;		// 获取注册的密码
	private String rePassword;		// 获得第二次输入的密码
	private String mobilepwd;		// 获得输入的手机验证码
	/**
	 * Stays null until a code request returns parseable JSON in "message"; before that, the cookie
	 * is sent as "JSESSIONID=null".
	 */
	private String sessionId;    // 获得的验证session的值
	/**
	 * Used with find(), so only a prefix of letters followed by optional digits must match. For
	 * example, "ab12!x" passes and "1abc" fails.
	 */
	private String zhengze="^[a-zA-Z]+[0-9]*";   //密码的正则表达式
	/**
	 * Anchored at both ends: exactly 11 digits starting with 13, 15 (but not 154) or 18. For
	 * example, "13812345678" passes and "15412345678" fails.
	 */
	private String phonezhengze="^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$"; //手机号的正则表达式
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_regist);
		initView();
		setListeners();
		
	}
private void initView() {
	 	phonePhone =(EditText) findViewById(R.id.phone_num);
	 	phoneMobilepwd =(EditText) findViewById(R.id.phone_Mobilepwd);
	 	phonePwd  =(EditText) findViewById(R.id.phone_pwd);
	 	phoneRepwd  =(EditText) findViewById(R.id.phone_ispwd);
	 	getCodeButton  =(TextView) findViewById(R.id.phone_timeee);
	 	phoneRegist =(Button) findViewById(R.id.phone_notarize);
}
private void setListeners() {
		phonePhone.setOnClickListener(this);
		phoneMobilepwd.setOnClickListener(this);
		phonePwd.setOnClickListener(this);
		phoneRepwd.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneRegist.setOnClickListener(this);
	
}
@Override
public void onClick(View v) {
	switch (v.getId()) {
	// 获取验证码
	case R.id.phone_timeee:
		// Read without trimming, so leading or trailing spaces make the pattern check fail.
		phone= phonePhone.getText().toString();
		checkPhoneAndRequestCode();
		break;
	case R.id.phone_notarize:
		phone= phonePhone.getText().toString();
		mobilepwd=phoneMobilepwd.getText().toString();
		password=phonePwd.getText().toString();
		rePassword = phoneRepwd.getText().toString();
		checkPasswordAndRegister();
		break;

	default:
		break;
	}
	
}

//判断手机号发送验证码
private void checkPhoneAndRequestCode(){
	if(phone.equals("")){
		Toast.makeText(PhoneRegistActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
	}else{
		Pattern p = Pattern.compile(phonezhengze);
		 Matcher m = p.matcher(phone);
		 if(m.find()){
			 requestSmsCode();
		 }else{
			 Toast.makeText(PhoneRegistActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		 }
		
		
	}
	
}

//判断密码的长度
private void checkPasswordAndRegister(){
	if(password.equals("")){
		 Toast.makeText(PhoneRegistActivity.this, "密码不能不空", Toast.LENGTH_SHORT).show();
	}else{
		// The bounds are strict, so lengths 5 to 19 pass: "abcd" is rejected and "abcde" is
		// accepted.
		if(password.length()>4&&password.length()<20){
		Pattern p = Pattern.compile(zhengze);
		 Matcher m = p.matcher(password);
		 if(m.find()){
			 // The two entries are compared as typed, before either is hashed.
			 if(password.equals(rePassword)){
				 postRegistration();
			 }else{
				 Toast.makeText(PhoneRegistActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			 }
		 }else{
			 Toast.makeText(PhoneRegistActivity.this, "密码必须以英文开头", Toast.LENGTH_SHORT).show();
		 }
		}else{
			 Toast.makeText(PhoneRegistActivity.this, "密码长度必须大于4小于20", Toast.LENGTH_SHORT).show();
		}
	}		
}	


private void requestSmsCode() {
	HttpUtils utils= new HttpUtils();
	RequestParams params = new RequestParams();
	params.addBodyParameter("mobile", phone);
	utils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/member!getCode.action", params, new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(PhoneRegistActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result);
			 JSONObject object = null;
			 try {
				object = new JSONObject(arg0.result);
				String status  = object.getString("status");
				String message  = object.getString("message");
				// Only a success status starts the countdown. On any other status the link stays
				// clickable and the server's message is shown.
				if(status.equals("success")){
					sendCode();
					Toast.makeText(PhoneRegistActivity.this, "验证码正在发送", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PhoneRegistActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				System.out.println(message);
				// This runs for every status. If message is not JSON, the exception is caught and
				// sessionId keeps its previous value.
				JSONObject jsonObject = new JSONObject(message);
				sessionId = jsonObject.getString("sessionid"); //获得sessionid；
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
	
	
}
private void postRegistration() {
	HttpUtils httpUtils = new HttpUtils();
	RequestParams params = new RequestParams();
	// Sends the stored session id so the server can match this request to the earlier code
	// request.
	params.addHeader("Cookie","JSESSIONID="+sessionId);
	// Both password fields are sent as MD5 hex; the code and the phone number are sent as typed.
	params.addBodyParameter("password", MD5String32.string2MD5(password));
	params.addBodyParameter("reg_pswCon",MD5String32.string2MD5(rePassword));
	params.addBodyParameter("mobilepwd", mobilepwd);
	params.addBodyParameter("validateMobile", phone);
	httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/member!reg.action", params, new  RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(PhoneRegistActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			System.out.println(arg0.result+"==========");
			JSONObject  object = null;
			try {
				object = new JSONObject(arg0.result);
				String status = object.getString("status");
				String message = object.getString("message");
				if(status.equals("success")){
					Toast.makeText(PhoneRegistActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
					// Registration does not sign the user in; the screen just closes so they can
					// log in.
					PhoneRegistActivity.this.finish();
				}else{
					Toast.makeText(PhoneRegistActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
	
}
private void sendCode() {
	// Runs for 120000 ms with 1000 ms ticks. Each call starts a new timer, and nothing here
	// cancels an earlier one.
	TimeCount m = new TimeCount(120000, 1000);
	m.start();
}
/*定时器*/
class TimeCount extends CountDownTimer {
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	@Override
	public void onFinish() {
		// Makes the link clickable again so another code can be requested.
		getCodeButton.setText("重新验证");
		getCodeButton.setClickable(true);
	}
	@Override
	public void onTick(long millisUntilFinished) {
		getCodeButton.setClickable(false);
		// Shows whole seconds left through integer division; for example, 65400 ms shows "65秒".
		getCodeButton.setText(millisUntilFinished / 1000 + "秒");
	}
}
}
