/*
 * Collects a feedback category, free text and a mobile number and posts them to the server's
 * suggestion endpoint. initView binds the views and the category spinner, and the spinner's
 * listener keeps type in step with the chosen position. onCreate then calls preferences to load
 * the stored username and password, which submitFeedbackPost reads at click time to decide whether
 * to attach a login token. The request runs asynchronously: a success status opens a dialog whose
 * confirm button closes the activity, and any other status shows the server's message in a toast.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.elriza.adapter.TestArrayAdapter;
import com.elriza.entity.AddressCity;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private LinearLayout lin_feedback_back;
	private EditText feedback_opinion, feedback_mobile;
	private Button submit_feedback;
	/**
	 * Empty strings mean no stored login, and submitFeedbackPost adds token and username only when
	 * both are non-empty.
	 */
	private String pwd = "", username = "";
	private Spinner feedback_spinner;
	private List<AddressCity> list;
	private TestArrayAdapter mAdapter;
	/**
	 * Holds the category that is sent, as the spinner position in decimal text; for example the
	 * third entry gives "2". It stays "0" until a selection is reported.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initView();
		// Runs after initView and only fills the credential fields, so a later submission uses
		// whatever user was stored when the activity was created.
		preferences();
	}

	private void initView() {
		lin_feedback_back = (LinearLayout) findViewById(R.id.lin_feedback_back);
		lin_feedback_back.setOnClickListener(this);
		feedback_opinion = (EditText) findViewById(R.id.feedback_opinion);
		feedback_mobile = (EditText) findViewById(R.id.feedback_mobile);
		submit_feedback = (Button) findViewById(R.id.submit_feedback);
		submit_feedback.setOnClickListener(this);
		/**
		 * spinner选择
		 */
		feedback_spinner = (Spinner) findViewById(R.id.feedback_spinner);
		String[] mStringArray = getResources()
				.getStringArray(R.array.spfeedback);
		// 绑定 Adapter到控件
		mAdapter = new TestArrayAdapter(this, mStringArray);
		feedback_spinner.setAdapter(mAdapter);
		feedback_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						System.out.println("pos==" + pos);
						// Position is zero-based, so the value matches the index into the
						// spfeedback string array.
						type = pos + "";
						String[] mStringArray = getResources()
								.getStringArray(R.array.spfeedback);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_feedback_back:
			finish();
			break;
		case R.id.submit_feedback:
			submitFeedbackPost();
			break;

		default:
			break;
		}
	}

	/**
	 * 意见反馈post请求
	 */
	private void submitFeedbackPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// Both text fields are sent as entered, even when empty; nothing checks length or
			// format before the request.
			params.addBodyParameter("type", type);
			params.addBodyParameter("content", feedback_opinion.getText()
					.toString()
					+ "");
			params.addBodyParameter("mobile", feedback_mobile.getText()
					.toString()
					+ "");
			// Anonymous feedback is allowed: without both stored values the body carries only
			// type, content and mobile.
			if (!username.equals("") && !pwd.equals("")) {
				// Token is the DES encryption, under a fixed key string, of the username, an
				// ampersand and the 32-character MD5 of the password. For user "a" that is
				// DES("a&" + MD5(pwd)), the same form IntegrateActivity builds.
				params.addBodyParameter(
						"token",
						DESUtil.encrypt(username + "&"
								+ MD5String32.string2MD5(pwd), "LoginKey"));
				params.addBodyParameter("username", username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/suggest!save.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(FeedbackActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out
								.println("反馈===" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// Status is trimmed before the comparison, so surrounding whitespace
							// from the server still counts as success.
							if (json.getString("status").trim()
									.equals("success")) {
								String message = json.getString("message");
								AlertDialog alert = new AlertDialog.Builder(
										FeedbackActivity.this).create();
								alert.setTitle("您的意见已成功反馈。");
								alert.setButton(DialogInterface.BUTTON_NEGATIVE,
										"", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {									
									}
								});
								alert.setButton(DialogInterface.BUTTON_POSITIVE,
										"确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The activity closes only after the user confirms,
												// so the form stays open until the dialog is
												// acknowledged.
												finish();
											}
										});
								alert.show();
							} else {
								// A reply without a message key throws JSONException, which is
								// caught and printed, and no toast appears.
								String message = json.getString("message");
								Toast.makeText(
										FeedbackActivity.this,
										message + "",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 读取账户密码
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				FeedbackActivity.this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

}
