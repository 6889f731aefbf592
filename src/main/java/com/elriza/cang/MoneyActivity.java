/*
 * Shows the distributor's money summary. After the views are bound and the saved user is read, it
 * posts the name and a token to the distribution money endpoint. On success, the message object
 * supplies five amounts, which are copied into a Money and written to the text views with currency
 * labels. Any other status shows message as a toast. A loading dialog covers the request and is
 * dismissed on both success and failure.
 */
package com.elriza.cang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.Money;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;
import com.wqn.component.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金（提现账号）：分销商的余额、收入与可提现金额
 *
 */
public class MoneyActivity extends Activity implements View.OnClickListener {
	private TextView moneyTotal, balance, cancash, cashin, hascash;
	private String username;
	private String pwd;
	private LoadingDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		// Order matters: the views must exist before show can write to them, and the credentials
		// must be read before httpPost builds its parameters.
		initView();
		preferences();
		httpPost();
	}

	private void initView() {
		findViewById(R.id.money_back).setOnClickListener(this);
		moneyTotal = (TextView) findViewById(R.id.money_total);
		balance = (TextView) findViewById(R.id.balance);
		cancash = (TextView) findViewById(R.id.cancash);
		cashin = (TextView) findViewById(R.id.cashin);
		hascash = (TextView) findViewById(R.id.hascash);
	}

	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.money_back) {
			finish();
		}
	}

	private void httpPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			// Same token as the other distribution requests: the DESUtil encryption, with the key
			// string LoginKey, of the user name, an ampersand and the MD5 of the password.
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		loading();
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/distribution!money.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Dismissed before parsing, so the dialog closes even when the reply is
						// malformed.
						complete();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							if (jsonObject.getString("status").equals("success")) {
								// Every field is read with getString, so one missing key throws
								// before show and nothing is displayed.
								JSONObject object = jsonObject.getJSONObject("message");
								Money money = new Money();
								money.setBalance(object.getString("balance"));
								money.setTotalbalance(object.getString("totalbalance"));
								money.setCancash(object.getString("cancash"));
								money.setCashin(object.getString("cashin"));
								money.setHascash(object.getString("hascash"));
								show(money);
							} else {
								Toast.makeText(MoneyActivity.this, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						complete();
						Toast.makeText(MoneyActivity.this, "请先检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void show(Money money) {
		// A totalbalance of 120.50 reads ¥120.50; amounts are shown exactly as the server sent
		// them, without formatting.
		moneyTotal.setText("¥" + money.getTotalbalance());
		balance.setText("我的余额：¥" + money.getBalance());
		cancash.setText("可提取现金：¥" + money.getCancash());
		cashin.setText("现金红包总收入：¥" + money.getCashin());
		hascash.setText("已领取金额：¥" + money.getHascash());
	}

	private void loading() {
		// Lazy creation, together with the nulling in complete, gives each request a new dialog.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		// The null check lets this run without failing when no dialog is showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
