/*
 * Shows the products the user follows, fetched from the server, and lets them open a product's
 * detail page or unfollow it after a confirm dialog. onCreate reads the stored credentials, binds
 * the views and then POSTs for the list. The reply is parsed into MerchandiseInfo items in
 * collectionList, which the adapter, the item-click handler and the unfollow callback all index by
 * position. Unfollowing removes the item locally and refreshes the adapter instead of fetching
 * again. The shared loading dialog covers only the first fetch.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.CollectionAdapter;
import com.elriza.details.ProductDetailsTwoActivity;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MerchandiseInfo;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面
 */
public class CollectionActivity extends Activity implements
		CollectionAdapter.DeleteCollectionInterface, View.OnClickListener {
	private LinearLayout back_collection;
	private ListView collectionListview;
	/**
	 * Null until the first successful fetch; the adapter is given this same list object, so
	 * removals made here appear after notifyDataSetChanged().
	 */
	private ArrayList<MerchandiseInfo> collectionList;
	private CollectionAdapter adapter;
	/**
	 * Null when no fetch is running, because complete() clears it and loading() then builds a new
	 * one.
	 */
	private LoadingDialog progressDialog = null;// 数据加载
	private String pwd, username;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collection);
		// The credentials are read first because myCollection() builds its token from them.
		preferences();
		initView();
		myCollection();// 网络请求我的关注
	}

	/**
	 * xml存放的用户信息
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				CollectionActivity.this);
		pwd = preferences.getUser().getPwd();
		username = preferences.getUser().getUser();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		collectionListview = (ListView) findViewById(R.id.listview_collection);
		back_collection = (LinearLayout) findViewById(R.id.back_collection);
		back_collection.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.collection_visibi);
	}

	/**
	 * 网络请求，获取用户所有关注的商品
	 */
	private void myCollection() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		try {
			// The dialog opens before the parameters are built, so an exception while building
			// them is only logged and the callback still closes the dialog.
			loading();
			// Same token as the address screen: the username, "&" and the password's MD5,
			// DES-encrypted with the key "LoginKey".
			params.addBodyParameter("token", DESUtil.encrypt((username + "&"
					+ MD5String32.string2MD5(pwd)), "LoginKey"));
			params.addBodyParameter("username", username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/center!collect.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CollectionActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
						complete();// 网络连接失败，关闭数据加载
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("我的关注===" + responseInfo.result);
						complete();// 数据请求完毕，关闭数据加载
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String status = json.getString("status").trim();
							// Only a trimmed status of "success" fills the list; any other status
							// shows the message text in a toast.
							if (status.equals("success")) {
								JSONArray jsonArray = json
										.getJSONArray("message");
								// The list is created only on success, so after an error reply
								// collectionList keeps its earlier value, which is null before the
								// first success.
								collectionList = new ArrayList<MerchandiseInfo>();
								// Every item needs id, price, name and image; a missing key throws
								// JSONException, which is only logged, and the adapter is then
								// never bound.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									MerchandiseInfo product = new MerchandiseInfo();
									product.setIdMerchandise(jsonObject
											.getString("id"));
									product.setPriceMerchandise(jsonObject
											.getString("price"));
									product.setNameMerchandise(jsonObject
											.getString("name"));
									product.setImageMerchandise(jsonObject
											.getString("image"));
									collectionList.add(product);
								}
								initAdapter();
							} else {
								String err = json.getString("message").trim();
								Toast.makeText(CollectionActivity.this,
										"" + err, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 展示数据到ListView
	 */
	private void initAdapter() {
		// An empty reply shows the empty-state text; a non-empty reply leaves its visibility as it
		// was.
		if (collectionList.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		adapter = new CollectionAdapter(collectionList, CollectionActivity.this);
		adapter.setDeleteCollectionInterface(this);
		collectionListview.setAdapter(adapter);
		// Tapping a row opens the detail screen and passes the product id under "Details_key".
		collectionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CollectionActivity.this,ProductDetailsTwoActivity.class);
				intent.putExtra("Details_key", collectionList.get(position).getIdMerchandise());
				startActivity(intent);
			}
		});
	}

	/**
	 * 在我的关注界面点击取消某个关注,网络请求
	 */
	@Override
	public void deleteCollection(int position) {
		// Unfollowing always goes through the confirm dialog first.
		this.alertDeleteCollection(position);
	}

	/**
	 * 网络请求包含的商品ID
	 */
	private void deletePost(final int position) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The product id is read here, when the user confirms, so the position matches the list as
		// it is at that moment.
		String productId = collectionList.get(position).getIdMerchandise();
		try {
			params.addBodyParameter("token", DESUtil.encrypt((username + "&"
					+ MD5String32.string2MD5(pwd)), "LoginKey"));
			params.addBodyParameter("username", username);
			params.addBodyParameter("id", productId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This request shows no loading dialog, so neither callback calls complete().
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/center!delete.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CollectionActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("删除关注===" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Here success means the "message" field itself is "success", unlike
							// the fetch, which checks "status".
							String message = json.getString("message").trim();
							if (message.equals("success")) {
								Toast.makeText(CollectionActivity.this,
										"取消关注成功", Toast.LENGTH_SHORT).show();
								// Removing by position shifts later items down by one; for
								// example, removing position 1 of three items moves the old
								// position 2 to 1. The adapter is refreshed at once so that
								// positions still match.
								collectionList.remove(position);
								if (collectionList.size() == 0)
									emptyView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(CollectionActivity.this,
										"" + message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back row is routed here, and it closes the screen.
		switch (v.getId()) {
		case R.id.back_collection:// 返回
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 取消关注警告
	 */
	private void alertDeleteCollection(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("不再关注此商品？");
		// The positive "否" button only dismisses; the negative "是" button sends the unfollow
		// request.
		builder.setPositiveButton("否",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("是",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deletePost(position);// 调用上面的方法
					}
				});
		builder.create().show();
	}

	/**
	 * 数据加载
	 */
	private void loading() {
		// An open dialog is reused, otherwise a new one is created; it cannot be dismissed by
		// touching outside it.
		if (progressDialog == null) {
			progressDialog = LoadingDialog
					.createDialog(CollectionActivity.this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 关闭数据加载
	 */
	private void complete() {
		// Clearing the reference makes the next loading() create a new dialog; with no dialog open
		// this does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.collection, menu);
		return true;
	}
}
