/*
 * Loads the signed-in user's completed orders from the server and shows each order as an
 * always-expanded group with its products as children. onCreate reads the stored credentials and
 * views, then orderPost sends a token built by DES-encrypting the username joined with the MD5 of
 * the password. The response fills orderInfoList and merchandiseInfoMap before
 * initExpandableListView builds the adapter. Tapping a product opens OrderDetailsActivity, and a
 * "backorderform" broadcast finishes the screen. loading and complete share one progress dialog,
 * which deleteOrder uses around its own request.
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
import android.view.Window;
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

public class OrderCompleteActivity extends Activity {
	/**
	 * Null whenever no dialog is showing: loading creates it on demand, and complete dismisses it
	 * and clears it back to null.
	 */
	private LoadingDialog progressDialog = null;
	/**
	 * Read once in preferences; both orderPost and deleteOrder rebuild the token from these two
	 * fields.
	 */
	private String pwd;
	private String username;
	private ExpandableListView expand;


	/**
	 * Built only after a successful parse, so it stays null if the request fails or the JSON is
	 * malformed.
	 */
	private OrderInfoExpandableAdapter orderInfoAdapter;
	
	/**
	 * One entry per order in response order, so a group position is also an index into this list;
	 * nothing clears it, so entries from further responses would accumulate.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();

	/**
	 * Maps each orderid to that order's products; it is filled in the same loop as orderInfoList.
	 */
	private Map<String, List<MerchandiseInfo>> merchandiseInfoMap;

	private TextView emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_complete);
		
		
		// Must exist before orderPost, because the success callback writes into it.
		merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();
		// Must run before orderPost: the token needs username and pwd, and the callback later
		// needs expand and emptyView.
		preferences();
		orderPost();
		System.out.println("已完成===========");
	}
	private void preferences(){
		MySharedPreferences  preferences = new MySharedPreferences(this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
		
		expand = (ExpandableListView) findViewById(R.id.order_complete_ListView);
		emptyView = (TextView) findViewById(R.id.ordercomple_visibi);
	}
	

	private void orderPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// If building the token throws, the trace is printed and the request below is still sent
		// with only the parameters added so far.
		try {
			/*
			 * 将账号密码用DES加密
			 */
			String token = DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey");
			params.addBodyParameter("token", token);
			params.addBodyParameter("username", username);
			// The same "id" field carries the literal "completed" here, while deleteOrder puts an
			// order id in it.
			params.addBodyParameter("id", "completed");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!list.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Only a toast is shown; initExpandableListView is not reached, so the
						// list gets no adapter and emptyView stays hidden.
						Toast.makeText(OrderCompleteActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("我的已完成订单===" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// A missing or non-array "message" throws JSONException, which is
							// caught below, so no list is built.
							JSONArray orderlist = json.getJSONArray("message");

							for (int i = 0; i < orderlist.length(); i++) {
								JSONObject orderObject = orderlist.getJSONObject(i);
								// Used as the map key; a repeated orderid replaces the earlier
								// product list in the map, while orderInfoList keeps both orders.
								String orderid = orderObject.getString("orderid");
								/*
								 * 得出订单数据
								 */
								OrderInfo orderInfo = new OrderInfo();
								
								orderInfo.setOrderid(orderObject.getString("orderid"));
								orderInfo.setOrderSn(orderObject.getString("orderSn"));
								orderInfo.setOrderStatus(orderObject.getString("orderStatus"));
								orderInfo.setPaymentStatus(orderObject.getString("paymentStatus"));
								orderInfo.setTotalAmount(orderObject.getString("totalAmount"));
								orderInfo.setPaidAmount(orderObject.getString("paidAmount"));
								orderInfo.setCreateDate(orderObject.getString("createDate"));
								orderInfo.setProductTotalQuantity(orderObject.getString("productTotalQuantity"));
								// The order is added before its products are parsed, so a bad
								// product entry leaves this order in the list with no map entry
								// and stops the loop.
								orderInfoList.add(orderInfo);
								/*
								 * 得出商品详情
								 */
								JSONArray productlist = orderObject.getJSONArray("products");
								List<MerchandiseInfo> merchandiseInfoList = new ArrayList<MerchandiseInfo>();
								for (int j = 0; j < productlist.length(); j++) {
									JSONObject productObject = productlist.getJSONObject(j);
									MerchandiseInfo  merchandiseInfo = new MerchandiseInfo();
									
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
							// Reached only when every order and product parsed without a
							// JSONException.
							initExpandableListView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	/*
	 * 填入数据
	 */
	private void initExpandableListView() {
		// Only makes the empty message visible; the adapter is still set, and nothing here hides
		// the message again.
		if(orderInfoList.size() == 0){
			emptyView.setVisibility(View.VISIBLE);
		}
		System.out.println("orderInfoList==" + orderInfoList.size());
		System.out.println("merchandiseInfoMap==" + merchandiseInfoMap.size());
		orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList,
				merchandiseInfoMap, OrderCompleteActivity.this);
		expand.setAdapter(orderInfoAdapter);
		// Every group is expanded so products show without a tap; with zero orders this loop does
		// nothing.
		for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
			expand.expandGroup(i);
		}
		
		
		
		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				// groupPosition indexes orderInfoList directly because the adapter was built from
				// that same list.
				String  orderId	= orderInfoList.get(groupPosition).getOrderid();	
				Intent intent = new Intent(OrderCompleteActivity.this,OrderDetailsActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				return false;
			}
		});
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so the groups expanded above cannot be
				// collapsed.
				return true;
			}
		});
	}
	/*
	 * 删除订单
	 */
	private void deleteOrder(String orderId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		try {
			
			// The dialog is shown before the token is built; both callbacks call complete to
			// dismiss it.
			loading();
			/*
			 * 将账号密码用DES加密
			 */
			String token = DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey");
			params.addBodyParameter("token", token);
			params.addBodyParameter("username", username);
			System.out.println("删除的订单id" + orderId);
			params.addBodyParameter("id", orderId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/order!deleteorder.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OrderCompleteActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("删除订单===" + arg0.result);
						// Dismissed before parsing, so the dialog closes even when the response is
						// not valid JSON.
						complete();
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Both branches toast the server's "message"; the status only selects
							// the branch, and the shown list is not changed after a delete.
							if (json.getString("status").equals("success")) {
								String mess = json.getString("message");
								Toast.makeText(OrderCompleteActivity.this,
										"" + mess, Toast.LENGTH_SHORT).show();
							} else {
								String err = json.getString("message");
								Toast.makeText(OrderCompleteActivity.this,
										"" + err, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Lets another screen close this one by sending a broadcast with the action registered in
	 * onResume.
	 */
	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("关闭========================");
			OrderCompleteActivity.this.finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
		/*
		 * 广播接收者
		 */
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("backorderform");
		// Registered on every resume and unregistered in onDestroy.
		registerReceiver(closeReceiver, closeFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_complete, menu);
		return true;
	}

	
	
	/**
	 * The CanceledOnTouchOutside setting is applied each time, so touches outside the dialog never
	 * close it.
	 */
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(OrderCompleteActivity.this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next loading call create a new dialog rather than reuse
			// the dismissed one.
			progressDialog = null;
		}
	}
}
