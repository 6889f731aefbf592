/*
 * Hosts four tab pages under one TabActivity, each page being its own child activity, and adds a
 * back button and a share button above them. initView pairs tabName and tabActivities by index,
 * giving each tab a custom text indicator and the tag "tab" plus its index. The share click first
 * reloads the saved user into fields, then opens a OnekeyShare dialog whose links carry the stored
 * id. The back key must be pressed twice within three seconds before the default back handling
 * runs.
 */
package com.elriza.fenxiao;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.cyredex.DayangShop.R;

public class MystoreActivity extends TabActivity implements View.OnClickListener {
	/**
	 * tabName and tabActivities are read with the same index, so both arrays must keep the same
	 * length and order; index 0 opens MyZuixinActivity.
	 */
	private String[] tabName = { "最新", "销量", "收藏","佣金" };
	private Class[] tabActivities = { MyZuixinActivity.class, MyXiaoliangActivity.class,MyShoucangActivity.class,
			MyYongjinActivity.class};
	/**
	 * Static so that the static showShare can build its links from it; it stays null until the
	 * share button has run preferences.
	 */
	private static String id;
	private String username;
	private String iscom;
	private String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystore);
		initView();
		findViewById(R.id.mystore_fenxiang).setOnClickListener(this);
		findViewById(R.id.mystore_back).setOnClickListener(this);
	}

	/**
	 * 拿偏好设置里面的值
	 */
	private void preferences() {
		MySharedPreferences preferences=new MySharedPreferences(this);
		id=preferences.getUser().getId();
		username=preferences.getUser().getUser();
		iscom=preferences.getUser().getIscom();
		pwd=preferences.getUser().getPwd();
	}

	// 初始化TabHost
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initView() {
		TabHost tabHost;
		tabHost = getTabHost();
		tabHost.setup();
		for (int i = 0; i < tabName.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_tabhost_fenxiao_text,
					null);
			TextView text = (TextView) view.findViewById(R.id.add_text);
			text.setText(tabName[i]);
			TabHost.TabSpec spec = tabHost.newTabSpec("tab" + i)
					.setIndicator(view)
					.setContent(new Intent(this, tabActivities[i]));
			tabHost.addTab(spec);
		}
		tabHost.getTabWidget().bringToFront();
	}
	
	/**
	 * 分享
	 * @param v
	 */
	public void fenxiang(View v){
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mystore_back:
			finish();
			break;
		case R.id.mystore_fenxiang:
			// preferences must run before showShare because showShare reads the static id; without
			// it the links would carry whatever id was loaded last, or null.
			preferences();
			showShare(this, null, true);
			System.out.println(id+"1111111111111111+++++++++++++++++=222222222"+"名字"+username+"9809809890"+"是否分销商"+iscom+"0000000000");
			break;
		default:
			break;
		}
	}
	/**
	 * 分享
	 */
	public static void showShare(Context context, String platformToShare,
			boolean showContentEdit) {
		OnekeyShare oks = new OnekeyShare();
		// onClick passes true for showContentEdit, so silent is false here.
		oks.setSilent(!showContentEdit);
		// A platform is set only when one is named; onClick passes null.
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}

		// 令编辑页面显示为Dialog模式
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		oks.setTitle("我发现了好的商铺");
		// The same store link, with id repeated as both id and appmid, is used for the title link,
		// the url and the site url.
		oks.setTitleUrl(Url.HTTP+"/wap/weistore.action?id="+id+"&appmid="+id);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("大洋仓——品质生活跨境购物第一站");
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		// url在微信、微博，QQ空间和QQ中使用，否则可以不提供
		oks.setUrl(Url.HTTP+"/wap/weistore.action?id="+id+"&appmid="+id);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("分享");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("大洋仓");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(Url.HTTP+"/wap/weistore.action?id="+id+"&appmid="+id);
		// venueName是在Foursquare分享时分享地点的名称
		oks.setVenueName("大洋仓官方");
		// venueDescription是在Foursquare分享时分享位置的描述
		oks.setVenueDescription("大洋仓——品质生活跨境购物第一站");
		oks.setShareFromQQAuthSupport(false);
		oks.show(context);
	}
	/**
     * 监听双击返回按钮
     */ private long lastKeyTime = 0L; 
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
      if( KeyEvent.KEYCODE_BACK == keyCode) { 
    	  	long currentKeyTime = System.currentTimeMillis(); 
    	  	// lastKeyTime starts at 0, so the first back press always shows the toast and is
    	  	// consumed. Presses at 10000 and 12000 ms are 2000 ms apart, so the second skips this
    	  	// branch and reaches super.onKeyDown; a press at 14000 after one at 10000 shows the
    	  	// toast again.
    	  	if( (currentKeyTime - lastKeyTime) > 3000) { 
    	  		Toast.makeText(this, "请再按一次返回键退出", Toast.LENGTH_LONG).show(); 
    	  		lastKeyTime = currentKeyTime; 
    	  		return true; 
    	  	} 
    	  	
    	  		} 
    	  		// Keys other than back go straight to the default handling.
    	  		return super.onKeyDown(keyCode, event);
    	  	}
}
