/*
 * Lists a product's comments and lets the signed-in user try to add one. onCreate reads the view
 * references and the merchandise_id extra, then the stored credentials, then loads the first page
 * of comments into the ListView behind a loading dialog. Tapping the evaluate button asks the
 * server whether this user may comment on the product. On success it opens
 * SubmitEvaluationActivity with the same id; otherwise it shows the server's message in a toast.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.ProductEvaluationAdapter;
import com.elriza.entity.Comment;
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
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 * 
 */
public class ProductEvaluationActivity extends Activity implements
		View.OnClickListener {
	private ListView productListview;
	private LoadingDialog progressDialog = null;
	private ArrayList<Comment> list;
	private String id;
	private ImageView product_evaluation_back;
	private Button button_product_evaluation;
	private String pwd,username;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_evaluation);
		// initView must run first: it sets id, which both requests send, and emptyView, which the
		// list callback shows.
		initView();
		preferences();
		httpProductEvaluation();
	}

	private void initView() {
		productListview = (ListView) findViewById(R.id.ProductEvaluation_listview);
		id = getIntent().getStringExtra("merchandise_id");
		product_evaluation_back = (ImageView) findViewById(R.id.product_evaluation_back);
		product_evaluation_back.setOnClickListener(this);
		button_product_evaluation = (Button) findViewById(R.id.button_product_evaluationn);
		button_product_evaluation.setOnClickListener(this);
		emptyView=(TextView)findViewById(R.id.vivipingjia);
	}

	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				ProductEvaluationActivity.this);
		username = preferences.getUser().getUser();
		// Both values feed only the token built in judgeUserEvaluation.
		pwd = preferences.getUser().getPwd();
	}

	private void httpProductEvaluation() {
		loading();
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		// Only page 1 is ever requested; later pages are not loaded by this screen.
		params.addBodyParameter("pageNumber", "1");
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!discuss.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductEvaluationActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("商品评价页面====="
								+ arg0.result);
						// Dismissed before parsing so the dialog closes even if the response is
						// not valid JSON.
						complete();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status")
									.trim();
							// Only an exact success status, after trimming, fills the list. Any
							// other value is itself shown as a toast, and no adapter is set.
							if (status.equals("success")) {
								list = new ArrayList<Comment>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("message");
								for (int i = 0; i < jsonArray.length(); i++) {
									System.out.println("进了评价查询");
									Comment comment = new Comment();
									JSONObject object = jsonArray
											.getJSONObject(i);
									comment.setContent(object.getString("content"));
									comment.setName(object.getString("name"));
									comment.setTime(object.getString("time"));
									comment.setSource(object.getString("source"));
									list.add(comment);
								}
								// The empty-state text is shown only when the message array is
								// empty. It is never hidden again, since this request runs once
								// per activity.
								if(list.size()==0){
									emptyView.setVisibility(View.VISIBLE);
								}
								ProductEvaluationAdapter adapter = new ProductEvaluationAdapter(
										ProductEvaluationActivity.this, list);
								productListview.setAdapter(adapter);
							} else {
								Toast.makeText(ProductEvaluationActivity.this,
										status + "", Toast.LENGTH_SHORT).show();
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
		case R.id.product_evaluation_back:
			finish();
			break;

		case R.id.button_product_evaluationn:
		    judgeUserEvaluation();
			break;
		default:
			break;
		}
	}

	private void judgeUserEvaluation() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		try {
			params.addBodyParameter("username", username);
			// The token is built as in the order list request: username, an ampersand and the MD5
			// of the password, passed through DESUtil.encrypt with a fixed key string. If that
			// throws, the username parameter is already added but the token is not, and the
			// request is still sent.
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No loading dialog is shown for this check, so the button can be tapped again while it is
		// pending, which sends another request.
		utils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/experience!isbbs.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductEvaluationActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("判断用户能否评价====="
								+ arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String status = jsonObject.getString("status")
									.trim();
							// A success status means the user may comment; the comment form
							// receives the same merchandise_id.
							if (status.equals("success")) {
								jsonObject.getString("message").trim();
								Intent intent = new Intent(
										ProductEvaluationActivity.this,
										SubmitEvaluationActivity.class);
								intent.putExtra("merchandise_id", id);
								startActivity(intent);
							} else {
								// On any other status the server's message text is shown, so the
								// reason comes from the response rather than from this screen.
								String message = jsonObject.getString("message")
										.trim();
								Toast.makeText(ProductEvaluationActivity.this,
										message + "", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_evaluation, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Setting the field to null makes the next loading() create a fresh dialog rather than reshow
	 * a dismissed one.
	 */
	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
