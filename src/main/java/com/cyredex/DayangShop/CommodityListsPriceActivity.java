/*
 * Shows products in a pull-to-refresh grid ordered by price and filtered by the kind and value the
 * caller passes in. onCreate reads the "variousId" and "infoo" extras, then init wires the grid
 * and pricePost posts for page 1. That reply replaces the product list and adapter, and postPullUp
 * later appends the next page to that same list. The server's JSON message array ends with a
 * marker object whose "pagenumber" is kept as the paging cursor. Broadcasts either flip the
 * ascending/descending order and reload, or close the activity; both receivers are live only
 * between onResume and onPause.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.elriza.adapter.GridViewAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.Url;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

// 价格
public class CommodityListsPriceActivity extends Activity {

	/**
	 * Filter value, sent under whichever parameter name infoo selects.
	 */
	private String variousId;
	/**
	 * Filter kind, matched against "brand", "area", "classcy", "keyword", "propertyName", "type"
	 * and "all"; "all" or any unmatched value adds no filter parameter. Must be non-null, since
	 * every request calls equals on it.
	 */
	private String infoo;
	private PullToRefreshGridView gridview;
	private GridViewAdapter adapter;
	/**
	 * Shared by both requests and the click listener: pricePost replaces it, postPullUp appends to
	 * it, and item clicks read from it by position.
	 */
	private ArrayList<MerchandiseInfo> products;
	/**
	 * Last page number the server reported; null until a first page has loaded, which postPullUp
	 * uses to refuse paging.
	 */
	private String pagenumber;
	/**
	 * Toggled between "priceAsc" and "priceDesc" by sortOrderReceiver and sent as orderType with
	 * every request.
	 */
	private String orderTypePrice = "priceAsc";
	private String brandId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commodity_lists_price);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		variousId = bundle.getString("variousId");
		infoo = bundle.getString("infoo");
		System.out.println("价格variousId ===" + variousId+"==="+"infoo"+infoo);
		init();

	}

	/**
	 * Finds the grid, attaches its listeners and reloads page 1; runs at start, on pull-down and
	 * after each sort change, so the page cursor is reset by the new reply.
	 */
	private void init() {
		System.out.println("价格==" + brandId);
		initView();
		pricePost();

	}

	private void initView() {

		gridview = (PullToRefreshGridView) findViewById(R.id.price_gridview);
		// 上下拉刷新
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				init();
				System.out.println("上拉==========");
				// pricePost never ends the pull indicator on success, so message 100 stops it one
				// second later whether or not the reply has arrived.
				handler.sendEmptyMessageDelayed(100, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				System.out.println("下拉==========");
				postPullUp();
			}
		});
		// BOTH lets a pull down reload page 1 and a pull up fetch the next page.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		// 监听点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position indexes products directly, which works because the adapter is built over
				// that same list.
				Intent intent = new Intent(CommodityListsPriceActivity.this,
						ProductDetailsTwoActivity.class);

				// 参数部分
				intent.putExtra("Details_key", products.get(position)
						.getIdMerchandise());

				startActivity(intent);

			}
		});
	}

	/**
	 * Posts for page 1. A success builds a new list and a new adapter, so pages appended earlier
	 * are dropped; a failure leaves the grid as it was and only shows a toast.
	 */
	private void pricePost() {
		HttpUtils httpUtils = new HttpUtils();
		// 参数部分
		RequestParams params = new RequestParams();
		if(infoo.equals("brand")){
			params.addBodyParameter("brandId", variousId);
		}
		if(infoo.equals("area")){
			params.addBodyParameter("areaId", variousId);
		}
		if(infoo.equals("classcy")){
			params.addBodyParameter("id", variousId);
		}
		if(infoo.equals("keyword")){
			params.addBodyParameter("keyword", variousId);
		}
		if(infoo.equals("propertyName")){
			params.addBodyParameter("propertyName", variousId);
		}
		if(infoo.equals("all")){

		}if(infoo.equals("type")){
			System.out.println("国际直邮=="+variousId);
			params.addBodyParameter("type", variousId);
		}
		// complete() dismisses this dialog at the start of both callbacks, before any parsing.
		this.loading();// 请求时调用此方法显示进度对话框，并阻止用户操作
		// pageNumber 起始页
		params.addBodyParameter("pageNumber", "1");
		// orderType 升序/降序
		params.addBodyParameter("orderType", orderTypePrice);

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/product!list.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CommodityListsPriceActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
						complete();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("价格页面" + arg0.result);
						complete();
						try {
							JSONObject jsonObj = new JSONObject(arg0.result);
							String status = jsonObj.getString("status").trim();
							if (status.equals("success")) {

								System.out.println("111111111");
								JSONArray jsonArray = new JSONArray(jsonObj
										.getString("message"));
								products = new ArrayList<MerchandiseInfo>();

								// Stops one short because the last element is the page marker, not
								// a product; e.g. an array of 11 yields 10 products, and element
								// 10 is then read as the marker.
								for (int i = 0; i < jsonArray.length() - 1; i++) {
									System.out.println("7777777");
									JSONObject productObject = jsonArray
											.getJSONObject(i);
									MerchandiseInfo product = new MerchandiseInfo();
									product.setIdMerchandise(productObject
											.getString("id"));
									product.setPriceMerchandise(productObject
											.getString("price"));
									product.setNameMerchandise(productObject
											.getString("name"));
									product.setImageMerchandise(productObject
											.getString("image"));
									products.add(product);
								}

								// The pagenumber kept from this marker is what the next postPullUp
								// adds one to.
								JSONObject pageMarker = jsonArray
										.getJSONObject(jsonArray.length() - 1);
								pagenumber = pageMarker.getString("pagenumber");

								adapter = new GridViewAdapter(products,
										CommodityListsPriceActivity.this);
								gridview.setAdapter(adapter);

								System.out.println("333333333");
							} else {
								Toast.makeText(
										CommodityListsPriceActivity.this,
										status + "", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Both codes end the grid's refresh indicator; code 100 comes from the pull-down listener.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				gridview.onRefreshComplete();

				break;
			case 200:
				gridview.onRefreshComplete();

				break;
			default:
				break;

			}
		}
	};

	/**
	 * Fetches the page after pagenumber with the same filter and order, and appends its products
	 * to the existing list in place, so the current adapter only needs notifyDataSetChanged.
	 */
	private void postPullUp() {
		// 首页尚未加载成功时无法加载下一页
		if (pagenumber == null) {
			gridview.onRefreshComplete();
			return;
		}
		// E.g. a stored " 2 " trims to 2, and page 3 is requested.
		int nextPage = Integer.parseInt(pagenumber.trim()) + 1;
		System.out.println("加载第==" + nextPage + "==页");
		HttpUtils httpUtils = new HttpUtils();
		// 参数部分
		RequestParams params = new RequestParams();
		if(infoo.equals("brand")){
			params.addBodyParameter("brandId", variousId);
		}
		if(infoo.equals("area")){
			params.addBodyParameter("areaId", variousId);
		}
		if(infoo.equals("classcy")){
			params.addBodyParameter("id", variousId);
		}
	
		if(infoo.equals("keyword")){
			params.addBodyParameter("keyword", variousId);
		}
		if(infoo.equals("propertyName")){
			params.addBodyParameter("propertyName", variousId);
		}
		if(infoo.equals("all")){

		}
		if(infoo.equals("type")){
			System.out.println("国际直邮=="+variousId);
			params.addBodyParameter("type", variousId);
		}

		params.addBodyParameter("pageNumber", nextPage + "");
		// orderType 升序/降序
		params.addBodyParameter("orderType", orderTypePrice);

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/product!list.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CommodityListsPriceActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
						gridview.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("价格页面" + arg0.result);

						try {
							JSONObject jsonObj = new JSONObject(arg0.result);
							String status = jsonObj.getString("status").trim();
							if (status.equals("success")) {
								JSONArray jsonArray = new JSONArray(jsonObj
										.getString("message"));
								// 判断是否到最后一页
								if (jsonArray.length() > 1) {

									for (int i = 0; i < jsonArray.length() - 1; i++) {
										JSONObject productObject = jsonArray
												.getJSONObject(i);
										MerchandiseInfo product = new MerchandiseInfo();
										product.setIdMerchandise(productObject
												.getString("id"));
										product.setPriceMerchandise(productObject
												.getString("price"));
										product.setNameMerchandise(productObject
												.getString("name"));
										product.setImageMerchandise(productObject
												.getString("image"));
										products.add(product);
									}

									JSONObject pageMarker = jsonArray
											.getJSONObject(jsonArray.length() - 1);
									pagenumber = pageMarker
											.getString("pagenumber");

									adapter.notifyDataSetChanged();
									Toast.makeText(
											CommodityListsPriceActivity.this,
											"加载成功", Toast.LENGTH_SHORT).show();
									gridview.onRefreshComplete();
								} else {
									Toast.makeText(
											CommodityListsPriceActivity.this,
											"商品已全部加载完毕", Toast.LENGTH_SHORT).show();
									gridview.onRefreshComplete();
								}

							} else {
								// On a failing status this reply's message text is shown, whereas
								// pricePost shows the status itself.
								String err = jsonObj.getString("message");
								Toast.makeText(
										CommodityListsPriceActivity.this,
										err + "", Toast.LENGTH_SHORT).show();
								gridview.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}
	/**
	 * Each broadcast flips the order and reloads from page 1, discarding any appended pages.
	 */
	protected BroadcastReceiver sortOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			System.out.println("升序降序========================");
			if (orderTypePrice.equals("priceAsc")) {
				orderTypePrice = "priceDesc";
			init();
			} else {
				orderTypePrice = "priceAsc";
				init();
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
		// Both receivers are registered here and unregistered in onPause.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("orderTypePrice");
		registerReceiver(sortOrderReceiver, intentFilter);
		
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("backcommoditylists");
		registerReceiver(closeReceiver, closeFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered again by onResume; sort taps reach only the tab shown, and the host's
		// finish closes the hidden tabs.
		unregisterReceiver(sortOrderReceiver);
		unregisterReceiver(closeReceiver);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.commodity_lists_price, menu);
		return true;
	}

	/** 加载中dialog */
	private LoadingDialog progressDialog = null;

	/**
	 * Reuses the dialog while it exists; complete() sets it to null, so the next request creates a
	 * fresh one.
	 */
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Ends the activity on a "backcommoditylists" broadcast received while it is resumed.
	 */
	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			System.out.println("关闭========================");
			finish();
		}
	};
}
