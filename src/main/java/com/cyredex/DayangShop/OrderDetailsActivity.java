/*
 * Shows a single order. It reads orderId from the launching intent and the stored username and
 * password, then posts them to the order view endpoint. The reply fills a list: a header and
 * footer carry the order summary, and one row per product. onCreate must call preferences before
 * postDetails because the token is built from username and pwd, and initView before postDetails
 * because the response callback writes into the header and footer views it finds. Parsed values
 * are first copied into string fields; initListView then attaches header, footer and adapter, and
 * initHeaderFooter turns them into labels. A loading dialog covers the request and is dismissed on
 * either callback.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.OrderDetailsProductAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailsActivity extends Activity implements View.OnClickListener{

	/**
	 * Created only when a response has been parsed, so it stays null if the request fails or the
	 * JSON lacks a field.
	 */
	private OrderDetailsProductAdapter adapter;
	private LoadingDialog progressDialog = null;

	private LinearLayout back_order_details;
	private TextView order_details__paystate,order_details__orderstate,order_details_ordersn,order_details_totalAmount,order_details_data,order_details_goPay,order_details_cancel,order_details_paymentConfigName;
	private TextView  order_details_productTotalPrice,order_details_decreaseFee,order_details_deliveryFee,order_details_total,order_details_shipName,order_details_shipMobile,order_details_deliveryTypeName,order_details_card,order_details_tariff,order_details_shipAddress;
	private RelativeLayout order_details_relative;
	private ListView productListView;
	private View headerview,footview;
	/**
	 * The order fields are filled from the "message" object of the response. loadedOrderId holds
	 * the server's orderid, while orderId is the value from the intent and is the one passed on to
	 * payment.
	 */
	private String pwd,username,orderId,loadedOrderId,orderSn,totalAmount,createdate,orderStatus,paymentStatus,paymentConfigName,productTotalPrice,decreaseFee,deliveryFee;
	private String deliveryTypeName,tariff,shipName,shipMobile,shipAddress,cardName,cardCode;
	private List<MerchandiseInfo> productList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_details);
		// The extra key must match what callers put; OrderPaidActivity's child click sends
		// "orderId". If the extra is absent, orderId is null and is posted that way.
		orderId = getIntent().getStringExtra("orderId");
		preferences();
		initView();
		postDetails();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back_order_details =(LinearLayout) findViewById(R.id.back_order_details);
		back_order_details.setOnClickListener(this);		
		productListView = (ListView) findViewById(R.id.order_details_listview);
		// Inflated with no parent so it can later be added as a list header. Its child views are
		// looked up on headerview, not the activity, because it is not part of the content view.
		headerview = getLayoutInflater().inflate(R.layout.item_order_details_headerview, null);//头部
		//头部
		order_details_relative =(RelativeLayout) headerview.findViewById(R.id.order_details_relative);
		order_details__paystate =(TextView) headerview.findViewById(R.id.order_details__paystate);
		order_details__orderstate =(TextView) headerview.findViewById(R.id.order_details__orderstate);
		order_details_ordersn=(TextView) headerview.findViewById(R.id.order_details_ordersn);
		order_details_totalAmount =(TextView) headerview.findViewById(R.id.order_details_totalAmount);
		order_details_data =(TextView) headerview.findViewById(R.id.order_details_data);
		order_details_goPay =(TextView) headerview.findViewById(R.id.order_details_goPay);
		order_details_cancel  =(TextView) headerview.findViewById(R.id.order_details_cancel);
		order_details_goPay.setOnClickListener(this);
		order_details_cancel.setOnClickListener(this);

		footview = getLayoutInflater().inflate(R.layout.item_order_details_footview, null);
		
		//尾部
		order_details_paymentConfigName=(TextView) footview.findViewById(R.id.order_details_paymentConfigName);
		order_details_productTotalPrice=(TextView) footview.findViewById(R.id.order_details_productTotalPrice);
		order_details_decreaseFee=(TextView) footview.findViewById(R.id.order_details_decreaseFee);
		order_details_deliveryFee=(TextView) footview.findViewById(R.id.order_details_deliveryFee);
		order_details_total=(TextView) footview.findViewById(R.id.order_details_total);
		order_details_shipName=(TextView) footview.findViewById(R.id.order_details_shipName);
		order_details_shipMobile=(TextView) footview.findViewById(R.id.order_details_shipMobile);
		order_details_deliveryTypeName=(TextView) footview.findViewById(R.id.order_details_deliveryTypeName);
		order_details_card=(TextView) footview.findViewById(R.id.order_details_card);
		order_details_tariff=(TextView) footview.findViewById(R.id.order_details_tariff);
		order_details_shipAddress=(TextView) footview.findViewById(R.id.order_details_shipAddress);
	}

	/**
	 * 获得订单详情数据
	 */
	private void postDetails() {
		loading();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The token is the DES encryption, under the key string "LoginKey", of the username,
			// "&" and the MD5 of the password. For user "a" that is "a&" followed by the digest.
			// An exception here is only logged, so the request is still sent, possibly without
			// some parameters.
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
			params.addBodyParameter("id", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/order!view.action",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderDetailsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("订单详情==="+responseInfo.result);
				// The dialog is dismissed before parsing, so it closes even when the JSON turns
				// out to be malformed.
				complete();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Every getString throws JSONException if its key is missing. One missing
					// field stops the parse before initListView, leaving the list empty.
					JSONObject message = json.getJSONObject("message");
					loadedOrderId = message.getString("orderid");
					orderSn = message.getString("orderSn");
					totalAmount = message.getString("totalAmount");
					createdate = message.getString("createdate");
					orderStatus = message.getString("orderStatus");
					paymentStatus = message.getString("paymentStatus");
					paymentConfigName = message.getString("paymentConfigName");
					productTotalPrice =	message.getString("productTotalPrice");	
					decreaseFee = message.getString("decreaseFee");
					deliveryFee =	 message.getString("deliveryFee");
					deliveryTypeName = message.getString("deliveryTypeName");
					tariff = message.getString("tariff");
					shipName = message.getString("shipName");
					shipMobile = message.getString("shipMobile");
					shipAddress = message.getString("shipAddress");
					cardName =	message.getString("cardName");
					cardCode = message.getString("cardCode");

					// Rows keep the server's order. An empty array still reaches initListView, so
					// the header and footer show with no product rows.
					JSONArray array = message.getJSONArray("productList");
					productList = new ArrayList<MerchandiseInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
						merchandiseInfo.setIdMerchandise(object.getString("productid"));
						merchandiseInfo.setImageMerchandise(object.getString("productImage"));
						merchandiseInfo.setNameMerchandise(object.getString("productname"));
						merchandiseInfo.setPriceMerchandise(object.getString("price"));
						merchandiseInfo.setNumberMerchandise(object.getString("productQuantity"));
						productList.add(merchandiseInfo);
					}
					initListView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/** 
	 *    订单详情头部与尾部
	 */
	private void initHeaderFooter() {
			// These fields are only set by the response callback; the method is called from
			// initListView after they are filled.
			order_details_ordersn.setText("订单编号 : "+orderSn);
			order_details_totalAmount.setText(" ￥"+totalAmount);
			order_details_data.setText("订单日期 : "+createdate);
			// These are independent checks, not else-if. Only "unpaid" and "partPayment" make the
			// pay/cancel row visible. A status matching none of these values leaves the label as
			// the layout set it.
			if (paymentStatus.equals("unpaid")) {
				order_details__paystate.setText("待付款");
				order_details_relative.setVisibility(View.VISIBLE);
			}		
			if (paymentStatus.equals("partPayment")) {
				order_details__paystate.setText("部分支付");
				order_details_relative.setVisibility(View.VISIBLE);
			}
			if (paymentStatus.equals("paid")) {
				order_details__paystate.setText("已付款");
			}	
			if (paymentStatus.equals("partRefund")) {
				order_details__paystate.setText("部分退款");
			}		
			if (paymentStatus.equals("refunded")) {
				order_details__paystate.setText("全额退款");
			}
			//订单状态
			if (orderStatus.equals("unprocessed")) {
				order_details__orderstate.setText("未处理");
			}
			if (orderStatus.equals("processed")) {
				order_details__orderstate.setText("已处理");
			}
			if (orderStatus.equals("completed")) {
				order_details__orderstate.setText("已完成");
			}
			if (orderStatus.equals("invalid")) {
				order_details__orderstate.setText("交易关闭");
			}
			if (orderStatus.equals("accepted")) {
				order_details__orderstate.setText("已受理");
			}
			if (orderStatus.equals("applyrefund")) {
				order_details__orderstate.setText("申请退款");
			}
			if (orderStatus.equals("refunded")) {
				order_details__orderstate.setText("退款成功");
			}
			//订单详情
			order_details_paymentConfigName.setText(paymentConfigName);
			order_details_productTotalPrice.setText("￥"+productTotalPrice);
			order_details_decreaseFee.setText("￥"+decreaseFee);
			order_details_deliveryFee.setText("￥"+deliveryFee);
			order_details_total.setText("￥"+totalAmount);
			order_details_shipName.setText(shipName);
			order_details_shipMobile.setText(shipMobile);
			order_details_deliveryTypeName.setText(deliveryTypeName);
			//如果优惠卷为空
			if (cardName.equals("null")) {
				cardName = "";
			}
			if (cardCode.equals("null")) {
				cardCode = "";
			}
			order_details_card.setText(cardName+cardCode);
			order_details_tariff.setText("￥"+tariff);
			order_details_shipAddress.setText(shipAddress);
	}
	
	/**
	 * 创建listview
	 */
	private void initListView() {	
		adapter = new OrderDetailsProductAdapter(productList, OrderDetailsActivity.this);
		// Header and footer are added before setAdapter, which older ListView versions require for
		// headers to be wrapped into the adapter.
		productListView.addHeaderView(headerview);
		productListView.addFooterView(footview);
		productListView.setAdapter(adapter);

		//给头部赋值
		initHeaderFooter();	
	}
		
	/**
	 * 获取本地偏好设置存的用户名与密码
	 */
	private void preferences() {
		// Reads the saved user; both calls to getUser go through the same preferences object.
		MySharedPreferences sharedPreferences = new MySharedPreferences(this);
		pwd = sharedPreferences.getUser().getPwd();
		username = sharedPreferences.getUser().getUser();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_details, menu);
		return true;
	}
	/**
	 * 各种点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_order_details://返回
			finish();
			break;
		case R.id.order_details_goPay://马上去付款
			// Passes the intent's orderId rather than the server's loadedOrderId.
			Intent intent = new Intent(OrderDetailsActivity.this,OrderPayConfirmActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * loading动画
	 */
	private void loading(){
		// complete() nulls the dialog, so each new request creates a fresh one here.
		if(progressDialog==null){
			progressDialog = LoadingDialog.createDialog(OrderDetailsActivity.this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** 取消动画 */
	private void complete(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
}
