/*
 * Loads and shows the signed-in user's completed orders. onCreateView reads the stored username
 * and password, then orderPost asks the server for the "completed" list with a token built from
 * them. The reply fills orderInfoList and merchandiseInfoMap, keyed by order id, and
 * initExpandableListView hands both to an adapter that shows each order as a group with its
 * products as children. Every network callback first checks getActivity(), so a reply that arrives
 * after the fragment has detached does nothing. deleteOrder wraps its request in loading() and
 * complete() to show and hide a modal dialog.
 */
package com.elriza.orderform;

import android.content.Intent;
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

/**
 * 已完成订单
 * 
 * 
 */
public class OrderCompleteFragment extends Fragment {

	private View view;

	private ExpandableListView expand;

	private LoadingDialog progressDialog = null;

	private String username, pwd;

	private TextView emptyView;

	// 订单属性集合
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	// 商品属性集合
	private Map<String, List<MerchandiseInfo>> merchandiseInfoMap = new HashMap<String, List<MerchandiseInfo>>();

	private OrderInfoExpandableAdapter orderInfoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_complete_fragment, container,
				false);
		// Must run before orderPost, because it sets both the credentials the request uses and the
		// views its callback fills.
		preferences();
		orderPost();
		System.out.println("已完成===========");
		return view;
	}

	/**
	 * Reads the stored user's name and password and finds the list and empty-state views inside
	 * the inflated layout.
	 */
	private void preferences() {
		MySharedPreferences mSharedPreferences = new MySharedPreferences(
				getActivity());
		pwd = mSharedPreferences.getUser().getPwd();
		username = mSharedPreferences.getUser().getUser();

		expand = (ExpandableListView) view
				.findViewById(R.id.orderfragment_complete_ListView);

		emptyView = (TextView) view
				.findViewById(R.id.orderfragmentcomple_visibi);
	}

	// 获取已完成订单列表
	private void orderPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token is the username, "&" and the MD5 of the stored password, DES-encrypted. Here
		// the id field carries "completed", while deleteOrder uses the same field for a single
		// order id.
		try {
			// username+&+MD5(password)
			params.addBodyParameter(
					"token",
					DESUtil.encrypt(username + "&"
							+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			params.addBodyParameter("id", "completed");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/order!list.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						if (getActivity() == null) return;// 界面已离开
						Toast.makeText(getActivity(), "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (getActivity() == null) return;// 界面已离开
						System.out.println("我的已完成订单===" + arg0.result);

						try {
							JSONObject jobj = new JSONObject(arg0.result);
							JSONArray jsonarr = jobj.getJSONArray("message");
							// Clearing first makes a repeated load replace the groups instead of
							// appending to them. Map entries are simply overwritten per orderid by
							// put.
							orderInfoList.clear();// 界面重建后重新加载，先清空旧数据
							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject orderObject = jsonarr.getJSONObject(i);
								// Every field is read with getString, so an order missing any key
								// throws a JSONException and ends the whole parse.
								String orderid = orderObject.getString("orderid");
								OrderInfo orderinfo = new OrderInfo();
								orderinfo.setOrderid(orderObject
										.getString("orderid"));
								orderinfo.setOrderSn(orderObject
										.getString("orderSn"));
								orderinfo.setOrderStatus(orderObject
										.getString("orderStatus"));
								orderinfo.setPaymentStatus(orderObject
										.getString("paymentStatus"));
								orderinfo.setTotalAmount(orderObject
										.getString("totalAmount"));
								orderinfo.setPaidAmount(orderObject
										.getString("paidAmount"));
								orderinfo.setCreateDate(orderObject
										.getString("createDate"));
								orderinfo.setProductTotalQuantity(orderObject
										.getString("productTotalQuantity"));

								orderInfoList.add(orderinfo);

								JSONArray array = orderObject
										.getJSONArray("products");
								// Built fresh for each order so each group gets its own child
								// list. For example, two products under one orderid give that
								// group two children.
								List<MerchandiseInfo> merchandiseInfoList = new ArrayList<MerchandiseInfo>();

								for (int j = 0; j < array.length(); j++) {

									JSONObject productObject = array.getJSONObject(j);
									MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
									merchandiseInfo.setIdMerchandise(productObject
											.getString("productid"));
									merchandiseInfo.setImageMerchandise(productObject
											.getString("image"));

									merchandiseInfo.setNameMerchandise(productObject
											.getString("productname"));
									merchandiseInfo.setBrandMerchandise(productObject
											.getString("brandname"));
									merchandiseInfo.setNumberMerchandise(productObject
											.getString("quantity"));
									merchandiseInfo.setPriceMerchandise(productObject
											.getString("price"));

									merchandiseInfoList.add(merchandiseInfo);
								}
								merchandiseInfoMap.put(orderid,
										merchandiseInfoList);
							}
							// Runs only after the whole array parsed; a JSONException skips it, so
							// the list is not rebuilt from that reply.
							initExpandableListView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initExpandableListView() {
		// Only reveals the empty text; the list is still given an adapter over the empty list
		// below.
		if (orderInfoList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		System.out.println("orderInfoList==" + orderInfoList.size());
		System.out.println("merchandiseInfoMap==" + merchandiseInfoMap.size());
		orderInfoAdapter = new OrderInfoExpandableAdapter(orderInfoList,
				merchandiseInfoMap, getActivity());

		// Groups start collapsed, so each one is expanded right after the adapter is set. The
		// group click handler below then keeps them open.
		expand.setAdapter(orderInfoAdapter);

		// 默认展开
		for (int i = 0; i < orderInfoAdapter.getGroupCount(); i++) {
			expand.expandGroup(i); // 这里展开类表
		}
		// 点击商品跳转到订单详情
		expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandListView,
					View view, int groupPosition, int childPosition, long arg4) {
				// groupPosition indexes orderInfoList directly, which holds because the adapter
				// was built from that same list. Tapping any product opens its order's details.
				String orderId = orderInfoList.get(groupPosition).getOrderid();
				Intent intent = new Intent(getActivity(),
						OrderDetailsActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs after the details screen starts.
				return false;
			}
		});
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandListView,
					View view, int position, long arg3) {

				return true; // 消费该事件，分组不会折叠
			}
		});
	}

	// 删除订单--------------
	private void deleteOrder(String orderId) {
		// Shows the dialog before the request, and both callbacks call complete() to hide it. The
		// reply's message is shown as a toast whether or not the status is "success".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			// username+&+MD5(password)
			params.addBodyParameter(
					"token",
					DESUtil.encrypt(username + "&"
							+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			System.out.println("删除的订单id" + orderId);
			params.addBodyParameter("id", orderId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/order!deleteorder.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						if (getActivity() == null) return;// 界面已离开
						Toast.makeText(getActivity(), "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (getActivity() == null) return;// 界面已离开
						System.out.println("删除订单===" + arg0.result);
						// Dismissed before parsing, so a malformed reply still hides the dialog.
						complete();
						try {
							JSONObject json = new JSONObject(arg0.result);
							if (json.getString("status").equals("success")) {
								String mess = json.getString("message");
								Toast.makeText(getActivity(), "" + mess,
										Toast.LENGTH_SHORT).show();
							} else {
								String err = json.getString("message");
								Toast.makeText(getActivity(), "" + err,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Reuses an existing dialog or creates one, and touches outside it do not close it.
	 */
	private void loading() {
		if (progressDialog == null)
			progressDialog = LoadingDialog.createDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next loading() builds a new dialog rather than reshowing a dismissed
			// one.
			progressDialog = null;
		}
	}

}
