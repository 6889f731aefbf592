/*
 * Shows a pull-to-refresh list of stores, fetched from the distribution list endpoint with
 * orderType "dateAsc". The saved username and password are loaded into fields by preferences(),
 * and loadProducts() reads those fields to build its token, so the order of these two calls
 * matters. The response is logged, then each entry becomes a Stores bound through a StoreAdapter.
 * Pulling down repeats both steps after two seconds, while pulling up only stops the indicator.
 */
package com.elriza.fenxiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elriza.adapter.StoreAdapter;
import com.elriza.entity.DESUtil;
import com.elriza.entity.ListActivity;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Stores;
import com.elriza.entity.Url;
import com.elriza.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZuixinActivity extends ListActivity implements View.OnClickListener {
	// 最新app数据接口
	String time;
	private ArrayList<Stores> list;
	private Stores stores;
	private User user;
	private String username;
	private String Tokeen;
	private String pwd;
	private PullToRefreshListView listView;
	/**
	 * This handler is built on the main thread with the activity, so dispatch happens there and
	 * may update listView. Message 100 is sent by toRefresh and 200 by toLoadMore.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			// 如果下拉线程ID执行，就将自动更新的数据放到列表里
			switch (msg.what) {
			case 100:
				preferences();
				// Credentials are re-read first so that the new token matches the current saved
				// login. The indicator is then stopped at once, without waiting for the response.
				loadProducts();
				listView.onRefreshComplete();
				break;
			case 200:
				listView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuixin);
		initView();
		preferences();
		loadProducts();
	}

	private void initView() {
		Date date = new Date();
		// Milliseconds since the epoch as decimal text, taken once when the view is set up.
		time = date.getTime() + "";
		listView = (PullToRefreshListView) findViewById(R.id.add_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has already found listView, so the base class receives a non-null view along
		// with MODE_BOTH.
		super.setListView(listView, MODE_BOTH);
	}

	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				ZuixinActivity.this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	private void loadProducts() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The token is built first. If encryption throws, neither username nor orderType gets
			// added, and the POST is sent with no body parameters.
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd),"LoginKey"));
			params.addBodyParameter("username", username);
			params.addBodyParameter("orderType", "dateAsc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/distribution!list.action", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ZuixinActivity.this, "当前无网络", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// A fresh list for each response means results replace the earlier ones instead of
				// piling up across refreshes.
				list = new ArrayList<Stores>();
				System.out.println("-----最新頁面-----" + arg0.result);
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					// getString yields the array's text, which is parsed again, so "message" may
					// hold an array or a string containing one. An empty array leaves the old
					// adapter in place.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("message"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						stores=new Stores();
						stores.setImg(object.getString("image"));
						stores.setId(object.getString("id"));
						stores.setIsshelves(object.getString("isshelves"));
						stores.setPrice(object.getString("price"));
						stores.setKeepnum(object.getString("keepnum"));
						stores.setSales(object.getString("sales"));
						stores.setName(object.getString("name"));
						stores.setCommission(object.getString("commission"));
						list.add(stores);
						System.out.println(object.getString("isshelves"));						
						// The adapter is reset after each entry, so a JSONException on entry n
						// still leaves entries 0 to n-1 on screen.
						StoreAdapter storeAdapter=new StoreAdapter(ZuixinActivity.this, list);
						listView.setAdapter(storeAdapter);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		});
	}
	//下拉刷新数据
	@Override
	public void toRefresh() {
		Toast.makeText(ZuixinActivity.this, "刷新", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessageDelayed(100, 2000);
	}
	//上滑加载更多
	@Override
	public void toLoadMore() {
		Toast.makeText(ZuixinActivity.this, "加载", Toast.LENGTH_SHORT).show();
		// Load-more fetches nothing; it only closes the indicator after two seconds.
		handler.sendEmptyMessageDelayed(200, 2000);
	}
}
