/*
 * Lists products fetched from the distribution storesproducts endpoint, ordered by "keepnumAsc".
 * onCreate reads the stored username and password, binds the pull-to-refresh list, then posts a
 * request with a token built from those credentials. The response's "message" array becomes Stores
 * objects shown through MyStoresAdapter. Pulling down waits two seconds, reloads the credentials
 * and sends the request again; pulling up only closes the indicator.
 */
package com.elriza.fenxiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elriza.adapter.MyStoresAdapter;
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

/**
 * 我的收藏
 *
 */
public class MyShoucangActivity extends ListActivity {

	private String username;
	private String pwd;
	/**
	 * A new instance is made for each parsed item, so list entries stay distinct.
	 */
	private Stores stores;
	
	private ArrayList<Stores> list;

	private PullToRefreshListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shoucang);
		preferences();
		initView();
		httppost();
	}
	
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}
	
	private void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.my_shoucang);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; listview must already be bound by initView in onCreate.
		super.setListView(listview,MODE_BOTH);
	}
	/**
	 * 发起联网请求
	 */
	private void httppost() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// Added before the token, so if building the token throws, the order type is still
			// sent but username is not.
			params.addBodyParameter("orderType", "keepnumAsc");
			// The token is the username, an ampersand and the MD5 of the password, encrypted by
			// DESUtil with the fixed key string.
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("username",username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/distribution!storesproducts.action", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyShoucangActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println(arg0.result);
				// A fresh list per response, so each success replaces the rows instead of
				// appending.
				list = new ArrayList<Stores>();
				try {
					JSONObject object = new JSONObject(arg0.result);
					// Reading "message" as a string and parsing it again accepts a nested array or
					// a string holding array text. A missing key in any item throws, which
					// abandons the whole response and keeps the previous adapter.
					JSONArray array = new JSONArray(object.getString("message"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						stores = new Stores();
						stores.setImg(o.getString("image"));
						stores.setId(o.getString("id"));
						stores.setName(o.getString("name"));
						stores.setPrice(o.getString("price"));
						stores.setCommission(o.getString("commission"));
						stores.setSales(o.getString("sales"));
						stores.setKeepnum(o.getString("keepnum"));
						stores.setSn(o.getString("sn"));
						
						list.add(stores);
					}
					MyStoresAdapter adapter = new MyStoresAdapter(MyShoucangActivity.this, list);
					listview.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@Override
	public void toRefresh() {
		Toast.makeText(this, "正在刷新", Toast.LENGTH_SHORT).show();
		// Message 100 is handled 2000 ms later by the handler below.
		handler.sendEmptyMessageDelayed(100, 2000);
		
	}

	@Override
	public void toLoadMore() {
		Toast.makeText(this, "正在加载", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessageDelayed(200, 2000);
	}
	
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				preferences();
				// send returns before the response arrives, so the next line closes the indicator
				// before new rows appear.
				httppost();
				listview.onRefreshComplete();
				break;
			case 200:
				
				// Load-more fetches nothing; it only ends the pull indicator.
				listview.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

}
