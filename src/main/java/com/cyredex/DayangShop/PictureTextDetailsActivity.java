/*
 * Shows a product's picture-and-text details. It takes the merchandise_id extra, POSTs it to the
 * product detail action and renders the returned body as HTML in the WebView, with a back row that
 * finishes the activity.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 图文详情页
 * 
 */
public class PictureTextDetailsActivity extends Activity {
	private WebView webView;
	private String id;
	private LinearLayout lin_pictextdetails_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_text_details);
		// Read before picPost because the request body carries this id; a missing extra leaves it
		// null.
		id = getIntent().getStringExtra("merchandise_id");
		initView();
		picPost();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		lin_pictextdetails_back = (LinearLayout) findViewById(R.id.lin_pictextdetails_back);
		lin_pictextdetails_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void picPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		System.out.println("商品id==="+id);
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!detail.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only a toast is shown and the WebView stays blank.
						Toast.makeText(PictureTextDetailsActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("商品详情页面："+arg0.result);
						// The response string is loaded as an HTML page with no base URL, so
						// relative links or image paths in it have no server address to resolve
						// against.
						webView.loadDataWithBaseURL(null, arg0.result,
								"text/html", "utf-8", null);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture_text_details, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
}
