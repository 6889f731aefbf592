/*
 * Form for applying as a distributor. onCreate binds the views, reads the stored user name and
 * password, then asks the server for the phone bound to the account. With no phone bound, the form
 * closes and BindingActivity opens; otherwise the bound phone fills the status label and the phone
 * field. The submit button copies every field into instance fields and posts them with the chosen
 * rank, and a response whose status is "success" closes the form after its message is shown. Both
 * requests send the user name and a token built the same way from the user name and the MD5 of the
 * password.
 */
package com.elriza.fenxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.cang.BindingActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FenxiaoShangActivity extends Activity implements View.OnClickListener {
	private ImageView fxsBack;
	private TextView fxsBinding;
	private TextView fxsIsbinding;
	private RadioButton qiye;
	private RadioButton geren;
	private EditText fxsName;
	private EditText fxsphone;
	private EditText fxsIdcard;
	private EditText fxsContactPhone;
	private EditText fxsOwner;
	private EditText fxsBank;
	private EditText fxsIdbank;
	private Button fxsLive;
	private Button fxsSubmit;
	/**
	 * Applicant type sent as the rank parameter: "2" for the personal radio button, which is the
	 * default, and "1" for the enterprise one. Each choice also relabels the ID-number field.
	 */
	private String rank="2";
	private TextView fxsRank;
	private TextView fxsIdorCompany;
	String[] items={"Java","C#","C","C++","Android"};
	private String username;
	private String pwd;
	private String name;
	private String phone;
	private String idcard;
	private String contactPhone;
	private String owner;
	private String bank;
	private String idbank;
	private String live;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fenxiao_shang);
		initView();
		setListeners();
		preferences();
		// Must run after preferences(), because the request body and token are built from username
		// and pwd.
		loadBoundPhone();
	}
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username=preferences.getUser().getUser();
		pwd=preferences.getUser().getPwd();
	}
	private void loadBoundPhone(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("username",username);
			// The token is the user name, an ampersand and the MD5 of the password, encrypted with
			// DESUtil. If building it throws, the stack trace is printed and the request is still
			// sent with whatever parameters were already added.
			params.addBodyParameter("token",DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd),"LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/password!mobileband.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
									}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("BBBBBBBBBBBB"+response.result);
						try {
	                        JSONObject jsonObject = new JSONObject(response.result);
	                        // The message value is read as a string and parsed again, so the bound
	                        // phone sits one object deeper, under mobilebrand. A missing key
	                        // throws JSONException, which is only printed, and the form is left
	                        // unchanged.
	                        JSONObject messageObject = new JSONObject(jsonObject.getString("message"));
	                        String boundPhone=messageObject.getString("mobilebrand");
	                        System.out.println("pppppppppppppppp"+boundPhone);
	                        // An empty bound phone closes this form and opens the binding screen.
	                        // finish only marks the activity to close, so the startActivity call
	                        // after it still runs.
	                        if(boundPhone.equals("")){
	                        	fxsIsbinding.setText("未绑定");
	                        	finish();
	                        	Intent intent=new Intent(FenxiaoShangActivity.this, BindingActivity.class);
	          					startActivity(intent);
	                        }
	                        else if(!boundPhone.equals("")){
	                        	fxsIsbinding.setText(boundPhone);
	                        	fxsphone.setText(boundPhone);
	                        }
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void initView() {
		fxsBack = (ImageView) findViewById(R.id.fxs_back);
		fxsBinding = (TextView) findViewById(R.id.fxs_binding);
		fxsIsbinding = (TextView) findViewById(R.id.fxs_isbinding);
		qiye = (RadioButton) findViewById(R.id.qiye);
		geren = (RadioButton) findViewById(R.id.geren);
		fxsName = (EditText) findViewById(R.id.fxs_name);
		fxsphone = (EditText) findViewById(R.id.fxs_phone);
		fxsIdcard = (EditText) findViewById(R.id.fxs_idcard);
		fxsContactPhone = (EditText) findViewById(R.id.fxs_fxsphone);
		fxsOwner = (EditText) findViewById(R.id.fxs_owner);
		fxsBank = (EditText) findViewById(R.id.fxs_bank);
		fxsIdbank = (EditText) findViewById(R.id.fxs_idbank);
		fxsSubmit = (Button) findViewById(R.id.fxs_button);
		fxsIdorCompany=(TextView) findViewById(R.id.fxs_idorcompany);
	}

	private void setListeners() {
		fxsBack.setOnClickListener(this);
		fxsBinding.setOnClickListener(this);
		geren.setOnClickListener(this);
		qiye.setOnClickListener(this);
		fxsSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fxs_back:
			finish();
			break;
		case R.id.fxs_binding:
			Intent intent=new Intent(FenxiaoShangActivity.this, BindingActivity.class);
			startActivity(intent);
			break;
		// Personal applicant: sets rank "2" and the label for a personal ID card number.
		case R.id.geren:
			rank="2";
			Toast.makeText(this, "个人", Toast.LENGTH_SHORT).show();
			if (rank.equals("2")) {
				fxsIdorCompany.setText("身份证号：");
			}
			break;
		case R.id.qiye:
			rank="1";
			Toast.makeText(this, "企业", Toast.LENGTH_SHORT).show();
			if (rank.equals("1")) {
				fxsIdorCompany.setText("企业证号：");
			}
			break;
		// The fields are copied into instance fields before submitApplication runs, because it
		// reads them from there rather than from the views.
		case R.id.fxs_button:
			name=fxsName.getText().toString();
			phone=fxsphone.getText().toString();
			idcard=fxsIdcard.getText().toString();
			contactPhone=fxsContactPhone.getText().toString();
			owner=fxsOwner.getText().toString();
			bank=fxsBank.getText().toString();
			idbank=fxsIdbank.getText().toString();
			submitApplication();
			System.out.println(idcard+contactPhone+owner+phone+name+"***********************");
			break;
		}
	}

	private void submitApplication(){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		System.out.println(rank+"------------"+rank);
		try {
			params.addBodyParameter("username", username);
			params.addBodyParameter("token", DESUtil.encrypt(username+"&"+MD5String32.string2MD5(pwd),"LoginKey"));
			// rank is whichever value the last radio-button tap set, or "2" if none was tapped.
			params.addBodyParameter("rank", rank);
			params.addBodyParameter("realname", name);
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("idnumber", idcard);
			params.addBodyParameter("phone", contactPhone);
			params.addBodyParameter("bankMaster", owner);
			params.addBodyParameter("bankName", bank);
			params.addBodyParameter("bankCard", idbank);
			System.out.println(rank);
		} catch (Exception e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/distribution!input.action",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.result+"-----------分销商申请-------------");
				try {
					JSONObject object=new JSONObject(response.result);
					// Both status and message must be present; if either is missing, the
					// JSONException is printed and no toast appears. Only status "success" closes
					// the form, so a rejected application stays open with the server message
					// shown.
					String status=object.getString("status");
					String message=object.getString("message");
					Toast.makeText(FenxiaoShangActivity.this, message, Toast.LENGTH_SHORT).show();
					if(status.equals("success")){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
