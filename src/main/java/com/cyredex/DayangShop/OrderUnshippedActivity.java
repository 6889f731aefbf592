/*
 * Shows the signed-in user's unshipped orders as an expandable list, with one group per order and
 * its products as children. onCreate registers two broadcast receivers, reads the stored
 * credentials and view references, then orderPost sends an authenticated POST. Its callback
 * rebuilds orderInfoList and merchandiseInfoMap from the JSON, and initExpandableListView binds
 * them to a fresh adapter. A payment-complete broadcast repeats the same request so the list
 * refreshes, and a close broadcast finishes the activity; both receivers stay registered until
 * onDestroy.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.OrderInfoExpandableAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.OrderInfo;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待发货
 * 
 * 
 */
public class OrderUnshippedActivity extends Activity {

	private ExpandableListView expand;
	/**
	 * Created lazily by loading() and set back to null by complete(), so each request after a
	 * dismissal gets a new dialog.
	 */
	private LoadingDialog progressDialog = null;
	private OrderInfoExpandableAdapter orderInfoAdapter;
	/**
	 * Group data, one entry per order in server order; merchandiseInfoMap holds each order's
	 * products keyed by orderid, and the adapter reads both, so they must be filled together.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	private Map<String, List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();
	private String pwd, username;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_unshipped);
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("backorderform");
		// Registered here and unregistered in onDestroy, so the activity hears the close action
		// for its whole lifetime, not only while it is in front.
		registerReceiver(closeReceiver, closeFilter);
		// 判断支付成功的广播
		// 只注册一次：支付界面在上时也要收到，onDestroy时注销
		IntentFilter payCompleteFilter = new IntentFilter("paycomplete_refur");
		registerReceiver(paycompleteReceiver, payCompleteFilter);
		// preferences must run before init because orderPost reads username and pwd, and the
		// callback writes into expand and emptyView.
		preferences();
		init();
		System.out.println("待发货===========");

	}

	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				OrderUnshippedActivity.this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
		expand = (ExpandableListView) findViewById(R.id.order_unshipped_ListView);
		emptyView=(TextView)findViewById(R.id.orderUnshipped_visibi);
	}

	private void init() {
		orderPost();
	}

	private void orderPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {

			loading();
			// The token is the username, an ampersand and the MD5 of the stored password, passed
			// through DESUtil.encrypt with a fixed key string. If any step throws, the exception
			// is only printed and the request still goes out with whatever parameters were added
			// before it.
			String string = username + "&" + MD5String32.string2MD5(pwd);
			String encrypt = DESUtil.encrypt(string, "LoginKey");
			params.addBodyParameter("token", encrypt);
			params.addBodyParameter("username", username);
			params.addBodyParameter("id", "unshipped");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!list.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OrderUnshippedActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("我的待发货订单===" + arg0.result);
						// Dismissed before parsing so the dialog closes even when the JSON is
						// malformed.
						complete();
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							// A missing or non-array message field throws here, before the clear
							// below, so the previously loaded orders stay in the lists.
							JSONArray array = json.getJSONArray("message");
							// A reload replaces the earlier result instead of appending to it
							orderInfoList.clear();
							merchandiseInfoMap.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String orderid = jsonObject
										.getString("orderid");
								OrderInfo orderInfo = new OrderInfo();
								orderInfo.setOrderid(jsonObject
										.getString("orderid"));
								orderInfo.setOrderSn(jsonObject
										.getString("orderSn"));
								orderInfo.setOrderStatus(jsonObject
										.getString("orderStatus"));
								orderInfo.setPaymentStatus(jsonObject
										.getString("paymentStatus"));
								orderInfo.setTotalAmount(jsonObject
										.getString("totalAmount"));
								orderInfo.setPaidAmount(jsonObject
										.getString("paidAmount"));
								orderInfo.setCreateDate(jsonObject
										.getString("createDate"));
								orderInfo.setProductTotalQuantity(jsonObject
										.getString("productTotalQuantity"));
								orderInfoList.add(orderInfo);
								JSONArray arrayy = jsonObject
										.getJSONArray("products");
								List<MerchandiseInfo> merchandiseInfoList = new ArrayList<MerchandiseInfo>();
								for (int j = 0; j < arrayy.length(); j++) {
									JSONObject object = arrayy.getJSONObject(j);
									MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
									merchandiseInfo.setIdMerchandise(object
											.getString("productid"));
									merchandiseInfo.setImageMerchandise(object
											.getString("image"));
									merchandiseInfo.setNameMerchandise(object
											.getString("productname"));
									merchandiseInfo.setBrandMerchandise(object
											.getString("brandname"));
									merchandiseInfo.setNumberMerchandise(object
											.getString("quantity"));
									merchandiseInfo.setPriceMerchandise(object
											.getString("price"));
									merchandiseInfoList.add(merchandiseInfo);
								}
								// Keyed by orderid: if two orders share an id, both stay in
								// orderInfoList but the map keeps only the later order's products.
								merchandiseInfoMap.put(orderid,
										merchandiseInfoList);
							}
							initExpandableListView();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initExpandableListView() {
		emptyView.setVisibility(View.GONE);
		// The empty-state text is hidden first and shown only for zero orders, so a reload that
		// finds orders hides it again.
		if(orderInfoList.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}
		System.out.println("orderInfoList=="+orderInfoList.size());
		System.out.println("merchandiseInfoMap=="+merchandiseInfoMap.size());
		orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList,
				merchandiseInfoMap,OrderUnshippedActivity.this);
		expand.setAdapter(orderInfoAdapter);
		// Every group is expanded after binding, e.g. three orders expand groups 0, 1 and 2, so
		// products are visible without tapping.
		for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
			expand.expandGroup(i);
		}
		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Any product row opens the detail screen for the order that owns it;
				// childPosition is not used.
				String orderid = orderInfoList.get(groupPosition).getOrderid();
				Intent intent = new Intent(OrderUnshippedActivity.this,
						OrderDetailsActivity.class);
				intent.putExtra("orderId", orderid);
				startActivity(intent);
				return false;
			}
		});
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so the groups expanded above cannot be
				// collapsed by the user.
				return true;
			}
		});
	}

	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("关闭========================");
			finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
	}

	protected BroadcastReceiver paycompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("支付完了");
			// Reruns the same request, which clears and refills the lists and rebuilds the
			// adapter.
			init();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(closeReceiver);
		unregisterReceiver(paycompleteReceiver);
	}

	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		// If a request is still running when another starts, the existing dialog is reused, and
		// the first callback's complete() dismisses it for both.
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
