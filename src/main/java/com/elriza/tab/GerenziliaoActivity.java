/*
 * Shows the logged-in member's profile screen. On creation it reads the stored user, re-posts the
 * credentials to the member login endpoint and fills the nickname and rank labels from the reply.
 * Tapping a row opens another screen or closes this one. The phone row instead posts a
 * DES-encrypted token to ask whether a mobile number is bound, and opens the binding screen if it
 * is not. A broadcast receiver registered in onCreate and unregistered in onDestroy closes the
 * screen when the "quitloginn" action arrives.
 */
package com.elriza.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.cang.BindingActivity;
import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.entity.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.UpdatePwdActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GerenziliaoActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Filled only from a successful login reply in loadMemberInfo; until then they show whatever
	 * the layout holds.
	 */
	private TextView myname,myvip;//昵称 VIP
	private LinearLayout address,bindingphone,gerenMessage,personaldata_back,
	personaldata_grade,uupdate_pwd;//地址管理,  绑定手机个人资料 返回  修改密码
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView needs the inflated layout for findViewById, and setListeners dereferences the
		// fields initView sets, so these three calls must stay in this order.
		setContentView(R.layout.activity_address);
		
		initView();
		setListeners();
		loadMemberInfo();
		//注册广播接收者
		IntentFilter quitFilter = new IntentFilter();
		// Only broadcasts carrying exactly this action string reach quitReceiver; the sender
		// elsewhere must use the same spelling.
		quitFilter.addAction("quitloginn");
		//注册广播
		registerReceiver(quitReceiver, quitFilter);
	}



	private void initView() {
		//昵称和VIP
		myname = (TextView) findViewById(R.id.add_myname);
		myvip = (TextView) findViewById(R.id.add_myvip);
		
		address = (LinearLayout) findViewById(R.id.shop_address);
		bindingphone = (LinearLayout) findViewById(R.id.shop_binding_phone);
		gerenMessage = (LinearLayout) findViewById(R.id.shop_geren);
		personaldata_back = (LinearLayout) findViewById(R.id.personaldata_back);//返回
		personaldata_grade = (LinearLayout) findViewById(R.id.personaldata_grade);
		uupdate_pwd = (LinearLayout) findViewById(R.id.uupdate_pwd);//更改密码
		
	}



	private void setListeners() {
		address.setOnClickListener(this);
		bindingphone.setOnClickListener(this);
		gerenMessage.setOnClickListener(this);
		personaldata_back.setOnClickListener(this);
		personaldata_grade.setOnClickListener(this);
		uupdate_pwd.setOnClickListener(this);
	}






	@Override
	public void onClick(View v) {
		Intent intent ;
		// Only the six rows wired in setListeners reach this switch; any other id falls to default
		// and is ignored.
		switch (v.getId()) {
		case R.id.shop_address://地址管理
			intent = new Intent(this,AddressManageActivity.class);
			startActivity(intent);
			// Only the address row finishes this screen after launching, so going back from
			// address management does not return here; the profile and password screens keep it on
			// the back stack.
			this.finish();
			break;
		case R.id.shop_binding_phone://绑定手机
			// No navigation happens yet; whether the binding screen opens depends on the server
			// reply handled in phonePost.
			phonePost();
			break;
		case R.id.shop_geren://个人资料
			intent = new Intent(this,UploadingMessageActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.uupdate_pwd://更改密码
			intent = new Intent(this,UpdatePwdActivity.class);
			startActivity(intent);
			
			break;

		case R.id.personaldata_back://返回
			this.finish();
			break;
		case R.id.personaldata_grade:
			Toast.makeText(GerenziliaoActivity.this, "敬请期待", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
		
	}
	
	private void loadMemberInfo() {
		
		// The password is hashed twice: MD5 of the stored password, the fixed suffix appended,
		// then MD5 again, so the body carries MD5(MD5(pwd)+suffix) rather than the stored
		// password.
		MySharedPreferences prefs = new MySharedPreferences(GerenziliaoActivity.this);	
		User user = prefs.getUser();
		//传过来的帐号密码
		
		
		    	
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();	
		String name = user.getUser();
		String pwd = user.getPwd();

 
		try {
			String saltedPwd = MD5String32.string2MD5((user.getPwd()))+"SeLoginTokenKey";
			params.addBodyParameter("username", name);
			params.addBodyParameter("password",MD5String32.string2MD5(saltedPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// send returns at once; the labels are only updated later, inside onSuccess.
		httpUtils.send(HttpRequest.HttpMethod.POST,Url.HTTP+"/app/member!login.action", params,
                new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result+"我是验证登陆");
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// getString throws JSONException when a key is absent; the catch below then
					// absorbs it and the labels stay unchanged.
					String status = object.getString("status");
					String message = object.getString("message");
					if(status.equals("error")){//登录失败
						Toast.makeText(GerenziliaoActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					// On a success reply, message holds the member object as a JSON string. A
					// plain-text message makes this constructor throw, and the catch absorbs it.
					JSONObject memberObject = new JSONObject(message);
					 User member = new User();
					 member.setId(memberObject.getString("id"));
					 member.setIscom(memberObject.getString("iscom"));//公司登陆
					 member.setLogo(memberObject.getString("logo"));
					 member.setMemberRankName(memberObject.getString("memberRankName"));
					 member.setUsername(memberObject.getString("username"));
					 // Any status other than "success" leaves the labels untouched, even when the
					 // member fields were parsed.
					 if(status.equals("success")){//登录成功
						 myname.setText(member.getUsername());
						 myvip.setText(member.getMemberRankName());
						 
					 }
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			
		});
		
		
	}

	/*
	 * 是否绑定手机
	 */
	private void phonePost(){
		
		// Reads the same stored user as loadMemberInfo, but authenticates with an encrypted token
		// instead of a hashed password.
		MySharedPreferences prefs = new MySharedPreferences(GerenziliaoActivity.this);	
		User user = prefs.getUser();//登录成功之后的user
		//传过来的帐号密码		    	
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();	
	
		String name = user.getUser();
		String pwd = user.getPwd();
		try {
			// Token source is the username, an ampersand and the 32-character MD5 of the password,
			// for example "alice&" followed by the hash; it is then DES-encrypted with the fixed
			// key string.
			String tokenSource = name+"&"+MD5String32.string2MD5(pwd);
			String token = DESUtil.encrypt(tokenSource, "LoginKey");//钥匙
			params.addBodyParameter("token", token);
			params.addBodyParameter("username",name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,Url.HTTP+"/app/password!mobileband.action", params,
                new RequestCallBack<String>(){
			

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result+"是否绑定手机");
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					JSONObject json = new JSONObject(jsonObject.getString("message"));
					// The server reports the bound number under "mobilebrand"; an empty string
					// means no number is bound.
					String boundMobile = json.getString("mobilebrand");
					
					System.out.println(boundMobile+"");
					if(boundMobile.equals("")){//没有绑定手机
						Toast.makeText(GerenziliaoActivity.this, "未绑定手机号,请绑定", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(GerenziliaoActivity.this, BindingActivity.class);
						// The binding screen opens on top without finishing this one, so returning
						// from it lands here again.
						startActivity(intent);
					}else if(!boundMobile.equals("")){//已经绑定手机
						Toast.makeText(GerenziliaoActivity.this, "已绑定手机号", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		
	}
	
	/**
	 * A field initializer runs before onCreate, so the receiver already exists when it is
	 * registered.
	 */
	protected BroadcastReceiver quitReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			System.out.println("退出销毁========================");
			// Finishing leads to onDestroy, which unregisters this same receiver.
			GerenziliaoActivity.this.finish();
		}
	};	
      @Override
    public void onResume() {
    	super.onResume();
    	System.out.println("方法调用了");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(quitReceiver);
	}
}
