package com.elriza.fenxiao;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elriza.entity.AppManager;
import com.elriza.entity.MySharedPreferences;
import com.cyredex.DayangShop.R;

public class FenxiaoTabActivity extends TabActivity {
	private TabHost tab;
	private String[] tabName={"首页","商品","店铺","我的"};
	private int[] pics={R.drawable.item_tabhost_home,R.drawable.item_tabhost_car,R.drawable.item_tabhost_classification,R.drawable.item_tabhost_geren};
	private Class[] classes={FenxiaoActivity.class,AddcommodityActivity.class,MystoreActivity.class,MineFenxiaoActivity.class};
	private String username;
	private String pwd;
	String outId, qw;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fenxiao_tab);
		initView();
		preferences();
		IntentFilter filter=new IntentFilter("login_triumph");
		registerReceiver(receiver, filter);
		IntentFilter filter2=new IntentFilter("over_triumph");
		registerReceiver(receivertwo, filter2);
	}
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//关闭所有activity
			AppManager instance = AppManager.getAppManager();  
			instance.finishAllActivitys();
			//获取广播传递过来的数据
			String user2=intent.getStringExtra("user");
			tab.setCurrentTab(3);
			Intent intent2=new Intent("tab_user_triump");
			intent2.putExtra("user", user2);
			FenxiaoTabActivity.this.sendBroadcast(intent2);
		}
	};
	BroadcastReceiver receivertwo=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tab.setCurrentTab(0);
			Intent intent2=new Intent("tab_user_triump_two");
			FenxiaoTabActivity.this.sendBroadcast(intent2);
		}
	};
	private void initView(){
		tab=getTabHost();
		for(int i=0;i<tabName.length;i++){
			View view=LayoutInflater.from(this).inflate(R.layout.item_tabhost, null);
			ImageView img=(ImageView) view.findViewById(R.id.item_tabhost_img);
			TextView text=(TextView) view.findViewById(R.id.item_tabhost_text);
			img.setImageResource(pics[i]);
			text.setText(tabName[i]);
			TabHost.TabSpec spec=tab.newTabSpec("tab"+i).setIndicator(view).setContent(new Intent(this, classes[i]));
			tab.addTab(spec);
		}
		tab.getTabWidget().bringToFront();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(receivertwo);
    }
}
