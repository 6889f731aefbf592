/*
 * Fetches the signed-in user's unshipped orders and lists them as expanded groups, each holding
 * its products. onCreateView loads stored credentials and view references, then posts the list
 * request; the asynchronous success callback refills orderInfoList and merchandiseInfoMap and then
 * builds the adapter. Tapping a product opens that order's details. A receiver registered in
 * onCreate repeats the request on every "paycomplete_refur" broadcast and is unregistered in
 * onDestroy.
 */
package com.elriza.orderform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyredex.DayangShop.OrderDetailsActivity;
import com.cyredex.DayangShop.R;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUnshippedFragment extends Fragment {

	private View view;

	private ExpandableListView expand;
	/**
	 * Group data in display order; group position i is orderInfoList.get(i), used by the
	 * child-click handler.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();//订单信息集合
	/**
	 * Products per order, keyed by the orderid string; passed with orderInfoList to the adapter.
	 */
	private Map<String, List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();//商品信息集合

	private String pwd;
	private String username;
	private OrderInfoExpandableAdapter orderInfoAdapter;
	private TextView emptyView;
	/**
	 * Built lazily in loading() and nulled in complete(), so a fresh dialog is made after each
	 * dismissal.
	 */
	private LoadingDialog progressDialog = null; // 加载动画
	
	// 只注册一次：支付界面在上时也要收到，onDestroy时注销
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter payCompleteFilter=new IntentFilter("paycomplete_refur");
		getActivity().registerReceiver(paycompleteReceiver, payCompleteFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_unshipped_fragment, container, false);
		// Must precede init(): it sets username, pwd, expand and emptyView, all read during the
		// request and its callback.
		preferences();
		init();
		System.out.println("待发货===========");
		return view;
	}

	private void preferences() {
		/**
		 * 获取本地保存的用户账号密码等信息
		 */
		MySharedPreferences preferences = new MySharedPreferences(getActivity());
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
		
		expand = (ExpandableListView) view.findViewById(R.id.orderfragment_unshipped_ListView);
		emptyView = (TextView) view.findViewById(R.id.orderfragmentUnshipped_visibi);
	}
	private void init() {
		orderPost();
	}

	
	private void orderPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			// Token is username + "&" + MD5 of pwd, DES-encrypted with the key "LoginKey"; for
			// user "amy" it is encrypt("amy&" + md5(pwd), "LoginKey"). If a step throws, the
			// exception is printed, later parameters are skipped and the request is still sent.
			params.addBodyParameter("token",
					DESUtil.encrypt(
							username + "&"
									+ MD5String32.string2MD5(pwd),
									"LoginKey"));
			params.addBodyParameter("username", username);
			// "id" picks the server's order list; here "unshipped".
			params.addBodyParameter("id", "unshipped");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns immediately; results arrive only through the callbacks below.
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!list.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) return;// 界面已离开
						Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT)
								.show();
						complete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) return;// 界面已离开
						System.out.println("我的待发货订单==="+responseInfo.result);
						// Dismissed before parsing so a JSONException does not leave the dialog
						// open.
						complete();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Any missing key throws JSONException and stops the parse: orders
							// read so far stay in the list and the view is not rebuilt.
							JSONArray jsonArray = json.getJSONArray("message");
							orderInfoList.clear();// 刷新时先清空旧数据
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// Shared by the OrderInfo and the map key, tying each group to its
								// products.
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
								orderInfo.setProductTotalQuantity(jsonObject
										.getString("productTotalQuantity"));
								orderInfoList.add(orderInfo);
								JSONArray jsonArray2 = jsonObject.getJSONArray("products");
								// New list per order so no two groups share products.
								List<MerchandiseInfo> merchandiseInfoList = new ArrayList<MerchandiseInfo>();//存放orderId对应的商品信息
								for (int j = 0; j < jsonArray2.length(); j++) {
									JSONObject productObject = jsonArray2.getJSONObject(j);
									
									MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
									merchandiseInfo.setIdMerchandise(productObject.getString("productid"));
									merchandiseInfo.setImageMerchandise(productObject.getString("image"));
									merchandiseInfo.setNameMerchandise(productObject.getString("productname"));
									merchandiseInfo.setBrandMerchandise(productObject.getString("brandname"));
									merchandiseInfo.setNumberMerchandise(productObject.getString("quantity"));
									merchandiseInfo.setPriceMerchandise(productObject.getString("price"));
									merchandiseInfoList.add(merchandiseInfo);
								}
								// A repeated orderid overwrites the earlier product list while
								// both OrderInfo entries stay.
								merchandiseInfoMap.put(orderid, merchandiseInfoList);
							}
							initExpandableListView();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	private void initExpandableListView() {
		// Hidden first so a refresh that returns orders removes an earlier empty-state message; it
		// is shown again only if the list is empty.
		emptyView.setVisibility(View.GONE);
		if(orderInfoList.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}
		System.out.println("orderInfoList==" + orderInfoList.size());
		System.out.println("merchandiseInfoMap==" + merchandiseInfoMap.size());
		// 设置ListView
		orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList, merchandiseInfoMap, getActivity());

		expand.setAdapter(orderInfoAdapter);
		// 设置ExpandableListView一开始就全部展开分组
		for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
			expand.expandGroup(i);
		}
		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Any product row opens its parent order's details; childPosition is ignored.
				String orderId = orderInfoList.get(groupPosition).getOrderid();
				Intent intent = new Intent(getActivity(),OrderDetailsActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				// false reports the click as not handled.
				return false;
			}
		});
		// 点击时分组事件不能展开或折叠
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				// true consumes the tap so groups never collapse or expand.
				return true;
			}
		});
	}
	
	protected BroadcastReceiver paycompleteReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			System.out.println("支付完了");
			// Clears groups before refetching; onSuccess clears again before refilling.
			orderInfoList.clear();
			init();
		};
	};
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("方法调");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, keeping the receiver active across view
		// recreation.
		getActivity().unregisterReceiver(paycompleteReceiver);
	}
	private void loading() {
		// Keeps an open dialog, for example when a broadcast triggers a second request while one
		// is pending.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(getActivity());
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting null makes the next loading() build a dialog for the current activity.
			progressDialog = null;
		}
	}
}
