/*
 * Lets the user pick a delivery address for an order from the list the server returns, and sends
 * add, edit and delete to other screens or to a confirm dialog. On create, the views and listeners
 * are bound, the stored username and password are read, and a POST fetches the addresses. The JSON
 * reply is parsed into Address objects in addressList, which the adapter, the item-click handler
 * and the delete and edit callbacks all index by position. Tapping a row returns that address in a
 * Bundle under "bundlee" with result code 1008 and closes the screen. Any return from a child
 * screen reruns the whole setup, so the list is fetched again. Every request shares one loading
 * dialog that loading() opens and complete() closes.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elriza.adapter.AddressAdapter;
import com.elriza.entity.Address;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.tab.AddressUpdateActivity;
import com.dyr.custom.CustomDialog;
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
 * 订单中点击地址跳转，查询所有的地址，添加地址，修改地址，删除地址
 */
public class AddressSelectActivity extends Activity implements
		View.OnClickListener, AddressAdapter.DelInterface, AddressAdapter.EditorInterface {
	private Button button;
	private ListView listview;
	/**
	 * Replaced by a new list on every reply, before the status is checked, so positions from the
	 * adapter and its callbacks always refer to the latest list.
	 */
	private List<Address> addressList = null;// 存放所有用户的地址
	private AddressAdapter adapter;
	/**
	 * Null whenever no request is running, because complete() clears it; loading() therefore
	 * builds a new dialog each time.
	 */
	private LoadingDialog progressDialog = null;// 数据加载
	/**
	 * Filled by preferences() from the stored login and used to build the token that every request
	 * sends.
	 */
	private String pwd, username;
	private LinearLayout lin_address_select_back,emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_select);
		// All setup sits in init() so that onActivityResult can run it again to refresh the list.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();
		setListeners();
		// The credentials must be read before loadAddresses(), which builds the request token from
		// them.
		preferences();
		loadAddresses();
	}

	/**
	 * xml读取登陆后用户信息
	 */
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				AddressSelectActivity.this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	/**
	 * 网络查询用户所有的地址
	 */
	private void loadAddresses() {
		System.out.println("开始查询地址");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The dialog opens before the parameters are built; if building them throws, the
			// exception is only logged, the request is still sent, and its callback still closes
			// the dialog.
			loading();
			params.addBodyParameter("username", username);
			// The token plaintext is the username, "&" and the MD5 of the password, e.g. "abc&"
			// followed by the digest for user "abc", DES-encrypted with the literal key
			// "LoginKey".
			params.addBodyParameter("token", DESUtil.encrypt((username + "&"
					+ MD5String32.string2MD5(pwd)), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Url.HTTP + "/app/center!address.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddressSelectActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
						complete();// 网络连接失败，关闭数据加载
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("查询地址===" + responseInfo.result);
						addressList = new ArrayList<Address>();
						complete();// 数据请求完毕，关闭数据加载
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Only a trimmed status of exactly "success" is accepted; any other
							// status shows the server's "message" text in a toast.
							String status = json.getString("status").trim();
							if (status.equals("success")) {
								JSONArray jsonArray = json
										.getJSONArray("message");

								// Each element must carry all seven fields read below; a missing
								// one throws JSONException, which is only logged, so showAddress()
								// is never reached and nothing is displayed.
								for (int i = 0; i < jsonArray.length(); i++) {
									Address address = new Address();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									address.setId(jsonObject.getString("id"));
									System.out.println("进来了111");
									address.setAreaName(jsonObject
											.getString("areaName"));
									address.setAddress(jsonObject
											.getString("address"));
									address.setIsDefault(jsonObject
											.getString("isDefault"));
									address.setName(jsonObject
											.getString("name"));
									address.setMobile(jsonObject
											.getString("mobile"));
									System.out.println("进来了2222");
									address.setAreapath(jsonObject
											.getString("areaPath"));
									addressList.add(address);
								}
								showAddress();
							} else {
								String err = json.getString("message").trim();
								Toast.makeText(AddressSelectActivity.this,
										err + "", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 展示地址到ListView
	 */
	private void showAddress() {
		// The empty-state view is switched both ways because this runs again after every refresh.
		if(addressList.size()==0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
		// A new adapter is built and bound on every refresh, and it reports delete and edit taps
		// back through this activity's deleteAddress and editorAddress.
		adapter = new AddressAdapter(addressList, AddressSelectActivity.this);
		adapter.setDelInterface(AddressSelectActivity.this);
		adapter.setEditorInterface(this);
		listview.setAdapter(adapter);
		// 点击监听，确定订单的收货地址
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("选择的收货地址=="
						+ addressList.get(position).getAreaName());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Six fields of the tapped address go into the Bundle; isDefault is not included.
				bundle.putString("aid", addressList.get(position).getId());
				bundle.putString("aareaName", addressList.get(position)
						.getAreaName());// 地址详细信息
				bundle.putString("aaddress", addressList.get(position).getAddress());// 街道
																					// 门牌号
				bundle.putString("aname", addressList.get(position).getName());
				bundle.putString("amobile", addressList.get(position).getMobile());
				bundle.putString("areaPath",addressList.get(position).getAreapath());
				intent.putExtra("bundlee", bundle);
				// Result code 1008 marks a chosen address, and finish() hands it back to the
				// activity that started this one.
				setResult(1008, intent);
				finish();
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		button = (Button) this.findViewById(R.id.address_btn);
		listview = (ListView) this.findViewById(R.id.address_query);
		emptyView = (LinearLayout) this.findViewById(R.id.address_select_too);
		lin_address_select_back = (LinearLayout) this
				.findViewById(R.id.lin_address_select_back);
		// The back row is registered here and the add button in setListeners(); both are handled
		// in onClick.
		lin_address_select_back.setOnClickListener(this);
	}

	/**
	 * 监听
	 */
	private void setListeners() {
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_address_select_back:
			finish();
			break;
		case R.id.address_btn:// 添加地址跳转添加地址界面
			Intent intent = new Intent(AddressSelectActivity.this,
					UserAddressActivity.class);
			// Request code 1000; whatever the add screen returns, onActivityResult fetches the
			// list again.
			this.startActivityForResult(intent, 1000);
			break;

		default:
			break;
		}
	}

	/**
	 * 其他界面返回订单，刷新数据 1.进入添加地址界面添加了地址，刷新数据 2.删除了地址，刷新数据
	 * 3.修改了地址，刷新地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so coming back from add (1000), edit (1002) or any
		// other child reloads the list; init() also binds the listeners again and rereads the
		// credentials.
		init();// 重新查询数据
	}

	/**
	 * 编辑地址，跳转到编辑界面
	 */
	@Override
	public void editorAddress(int position) {
		System.out.println("编辑position==="+position);
		String addressId = addressList.get(position).getId()+"";
		Intent intent = new Intent(AddressSelectActivity.this,AddressUpdateActivity.class);
		intent.putExtra("idd",addressId);
		// Started for a result with code 1002 so that returning from the edit screen triggers a
		// reload.
		this.startActivityForResult(intent, 1002);
	}

	/**
	 * 根据地址ID去删除地址
	 */
	@Override
	public void deleteAddress(int position) {
		System.out.println("删除position===" + position);
		System.out.println("删除的名字=="+addressList.get(position).getName());
		System.out.println("删除的id==" + addressList.get(position).getId());
		// Nothing is sent yet: the delete request waits for the user's answer in the confirm
		// dialog.
		alertDeleteAddress(addressList.get(position).getId()+"",position);
	}

	
	/**
	 * 联网删除地址
	 */
	private void deleteHttp(String id,final String position){
		// Position arrives as a String and is parsed back to an int only when the reply reports
		// success.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt((username+"&"+MD5String32.string2MD5(pwd)), "LoginKey"));
			params.addBodyParameter("id",id);
			// Unlike in loadAddresses, the dialog opens only after the parameters have been added.
			loading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,Url.HTTP+"/app/receiver!delete.action",
				params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddressSelectActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();// 网络连接失败，关闭数据加载
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						complete();// 数据请求完毕，关闭数据加载
						System.out.println("删除成功了吗==="+responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Success is judged by the "message" field equalling "success", not by
							// a "status" field; any other message is shown as it stands.
							String message = json.getString("message");
							if(message.equals("success")){
								// After the local removal, init() fetches the whole list from the
								// server again and builds a new adapter.
								addressList.remove(Integer.parseInt(position));
								init();
								Toast.makeText(AddressSelectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(AddressSelectActivity.this, message+"", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
		
	}
	/**
	 * 删除地址前警告
	 */
	private void alertDeleteAddress(final String id,final int position){
		  CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("确定删除该地址？");
			// The positive button is labelled "否" (no) and only dismisses; the negative button "是"
			// (yes) performs the delete.
			builder.setPositiveButton("否", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("是", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The id is read from addressList again when the user confirms, rather
							// than taken from the id argument.
							deleteHttp(addressList.get(position).getId()+"",position+"");// 调用上面的方法
						}
					});
			builder.create().show();
	}
	/**
	 * 数据加载
	 */
	private void loading() {
		// An open dialog is reused, otherwise a new one is created; touches outside cannot dismiss
		// it, so it stays up until complete().
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(AddressSelectActivity.this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 关闭数据加载
	 */
	private void complete() {
		// Dropping the reference lets the next loading() create a new dialog; with no dialog open
		// this does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.address_select, menu);
		return true;
	}
}
