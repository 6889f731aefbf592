/*
 * Creates a new delivery address for the logged-in user. After reading the stored user name and
 * password, it requests the top-level area list; that reply fills the province spinner, and each
 * province selection requests that province's child areas to fill the city spinner, whose
 * selection sets cityId. Submitting reads the name, mobile, address and ID fields plus the yes/no
 * default radio choice and posts them with cityId as areaPath. On "success" it returns RESULT_OK
 * to the caller and closes. One LoadingDialog field is shown by loading() and dismissed by
 * complete() around the province and save requests.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.adapter.CityAdapter;
import com.elriza.adapter.ProvinceAdapter;
import com.elriza.entity.AddressCity;
import com.elriza.entity.AddressProvince;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Personal;
import com.elriza.entity.Url;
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

public class UserAddressActivity extends Activity implements View.OnClickListener{
	private EditText display;
	private Spinner province_spinner,city_spinner;
	/**
	 * cityId holds the value of the last selected city and stays null until the city spinner
	 * reports a selection; it becomes areaPath on submit.
	 */
	private String username,pwd,cityId;
	private LinearLayout user_address_back,user_address_submit;
	/**
	 * Both lists are replaced wholesale on each reply, and the spinner listeners index into them
	 * by position, so they must match the adapter currently set.
	 */
	private List<AddressProvince> provinceList = null;
	private List<AddressCity> cityList = null;
	private TextView name,mobile,idCardText;
	/**
	 * Filled from the form in onClick and read by submitAddress; isDefault keeps its previous
	 * value when the checked label is neither "是" nor "否".
	 */
	private String names,mobiles,address,zipCode,idNumber,id,phone,areaPath,isDefault;
	private Personal personal;
	private RadioGroup radioGroup;
	/**
	 * Null whenever no dialog is showing, because complete() drops it and loading() then creates a
	 * new one.
	 */
	private LoadingDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address);
		initView();
		// preferences must run before httpProvince, since the request reads username and pwd.
		preferences();
		httpProvince();
	}

	private void initView() {
		display=(EditText) findViewById(R.id.display_edit);
		province_spinner=(Spinner) findViewById(R.id.province_spinner);
		city_spinner=(Spinner) findViewById(R.id.city_spinner);
		name=(TextView) findViewById(R.id.address_name);
		mobile=(TextView) findViewById(R.id.address_mobile);
		idCardText=(TextView) findViewById(R.id.address_idcardd);
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		user_address_back=(LinearLayout) findViewById(R.id.user_address_back);
		user_address_back.setOnClickListener(this);
		user_address_submit=(LinearLayout) findViewById(R.id.user_address_submit);
		user_address_submit.setOnClickListener(this);
	}
	private void preferences() {
		MySharedPreferences prefs=new MySharedPreferences(this);
		username=prefs.getUser().getUser();
		pwd=prefs.getUser().getPwd();
	}
	private void httpProvince() {
		loading();
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		try {
			params.addBodyParameter("username", username);
			// Same token scheme as the other screens: user name and MD5 of the stored password
			// joined by "&", encrypted with "LoginKey".
			params.addBodyParameter("token",DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
			// Sent without a "path", so the reply is the top-level list that fills the province
			// spinner.
			params.addBodyParameter("species", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/area!ChildrenArea.action", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserAddressActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Dismissed before parsing, so the dialog closes even when the JSON below throws.
				complete();
				try {
					System.out.println("省份====="+arg0.result);
					JSONObject json=new JSONObject(arg0.result);
					// Expects "message" to be an array of objects with "title" and "value"; a
					// missing key throws, and loadSpinner is skipped, so the spinner gets no
					// adapter.
					JSONArray array=json.getJSONArray("message");
					provinceList=new ArrayList<AddressProvince>();
					for (int i = 0; i < array.length(); i++) {
						AddressProvince province=new AddressProvince();
						JSONObject areaObject=array.getJSONObject(i);
						province.setProvinceTitle(""+areaObject.getString("title"));
						province.setProvinceValue(""+areaObject.getString("value"));
						provinceList.add(province);
					}
					loadSpinner();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Requests the children of the area given by path, here the selected province's value; no
	 * loading dialog is shown for this call.
	 */
	private void httpCity(String path) {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		try {
				params.addBodyParameter("username", username);
				params.addBodyParameter("token",DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
				params.addBodyParameter("species", "0");
				params.addBodyParameter("path", path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/area!ChildrenArea.action", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserAddressActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					System.out.println("市级=="+arg0.result);
					JSONObject json=new JSONObject(arg0.result);
					JSONArray array=json.getJSONArray("message");
					// The list is rebuilt and a new adapter set in loadCitySpinner; cityId changes
					// only when the city spinner reports a selection.
					cityList=new ArrayList<AddressCity>();
					for (int i = 0; i < array.length(); i++) {
						AddressCity city=new AddressCity();
						JSONObject areaObject=array.getJSONObject(i);
						city.setCityTitle(""+areaObject.getString("title"));
						city.setCityValue(""+areaObject.getString("value"));
						cityList.add(city);
					}
					loadCitySpinner();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void loadSpinner() {
		province_spinner.setPrompt("请选择省份");
		ProvinceAdapter pAdapter=new ProvinceAdapter(provinceList, this);
		province_spinner.setAdapter(pAdapter);
		// Android reports the first item as selected once the adapter is laid out, so the first
		// province's cities load without a tap, and each later province change triggers a new
		// httpCity call.
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				System.out.println("点击的position==="+position+"=="+"省份=="+provinceList.get(position).getProvinceTitle());
				httpCity(provinceList.get(position).getProvinceValue()+"");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private void loadCitySpinner() {
		city_spinner.setPrompt("请选择城市");
		CityAdapter cAdapter=new CityAdapter(cityList, this);
		city_spinner.setAdapter(cAdapter);
		city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				System.out.println("选择的position==="+position+"=="+"名字"+cityList.get(position).getCityTitle()+"城市id="+cityList.get(position).getCityValue());
				cityId=null;
				cityId=cityList.get(position).getCityValue()+"";
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_address_back://返回
			finish();
			break;
		case R.id.user_address_submit://提交
			names=name.getText().toString().trim();
			mobiles=mobile.getText().toString().trim();
			address=display.getText().toString().trim();
			idNumber=idCardText.getText().toString().trim();
			areaPath=cityId;
			// The label of the checked radio button decides the flag: "是" sets isDefault to "true"
			// and "否" sets it to "false".
			int checkedId=radioGroup.getCheckedRadioButtonId();
			RadioButton checkedButton=(RadioButton) findViewById(checkedId);
			String defaultChoice=checkedButton.getText().toString();
			if (defaultChoice.equals("是")) {
				isDefault="true";
			}
			if (defaultChoice.equals("否")) {
				isDefault="false";
			}
			submitAddress();
			break;
		}
		
	}
	private void submitAddress() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("username", username);
		// The dialog is shown before the token is built and is dismissed in both callbacks below.
		loading();
		try {
			params.addBodyParameter("token",DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("name", names);
		params.addBodyParameter("mobile",mobiles);
		// phone and idnumber are only added when non-null, while zipCode and the other fields are
		// always added.
		if (phone!=null) {
			params.addBodyParameter("phone", phone);	
		}
		params.addBodyParameter("areaPath", areaPath);
		System.out.println("地区id==="+areaPath);
		params.addBodyParameter("address",address);
		params.addBodyParameter("zipCode",zipCode);
		if (idNumber!=null) {
			params.addBodyParameter("idnumber",idNumber);
		}
		params.addBodyParameter("isDefault",isDefault);
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/receiver!save.action", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserAddressActivity.this, "服务器开小差儿了", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("地址新增==="+arg0.result);
			    complete();
				try {
					JSONObject json=new JSONObject(arg0.result);
					// Success is judged by the "message" text here, unlike the area replies, where
					// "message" holds the array; any other text is shown to the user as the error.
					String message=json.getString("message").trim()+"";
					if (message.equals("success")) {
						Toast.makeText(UserAddressActivity.this, "保存成功", Toast.LENGTH_LONG).show();
						Intent intent=new Intent();
						// An empty intent with RESULT_OK tells the calling screen that a save
						// happened, for example so it can reload its address list.
						UserAddressActivity.this.setResult(RESULT_OK, intent);//返回信息给上个界面
						finish();
					}else {
						Toast.makeText(UserAddressActivity.this, message+"", Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void loading() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		// Reapplied on every call, so a tap outside the dialog never dismisses it while a request
		// is running.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	private void complete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next loading() create a new dialog rather than
			// reshowing a dismissed one.
			progressDialog = null;
		}
	}
}
