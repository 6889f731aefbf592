/*
 * Shows a grid of products that the server returns one page at a time, sorted by date and filtered
 * by a filter kind and a value taken from the starting intent. merchandisePost fetches page 1 and
 * replaces the list, and postPullUp appends the next page. Both share products, pagenumber and
 * orderTypeTime. Pulling down reloads page 1, pulling up loads more, and an "orderTypeTime"
 * broadcast flips the date order and reloads from page 1. A "backcommoditylists" broadcast
 * finishes the activity, and both receivers are registered only between onResume and onPause.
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
import android.view.LayoutInflater;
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

public class CommodityListsTimeActivity extends Activity {

	private GridViewAdapter adapter;
	/**
	 * Last page number the server reported, kept as a string; it stays null until a first-page
	 * response parses, which postPullUp checks before it computes the next page.
	 */
	private String pagenumber;
	private PullToRefreshGridView gridview;
	private String variousId;// ID
	/**
	 * Selects which request parameter carries variousId: for example "brand" sends it as brandId,
	 * and "all" sends no filter at all.
	 */
	private String infoo;
	/**
	 * Sent as orderType on every request; the sort receiver toggles it between "dateAsc" and
	 * "dateDesc".
	 */
	private String orderTypeTime = "dateAsc";
	/**
	 * Items behind the grid, indexed by click position; a page-1 load replaces the list and
	 * pull-up appends to it.
	 */
	private ArrayList<MerchandiseInfo> products;
	private LoadingDialog progressDialog = null;
	// 1: list shown, 2: empty layout shown
	private int shownLayout=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commodity_lists_time);
		Intent intent = getIntent();
		// Both extras are trimmed here once, and every later request builds its filter parameter
		// from them.
		variousId = intent.getStringExtra("variousId").trim();
		infoo = intent.getStringExtra("infoo").trim();
		System.out.println("variousId 页面===" + variousId + "===infoo" + infoo);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_commodity_lists, null);
		init();
	}

	/**
	 * Runs on create, on pull-down and after a sort change; it looks up the grid again before
	 * posting, so a layout restored by setContentView gets its listeners back.
	 */
	private void init() {
		System.out.println("刷新");
		initView();
		merchandisePost();
	}

	private void initView() {
		gridview = (PullToRefreshGridView) findViewById(R.id.time_gridview);
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				init();
				System.out.println("下拉==========");
				// The reload closes its own dialog, but the pull indicator is closed by the
				// handler one second later, whether or not page 1 has arrived by then.
				handler.sendEmptyMessageDelayed(100, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				System.out.println("上拉==========");
				postPullUp();
			}
		});
		gridview.setMode(PullToRefreshBase.Mode.BOTH);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CommodityListsTimeActivity.this,
						ProductDetailsTwoActivity.class);
				// The click position maps straight into products, so products must hold the same
				// items, in the same order, as the adapter shows.
				intent.putExtra("Details_key",
						products.get(position).getIdMerchandise());
				startActivity(intent);
			}
		});
	}
	/**
	 * Fetches page 1 for the current filter and sort, shows a loading dialog until the response or
	 * failure arrives, and then rebuilds the grid with a new adapter.
	 */
	private void merchandisePost() {
		// Resets to the list state; a successful response with no items sets it to 2 again.
		shownLayout=1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (infoo.equals("brand")) {
			System.out.println("品牌==variousId" + variousId);
			params.addBodyParameter("brandId", variousId);
		}
		if (infoo.equals("area")) {
			params.addBodyParameter("areaId", variousId);
		}
		if (infoo.equals("classcy")) {
			params.addBodyParameter("id", variousId);
		}
		if (infoo.equals("keyword")) {
			params.addBodyParameter("keyword", variousId);
		}
		if (infoo.equals("propertyName")) {
			params.addBodyParameter("propertyName", variousId);
		}
		// For "all" no filter parameter is added, so only orderType and pageNumber are sent.
		if (infoo.equals("all")) {
		}
		if (infoo.equals("type")) {
			System.out.println("国际直邮==" + variousId);
			params.addBodyParameter("type", variousId);
		}
		loading();
		params.addBodyParameter("orderType", orderTypeTime);
		params.addBodyParameter("pageNumber", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(
								CommodityListsTimeActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("时间页面" + arg0.result);
						// The dialog is dismissed before parsing, so it closes even when the JSON
						// fails to parse.
						complete();
						try {
							JSONObject response = new JSONObject(arg0.result);
							String status = response.getString("status").trim();
							if (status.equals("success")) {
								JSONArray messageArray = new JSONArray(response
										.getString("message"));
								// Builds a fresh list rather than clearing the old one; with a
								// three-element message array, elements 0 and 1 become products
								// and element 2 supplies pagenumber.
								products = new ArrayList<MerchandiseInfo>();
								// the last element holds the page number
								for (int i = 0; i < messageArray.length() - 1; i++) {
									JSONObject productObject = messageArray
											.getJSONObject(i);
									MerchandiseInfo product = new MerchandiseInfo();
									product.setIdMerchandise(productObject.getString("id"));
									product.setPriceMerchandise(productObject
											.getString("price"));
									product.setNameMerchandise(productObject
											.getString("name"));
									product.setImageMerchandise(productObject
											.getString("image"));
									products.add(product);
								}
								// For a zero-length message array this index is -1, which throws
								// JSONException; the catch below logs it before any adapter is
								// set.
								JSONObject pageMarker = messageArray
										.getJSONObject(messageArray.length() - 1);
								pagenumber = pageMarker.getString("pagenumber");
								// An array holding only the page-number element yields no items;
								// the empty layout replaces the grid, and shownLayout records that for the
								// sort receiver.
								if(products.size()==0){
									setContentView(R.layout.item_empty_commoditylist);
									shownLayout=2;
								}
								adapter = new GridViewAdapter(products,
										CommodityListsTimeActivity.this);
								gridview.setAdapter(adapter);
								System.out.println("333333333");
							} else {
								String err = response.getString("message");
								Toast.makeText(CommodityListsTimeActivity.this,
										err + "", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Requests the page after pagenumber with the same filter and sort, and appends its items. For
	 * example, pagenumber "1" requests page "2". No loading dialog is shown; the pull-up indicator
	 * is closed on a network failure and after any response that parses.
	 */
	private void postPullUp() {
		// 首页尚未加载成功时无法加载下一页
		if (pagenumber == null) {
			gridview.onRefreshComplete();
			return;
		}
		int nextPage = Integer.parseInt(pagenumber.trim()) + 1;
		System.out.println("加载第==" + nextPage + "==页");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (infoo.equals("brand")) {
			params.addBodyParameter("brandId", variousId);
		}
		if (infoo.equals("area")) {
			params.addBodyParameter("areaId", variousId);
		}
		if (infoo.equals("classcy")) {
			params.addBodyParameter("id", variousId);
		}
		if (infoo.equals("keyword")) {
			params.addBodyParameter("keyword", variousId);
		}
		if (infoo.equals("propertyName")) {
			params.addBodyParameter("propertyName", variousId);
		}
		if (infoo.equals("all")) {
		}
		if (infoo.equals("type")) {
			System.out.println("国际直邮==" + variousId);
			params.addBodyParameter("type", variousId);
		}
		params.addBodyParameter("orderType", orderTypeTime);
		params.addBodyParameter("pageNumber", nextPage + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CommodityListsTimeActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						gridview.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("时间页面" + arg0.result);
						try {
							JSONObject response = new JSONObject(arg0.result);
							String status = response.getString("status").trim();
							if (status.equals("success")) {
								System.out.println("111111111");
								JSONArray messageArray = new JSONArray(response
										.getString("message"));
								// A length of 1 means only the page-number element came back, so
								// there are no more items; pagenumber is left unchanged, and the
								// next pull-up asks for the same page again.
								if (messageArray.length() > 1) {
									for (int i = 0; i < messageArray.length() - 1; i++) {
										System.out.println("7777777");
										JSONObject productObject = messageArray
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
										// Appends to the list that the last successful page-1 load
										// created; that load sets products before pagenumber, so
										// the null check above ensures the list exists.
										products.add(product);
									}
									JSONObject pageMarker = messageArray
											.getJSONObject(messageArray.length() - 1);
									pagenumber = pageMarker
											.getString("pagenumber");
									Toast.makeText(CommodityListsTimeActivity.this,
											"加载成功", Toast.LENGTH_SHORT).show();
									adapter.notifyDataSetChanged();
									gridview.onRefreshComplete();
								} else {
									Toast.makeText(CommodityListsTimeActivity.this,
											"商品已全部加载完毕", Toast.LENGTH_SHORT).show();
									gridview.onRefreshComplete();
								}
							} else {
								String err = response.getString("message");
								Toast.makeText(CommodityListsTimeActivity.this,
										err + "", Toast.LENGTH_SHORT).show();
							}
							gridview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Ends the pull-to-refresh animation on the UI thread for either message code; pull-down posts
	 * 100 with a one-second delay.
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
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
		IntentFilter filter = new IntentFilter();
		filter.addAction("orderTypeTime");
		// Both receivers are unregistered in onPause.
		registerReceiver(sortOrderReceiver, filter);
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("backcommoditylists");
		registerReceiver(closeReceiver, closeFilter);
	}

	// 切换升序降序广播
	protected BroadcastReceiver sortOrderReceiver = new BroadcastReceiver() {
		// Flips "dateAsc" to "dateDesc" and any other value to "dateAsc", then reloads page 1
		// through init. When the empty layout is showing, the list layout is restored first so
		// that initView can find time_gridview again.
		public void onReceive(Context context, Intent intent) {
			System.out.println("升序降序========================");
			if (orderTypeTime.equals("dateAsc")) {
				if(shownLayout==1){
				orderTypeTime = "dateDesc";
				}
				if(shownLayout==2){
					setContentView(R.layout.activity_commodity_lists_time);
					orderTypeTime = "dateDesc";
				}
				init();
			} else {
				if(shownLayout==1){
				orderTypeTime = "dateAsc";
				}
				if(shownLayout==2){
					orderTypeTime = "dateAsc";
					setContentView(R.layout.activity_commodity_lists_time);
				}
				init();
			}
		}
	};

	// 关闭页面广播
	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			System.out.println("关闭========================");
			finish();
		}
	};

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
		getMenuInflater().inflate(R.menu.commodity_lists_time, menu);
		return true;
	}
	
	/**
	 * Reuses the dialog if one exists; complete sets the field to null after dismissing, so the
	 * next load after a finished one creates a new dialog.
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
}
