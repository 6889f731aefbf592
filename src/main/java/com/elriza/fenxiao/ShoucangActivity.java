/*
 * Loads the user's store list from the distribution list endpoint sorted with "keepnumAsc" and
 * shows it in a pull-to-refresh list through StoreAdapter. onCreate finds the list view, reads the
 * saved credentials, then posts the request, and the callback turns each item of the reply into a
 * Stores object. onStart hands the list view to the ListActivity base with MODE_BOTH after
 * onCreate has assigned it. A refresh reads the credentials again and re-posts after two seconds
 * through the handler, while load-more only ends the refresh animation.
 */
package com.elriza.fenxiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elriza.adapter.StoreAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.ListActivity;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Stores;
import com.elriza.entity.Url;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoucangActivity extends ListActivity {

	private PullToRefreshListView listView;
	private Stores stores;
	private ArrayList<Stores> list;
	private String pwd;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang);
		initView();
		// Must come before httppost, because the token and username parameters are built from
		// these fields.
		preferences();
		httppost();
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.cang_listview);
	}

	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	@Override
	protected void onStart() {
		super.onStart();
		super.setListView(listView, MODE_BOTH);
	}

	// 收藏
	private void httppost() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// orderType is added before the token, so if encryption throws, orderType is kept,
			// username is never added, and the request is still sent.
			params.addBodyParameter("orderType", "keepnumAsc");
			params.addBodyParameter("token",
					DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username", username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/distribution!list.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ShoucangActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						// A new list on every response, so a refresh replaces the items instead of
						// adding to them.
						list = new ArrayList<>();
						try {
							JSONObject json = new JSONObject(info.result);
							// "message" is a JSON string holding the array, so it is parsed a
							// second time.
							JSONArray jsonArray = new JSONArray(
									json.getString("message"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonob = jsonArray.getJSONObject(i);
								stores = new Stores();
								stores.setImg(jsonob.getString("image"));
								stores.setId(jsonob.getString("id"));
								stores.setName(jsonob.getString("name"));
								stores.setPrice(jsonob.getString("price"));
								stores.setCommission(jsonob
										.getString("commission"));
								stores.setSales(jsonob.getString("sales"));
								stores.setKeepnum(jsonob.getString("keepnum"));
								// Fills isshelves but not sn.
								stores.setIsshelves(jsonob
										.getString("isshelves"));
								list.add(stores);
								// The adapter is built and set on every pass over the growing
								// list, so items parsed before a failure stay shown: if the third
								// item lacks a key, the JSONException ends the loop with the first
								// two on screen.
								StoreAdapter adapter = new StoreAdapter(
										ShoucangActivity.this, list);
								listView.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 100 arrives from toRefresh after 2000 ms; onRefreshComplete is called as soon as the
			// request is sent, not when the reply arrives.
			case 100:
				preferences();
				httppost();
				listView.onRefreshComplete();
				break;
			case 200:
				listView.onRefreshComplete();
				break;
			case 300:
				break;
			}
		};
	};

	@Override
	public void toRefresh() {
		Toast.makeText(this, "正在刷新", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessageDelayed(100, 2000);
	}

	@Override
	public void toLoadMore() {
		Toast.makeText(this, "正在加载", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessageDelayed(200, 2000);
	}
}
