/*
 * Lists the current user's unpaid orders. onCreate registers two receivers, reads the stored
 * credentials and the views, then posts a token with id "unpaid" to the order list endpoint. The
 * success callback rebuilds orderInfoList and a map from orderid to that order's products, then
 * sets up a new OrderInfoExpandableAdapter with every group expanded. Tapping a product opens
 * OrderDetailsActivity, and the adapter's goPay callback opens OrderPayConfirmActivity; both pass
 * the order id as "orderId". A "paycomplete_refur" broadcast reloads the list, and "backorderform"
 * closes the screen.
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

public class OrderUnfinishedActivity extends Activity implements OrderInfoExpandableAdapter.GoPayInterface{

	private ExpandableListView expand;
	private OrderInfoExpandableAdapter orderInfoAdapter;
	/**
	 * Group positions in the adapter and both click handlers index into this list, so its order
	 * must match the order of the server's "message" array.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	/**
	 * Keyed by orderid; a later response replaces the product list for any orderid it repeats.
	 */
	private Map<String, List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();
	private String pwd,username;
	private LoadingDialog progressDialog = null;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_unfinished);
		// 关闭界面的广播
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("backorderform");
		// Registered in onCreate rather than onResume, so the close broadcast is received even
		// while another screen is on top.
		registerReceiver(closeReceiver, closeFilter);
		// 刷新界面广播
		// 只注册一次：支付界面在上时也要收到，onDestroy时注销
		IntentFilter payCompleteFilter = new IntentFilter("paycomplete_refur");
		registerReceiver(paycompleteReceiver, payCompleteFilter);
		
		// Must run before init, because orderPost needs username and pwd, and its callback uses
		// expand and emptyView, which are both looked up in preferences().
		preferences();
		init();
		System.out.println("待付款===========");
	}
	
	private void init(){
		orderPost();
	}
	
	private void preferences(){
		MySharedPreferences preferences=new MySharedPreferences(OrderUnfinishedActivity.this);
		pwd=preferences.getUser().getPwd();
		username=preferences.getUser().getUser();
		expand=(ExpandableListView) findViewById(R.id.order_unfinished_ListView);
		emptyView=(TextView) findViewById(R.id.orderUnfinished_visibi);
	}
	// 获取待付款订单数据
	private void orderPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 加密用户名＋md5 32位密码
		try {
			loading();
			String pwdpwd = DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey");
			params.addBodyParameter("token", pwdpwd);
			params.addBodyParameter("username", username);
			// "unpaid" selects which set of orders the endpoint returns.
			params.addBodyParameter("id", "unpaid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!list.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						Toast.makeText(OrderUnfinishedActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("我的待付款订单===" + responseInfo.result);
						// Dismissed before parsing, so the dialog closes even if the JSON is
						// malformed.
						complete();
						// 解析json
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							
							// A missing key anywhere throws JSONException and stops the loop.
							// Orders parsed before the error stay in orderInfoList, but the
							// adapter is not rebuilt.
							JSONArray array = json.getJSONArray("message");
							orderInfoList.clear();// 刷新时先清空旧数据
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								// The same orderid is stored in the OrderInfo and used as the map
								// key, so the adapter can find each group's products.
								String orderid = jsonObject.getString("orderid");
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
								orderInfo.setProductTotalQuantity(jsonObject.getString("productTotalQuantity"));
								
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
								merchandiseInfoMap.put(orderid,
										merchandiseInfoList);
							}
							// A new adapter is built after every load, replacing the previous one.
							initExpandableListView();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void initExpandableListView() {
		
		// The empty view is only ever made visible here, never hidden again.
		if(orderInfoList.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}
		
		System.out.println("orderInfoList=="+orderInfoList.size());
		orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList,
				merchandiseInfoMap, OrderUnfinishedActivity.this);
		// 接口回调来实现事件的传递
		orderInfoAdapter.setGoPayInterface(this);
		expand.setAdapter(orderInfoAdapter);

		// 默认展开所有的Item项
		for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
			expand.expandGroup(i);
		}
		// 设置子条目点击事件
		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 获取当前点击的父组
				String orderid = orderInfoList.get(groupPosition).getOrderid();
				Intent intent = new Intent(OrderUnfinishedActivity.this,
						OrderDetailsActivity.class);
				intent.putExtra("orderId", orderid);
				startActivity(intent);
				return false;
			}
		});

		// 设置父项点击事件
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the tap, so the list does not run its default expand or
				// collapse on the group.
				return true;
			}
		});

	}

	// 适配器回调：跳转到支付确认界面
	@Override
	public void goPay(int groupPosition) {
		// groupPosition comes from the adapter and indexes orderInfoList, so the list must not
		// change between drawing and the tap.
		String orderId = orderInfoList.get(groupPosition).getOrderid();
		Intent intent=new Intent(OrderUnfinishedActivity.this, OrderPayConfirmActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
	}

	
	/**
	 * 定义广播
	 */
	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收到广播，关闭
			System.out.println("关闭========================");
			finish();
		}
	};
	
	// 定义广播 刷新界面
		protected BroadcastReceiver paycompleteReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 接收到广播，重新加载订单
				System.out.println("支付完了");
				// The list is emptied before the new request; orderPost clears it again when the
				// response arrives.
				orderInfoList.clear();
				init();
			}
		};
		

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// Both receivers are registered once in onCreate, so both are unregistered here.
		unregisterReceiver(paycompleteReceiver);
	}
	
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		// Unlike the payment screen, no message is set on a new dialog.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next loading() create a new dialog.
			progressDialog = null;
		}
	}
	
}
