/*
 * Hosts the app's five-tab main screen, and on creation also starts a one-shot location fix and
 * asks the server whether a newer APK exists. onCreate starts location first, then builds the
 * tabs, then registers six broadcast receivers that other screens use to switch the selected tab
 * or to relay cart login and logout notices; onDestroy unregisters the same six. The update check
 * posts the local versionCode, and when the server reports a new version, promptUpdateIfDue shows
 * the dialog at most once per 24 hours, using an hour stamp kept in the "updateversion"
 * preferences. The location listener stores the city name in the "location" preferences and stops
 * the service after the first usable fix.
 */
package com.elriza.tab;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.location.service.WriteLog;
import com.baidu.mapapi.SDKInitializer;
import com.elriza.entity.Url;
import com.elriza.home.HomeActivity;
import com.elriza.personalcenter.PersonalcenterActivity;
import com.dyr.custom.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.DiscoverActivity;
import com.cyredex.DayangShop.R;
import com.update.service.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是主页面设置底部按钮
 */
public class TabHostActivity extends TabActivity {
    /**
     * Index i of tabName, pics and classes together builds tab i, so the three arrays must keep
     * the same order.
     */
    private String[] tabName = { "首页", "分类", "发现", "购物车", "个人中心" };//底部按钮显示名
    private int[] pics = { R.drawable.item_tabhost_home,R.drawable.item_tabhost_classification, R.drawable.item_tabhost_discover,R.drawable.item_tabhost_car,R.drawable.item_tabhost_geren };//底部按钮背景图片
    /**
     * Activity started inside each tab. Index 1 is the classify tab, 3 the cart and 4 the personal
     * center, and these are the numbers the receivers pass to setCurrentTab.
     */
    private Class[] classes = { HomeActivity.class,ClassifyActivity.class, DiscoverActivity.class,CarActivity.class,PersonalcenterActivity.class };
    private TabHost        tab;
    /**
     * Created in startLocating. onStop and the location callback both dereference it, so it must
     * exist before either can run.
     */
    public LocationService locationService;
    public Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Location starts before the layout is inflated. The result only goes into preferences, so
        // it does not depend on the tabs existing.
        startLocating();
        setContentView(R.layout.activity_tab_host);//首页中填充的内容
        initView();//初始化底部标签
        // Receivers are registered after initView because every receiver that switches tabs
        // dereferences tab, which stays null until initView runs.
        IntentFilter filter = new IntentFilter("Classify_Activity");
        //动态注册 切换到分类界面
        registerReceiver(classifyActivityReceiver, filter);
        IntentFilter logoutFilter = new IntentFilter("esc_username_pwd");
        //动态注册 通知购物车并切换到个人中心
        registerReceiver(logoutReceiver, logoutFilter);
        IntentFilter loginFilter = new IntentFilter("shop_login_car");
        //动态注册 跳回购物车标示
        registerReceiver(loginReceiver, loginFilter);
        IntentFilter personalTabFilter = new IntentFilter("car_tab_four_login");
        //动态注册 切换到个人中心
        registerReceiver(personalTabReceiver, personalTabFilter);
        IntentFilter cartTabFilter = new IntentFilter("test_test");
        //动态注册 切换到购物车界面
        registerReceiver(cartTabReceiver, cartTabFilter);
        IntentFilter classifyTabFilter = new IntentFilter("classfytab");
        registerReceiver(classifyTabReceiver, classifyTabFilter);
        // Sends an asynchronous request. Any update dialog appears later, from the callback, on
        // top of this activity.
        getServiceVersion();//升级

    }
    //这里是底部按钮的显示
    private void initView() {
        tab = getTabHost();// 获取多标签
        tab.setup();

        // The loop runs to pics.length, so tabName and classes need at least that many entries.
        // Each tab gets the tag "tab"+i, for example "tab3" for the cart.
        for (int i = 0; i < pics.length; i++) {
            View v = LayoutInflater.from(this).inflate(
                    R.layout.item_tabhost, null);

            ImageView image = (ImageView) v.findViewById(R.id.item_tabhost_img);
            TextView text = (TextView) v.findViewById(R.id.item_tabhost_text);
            image.setImageResource(pics[i]);
            text.setText(tabName[i]);
            TabHost.TabSpec ts = tab
                    .newTabSpec("tab" + i)
                    .setIndicator(v)
                    .setContent(new Intent(this, classes[i]));

            tab.addTab(ts);
        }
        // Raises the tab bar above the tab content in drawing order, so the bar stays visible if
        // the content overlaps it.
        tab.getTabWidget().bringToFront();

    }


    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here. A receiver added there but
        // not removed here would stay registered after the activity is gone.
        super.onDestroy();
        unregisterReceiver(classifyActivityReceiver);
        unregisterReceiver(personalTabReceiver);
        unregisterReceiver(classifyTabReceiver);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(cartTabReceiver);
        unregisterReceiver(logoutReceiver);
    }

    /**
     * Handles "classfytab" by selecting index 1, the classify tab. It does the same thing as
     * classifyActivityReceiver, which listens for "Classify_Activity" instead.
     */
    BroadcastReceiver classifyTabReceiver = new BroadcastReceiver() {//切换到分类界面
        @Override
        public void onReceive(Context context, Intent intent) {
            tab.setCurrentTab(1);
        };
    };
    /**
     * Handles "test_test" by selecting index 3, the cart tab.
     */
    BroadcastReceiver cartTabReceiver = new BroadcastReceiver() {//切换到购物车界面
        @Override
        public void onReceive(Context context, Intent intent) {
            tab.setCurrentTab(3);

        };
    };




    BroadcastReceiver classifyActivityReceiver = new BroadcastReceiver() {//切换到分类界面
        @Override
        public void onReceive(Context context, Intent intent) {
            tab.setCurrentTab(1);
        };
    };

    /**
     * Handles "esc_username_pwd". It rebroadcasts the notice as "car_esc_username_pwd" for the
     * cart screen, and the selection ends on the personal center tab.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {//通知购物车后切换到个人中心
        @Override
        public void onReceive(Context context, Intent intent) {

            // sendBroadcast returns without waiting, so the cart screen may handle this notice
            // after the tab switch below has already happened.
            Intent carintent = new Intent("car_esc_username_pwd");
            TabHostActivity.this.sendBroadcast(carintent);
            tab.setCurrentTab(3);

            tab.setCurrentTab(4);
        };
    };
    /**
     * Only relays "shop_login_car" as "shop_login_car_next". Unlike the other receivers, it leaves
     * the selected tab unchanged.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {//转发购物车登录标示
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent carintent = new Intent("shop_login_car_next");
            TabHostActivity.this.sendBroadcast(carintent);


        };
    };

    /**
     * Handles "car_tab_four_login" by selecting index 4, the personal center tab.
     */
    BroadcastReceiver personalTabReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            tab.setCurrentTab(4);
        }
    };

    /**
     * 获取本地的版本
     *
     * @return
     */
    public int getLocalVersion() {
        // Stays 0 only if looking up this app's own package throws. In that case "0" is what gets
        // reported to the server.
        int localversion = 0;

        PackageManager pm = this.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);
            localversion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localversion;
    }

    /**
     * 获取服务器的版本
     */
    public void getServiceVersion() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            params.addBodyParameter("appSystem", "Android");
            // The versionCode is sent as a decimal string; for example, 23 is sent as "23".
            params.addBodyParameter("appVersion", getLocalVersion() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/apk!apkinfo.action",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A transport failure only shows a toast. The prompt stamp is not touched,
                        // so the next launch checks again.
                        Toast.makeText(TabHostActivity.this, "网络连接失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println("检查更新===" + arg0.result);
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            // Expected shape is {status, message}. With status "success", message
                            // is an object carrying newversion, description, url and other fields;
                            // with any other status, message is an error text shown as a toast.
                            if (json.getString("status").equals("success")) {
                                JSONObject jsonObject = json.getJSONObject("message");
                                    String newversion = jsonObject.getString("newversion");//true  有新版本
                                    String description = jsonObject.getString("description");//更新内容
                                    // getString throws JSONException when a key is missing, so a
                                    // response lacking appIsFirst or version never reaches the
                                    // prompt.
                                    jsonObject.getString("appIsFirst");
                                    final String url = jsonObject.getString("url");//地址
                                    jsonObject.getString("version");//版本号
                                    if (newversion.equals("true")) {
                                        // The server's description becomes the dialog message.
                                        promptUpdateIfDue(url,description);
                                     }
                            } else {
                                    String err = json.getString("message");
                                    Toast.makeText(TabHostActivity.this,err + "", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the update dialog at most once per 24 hours. The stored value is whole hours since the
     * epoch, and a new prompt needs at least 24 of those hours to have passed.
     */
    private void promptUpdateIfDue(String url,String title) {
        int oldhour=getLastPromptHour();
        // Hours since the epoch, truncated toward zero; for example, 90,000,000 ms / 3,600,000
        // gives 25.
        int newhour= (int) (System.currentTimeMillis()/(1000*60*60));
        System.out.println("oldhour=="+oldhour+"newhour=="+newhour);
        // A stored value of 0 means no prompt has happened yet, so the current hour is saved here.
        // Because oldhour is still 0, newhour - 0 is far above 24, and the check below prompts and
        // saves again.
        if(oldhour==0){
            SharedPreferences sharedPreferences=getSharedPreferences("updateversion",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putInt("updatetime",newhour);
            editor.commit();
            System.out.println("要弹框因为等于0");
        }
        // Example: stored 472,200 and now 472,223 gives 23, so no prompt. An hour later the
        // difference is 24, which prompts and restamps. The stamp is written whatever the user
        // answers.
        if(newhour-oldhour>=24){
            System.out.println("要弹框因为大于设定的时间");
            updateVersion(url, title);
            SharedPreferences sharedPreferences=getSharedPreferences("updateversion",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putInt("updatetime",newhour);
            editor.commit();
        }
    }

    private void updateVersion(final String url,String title) {
            //提示是否更新
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(title);
            // The positive slot holds the decline choice and only dismisses. The accept choice
            // sits in the negative slot below.
            builder.setPositiveButton("暂不更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Hands the server-supplied url to UpdateService under the extra key "upurl".
                    // The service runs on its own after the dialog closes.
                    Intent intent = new Intent(TabHostActivity.this, UpdateService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("upurl", url);
                    intent.putExtras(bundle);
                    TabHostActivity.this.startService(intent);
                }
            });
            builder.create().show();
    }

    private int getLastPromptHour(){
        SharedPreferences sharedPreferences=getSharedPreferences("updateversion",Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored yet, which promptUpdateIfDue treats as the first run.
        return sharedPreferences.getInt("updatetime",0);
    }
    private void startLocating() {
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        WriteLog.getInstance().init();
        // 在使用SDK各组间之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

        // 注册定位监听接口
        locationService.registerListener(mListener);
        // 设置定位配置参数
        Intent intent = getIntent();
        // from picks the option set. 0, which is also the default when the launching intent has no
        // such extra, uses getDefaultLocationClientOption; 1 uses getOption; any other value sets
        // no option before start.
        int from = intent.getIntExtra("from", 0);

        if(from == 0){
            locationService.setLocationOption(locationService
                    .getDefaultLocationClientOption());
        }
        else if(from == 1){
            locationService.setLocationOption(locationService.getOption());
        }
        // Started only after the listener and option are set, so the first result already goes to
        // mListener.
        locationService.start();
    }

    /**
     * 实现定位回调监听
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Null and server-error results are ignored, and the service keeps running. The first
            // other result writes the city to "locationcity" and stops the service.
            if (null != location
                    && location.getLocType() != BDLocation.TypeServerError) {
                System.out.println("存储定位城市名" + location.getCity());
                String locationcity = location.getCity();
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "location", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("locationcity", locationcity);
                editor.commit();
                locationService.stop();

            }

        }

    };

    // 定位服务结束
    @Override
    protected void onStop() {
        // This runs on every stop, not just on finish. Location is started only in onCreate, so it
        // is not resumed when the activity comes back to the front.
        locationService.unregisterListener(mListener); // 注销掉监听
        locationService.stop(); // 停止定位服务

        super.onStop();
    }
}
