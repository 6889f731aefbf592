/*
 * Shows the payment confirmation screen for one order. onCreate reads the "orderId" extra and
 * posts it with a login token to the payment confirm endpoint; the success callback stores the
 * order number, amount and the list of offered payment methods. initHead then shows only the
 * payment rows the server offered and pre-checks the first one. The two checkboxes work as an
 * exclusive pair, and the confirm button passes the chosen method's id and the server's orderid to
 * AlipayDomestic or AlipayInternational. A "paycomplete_refur" broadcast closes the screen; it is
 * registered in onCreate and unregistered in onDestroy.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.international.AlipayInternational;
import com.alipay.sdk.pay.AlipayDomestic;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Paymentt;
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
 * 支付确认
 *
 */
public class OrderPayConfirmActivity extends Activity implements View.OnClickListener {

	private TextView back_order_pay_confirm, ordersn_order_pay_confirm,
			ordersn_order_pay_amountPayable;
	private CheckBox pay_alipay, pay_international_alipay;
	/**
	 * Stays null until the confirm request succeeds, and onClick treats null as "order data not
	 * loaded yet", so it must only be assigned once the response has been parsed.
	 */
	private List<Paymentt> paymentList;
	/**
	 * Each id is set only when initHead finds a payment method with the matching name; otherwise
	 * it keeps its previous value, null at first.
	 */
	private String alipayId, internationalId;// 各支付方式的id
	private RelativeLayout relative_alipay, relativepay_international;
	/**
	 * requestedOrderId is the incoming extra sent with the request, while orderid is the value
	 * echoed back by the server and is the one handed to the payment classes.
	 */
	private String paymentFee, ordersn, amountPayable, orderid, pwd, username,
			requestedOrderId;
	private LoadingDialog progressDialog = null;
	private Button confirm_pay_button;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_pay_confirm);
		// 支付完成广播
		IntentFilter payCompleteFilter = new IntentFilter("paycomplete_refur");
		// Registered before the request is sent, so a completion broadcast during payment closes
		// this screen; onDestroy unregisters it.
		registerReceiver(paycompleteReceiver, payCompleteFilter);
		// Must run before postOrderPay, because the token is built from username and pwd.
		preferences();
		initView();// 初始化view
		requestedOrderId = getIntent().getStringExtra("orderId");
		postOrderPay();// 网络获取当前订单参数
	}

	private void initView() {
		confirm_pay_button = (Button) findViewById(R.id.confirm_pay_button);// 确认付款按钮
		ordersn_order_pay_confirm = (TextView) findViewById(R.id.ordersn_order_pay_confirm);// 头部订单号
		ordersn_order_pay_amountPayable = (TextView) findViewById(R.id.ordersn_order_pay_amountPayable);// 头部需要支付的金额
		confirm_pay_button.setOnClickListener(this);
		back_order_pay_confirm = (TextView) findViewById(R.id.back_order_pay_confirm);
		back_order_pay_confirm.setOnClickListener(this);
		// 下面是checkbox的设置
		pay_alipay = (CheckBox) findViewById(R.id.pay_alipay);//
		pay_international_alipay = (CheckBox) findViewById(R.id.pay_international_alipay);//
		pay_alipay.setOnClickListener(this);
		pay_international_alipay.setOnClickListener(this);
		// 下面是支付宝支付的相关设置
		relative_alipay = (RelativeLayout) findViewById(R.id.relative_pay_alipay);
		// 下面是支付宝国际支付相关设置
		relativepay_international = (RelativeLayout) findViewById(R.id.relativepay_international_alipay);

	}

	private void preferences() {// 获取用户名和密码
		MySharedPreferences preferences = new MySharedPreferences(this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
	}

	private void postOrderPay() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 加密用户名＋md5 32位密码
		try {
			// The dialog opened here is closed by complete() in both the failure and the success
			// callback.
			loading();
			// The token is the DES encryption, under the key string "LoginKey", of the username,
			// an "&" and the MD5 string of the password; for user "amy" the plain text is "amy&"
			// followed by that hash.
			String pwdpwd = DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey");
			params.addBodyParameter("token", pwdpwd);
			params.addBodyParameter("username", username);
			params.addBodyParameter("orderid", requestedOrderId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/payment!confirm.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String arg1) {
						Toast.makeText(OrderPayConfirmActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("订单支付请求===" + responseInfo.result);
						// Closing the dialog before parsing means it is dismissed even when the
						// JSON turns out to be malformed.
						complete();
						try {

							JSONObject json = new JSONObject(responseInfo.result);
							String status = json.getString("status");
							// Any other status shows the server's message, and the fields and
							// paymentList are left as they were, so the confirm button still does
							// nothing.
							if (status.equals("success")) {
								// 和订单头部订单号相关的接口
								JSONObject jsonObject = json
										.getJSONObject("message");
								paymentFee = jsonObject
										.getString("paymentFee");
								ordersn = jsonObject.getString("ordersn");
								amountPayable = jsonObject
										.getString("amountPayable");
								orderid = jsonObject.getString("orderid");

								paymentList = new ArrayList<Paymentt>();
								// 获取当前可用的支付方式
								JSONArray array = jsonObject
										.getJSONArray("paymentList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									Paymentt paymentt = new Paymentt();
									paymentt.setId(object.getString("id"));
									paymentt.setLogo(object.getString("logo"));
									paymentt.setName(object.getString("name"));
									paymentList.add(paymentt);
								}
								// Must come after all fields are set, because initHead reads
								// ordersn, amountPayable and paymentList.
								initHead();// 初始化头部信息控件
							} else {
								String err = json.getString("message");
								Toast.makeText(OrderPayConfirmActivity.this,
										err + "", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 点击监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_order_pay_confirm:
			finish();
			break;
		case R.id.pay_alipay:
			System.out.println("选了支付宝");
			// A tap toggles the checkbox before this listener runs; forcing it true keeps a second
			// tap from unchecking it, and clearing the other box keeps at most one method
			// selected.
			pay_alipay.setChecked(true);
			pay_international_alipay.setChecked(false);
			break;
		case R.id.pay_international_alipay:
			System.out.println("选了支付宝国际");
			pay_international_alipay.setChecked(true);
			pay_alipay.setChecked(false);
			break;
		case R.id.confirm_pay_button:
			
			// Taps made before the confirm response arrives are ignored.
			if (paymentList == null) {// 订单信息未返回
				break;
			}
			// At most one box is checked, so at most one payment starts; if neither is checked,
			// nothing happens.
			if (pay_alipay.isChecked()) {
				// 支付宝支付
				AlipayDomestic alipay = new AlipayDomestic(
						OrderPayConfirmActivity.this, alipayId,
						orderid);
				alipay.payyy();
			}
			if (pay_international_alipay.isChecked()) {
				// 支付宝国际
				AlipayInternational alipayInternational = new AlipayInternational(
						OrderPayConfirmActivity.this, internationalId,
						orderid);
				alipayInternational.payInternation();
			}
			
			break;
		}

	}// 监听结束

	private void initHead() {// 设置头部的相关数据
		ordersn_order_pay_confirm.setText("订单号:" + ordersn);// 订单号
		ordersn_order_pay_amountPayable.setText("订单总金额:￥" + amountPayable);// 订单总金额
		// 控制各支付方式显示与否
		for (int i = 0; i < paymentList.size(); i++) {
			String name = paymentList.get(i).getName().trim();// 支付方式名称
			// The default is always the first list entry, so it is the same on every pass. An
			// empty list skips the loop, and then no box is pre-checked and no row is shown.
			String defaultPaymentName = paymentList.get(0).getName().trim();// 默认支付方式
			if (defaultPaymentName.equals("支付宝")) {
				pay_alipay.setChecked(true);
			}
			if (defaultPaymentName.equals("支付宝国际")) {
				pay_international_alipay.setChecked(true);
			}
			// Rows are only made visible here, never hidden, so a method absent from the response
			// keeps the row visibility set by the layout.
			if (name.equals("支付宝")) {
				alipayId = paymentList.get(i).getId();
				relative_alipay.setVisibility(View.VISIBLE);
			}
			if (name.equals("支付宝国际")) {
				internationalId = paymentList.get(i).getId();
				relativepay_international.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	/**
	 * An existing dialog is reused; the "." message is set only when a new one is created.
	 */
	private void loading() {// 显示加载进度条
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
			progressDialog.setMessage(".");
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	private void complete() {// 关闭加载进度条
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next loading() build a fresh dialog instead of
			// reshowing a dismissed one.
			progressDialog = null;
		}
	}
	
	// 支付完成广播，关闭界面
	protected BroadcastReceiver paycompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收到广播，关闭
			System.out.println("支付完了");
			finish();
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
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(paycompleteReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_pay_confirm, menu);
		return true;
	}

}
