/*
 * Shows the products for the host's filter in a pull-to-refresh grid, ordered by score. gradePost
 * loads page one and replaces both the product list and the adapter. postPullUp appends the page
 * after the stored pagenumber. Both parse a message array whose last element is a page marker and
 * whose other elements are products. sortOrderReceiver swaps between scoreAsc and scoreDesc and
 * reloads, while closeReceiver finishes on the host's back broadcast. Both receivers are
 * registered only between onResume and onPause.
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

public class CommodityListsGradeActivity extends Activity {

	/**
	 * Created by gradePost around the products list; postPullUp only notifies it after appending.
	 */
	private GridViewAdapter adapter;
	private String variousId;
	private String brandId;
	private PullToRefreshGridView gridview;
	/**
	 * Replaced by a fresh list on every page-one load and appended to by postPullUp, so the grid
	 * shows all pages loaded since the last reload.
	 */
	private ArrayList<MerchandiseInfo> products;
	/**
	 * The page number from the last marker object; null until a first-page request succeeds.
	 */
	private String pagenumber;
	private String infoo;
	/**
	 * Starts ascending; the host's repeat tap toggles it through sortOrderReceiver.
	 */
	private String orderTypeGrade = "scoreAsc";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commodity_lists_grade);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		variousId = bundle.getString("variousId");
		infoo = bundle.getString("infoo");
		System.out.println("评分variousId ===" + variousId + "===infoo" + infoo);
		init();
	}
	/**
	 * Rebinds the grid listeners and reloads page one. It is used at start, on pull-down and on
	 * each sort toggle.
	 */
	private void init() {
		initView();
		gradePost();
	}
	private void initView() {
		gridview = (PullToRefreshGridView) this
				.findViewById(R.id.grade_gridviewww);
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				init();
				System.out.println("上拉==========");
				// The pull-down spinner is stopped by message 100 after 1000 ms, independent of
				// when the reload response arrives.
				handler.sendEmptyMessageDelayed(100, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				System.out.println("上拉==========");
				postPullUp();
			}
		});
		// BOTH enables the pull-down reload and the pull-up next-page load.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				Intent intent = new Intent(CommodityListsGradeActivity.this,
						ProductDetailsTwoActivity.class);
				// position indexes products, which holds exactly the items the adapter shows.
				intent.putExtra("Details_key", products
						.get(position).getIdMerchandise());
				startActivity(intent);
			}
		});
	}

	/**
	 * Message codes 100 and 200 both just end the grid's refresh state; dispatchMessage is
	 * overridden directly, so handleMessage plays no part.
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
	 * Built lazily by loading and set back to null by complete, so each load builds a fresh
	 * dialog.
	 */
	private LoadingDialog progressDialog = null;
	//向后台发送pageNumber=1和当前评分排序方式，状态验证和json解析
	private void gradePost() {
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
			System.out.println("国际直邮=="+variousId);
			params.addBodyParameter("type", variousId);
		}
		
		
		// The dialog is shown before sending, and both callbacks call complete, so it closes on
		// success and on failure alike.
		loading();
		params.addBodyParameter("pageNumber", "1");
		params.addBodyParameter("orderType", orderTypeGrade);
		
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,String msg) {
						Toast.makeText(CommodityListsGradeActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("评分页面" + responseInfo.result);
						complete();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status")
									.trim();
							if (status.equals("success")) {
								System.out.println("111111111");
								JSONArray jsonArray = new JSONArray(
										jsonObject.getString("message"));
								products = new ArrayList<MerchandiseInfo>();
								// The loop stops one short of the end because the last element is
								// the page marker, not a product.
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

								JSONObject pageMarker = jsonArray
										.getJSONObject(jsonArray.length() - 1);

								pagenumber = pageMarker
										.getString("pagenumber");
								// A new adapter per load means a pull-down or sort toggle redraws
								// the grid from page one.
								adapter = new GridViewAdapter(products,CommodityListsGradeActivity.this);
								gridview.setAdapter(adapter);

							} else {
								// Unlike the other requests, this toast shows the status text
								// rather than the message.
								Toast.makeText(
										CommodityListsGradeActivity.this,
										status + "", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Needs a successful gradePost first, because pagenumber and products are set only there.
	 */
	private void postPullUp() {
		// 首页尚未加载成功时无法加载下一页
		if (pagenumber == null) {
			gridview.onRefreshComplete();
			return;
		}
		// Example: a stored pagenumber of "2" requests page 3; trim allows surrounding whitespace
		// in the value.
		int page = Integer.parseInt(pagenumber.trim()) + 1;
		System.out.println("加载第==" + page + "==页");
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
			System.out.println("国际直邮=="+variousId);
			params.addBodyParameter("type", variousId);
		}
		
		// The current orderTypeGrade is sent, so appended pages keep the order of the first page.
		params.addBodyParameter("pageNumber", page + "");
		params.addBodyParameter("orderType", orderTypeGrade);
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CommodityListsGradeActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
						gridview.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("评分页面" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status")
									.trim();
							if (status.equals("success")) {
								System.out.println("111111111");
								JSONArray jsonArray = new JSONArray(
										jsonObject.getString("message"));
								// A length above 1 means at least one product plus the marker. A
								// lone marker or an empty array is reported as everything loaded.
								if (jsonArray.length() > 1) {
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
										// Products are appended to the same list the adapter
										// holds, which is why notifyDataSetChanged below is
										// enough.
										products.add(product); 

									}

									JSONObject pageMarker = jsonArray
											.getJSONObject(jsonArray.length() - 1);
									// Storing the new page number lets the next pull-up continue
									// from it.
									pagenumber = pageMarker
											.getString("pagenumber");
									adapter.notifyDataSetChanged();
									gridview.onRefreshComplete();
									Toast.makeText(
											CommodityListsGradeActivity.this,
											"加载成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											CommodityListsGradeActivity.this,
											"商品已全部加载完毕", Toast.LENGTH_SHORT)
											.show();
									gridview.onRefreshComplete();
								}
							} else {
								String err = jsonObject.getString("message");
								Toast.makeText(
										CommodityListsGradeActivity.this,
										err + "", Toast.LENGTH_SHORT).show();
							}
							// This runs after any parsed response, including a non-success status,
							// so the pull-up indicator stops in those cases too.
							gridview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	/**
	 * Each broadcast flips the order and calls init, which shows the dialog and reloads page one
	 * in the new order. pagenumber is reset only when that response arrives.
	 */
	protected BroadcastReceiver sortOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("升序降序========================");
			if (orderTypeGrade.equals("scoreAsc")) {
				orderTypeGrade = "scoreDesc";
				init();
			} else {
				orderTypeGrade = "scoreAsc";
				init();
			}
		}
	};
	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("关闭========================");
			finish();
		}
	};
	/**
	 * The action strings match those the host broadcasts: "orderTypeGrade" on a repeat tap of this
	 * tab and "backcommoditylists" on back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
		IntentFilter filter = new IntentFilter();
		filter.addAction("orderTypeGrade");
		registerReceiver(sortOrderReceiver, filter);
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
		getMenuInflater().inflate(R.menu.commodity_lists_grade, menu);
		return true;
	}

	/**
	 * Touching outside does not close the dialog, so it stays up until complete runs.
	 */
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * The null check makes extra calls harmless, for example when a callback runs after the dialog
	 * is already dismissed.
	 */
	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
