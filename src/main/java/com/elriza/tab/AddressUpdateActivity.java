/*
 * Loads one saved delivery address by the id passed in the starting intent, shows it for editing,
 * and posts the changes back to the server. The requests are chained. The address fetch fills the
 * text fields and records the stored area path, which triggers the province list. Loading the
 * provinces selects the matching one and fetches its cities, and that in turn selects the matching
 * city. The position fields and cityId are shared between these asynchronous callbacks and the
 * submit handler, and every request carries the username plus a DES-encrypted token built from the
 * stored credentials.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.elriza.adapter.CityAdapter;
import com.elriza.adapter.ProvinceAdapter;
import com.elriza.entity.AddressCity;
import com.elriza.entity.AddressProvince;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址编辑界面
 * @ClassName AddressUpdateActivity
 */
public class AddressUpdateActivity extends Activity implements View.OnClickListener{
	/**
	 * Values posted by submitAddress: username and pwd are loaded once in preferences(), id comes
	 * from the intent extra, and the form fields are copied in onClick at submit time.
	 */
	private String username,pwd,id,areaPath,name,mobile,phone,address,zipCode,idNumber,isDefault;
	private LinearLayout update_address_back,update_address_submit;
	private EditText address_update_display,address_update_name,address_update_mobile,address_update_idcard;
	private Spinner address_update_province_spinner,address_update_city_spinner;
	private List<AddressProvince> provinceList = null;
	private List<AddressCity> cityList = null;
	private RadioGroup radioGroup;
	private LoadingDialog progressDialog = null;
	/**
	 * Both come from the server's areaPath: the province part is the text before the first comma,
	 * the city part is the whole trimmed path, so "a,b" gives "a" and "a,b".
	 */
	private String areaPathProvince,areaPathCity;
	/**
	 * Value of the city last reported by the city spinner listener; it stays null until that
	 * listener has fired and becomes areaPath on submit.
	 */
	private String cityId;
	//联动定位
	private int positionProvince,positionCity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_update);
		initView();
		// Credentials must be loaded before httpAddress runs, because its token is built from
		// username and pwd.
		preferences();
		// The record id arrives under the extra key "idd" and is used both for the fetch and as
		// the id sent back on update.
		id = getIntent().getStringExtra("idd");
		System.out.println("传过来的id==="+id);
		httpAddress(id);
	}
	private void initView() {
		address_update_display = (EditText) findViewById(R.id.address_update_display);
		address_update_province_spinner = (Spinner) findViewById(R.id.address_update_province_spinner);
		address_update_city_spinner = (Spinner) findViewById(R.id.address_update_city_spinner);
		address_update_name = (EditText) findViewById(R.id.address_update_name);
		address_update_mobile = (EditText) findViewById(R.id.address_update_mobile);
		address_update_idcard = (EditText) findViewById(R.id.address_update_idcard);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		update_address_back = (LinearLayout) findViewById(R.id.update_address_back);
		update_address_back.setOnClickListener(this);
		update_address_submit = (LinearLayout) findViewById(R.id.update_address_submit);
		update_address_submit.setOnClickListener(this);
		// Every province selection requests that province's cities by its value, including the one
		// made by setSelection in loadSpinner. provinceList is indexed here, but it is filled
		// before the adapter is set in httpProvince, so selections only arrive once it exists.
		address_update_province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("点击的position==="+position+"==省份=="+provinceList.get(position).getProvinceTitle());
				httpCity(provinceList.get(position).getProvinceValue()+"");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}
	/**
	 * Shows the loading dialog, then fetches the address; complete() dismisses the dialog on both
	 * success and failure.
	 */
	private void httpAddress(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			loading();
			params.addBodyParameter("username", username);
			// The token is the username joined by "&" to the MD5 of the password, then
			// DES-encrypted. If building it throws, the exception is only printed and the request
			// is still sent, without the id parameter.
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+ "/app/receiver!edit.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddressUpdateActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
						complete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						complete();
						try {
							System.out.println("编辑地址====="+response.result);
							// The record sits under the "message" object; a missing key throws
							// JSONException, which ends the chain before httpProvince is called.
							JSONObject jsonObject = new JSONObject(response.result).getJSONObject("message");
							String areaPathValue = jsonObject.getString("areaPath")+"";
							String[] areaPathParts = areaPathValue.split(",");
							areaPathProvince = areaPathParts[0];
							areaPathCity = areaPathValue.trim();
							System.out.println("areaPathProvince=="+areaPathProvince+"===areaPathCity=="+areaPathCity);
							address_update_display.setText(jsonObject.getString("address")+"");
							System.out.println("==="+jsonObject.getString("name"));
							address_update_name.setText(jsonObject.getString("name")+"");
							address_update_mobile.setText(jsonObject.getString("mobile")+"");
							address_update_idcard.setText(jsonObject.getString("idnumber")+"");
							// Provinces are fetched only after areaPathProvince is set, since
							// httpProvince matches entries against it.
							httpProvince();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Requests top-level areas (species "0", no path) and does not show the loading dialog.
	 */
	private void httpProvince() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("species", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+ "/app/area!ChildrenArea.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddressUpdateActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							System.out.println("省份====="+response.result);
							JSONArray array = new JSONObject(response.result).getJSONArray("message");
							provinceList = new ArrayList<AddressProvince>();
							for (int i = 0; i < array.length(); i++) {
								AddressProvince ap = new AddressProvince();
								JSONObject item = array.getJSONObject(i);
								ap.setProvinceTitle(item.getString("title")+"");
								ap.setProvinceValue(item.getString("value")+"");
								String value = item.getString("value").trim();
								// Marks the province whose trimmed value equals the stored
								// province part; with no match, positionProvince keeps its
								// previous value, 0 at first.
								if (value.equals(areaPathProvince)) {
									positionProvince = i;
									System.out.println("positionProvince=="+positionProvince);
								}
								provinceList.add(ap);
							}
							loadSpinner();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Uses the same endpoint as httpProvince but adds a path, so the server returns that
	 * province's child areas.
	 */
	private void httpCity(String path) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"+ MD5String32.string2MD5(pwd), "LoginKey"));
			params.addBodyParameter("species", "0");
			params.addBodyParameter("path", path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+ "/app/area!ChildrenArea.action",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddressUpdateActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							System.out.println("市级=="+response.result);
							JSONArray array = new JSONObject(response.result).getJSONArray("message");
							cityList = new ArrayList<AddressCity>();
							for (int i = 0; i < array.length(); i++) {
								AddressCity ac = new AddressCity();
								JSONObject item = array.getJSONObject(i);
								ac.setCityTitle(item.getString("title")+"");
								ac.setCityValue(item.getString("value")+"");
								String value = item.getString("value").trim();
								// The match is against the whole stored area path, so a city is
								// chosen only if its value equals that path in full; without a
								// match positionCity keeps its last value.
								if (value.equals(areaPathCity)) {
									System.out.println("比U盾书非常大宋飞虎我I啊哈佛I我还佛瓦哈甫");
									positionCity = i;
								}
								cityList.add(ac);
							}
							loadCitySpinner();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void loadSpinner() {
		address_update_province_spinner.setPrompt("请选择省份");
		ProvinceAdapter pAdapter = new ProvinceAdapter(provinceList, this);
		address_update_province_spinner.setAdapter(pAdapter);
		// Selecting here can fire the province listener, which requests cities for the selected
		// entry as well.
		address_update_province_spinner.setSelection(positionProvince,true);
		// Cities are also requested directly for the stored province part. Each response replaces
		// cityList and the adapter, so the last response to arrive decides what the city spinner
		// shows.
		httpCity(areaPathProvince+"");
	}
	private void loadCitySpinner() {
		address_update_city_spinner.setPrompt("请选择城市");
		CityAdapter cAdapter = new CityAdapter(cityList, this);
		address_update_city_spinner.setAdapter(cAdapter);
		System.out.println(positionCity+"====positionCity");
		// The selection is set before the listener is attached, and cityId is assigned only from
		// inside that listener.
		address_update_city_spinner.setSelection(positionCity,true);
		address_update_city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					System.out.println("选择的position==="+position+"==名字"+cityList.get(position).getCityTitle()+"城市id="+cityList.get(position).getCityValue());
					cityId = null;
					cityId = cityList.get(position).getCityValue()+"";
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_address_back://返回
			finish();
			break;
		case R.id.update_address_submit://提交修改
			name = address_update_name.getText().toString().trim();
			mobile = address_update_mobile.getText().toString().trim();
			address = address_update_display.getText().toString().trim();
			idNumber = address_update_idcard.getText().toString().trim();
			// The submitted area is the city last reported by the spinner listener, not the
			// position chosen from the stored path.
			areaPath = cityId;
			int checkedId = radioGroup.getCheckedRadioButtonId();
			// The checked button's label decides isDefault: "是" gives "true" and "否" gives
			// "false", and any other label leaves the previous value.
			RadioButton radio = (RadioButton) this.findViewById(checkedId);
			String defaultChoice = radio.getText().toString();
			if (defaultChoice.equals("是")) {
				isDefault = "true";
			}
			if (defaultChoice.equals("否")) {
				isDefault = "false";
			}
			submitAddress();
			break;
		default:
			break;
		}
	}
	private void submitAddress() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		try {
			// If token creation throws, the request is still posted without a token.
			params.addBodyParameter("token", DESUtil.encrypt(username + "&"+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("id", id);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", mobile);
		// Only phone and idnumber are skipped when null; every other field is added as it stands.
		if (phone != null) {
			params.addBodyParameter("phone", phone);
		}
		params.addBodyParameter("areaPath", areaPath);
		System.out.println("地区id==="+areaPath);
		params.addBodyParameter("address", address);
		params.addBodyParameter("zipCode", zipCode);
		if (idNumber!= null) {
			params.addBodyParameter("idnumber", idNumber);
		}
		params.addBodyParameter("isDefault", isDefault);
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+ "/app/receiver!update.action", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddressUpdateActivity.this, "服务器开小差儿了",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println("地址修改==="+response.result);
				try {
					JSONObject json = new JSONObject(response.result);
					String status = json.getString("message").trim() + "";
					// A "success" message returns RESULT_OK with an empty intent and closes the
					// screen; any other message text is shown to the user as the reason.
					if (status.equals("success")) {
						Toast.makeText(AddressUpdateActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						AddressUpdateActivity.this.setResult(RESULT_OK, intent);
						AddressUpdateActivity.this.finish();
					} else {
						Toast.makeText(AddressUpdateActivity.this, status + "",Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Reuses an existing dialog; complete() nulls the field, so the next loading() after a
	 * completion builds a new dialog.
	 */
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.address_update, menu);
		return true;
	}

}
