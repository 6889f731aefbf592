/*
 * Shows either a login form or a member menu, depending on whether a user name is stored in
 * MySharedPreferences, and switches between them while running. showLayoutForLoginState reads the
 * stored user and inflates one layout, then binds its views and listeners. A successful login
 * stores the returned user and calls it again, and logout clears the preferences and calls it
 * again. Login and member-info loading both post the user name and a twice-hashed, salted password
 * to the same login endpoint through xUtils HttpUtils, then read the JSON reply in the callback.
 * An update check posts the local versionCode and either offers to start UpdateService or says the
 * app is current.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.cang.ForgetActivity;
import com.elriza.entity.AppManager;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.entity.User;
import com.elriza.login.TabRegistActivity;
import com.elriza.orderform.OrderformActivity;
import com.elriza.personalcenter.PersonalcenterActivity;
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.CollectionActivity;
import com.cyredex.DayangShop.FeedbackActivity;
import com.cyredex.DayangShop.R;
import com.update.service.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class GerenActivity extends Activity implements View.OnClickListener {
	/**
	 * Bound by initViewLogin, so these hold views only after the login layout has been shown.
	 */
	private EditText usernameEdt, passwordEdt;
	/**
	 * Bound by initView for the member layout; loadMemberInfo writes the rank name and user name
	 * into them.
	 */
	private TextView usernameText, vipText;
	private TextView loginForget;
	/**
	 * Refilled from the edit texts on each login click; httpPost reads both fields instead of
	 * taking parameters.
	 */
	private String name, password;// 用户名、密码
	private Button login_phone, regist_phone;
	private String iscom;
	/**
	 * Stored user name; an empty string selects the login layout.
	 */
	private String bduser;
	private String bdname;
	/**
	 * Values written to preferences after a successful login.
	 */
	private String bdpwd;
	private String bdiscom;
	private String bdid;
	/**
	 * Appended to the first hash before the second hash, in both httpPost and loadMemberInfo, so
	 * changing it changes every password value sent to the server.
	 */
	private String passwordSalt = "SeLoginTokenKey";
	private ImageView loginBack;
	/**
	 * Member-menu rows bound by initView; all their clicks go to onClick.
	 */
	private LinearLayout gerenNote, geren_collection, gerenLogout,
			geren_preferential_card, geren_feedback, gerenMessage, gerenFenxiao,geren_preferential_update;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This layout is replaced at once by whichever layout showLayoutForLoginState picks.
		setContentView(R.layout.activity_geren);

		showLayoutForLoginState();
		
	}

	/**
	 * Decides the layout from stored state, so it is safe to call again after login or logout to
	 * rebuild the screen.
	 */
	private void showLayoutForLoginState() {
		// 如果已经登陆切换到个人中心界面，没有话切换到登陆
		MySharedPreferences prefs = new MySharedPreferences(
				GerenActivity.this);
		bduser = prefs.getUser().getUser();
		iscom = prefs.getUser().getIscom();
		// Any non-empty stored name counts as logged in; the server is only asked later, by
		// loadMemberInfo.
		if (bduser.equals("")) {
			setContentView(R.layout.my_login_activity);
			// Views must be bound before the listener setup below, because the setters dereference
			// these fields.
			initViewLogin();
			setLoginListeners();
			setLoginListener();
		} else {
			setContentView(R.layout.activity_geren);
			initView();
			setListeners();
			// Fills the user name and rank text asynchronously after the member layout is bound.
			loadMemberInfo();
		}

	}

	private void initView() {
		usernameText = (TextView) findViewById(R.id.geren_phone_text);
		vipText = (TextView) findViewById(R.id.geren_phone_vip);
		// ----------------------布局视图-------------------//
		gerenNote = (LinearLayout) findViewById(R.id.geren_note);
		geren_collection = (LinearLayout) findViewById(R.id.geren_collection);
		gerenMessage = (LinearLayout) findViewById(R.id.geren_message);
		gerenFenxiao = (LinearLayout) findViewById(R.id.geren_fenxiao);
		geren_feedback = (LinearLayout) findViewById(R.id.geren_feedback);
		geren_preferential_card = (LinearLayout) findViewById(R.id.geren_preferential_card);
		gerenLogout = (LinearLayout) findViewById(R.id.geren_tuichu);
		geren_preferential_update = (LinearLayout) findViewById(R.id.geren_preferential_update);

	}

	private void initViewLogin() {
		loginForget = (TextView) findViewById(R.id.login_forgets);
		regist_phone = (Button) findViewById(R.id.regist_phones);
		login_phone = (Button) findViewById(R.id.login_phones);
		usernameEdt = (EditText) findViewById(R.id.login_usernameEdts);
		passwordEdt = (EditText) findViewById(R.id.login_passwordEdts);
		// These reads happen right after inflation, when the fields are empty; the login click
		// reads them again.
		name = usernameEdt.getText().toString();
		password = passwordEdt.getText().toString();
	}

	/**
	 * Only valid after initView, since every row field would otherwise be null.
	 */
	private void setListeners() {
		gerenNote.setOnClickListener(this);
		geren_collection.setOnClickListener(this);
		gerenMessage.setOnClickListener(this);
		gerenFenxiao.setOnClickListener(this);
		geren_feedback.setOnClickListener(this);
		geren_preferential_card.setOnClickListener(this);

		gerenLogout.setOnClickListener(this);
		geren_preferential_update.setOnClickListener(this);
	}

	/**
	 * The login button is left out here because setLoginListener gives it its own listener.
	 */
	private void setLoginListeners() {
		loginForget.setOnClickListener(this);
		regist_phone.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One dispatcher serves both layouts; only ids from the layout currently shown can arrive.
		switch (v.getId()) {
		case R.id.geren_preferential_update:
			// 检查更新检查安装包版本
			getServiceVersion();
			break;
		case R.id.login_forgets:
			Intent forgetIntent = new Intent(GerenActivity.this,
					ForgetActivity.class);
			startActivity(forgetIntent);

			break;
		case R.id.regist_phones:
			Intent intent = new Intent(GerenActivity.this, TabRegistActivity.class);
			 startActivity(intent);

			break;
		case R.id.geren_note:
			Intent noteIntent = new Intent(GerenActivity.this,
					OrderformActivity.class).putExtra("type", "0");
			startActivity(noteIntent);
			break;
		case R.id.geren_collection:
			Intent collectionIntent = new Intent(GerenActivity.this,
					CollectionActivity.class);
			startActivity(collectionIntent);
			break;
		case R.id.geren_message:
			Intent messageIntent = new Intent(GerenActivity.this,
					GerenziliaoActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.geren_fenxiao:
			Intent personalCenterIntent = new Intent(GerenActivity.this,
					PersonalcenterActivity.class);
			startActivity(personalCenterIntent);
			break;
		case R.id.geren_feedback:
			Intent feedbackIntent = new Intent(GerenActivity.this,
					FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.geren_preferential_card:
			// Placeholder row that only shows a toast.
			Toast.makeText(GerenActivity.this, "敬请期待", Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.geren_tuichu:
			alertQuit();
			break;

		}
	}

	/**
	 * The positive button labelled "no" only dismisses; the negative button labelled "yes"
	 * performs the logout.
	 */
	private void alertQuit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定退出登录？");
		builder.setPositiveButton("否",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("是",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MySharedPreferences prefs = new MySharedPreferences(
								GerenActivity.this);
						// Preferences are cleared first, so that the rebuild below finds no user
						// and shows the login layout.
						prefs.clearData();
						showLayoutForLoginState();

						Intent logoutIntent = new Intent(
								"esc_username_pwd");
						sendBroadcast(logoutIntent);

					}
				});

		builder.create().show();
	}

	private void setLoginListener() {
		login_phone.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Input is trimmed; an empty value or the literal text "null" gets a toast instead
				// of a request.
				name = usernameEdt.getText().toString().trim();
				password = passwordEdt.getText().toString().trim();

				if (name.equals("") || name.equals("null")) {
					Toast.makeText(GerenActivity.this, "请输入账户名",
							Toast.LENGTH_LONG).show();
				} else if (password.equals("") || password.equals("null")) {
					Toast.makeText(GerenActivity.this, "请输入密码",
							Toast.LENGTH_LONG).show();
				} else {
					httpPost();
				}

			}
		});

	}

	/**
	 * Sends the credentials in name and password. For a typed password p, the body carries
	 * string2MD5(string2MD5(p) + passwordSalt).
	 */
	private void httpPost() {
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", name);

		String pwdMd5 = MD5String32.string2MD5(password);
		String saltedPwd = pwdMd5 + passwordSalt;
		String pwdHash = MD5String32.string2MD5(saltedPwd);
		params.addBodyParameter("password", pwdHash);

		// Posts to Url.HTTP plus the login action path; the result is handled only in the
		// callbacks below.
		httputils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/member!login.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GerenActivity.this, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println(arg0.result + "登录界面的打印");
						try {
							// The reply needs "status" and "message" keys, with message holding a
							// JSON text of user fields; any missing key throws JSONException,
							// which is caught and printed, leaving the screen unchanged.
							JSONObject object = new JSONObject(arg0.result);
							String status = object.getString("status");
							String message = object.getString("message");
							// The error toast does not stop processing; the message is still
							// parsed below, and a message that is not JSON ends in the catch.
							if (status.equals("error")) {
								Toast.makeText(GerenActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
							JSONObject jsonObject = new JSONObject(message);
							final User user = new User();
							user.setId(jsonObject.getString("id"));
							user.setIscom(jsonObject.getString("iscom"));
							user.setLogo(jsonObject.getString("logo"));
							user.setMemberRankName(jsonObject
									.getString("memberRankName"));
							user.setUsername(jsonObject.getString("username"));

							if (status.equals("success")) {
								Toast.makeText(GerenActivity.this, "登录成功",
										Toast.LENGTH_SHORT).show();

								// The typed password, not its hash, is what gets stored;
								// loadMemberInfo later applies the same two-step hashing to it.
								bdname = user.getUsername().replace(" ", "");
								bdpwd = password.replace(" ", "");
								bdiscom = user.getIscom().replace(" ", " ");
								bdid = user.getId().replace(" ", " ");

								MySharedPreferences newPrefs = new MySharedPreferences(
										GerenActivity.this, bdname, bdpwd,
										bdiscom, bdid);
								// Writes the four values through the constructor-filled instance
								// before any later read.
								newPrefs.setUser();

								MySharedPreferences prefs = new MySharedPreferences(
										GerenActivity.this);
								String bdname = prefs.getUser().getUser();
								String bdpwd = prefs.getUser().getPwd();

								Intent loginIntent = new Intent(
										"shop_login_car");
								// Broadcast action "shop_login_car" announces the login to other
								// receivers.
								sendBroadcast(loginIntent);

								// Rebuilding with a stored user selects the member layout, whose
								// loadMemberInfo sends a second login request to fetch display
								// data.
								showLayoutForLoginState();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Re-sends the stored credentials to the login endpoint only to get the rank name and user
	 * name for display; network failures are ignored silently.
	 */
	private void loadMemberInfo() {
		MySharedPreferences prefs = new MySharedPreferences(
				GerenActivity.this);
		String myUsername = prefs.getUser().getUser();
		String myPwd = prefs.getUser().getPwd();
		// 密码要传MD5加密值
		String mPassWord = prefs.getUser().getPwd();

		final HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", myUsername);

			// Same hashing as httpPost, so the stored plain password yields the value the server
			// accepted at login.
			String pwdMd5 = MD5String32.string2MD5(mPassWord);
			String saltedPwd = pwdMd5 + passwordSalt;
			String pwdHash = MD5String32.string2MD5(saltedPwd);
			params.addBodyParameter("password", pwdHash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 通过xUtils的Post发送数据
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/member!login.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println(arg0.result + "我是验证登陆");
						try {
							JSONObject object = new JSONObject(arg0.result);
							String status = object.getString("status");
							String message = object.getString("message");
							// As in httpPost, an error status shows a toast and parsing continues
							// into the catch if message is not JSON.
							if (status.equals("error")) {
								Toast.makeText(GerenActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
							JSONObject jsonObject = new JSONObject(message);
							final User user = new User();
							user.setId(jsonObject.getString("id"));
							user.setIscom(jsonObject.getString("iscom"));
							user.setLogo(jsonObject.getString("logo"));
							user.setMemberRankName(jsonObject
									.getString("memberRankName"));
							user.setUsername(jsonObject.getString("username"));

							if (status.equals("success")) {
								// Only reached from the member branch, so vipText and usernameText
								// are bound here.
								vipText.setText(user.getMemberRankName());
								usernameText.setText(user.getUsername());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Starts at 0, so the first back press is always more than 3000 ms after it and only shows the
	 * toast.
	 */
	private long lastKeyTime = 0;

	// 两次点击返回键退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long onKeyTime = System
					.currentTimeMillis();
			// Example: a press at time t stores t; a press at t+2000 gives 2000, which is not over
			// 3000, so everything is finished; a press at t+4000 shows the toast again and stores
			// the new time.
			if ((onKeyTime - lastKeyTime) > 3000) {
				// 当按键时间与上次按键时间的间隔大于规定时间间隔
				Toast.makeText(GerenActivity.this, "再按一次返回键退出",
						Toast.LENGTH_LONG).show();
				lastKeyTime = onKeyTime;
				return true;
			}
			// After finishing all activities, control falls through to the default key handling.
			AppManager.getAppManager().finishAllActivitys();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获得本地版本号
	public int getLocalVersion() {
		// Returns the package versionCode, or 0 if the package lookup fails.
		int localversion = 0;
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			localversion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localversion;
	}

	/**
	 * Sends the platform name and the local versionCode as a string; the server decides whether a
	 * newer build exists.
	 */
	public void getServiceVersion() {
		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("appSystem", "Android");
			params.addBodyParameter("appVersion", getLocalVersion() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/apk!apkinfo.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GerenActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("检查更新===" + arg0.result);
						try {
							JSONObject json = new JSONObject(arg0.result);
							String status = json.getString("status");
							if (status.equals("success")) {
								// Here message must be a nested JSON object; anything else throws
								// and is caught and printed, so no dialog appears.
								JSONObject jsonObject = json
										.getJSONObject("message");
								String newversion = jsonObject
										.getString("newversion");
								String description = jsonObject
										.getString("description");
								String appIsFirst = jsonObject
										.getString("appIsFirst");
								final String url = jsonObject.getString("url");
								String version = jsonObject
										.getString("version");

								// Only the exact text "true" offers the update; any other value
								// shows the up-to-date dialog.
								if (newversion.equals("true")) {
									System.out.println(description);
									updateVersion(url, description);
								} else {
									noUpdate();
								}
							} else {
								// On a non-success status the server's message is shown as a
								// toast.
								String err = json.getString("message");
								Toast.makeText(GerenActivity.this, "" + err,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Shows the server description; the negative button labelled "update now" starts UpdateService
	 * with the download URL in the extras under the key "upurl".
	 */
	private void updateVersion(final String url, String title) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(title);
		builder.setPositiveButton("暂不更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("立即更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(GerenActivity.this,
								UpdateService.class);
						Bundle bundle = new Bundle();
						bundle.putString("upurl", url);
						intent.putExtras(bundle);
						startService(intent);
					}
				});

		builder.create().show();
	}

	/**
	 * A single-button notice that only dismisses itself.
	 */
	private void noUpdate() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("您所使用的已是最新版本");
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

}
