/*
 * Lists the user's paid orders in an expandable list, one group per order with its products as
 * children. onCreate registers two receivers: "backorderform" finishes the activity and
 * "paycomplete_refur" reloads the list. It then binds views, reads the saved credentials and posts
 * to the list endpoint with id "paid". Each response clears and rebuilds orderInfoList and
 * merchandiseInfoMap, keyed by orderid, and sets a new adapter. Tapping a product opens
 * OrderDetailsActivity for its order, while group taps are consumed. Both receivers are
 * unregistered in onDestroy.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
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
 * 已付款订单
 */
public class OrderPaidActivity extends Activity  {

	private ExpandableListView expand;
	private OrderInfoExpandableAdapter orderInfoAdapter;
	private LoadingDialog progressDialog = null;
	/**
	 * Shared with the adapter and the click listener; group positions index into this list.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	/**
	 * Maps orderid to that order's products. A duplicate orderid in one response would overwrite
	 * the earlier product list, while orderInfoList would keep both orders.
	 */
	private Map<String,List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String,List<MerchandiseInfo>>();
	private String pwd,username;
	private TextView emptyView;

	/**
	 * 关闭页面监听
	 */
	protected BroadcastReceiver closeReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("关闭========================");
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_paid);
		// 只注册一次：支付界面在上时也要收到，onDestroy时注销
		//注册广播
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("backorderform");
		// Registered once here and unregistered in onDestroy, so the receivers also fire while
		// another activity, such as the payment screen, covers this one.
		registerReceiver(closeReceiver, closeFilter);
		
		//支付完了
		IntentFilter payCompleteFilter=new IntentFilter("paycomplete_refur");
		registerReceiver(paycompleteReceiver, payCompleteFilter);
		preferences();
		init();
		System.out.println("待收货===========");
	}

	private void init() {
		orderPost();
	}

	private void preferences() {
		MySharedPreferences sharedPreferences = new MySharedPreferences(this);
		pwd = sharedPreferences.getUser().getPwd();
		username = sharedPreferences.getUser().getUser();
		// Views are bound here, so preferences must run before init; the response callback uses
		// expand and emptyView.
		expand=(ExpandableListView) findViewById(R.id.order_paid_ListView);
		emptyView = (TextView) findViewById(R.id.orderPaid_visibi);
	}

	/**
	 * 已付款订单
	 */
	private void orderPost() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The dialog is shown inside the try block, before the parameters are built.
			loading();
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			// The "id" parameter carries the list filter "paid" rather than an order id.
			params.addBodyParameter("id", "paid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/order!list.action",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderPaidActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("我的已付款订单==="+responseInfo.result);
				complete();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					JSONArray array = json.getJSONArray("message");
					//刷新时先清空旧数据
					orderInfoList.clear();
					merchandiseInfoMap.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject orderObject = array.getJSONObject(i);
						String orderid = orderObject.getString("orderid");
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setOrderid(orderObject.getString("orderid"));
						orderInfo.setOrderSn(orderObject.getString("orderSn"));
						orderInfo.setOrderStatus(orderObject.getString("orderStatus"));
						orderInfo.setPaymentStatus(orderObject.getString("paymentStatus"));
						orderInfo.setTotalAmount(orderObject.getString("totalAmount"));
						orderInfo.setPaidAmount(orderObject.getString("paidAmount"));
						orderInfo.setCreateDate(orderObject.getString("createDate"));
						orderInfo.setProductTotalQuantity(orderObject.getString("productTotalQuantity"));
						orderInfoList.add(orderInfo);
						
						JSONArray arrayy = orderObject.getJSONArray("products");
						List<MerchandiseInfo> merchandiseInfoList = new ArrayList<MerchandiseInfo>();
						for (int k = 0; k < arrayy.length(); k++) {
							JSONObject productObject = arrayy.getJSONObject(k);
							MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
							merchandiseInfo.setIdMerchandise(productObject.getString("productid"));
							merchandiseInfo.setImageMerchandise(productObject.getString("image"));
							merchandiseInfo.setNameMerchandise(productObject.getString("productname"));
							merchandiseInfo.setBrandMerchandise(productObject.getString("brandname"));
							merchandiseInfo.setNumberMerchandise(productObject.getString("quantity"));
							merchandiseInfo.setPriceMerchandise(productObject.getString("price"));
							merchandiseInfoList.add(merchandiseInfo);
						}
						merchandiseInfoMap.put(orderid,merchandiseInfoList);		
					}
					initExpandableListView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initExpandableListView() {
		// Zero orders shows the empty-state text; the adapter is still set, with no groups.
		if (orderInfoList.size()==0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		System.out.println("orderInfoList=="+orderInfoList.size());
		System.out.println("merchandiseInfoMap=="+merchandiseInfoMap.size());
		// A new adapter is built on every load, replacing the previous one.
		orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList, merchandiseInfoMap, OrderPaidActivity.this);
		expand.setAdapter(orderInfoAdapter);
		//默认展开
		for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
			expand.expandGroup(i);
		} 
		//孩子(商品)监听,跳转到订单详情页面
		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				String orderid = orderInfoList.get(groupPosition).getOrderid();//所在订单的ID
				Intent intent = new Intent(OrderPaidActivity.this,OrderDetailsActivity.class);
				intent.putExtra("orderId", orderid);
				startActivity(intent);
				// Returning false leaves the click to the list's default handling after starting
				// the details screen.
				return false;
			}
		});
		//父亲点击事件监听
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {	
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes the group tap, so groups cannot be collapsed and stay
				// expanded.
				return true;
			}
		});
	}

	/**
	 * 删除已经付款的订单
	 * @param orderId 
	 */
	private void deleteOrder(String orderId) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			System.out.println("删除的订单id"+orderId);
			params.addBodyParameter("id", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/order!deleteorder.action",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderPaidActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("删除订单==="+responseInfo.result);
				complete();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.getString("status").equals("success")) {
						String mess =json.getString("message");
						Toast.makeText(OrderPaidActivity.this, ""+mess, Toast.LENGTH_SHORT).show();
					}else {
						String err =json.getString("message");
						Toast.makeText(OrderPaidActivity.this, ""+err, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	protected BroadcastReceiver paycompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("支付完了");
			// Reruns the full load: dialog, request, then clear and rebuild.
			init();
		}
	};

	/**
	 * 广播在onCreate中注册
	 */
	@Override
	public void onResume(){
		super.onResume();
		System.out.println("方法调");
	}	
	
	 @Override  
	 protected void onDestroy() {  
		 super.onDestroy();  
		 // Pairs with the registrations in onCreate; each receiver is registered exactly once per
		 // instance.
		 unregisterReceiver(closeReceiver);  
		 unregisterReceiver(paycompleteReceiver);
	 } 	
	
	/**
	 * loading动画
	 */
	private void loading(){
		// complete() nulls the dialog, so the next request creates a new one here.
		if(progressDialog==null){
			progressDialog = LoadingDialog.createDialog(OrderPaidActivity.this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 取消動畫
	 */
	private void complete(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_paid, menu);
		return true;
	}

}
