/*
 * Lists the user's saved addresses and lets them be added, edited or deleted. init wires the
 * views, reads the user name and password and posts them, as a DESUtil token, to the address
 * endpoint. The reply fills addressList, and showAddress builds a fresh AddressAdapter whose
 * delete and edit callbacks come back to this activity. Add and edit open other screens for a
 * result, and any result reruns init so the list is fetched again. A single LoadingDialog field is
 * shown by loading and torn down by complete around each request.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.UserAddressActivity;
import com.wqn.component.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends Activity implements
		View.OnClickListener, AddressAdapter.DelInterface, AddressAdapter.EditorInterface {
	/**
	 * Positions passed in by the adapter index into this list, so it has to match the rows
	 * currently shown; every successful load replaces it.
	 */
	private List<Address> addressList = null;
	private ListView listview;
	private AddressAdapter adapter;
	private Button addAddressButton;
	private LinearLayout address_manage_back;
	private String username;
	private String pwd;
	private LinearLayout lin_address_manage_nono;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		init();
	}

	private void init() {
		initView();
		setListeners();
		// preferences must run before loadAddresses, because the request body is built from
		// username and pwd.
		preferences();
		loadAddresses();
	}

	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(
				AddressManageActivity.this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}

	private LoadingDialog progressDialog = null;
	private void loadAddresses() {
		System.out.println("开始查询地址");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			// The token is username, an ampersand and the MD5String32 digest of the password,
			// encrypted by DESUtil under a fixed key; deleteHttp rebuilds the same token.
			params.addBodyParameter("token",
					DESUtil.encrypt(username + "&" + MD5String32.string2MD5(pwd), "LoginKey"));
			// loading sits inside the try, so if building the token throws, no dialog appears but
			// the request is still sent.
			loading();
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/center!address.action", params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddressManageActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("查询地址===" + arg0.result);
						addressList = new ArrayList<Address>();
						try {
							// The dialog is dismissed before parsing, so a malformed reply does
							// not leave it on screen.
							complete();
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Here message has to be a real JSON array; a missing key, or any
							// missing field on one item, throws, and the list built so far is
							// never shown.
							JSONArray jsonArray = jsonObject
									.getJSONArray("message");
							for (int i = 0; i < jsonArray.length(); i++) {
								Address address = new Address();
								JSONObject item = jsonArray
										.getJSONObject(i);
								address.setId(item.getString("id"));
								System.out.println("进来了111");
								address.setAreaName(item
										.getString("areaName"));
								address.setAddress(item
										.getString("address"));
								address.setIsDefault(item
										.getString("isDefault"));
								address.setName(item.getString("name"));
								address.setMobile(item.getString("mobile"));
								System.out.println("进来了2222");
								addressList.add(address);
							}
							showAddress();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void showAddress() {
		// An empty list shows the placeholder layout, and the adapter is still set so that old
		// rows disappear.
		if (addressList.size() == 0) {
			lin_address_manage_nono.setVisibility(View.VISIBLE);
		} else {
			lin_address_manage_nono.setVisibility(View.GONE);
		}
		adapter = new AddressAdapter(addressList, this);
		adapter.setDelInterface(this);
		adapter.setEditorInterface(this);
		listview.setAdapter(adapter);
	}

	private void initView() {
		addAddressButton = (Button) findViewById(R.id.address_btn);
		listview = (ListView) findViewById(R.id.address_query);
		address_manage_back = (LinearLayout) findViewById(R.id.lin_address_manage_back);
		address_manage_back.setOnClickListener(this);
		lin_address_manage_nono = (LinearLayout) findViewById(R.id.lin_address_manage_nono);

	}

	private void setListeners() {

		addAddressButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.lin_address_manage_back:
			finish();
			break;
		case R.id.address_btn:
			Intent intent = new Intent(AddressManageActivity.this,
					UserAddressActivity.class);
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request or result code and including a cancelled one, reruns
		// init and fetches the addresses again.
		init();
	}

	@Override
	public void editorAddress(int position) {
		System.out.println("编辑position===" + position);
		// The id is read from addressList at the tapped position and sent under the "idd" extra
		// key.
		String id = String.valueOf(addressList.get(position).getId());

		Intent intent = new Intent(AddressManageActivity.this,
				AddressUpdateActivity.class);
		intent.putExtra("idd", id);
		startActivityForResult(intent, 1002);
	}

	@Override
	public void deleteAddress(int position) {
		System.out.println("删除position===" + position);
		System.out.println("删除的名字==" + addressList.get(position).getName());
		System.out.println("删除的id==" + addressList.get(position).getId());

		// Deletion waits for the confirmation dialog, and nothing changes locally until the server
		// answers.
		alertDeleteAddress(String.valueOf(addressList.get(position).getId()),position);
		
	}
	private void deleteHttp(String id,final String  position){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id",id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/receiver!delete.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddressManageActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						complete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("删除成功了吗==="+arg0.result);
						try {
							complete();
							JSONObject json=new JSONObject(arg0.result);
							String message=json.getString("message");
							// Success is judged by the message field equalling "success"; any
							// other reply only dismisses the loading dialog and shows no toast.
							if (message.equals("success")) {
								addressList.remove(position);
								// init reloads the list from the server, and showAddress sets the
								// placeholder again from that fresh reply.
								init();
								Toast.makeText(AddressManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								if (addressList.size()==0) {
									lin_address_manage_nono.setVisibility(View.VISIBLE);
								}else {
									lin_address_manage_nono.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void alertDeleteAddress(String id,int position){
		CustomDialog.Builder builder = new CustomDialog.Builder( AddressManageActivity.this);
		builder.setMessage("确定删除该地址？");

		// Here the positive slot is "yes" and starts the deletion, the reverse of the log-out
		// dialog layout.
		builder.setPositiveButton( "是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming passes the tapped row's id and its position, as text, to deleteHttp.
				deleteHttp(String.valueOf(addressList.get(position).getId()),String.valueOf(position));
			}
			});

		builder.setNegativeButton( "否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void loading() {
		// The dialog is created lazily, and complete sets it back to null, so each request after a
		// finished one builds a fresh LoadingDialog.
		if (progressDialog == null) {
			progressDialog = LoadingDialog
					.createDialog(this);
		}
		progressDialog .setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	private void complete(){
		// The null check makes a second call, or a call while no dialog exists, do nothing.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
