/*
 * Root tab screen of the distribution side, with four icon tabs that each host their own activity.
 * It listens for login and logout broadcasts, switches to the matching tab and re-sends each as a
 * second broadcast that FenxiaoActivity listens for. This lets the embedded tab activity swap its
 * layout.
 */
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
	private TabHost tabHost;
	private String[] tabName={"首页","商品","店铺","我的"};
	private int[] tabIcons={R.drawable.item_tabhost_home,R.drawable.item_tabhost_car,R.drawable.item_tabhost_classification,R.drawable.item_tabhost_geren};
	/**
	 * Paired with tabName and tabIcons by index. The loop in initView runs over tabName.length, so
	 * all three arrays must keep the same length and order.
	 */
	private Class[] tabActivities={FenxiaoActivity.class,AddcommodityActivity.class,MystoreActivity.class,MineFenxiaoActivity.class};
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
		IntentFilter loginFilter=new IntentFilter("login_triumph");
		registerReceiver(loginReceiver, loginFilter);
		IntentFilter logoutFilter=new IntentFilter("over_triumph");
		registerReceiver(logoutReceiver, logoutFilter);
	}
	private void preferences() {
		MySharedPreferences preferences = new MySharedPreferences(this);
		username = preferences.getUser().getUser();
		pwd = preferences.getUser().getPwd();
	}
	BroadcastReceiver loginReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//关闭所有activity
			AppManager instance = AppManager.getAppManager();  
			// AppManager.finishAllActivitys runs before the tab changes. The user extra is then
			// passed on unchanged under the same key.
			instance.finishAllActivitys();
			//获取广播传递过来的数据
			String iscom=intent.getStringExtra("user");
			// Index 3 is the fourth tab, MineFenxiaoActivity, following the order of
			// tabActivities.
			tabHost.setCurrentTab(3);
			Intent forwardIntent=new Intent("tab_user_triump");
			forwardIntent.putExtra("user", iscom);
			FenxiaoTabActivity.this.sendBroadcast(forwardIntent);
		}
	};
	BroadcastReceiver logoutReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logout returns to the first tab, FenxiaoActivity, before relaying. That tab's logout
			// receiver then redraws its logged-out layout when the cleared store has no user name.
			tabHost.setCurrentTab(0);
			Intent forwardIntent=new Intent("tab_user_triump_two");
			FenxiaoTabActivity.this.sendBroadcast(forwardIntent);
		}
	};
	private void initView(){
		tabHost=getTabHost();
		for(int i=0;i<tabName.length;i++){
			View view=LayoutInflater.from(this).inflate(R.layout.item_tabhost, null);
			ImageView img=(ImageView) view.findViewById(R.id.item_tabhost_img);
			TextView text=(TextView) view.findViewById(R.id.item_tabhost_text);
			img.setImageResource(tabIcons[i]);
			text.setText(tabName[i]);
			TabHost.TabSpec spec=tabHost.newTabSpec("tab"+i).setIndicator(view).setContent(new Intent(this, tabActivities[i]));
			tabHost.addTab(spec);
		}
		tabHost.getTabWidget().bringToFront();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in onCreate, so the receivers stop once the
        // tab host is destroyed.
        unregisterReceiver(loginReceiver);
        unregisterReceiver(logoutReceiver);
    }
}
