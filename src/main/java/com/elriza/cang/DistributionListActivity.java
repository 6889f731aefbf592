/*
 * Base for distribution-centre list screens. On creation it inflates the subclass layout, reads
 * the saved user, and posts the name plus a token to the endpoint named by method(). A success
 * reply must carry a JSON array under message. Each element becomes two lines of text through the
 * subclass's name and info methods and is shown with the platform two-line list row. Any other
 * status shows message as a toast, and a network failure shows a fixed toast; a loading dialog
 * covers the request in every case.
 */
package com.elriza.cang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分销中心的列表页（下级佣金、订单管理）：带令牌向服务器取一个列表，每行两段文字
 *
 */
public abstract class DistributionListActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	private String username;
	private String pwd;
	private LoadingDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() must be applied before the lookups below, which need its three view ids.
		setContentView(layout());
		findViewById(R.id.distribution_back).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.distribution_listview);
		// The empty view shows whenever the list has no rows, both before the reply arrives and
		// when the array is empty.
		listview.setEmptyView(findViewById(R.id.distribution_empty));
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
		// Runs after the credentials are read, because the request parameters use them.
		httpPost();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.distribution_back) {
			finish();
		}
	}

	private void httpPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"
					+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		loading();
		// For example, a method() that returns list gives a URL ending in
		// /app/distribution!list.action.
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/distribution!" + method() + ".action", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The dialog is dismissed first, so it closes whether parsing succeeds or
						// throws.
						complete();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							if (!jsonObject.getString("status").equals("success")) {
								Toast.makeText(DistributionListActivity.this, jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
								return;
							}
							JSONArray jsonArray = jsonObject.getJSONArray("message");
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// The keys name and info are mapped below to text1 and text2 of
								// simple_list_item_2.
								map.put("name", name(object));
								map.put("info", info(object));
								list.add(map);
							}
							listview.setAdapter(new SimpleAdapter(DistributionListActivity.this, list,
									android.R.layout.simple_list_item_2, new String[] { "name", "info" },
									new int[] { android.R.id.text1, android.R.id.text2 }));
						} catch (JSONException e) {
							// A malformed reply, or a subclass name or info call that throws, ends
							// here and leaves the list unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						complete();
						Toast.makeText(DistributionListActivity.this, "请先检查网络！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** 页面布局：含 distribution_back、distribution_listview、distribution_empty */
	protected abstract int layout();

	/** 接口 distribution!<method>.action */
	protected abstract String method();

	/** 一行的第一段文字 */
	protected abstract String name(JSONObject object) throws JSONException;

	/** 一行的第二段文字 */
	protected abstract String info(JSONObject object) throws JSONException;

	/**
	 * Creates the dialog lazily. Because complete() sets it to null, each request gets a fresh
	 * dialog.
	 */
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		// The null check lets this run without failing when loading never ran or when it is called
		// twice.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
