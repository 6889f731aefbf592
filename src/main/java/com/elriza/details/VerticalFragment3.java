/*
 * Second page of product details, which fetches the rich description only on demand. onCreateView
 * inflates the WebView and reads the product id, and loadDetails posts that id to
 * product!detail.action once and renders the returned HTML. The loaded flag blocks repeat requests
 * and is reset on failure so that a later call retries.
 */
package com.elriza.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

/**
 * 商品详情第二页：图文详情（上拉后加载）
 *
 */
public class VerticalFragment3 extends Fragment {
	private View rootView;
	private WebView webView;
	private String id;
	/** 图文详情是否已加载 */
	private boolean loaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vertical_fragment3, null);
		webView = (WebView) rootView.findViewById(R.id.fragment3_webview);
		// The fragment must be created with an arguments bundle holding "id"; without a bundle
		// this line throws.
		id = getArguments().getString("id");
		// A recreated view starts empty, so the flag is reset to let the next loadDetails fetch
		// again.
		loaded = false;
		return rootView;
	}

	/** 拖到第二页时由ProductDetailsTwoActivity调用 */
	public void loadDetails() {
		// Calls made before the view exists, or after a request was already sent, do nothing.
		if (webView == null || loaded) {
			return;
		}
		// Set before the request rather than in onSuccess, so a second call while the first is in
		// flight sends nothing.
		loaded = true;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!detail.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Clearing the flag lets the next loadDetails try again; the toast is
						// skipped once the fragment is detached.
						loaded = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The response body is shown as UTF-8 HTML with no base URL.
						webView.loadDataWithBaseURL(null, arg0.result,
								"text/html", "utf-8", null);
					}
				});
	}
}
