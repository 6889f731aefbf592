/*
 * Fetches every brand with one POST when the screen is created and shows them in a list through
 * OrderbyAdapter. The response's message field is a string holding a JSON array, and each element
 * becomes a ShopEntity carrying brandid as id, name and orderby. Network failure shows a toast,
 * and a JSON error is only printed.
 */
package com.elriza.tab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.elriza.adapter.OrderbyAdapter;
import com.elriza.entity.ShopEntity;
import com.elriza.entity.Url;
import com.elriza.sortlistview.SideBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenLeiActivity extends Activity {
	private SideBar sideBar;
	private ListView listView;
	private ArrayList<ShopEntity> list;
	private ShopEntity shopEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fen_lei);
		listView = (ListView) findViewById(R.id.classify_list);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		classifyPost();
	}

	/**
	 * 品牌分组的请求的数据
	 */
	private void classifyPost() {
		HttpUtils httpUtils = new HttpUtils();
		// The request carries no parameters and shows no loading dialog.
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/brand!all.action",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(FenLeiActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("llllllllllllll" + responseInfo.result);
						// A new list is built on each success, so entries from an earlier response
						// are never mixed in.
						list = new ArrayList<ShopEntity>();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("message"));
							for (int i = 0; i < jsonArray.length(); i++) {
								shopEntity = new ShopEntity();
								JSONObject object = jsonArray.getJSONObject(i);
								// The id comes from brandid; orderby is kept as a string for
								// OrderbyAdapter.
								shopEntity.setId(object.getString("brandid"));
								shopEntity.setName(object.getString("name"));
								shopEntity.setOrderby(object
										.getString("orderby"));
								list.add(shopEntity);
								System.out.println(list.get(i).getOrderby());
							}
							// The adapter is set only after the loop, so a JSONException partway
							// through leaves the list view without an adapter.
							OrderbyAdapter adapter = new OrderbyAdapter(list,FenLeiActivity.this);
							listView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

}
