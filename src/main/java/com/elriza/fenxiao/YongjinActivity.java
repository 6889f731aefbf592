/*
 * Shows a pull-to-refresh list of stores, fetched from the distribution list endpoint with
 * orderType "commissionDesc". onCreate finds the list view, loads the saved username and password
 * into fields, then posts them. The response callback turns each entry into a Stores and binds it
 * through a StoreAdapter. Pulling down re-reads the login and posts again after two seconds, while
 * pulling up only stops the indicator.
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

public class YongjinActivity extends ListActivity{
	private PullToRefreshListView listView;
	private ArrayList<Stores> list;
	private Stores stores;
	private String username;
	private String pwd;
	/**
	 * This handler is created with the activity on the main thread, so its messages run there and
	 * may touch listView. Message 100 comes from toRefresh and 200 from toLoadMore.
	 */
	Handler handler = new Handler()
	{
		public void dispatchMessage(android.os.Message msg) {
		//如果下拉线程ID执行，就将自动更新的数据放到列表里
			switch(msg.what)
		{
			case 100:
				// The login is read again so that a changed saved login is used. The indicator
				// stops as soon as the request is sent, before its response arrives.
				preferences();
				httppost();
				listView.onRefreshComplete();
				break;
			case 200:
				listView.onRefreshComplete();
				break;
		};
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yongjin);
		initView();
		preferences();
		httppost();
	}
	private void initView() {
		listView=(PullToRefreshListView) findViewById(R.id.list_commission);
	}
	private void preferences() {
		MySharedPreferences preferences=new MySharedPreferences(YongjinActivity.this);
		username = preferences.getUser().getUser();
		pwd=preferences.getUser().getPwd();
	}
	@Override
	protected void onStart() {
		super.onStart();
		super.setListView(listView, MODE_BOTH);
	}
	private void httppost() {
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		try {
			params.addBodyParameter("orderType", "commissionDesc");
			// The token is the username, "&" and the MD5 of the password, passed through
			// DESUtil.encrypt. If this throws, orderType is already added but token and username
			// are not, and the request still goes out.
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd),"LoginKey"));
			params.addBodyParameter("username", username);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,Url.HTTP+"/app/distribution!list.action" ,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(YongjinActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Each response replaces the list rather than appending to it, so a refresh shows
				// only the latest result.
				list=new ArrayList<Stores>();
				try {
					JSONObject jsonObject=new JSONObject(arg0.result);
					// getString also returns the text of a JSON array, so "message" may be an
					// array or a string holding one. An empty array sets no adapter, and the
					// earlier rows stay visible.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("message"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						stores=new Stores();
						stores.setImg(object.getString("image"));
						stores.setId(object.getString("id"));
						stores.setName(object.getString("name"));
						stores.setPrice(object.getString("price"));
						stores.setCommission(object.getString("commission"));
						stores.setSales(object.getString("sales"));
						stores.setKeepnum(object.getString("keepnum"));
						stores.setIsshelves(object.getString("isshelves"));
						list.add(stores);
						// The adapter is rebuilt after every entry, so if a later entry lacks a
						// key and throws, the entries already parsed stay shown.
						StoreAdapter storeAdapter=new StoreAdapter(YongjinActivity.this, list);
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
		Toast.makeText(YongjinActivity.this, "正在刷新", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessageDelayed(100, 2000);
	}
	//上滑加载更多
	@Override
	public void toLoadMore() {
		Toast.makeText(YongjinActivity.this, "正在加载", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessageDelayed(200, 2000);
	}
}
