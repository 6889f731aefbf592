/*
 * Shows an explanatory article fetched from the server. onCreate wires the back row, then taxPost
 * posts a fixed article id and loads the raw reply into the web view as HTML.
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

public class TaxExplainActivity extends Activity {

	private WebView webView;
	private LinearLayout lin_taxexplain_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tax_explain);

		initView();
		taxPost();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);

		lin_taxexplain_back = (LinearLayout) findViewById(R.id.lin_taxexplain_back);
		// Back is handled by an inline listener, since this activity does not implement
		// OnClickListener itself.
		lin_taxexplain_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void taxPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The article id is fixed here, so this screen always requests the same article.
		params.addBodyParameter("id", "0b444737527c128501527c35b4800002");
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/article!view.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only a toast appears; the web view stays blank and the
						// request is not retried.
						Toast.makeText(TaxExplainActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						System.out.println("说明：" + result.result);

						// The whole response body is treated as a UTF-8 HTML page. With a null
						// base URL, relative links and images in it have no site to resolve
						// against.
						webView.loadDataWithBaseURL(null, result.result,
								"text/html", "utf-8", null);

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tax_explain, menu);
		return true;
	}

}
