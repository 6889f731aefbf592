/*
 * Asks the server whether a newer build of the app exists and offers to download it. onCreate
 * binds the back button and immediately calls getServiceVersion, which posts the platform name and
 * the installed versionCode from getLocalVersion. When the JSON reply sets newversion to "true",
 * updateVersion shows a dialog that either closes the screen or starts UpdateService with the
 * download url and then closes. Otherwise noUpdate shows a dialog saying the app is already the
 * latest version, and the screen stays open.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elriza.entity.Url;
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.update.service.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class GerenApkUpdateActivity extends Activity implements View.OnClickListener {
	private LinearLayout lin_gerenupdate_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_geren_update);
		initView();
		getServiceVersion();
	}

	private void initView() {
		lin_gerenupdate_back = (LinearLayout) findViewById(R.id.lin_gerenupdate_back);
		lin_gerenupdate_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_gerenupdate_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取本地版本号
	 * 
	 * @return
	 */
	public int getLocalVersion() {
		// Returns 0 when the package lookup fails, so the server then receives "0" as the
		// installed version.
		int localversion = 0;
		try {
			// Flag 0 asks for no extra package data, since only versionCode is read.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			localversion = info.versionCode;// 版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localversion;
	}

	/**
	 * 检查更新
	 */
	public void getServiceVersion() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("appSystem", "Android");
			// The integer version is sent as decimal text; for example versionCode 12 becomes
			// "12".
			params.addBodyParameter("appVersion", getLocalVersion() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP
				+ "/app/apk!apkinfo.action", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(GerenApkUpdateActivity.this,
								"网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("检查更新===" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// Status is compared exactly, without trimming, so only the bare text
							// "success" takes this branch.
							if (json.getString("status").equals("success")) {
								// On success, message is a nested object rather than text, and
								// getJSONObject throws JSONException when it is not one; that
								// exception is caught below with no toast.
								JSONObject jsonObject = json
										.getJSONObject("message");
								String newversion = jsonObject
										.getString("newversion");// 返回的布尔值
								String description = jsonObject
										.getString("description");// 返回的更新描述

								String appIsFirst = jsonObject
										.getString("appIsFirst");
								String url = jsonObject.getString("url");// 服务器下载路径
								String version = jsonObject
										.getString("version");// 获取服务器最新版本
								// newversion is read as a string, and only the exact text "true"
								// leads to the update offer.
								if (newversion.equals("true")) {
									System.out.println(description + "");
									// Only url and description reach the dialog.
									updateVersion(url, description);
								} else {
									noUpdate();
								}
							} else {
								String err = json.getString("message");
								Toast.makeText(GerenApkUpdateActivity.this, err
										+ "", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * url is final because the button listener captures it and reads it after this method has
	 * returned.
	 */
	private void updateVersion(final String url, String description) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(description);
		builder.setPositiveButton("暂不更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Either dialog choice ends the activity, so the screen never stays open
						// after an update offer.
						GerenApkUpdateActivity.this.finish();
					}
				});

		builder.setNegativeButton("立即更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 启动下载更新的服务
						Intent intent = new Intent(GerenApkUpdateActivity.this,
								UpdateService.class);
						Bundle bundle = new Bundle();
						// UpdateService receives the download address under the extra key "upurl",
						// and the service is started before finish is called.
						bundle.putString("upurl", url);
						intent.putExtras(bundle);
						startService(intent); // 启动服务
						GerenApkUpdateActivity.this.finish();
					}
				});
		builder.create().show();
	}

	/**
	 * 已经成仅最新版本
	 */
	private void noUpdate() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("您所使用的已是最新版本");
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the dialog is dismissed; the activity stays on screen until the
						// back button is used.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.geren_update, menu);
		return true;
	}

}
