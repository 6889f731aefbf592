/*
 * Lets the user rate and review one product and posts the review to the server. onCreate reads the
 * product id from the intent and the stored username and password before it wires the views, so
 * all three are ready when the submit button fires. The rating bar updates bbsSource on user
 * changes, and onClick refuses a zero score. submitEvaluationPost then sends the id, text, score,
 * username and a derived token, and shows the server's message.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class SubmitEvaluationActivity extends Activity implements
		View.OnClickListener {

	private String username;
	private String pwd;

	private ImageView submit_evaluation_back;
	private EditText submit_evaluation_content;
	private Button button_submit_evaluation;
	private RatingBar submit_evaluation_bbsSource;
	private String id;
	/**
	 * Starts at 0 and changes only when the user moves the rating bar, so an untouched bar blocks
	 * submission.
	 */
	private int bbsSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submit_evaluation);

		id = getIntent().getStringExtra("merchandise_id");
		preferences();
		initView();

	}

	private void initView() {
		submit_evaluation_back = (ImageView) findViewById(R.id.submit_evaluation_back);
		submit_evaluation_back.setOnClickListener(this);

		submit_evaluation_content = (EditText) findViewById(R.id.submit_evaluation_content);

		button_submit_evaluation = (Button) findViewById(R.id.button_submit_evaluation);
		button_submit_evaluation.setOnClickListener(this);

		submit_evaluation_bbsSource = (RatingBar) findViewById(R.id.submit_evaluation_bbsSource);
		submit_evaluation_bbsSource
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if (fromUser) {
							// The cast drops the fraction: a rating of 3.5 is sent as 3, and 0.5
							// becomes 0, which onClick then rejects.
							bbsSource = (int) rating;
						}
					}
				});
	}

	/**
	 * Calls getUser() once for each field. Both values are read only here and reused for every
	 * submit.
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				SubmitEvaluationActivity.this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.submit_evaluation, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_evaluation_back:
			finish();
			break;
		case R.id.button_submit_evaluation:
			// A zero score shows a toast saying the minimum rating is 1, and nothing is sent.
			if (bbsSource == 0) {
				Toast.makeText(SubmitEvaluationActivity.this, "商品评分最小为1", Toast.LENGTH_LONG)
						.show();
			} else {
				submitEvaluationPost();
			}
			break;
		}
	}

	private void submitEvaluationPost() {
		// The review text is sent as typed, even when empty; only the score is checked before
		// posting.
		String content = submit_evaluation_content.getText().toString();

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("content", content);
		params.addBodyParameter("bbsSource", bbsSource + "");
		try {
			params.addBodyParameter("username", username);
			// The token is DESUtil.encrypt of the username, "&" and MD5String32.string2MD5 of the
			// stored password, with "LoginKey" as the second argument. If either helper throws,
			// the trace is printed and the request is still sent, with the username but no token.
			params.addBodyParameter(
					"token",
					DESUtil.encrypt(
							username + "&" + MD5String32.string2MD5(pwd),
							"LoginKey"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/experience!save.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(SubmitEvaluationActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println("提交商品评价====="+result.result);
						try {
							JSONObject jsonObject = new JSONObject(result.result);
							String status = jsonObject
									.getString("status").trim();
							// Both outcomes toast the server's "message" field, so success and
							// failure differ only in that text, and the screen stays open either
							// way.
							if (status.equals("success")) {
								String message = jsonObject.getString("message")
										.trim();
								Toast.makeText(SubmitEvaluationActivity.this, message + "", Toast.LENGTH_LONG).show();
							} else {
								String message = jsonObject.getString("message").trim();
								Toast.makeText(SubmitEvaluationActivity.this, message + "", Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
