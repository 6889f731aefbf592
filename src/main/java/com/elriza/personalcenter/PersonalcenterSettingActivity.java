/*
 * Shows the settings screen of the personal center, where the back, about, check-for-update and
 * log-out rows all go through one onClick switch. The trimmed user name saved in
 * MySharedPreferences decides whether the log-out button is shown. Log-out asks for confirmation,
 * clears the stored data, sends two broadcasts and closes the screen. The update check posts the
 * installed versionCode to the server. Depending on the reply's newversion flag, it then opens
 * either a dialog that starts UpdateService with the download url or a dialog saying the app is
 * already current.
 */
package com.elriza.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.update.service.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalcenterSettingActivity extends Activity implements View.OnClickListener{
	private LinearLayout lin_setting_back;
	private Button setting_quitlogin;
	private RelativeLayout re_layout_update_version;
	private RelativeLayout re_layout_about;
	/**
	 * Holds the trimmed saved user name; the empty string and the literal text "null" both count
	 * as not logged in.
	 */
	private String username="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalcenter_setting);
		
		preferences();//读取已保存的用户名
		
		// initView must come before updateQuitButton, since setting_quitlogin stays null until it
		// is found here.
		initView();
		updateQuitButton();//判断退出登录按钮是否显示
		
	}
	
	//判断是否显示退出登录按钮
	private void updateQuitButton() {
		MySharedPreferences preferences=new MySharedPreferences(PersonalcenterSettingActivity.this);
		username=preferences.getUser().getUser().trim();
		// Example: a stored value of " null " trims to "null" and hides the button, exactly as an
		// empty name does.
		if (username.equals("")||username.equals("null")) {
			setting_quitlogin.setVisibility(View.GONE);//隐藏
		}else {
			setting_quitlogin.setVisibility(View.VISIBLE);//显示
		}
	}

	private void preferences() {//读取已保存的用户名
		MySharedPreferences preferences=new MySharedPreferences(PersonalcenterSettingActivity.this);
		username=preferences.getUser().getUser().trim();
	}
	
	private void initView() {
		lin_setting_back=(LinearLayout) findViewById(R.id.lin_setting_back);
		re_layout_update_version=(RelativeLayout) findViewById(R.id.re_layout_update_version);
		re_layout_about=(RelativeLayout) findViewById(R.id.re_layout_about);
		setting_quitlogin=(Button) findViewById(R.id.setting_quitlogin);
		
		re_layout_update_version.setOnClickListener(this);
		re_layout_about.setOnClickListener(this);
		lin_setting_back.setOnClickListener(this);
		setting_quitlogin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_setting_back:
			finish();
			break;

			//检查更新
		case R.id.re_layout_update_version:
			getServiceVersion();
			break;
			//关于栏目
		case R.id.re_layout_about:
			Intent aboutintent=new Intent(PersonalcenterSettingActivity.this,AboutActivity.class);
			startActivity(aboutintent);
			break;
			//退出登录
		case R.id.setting_quitlogin:
			alertQuit();
			break;
			
		}
	}
	
	private void alertQuit() {
		CustomDialog.Builder builder = new CustomDialog.Builder( PersonalcenterSettingActivity.this);
		builder.setMessage("确定退出登录？");

		// In this dialog the positive slot carries the "no" label and only dismisses, while the
		// negative slot carries "yes" and performs the log-out.
		builder.setPositiveButton( "否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			});

		builder.setNegativeButton( "是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//清除用户信息
				MySharedPreferences preferences = new MySharedPreferences(
						PersonalcenterSettingActivity.this);
				// The data is cleared before the two broadcasts, so any receiver of
				// "refurbishGeren" or "esc_username_pwd" that reads preferences finds them already
				// cleared.
				preferences.clearData();
				//更新界面
				Intent refreshIntent = new Intent("refurbishGeren");
				PersonalcenterSettingActivity.this.sendBroadcast(refreshIntent);
				Intent clearLoginIntent = new Intent("esc_username_pwd");
				PersonalcenterSettingActivity.this.sendBroadcast(clearLoginIntent);
				PersonalcenterSettingActivity.this.finish();
				
			}
		});
		builder.create().show();
	}
	
	/**
	 * Returns the installed versionCode, or 0 when the package lookup fails, and that 0 is then
	 * sent to the server as the local version.
	 */
	public int getLocalVersion() {
		int localversion = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			localversion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localversion;
	}
	// 获取最新版本号
		public void getServiceVersion() {
			// Sends appSystem and the local versionCode as POST body fields; send is asynchronous,
			// so this method returns at once and the result arrives in onSuccess or onFailure.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			try {
				params.addBodyParameter("appSystem","Android");
				params.addBodyParameter("appVersion",String.valueOf(getLocalVersion()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/apk!apkinfo.action", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(PersonalcenterSettingActivity.this,
									"网络连接失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println("检查更新===" + arg0.result);
							try {
								JSONObject json = new JSONObject(arg0.result);
								// Only a status of "success" is parsed further; any other status
								// shows the reply's message field as a toast.
								if (json.getString("status").equals("success")) {
									JSONObject jsonObject=json.getJSONObject("message");
									String newversion=jsonObject.getString("newversion");//判断是否最新
									String description=jsonObject.getString("description");//更新版本描述
									// getString throws JSONException when appIsFirst or version is
									// absent, so a reply lacking either key ends in the catch
									// block, where it is only printed and no dialog appears.
									jsonObject.getString("appIsFirst");
									String url=jsonObject.getString("url");//更新链接
									jsonObject.getString("version");
									
									// The flag is compared as text, so only the exact value "true"
									// offers an update; anything else, "True" included, shows the
									// up-to-date dialog.
									if (newversion.equals("true")) {
										System.out.println(description);
									updateVersion(url, description);
									}
									else {
										noUpdate();//已经是最新版本
									}
								} else {
									String err = json.getString("message");
									Toast.makeText(PersonalcenterSettingActivity.this, ""
											+ err, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	// 显示最新版本
		private void updateVersion(final String url,String title) {
			// url is final because the anonymous listener captures it; the second button hands it
			// to UpdateService under the "upurl" extra key.
			CustomDialog.Builder builder = new CustomDialog.Builder(PersonalcenterSettingActivity.this);
			builder.setMessage(title);
			

			builder.setPositiveButton("暂不更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("立即更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(PersonalcenterSettingActivity.this,
									UpdateService.class);
							Bundle bundle = new Bundle();
							bundle.putString("upurl", url);
							intent.putExtras(bundle);
							startService(intent);
							
						}
					});
			builder.create().show();
		}
		
		/**
		 * Tells the user the installed version is current, with a single confirm button that only
		 * dismisses.
		 */
		private void noUpdate() {
			CustomDialog.Builder builder = new CustomDialog.Builder(PersonalcenterSettingActivity.this);
			builder.setMessage("您所使用的已是最新版本");
			

			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		
}
