/*
 * Fetches the full product list when the screen is created and shows it in a grid. The POST
 * carries no parameters. On success, the "message" value is read as text and parsed as a JSON
 * array, and each entry becomes a ShopEntity with name, price, image and id. The collected list
 * then goes to a new MyGridViewAdapter. A network failure only shows a toast.
 */
package com.elriza.tab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.elriza.adapter.MyGridViewAdapter;
import com.elriza.entity.ShopEntity;
import com.elriza.entity.Url;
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

/**
 * 全部商品界面
 * @ClassName AllCommodityActivity
 */
public class AllCommodityActivity extends Activity {
	private GridView gridView;
	private ArrayList<ShopEntity> list;
	/**
	 * Reassigned with a new instance for every parsed entry, so each list element is a distinct
	 * object.
	 */
	private ShopEntity shopEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_commodity);
		gridView = (GridView) findViewById(R.id.all_gridview);
		httpPost();
	}
	private void httpPost() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AllCommodityActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
			System.out.println("全部商品列表"+response.result);
			list = new ArrayList<ShopEntity>();
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				JSONArray jsonArray = new JSONArray( jsonObject.getString("message"));
				for (int i = 0; i < jsonArray.length()-1; i++) {
					shopEntity = new ShopEntity();
					JSONObject object = jsonArray.getJSONObject(i);
					shopEntity.setName(object.getString("name"));
					shopEntity.setPrice(object.getString("price"));
					shopEntity.setImg(object.getString("image"));
					shopEntity.setId(object.getString("id"));
					list.add(shopEntity);
				}
				// The adapter is set only after every entry has parsed; a missing key throws
				// JSONException and leaves the grid without an adapter.
				gridView.setAdapter(new MyGridViewAdapter(list, AllCommodityActivity.this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		});
	}
}
