/*
 * Hosts four order list screens as TabHost tabs, each filled by an Activity started from an
 * Intent, and uses four RadioButtons as the visible tab bar. onCreate reads the "type" extra,
 * wires the buttons, adds the tabs and then selects a starting tab from that extra. onClick keeps
 * each button's checked state and text colour in step with the current tab, and the back button
 * broadcasts "backorderform" before closing.
 */
package com.elriza.orderform;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.cyredex.DayangShop.OrderCompleteActivity;
import com.cyredex.DayangShop.OrderPaidActivity;
import com.cyredex.DayangShop.OrderUnfinishedActivity;
import com.cyredex.DayangShop.OrderUnshippedActivity;
import com.cyredex.DayangShop.R;

/**
 * 
 * 订单信息
 * 
 */
public class OrderformActivity extends TabActivity implements View.OnClickListener {

    private TabHost mTabHost;// 选项卡主件
    private RadioButton rb_tab1;// 待付款
    private RadioButton rb_tab2;// 待发货
    private RadioButton rb_tab3;// 已付款
    private RadioButton rb_tab4;// 交易完成
    private LinearLayout backButton;
    /**
     * Trimmed "type" extra; compared in initTabhost() to choose the starting tab.
     */
    private String infoType;// 所点击的那张选项卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_orderform);

        backButton = (LinearLayout) findViewById(R.id.back_orderform);
        backButton.setOnClickListener(this);

        // The launching Intent must carry a "type" string extra, since trim() is called on it
        // directly.
        infoType = getIntent().getStringExtra("type").trim();
        initView();
        initTabhost();
    }

    private void initView() {
        mTabHost = getTabHost();
        rb_tab1 = (RadioButton) findViewById(R.id.rb_orderform_daifu);
        rb_tab2 = (RadioButton) findViewById(R.id.rb_orderform_daishou);
        rb_tab3 = (RadioButton) findViewById(R.id.rb_orderform_yiwan);
        rb_tab4 = (RadioButton) findViewById(R.id.rb_orderform_evaluate);
        rb_tab1.setOnClickListener(this);
        rb_tab2.setOnClickListener(this);
        rb_tab3.setOnClickListener(this);
        rb_tab4.setOnClickListener(this);
    }

    /**
     * Tabs are added in the order unpaid, unshipped, paid, complete, so setCurrentTab indexes 0 to
     * 3 map to those screens here and in onClick.
     */
    private void initTabhost() {

        Intent unpaidIntent = new Intent(OrderformActivity.this,
                OrderUnfinishedActivity.class);// 待付款
        Intent unshippedIntent = new Intent(OrderformActivity.this,
                OrderUnshippedActivity.class);// 待发货
        Intent paidIntent = new Intent(OrderformActivity.this,
                OrderPaidActivity.class);// 已付款订单
        Intent completeIntent = new Intent(OrderformActivity.this,
                OrderCompleteActivity.class);// 完成

        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("tab1")
                .setContent(unpaidIntent));
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("tab2")
                .setContent(unshippedIntent));
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("tab3")
                .setContent(paidIntent));
        mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("tab4")
                .setContent(completeIntent));

        // "aa" selects tab 0 without changing the buttons, while "0" selects the same tab and also
        // updates them; a value matching no branch, such as "3", leaves the tab that is already
        // current.
        if (infoType.equals("aa")) {
            mTabHost.setCurrentTab(0);
        }

        // Only the first three buttons are updated here; 0xffff0000 is opaque red marking the
        // chosen button and 0xff000000 opaque black for the rest.
        if (infoType.equals("0")) {
            rb_tab1.setChecked(true);
            rb_tab2.setChecked(false);
            rb_tab3.setChecked(false);
            rb_tab1.setTextColor(0xffff0000);
            rb_tab2.setTextColor(0xff000000);
            rb_tab3.setTextColor(0xff000000);

            mTabHost.setCurrentTab(0);
        }

        if (infoType.equals("1")) {
            rb_tab1.setChecked(false);
            rb_tab2.setChecked(true);
            rb_tab3.setChecked(false);
            rb_tab1.setTextColor(0xff000000);
            rb_tab2.setTextColor(0xffff0000);
            rb_tab3.setTextColor(0xff000000);

            mTabHost.setCurrentTab(1);
        }

        if (infoType.equals("2")) {
            rb_tab1.setChecked(false);
            rb_tab2.setChecked(false);
            rb_tab3.setChecked(true);
            rb_tab1.setTextColor(0xff000000);
            rb_tab2.setTextColor(0xff000000);
            rb_tab3.setTextColor(0xffff0000);

            mTabHost.setCurrentTab(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button case checks its own button, unchecks and blackens the other three, turns its
        // own text red and then switches to the tab with the matching index.
        switch (v.getId()) {
        case R.id.back_orderform:
            
            // Broadcast through the application context with only the "backorderform" action and
            // sent before finish(), so receivers hear of the close as it happens.
            Intent intent = new Intent();
            intent.setAction("backorderform");
            getApplication().sendBroadcast(intent);
            finish();
           
            break;
        case R.id.rb_orderform_daifu:
            rb_tab1.setChecked(true);
            rb_tab2.setChecked(false);
            rb_tab3.setChecked(false);
            rb_tab4.setChecked(false);
            rb_tab1.setTextColor(0xffff0000);
            rb_tab2.setTextColor(0xff000000);
            rb_tab3.setTextColor(0xff000000);
            rb_tab4.setTextColor(0xff000000);
            System.out.println("点击了0");

            mTabHost.setCurrentTab(0);

            break;
        case R.id.rb_orderform_daishou:
            rb_tab1.setChecked(false);
            rb_tab2.setChecked(true);
            rb_tab3.setChecked(false);
            rb_tab4.setChecked(false);
            rb_tab1.setTextColor(0xff000000);
            rb_tab2.setTextColor(0xffff0000);
            rb_tab3.setTextColor(0xff000000);
            rb_tab4.setTextColor(0xff000000);

            mTabHost.setCurrentTab(1);
            break;
        case R.id.rb_orderform_yiwan:
            rb_tab1.setChecked(false);
            rb_tab2.setChecked(false);
            rb_tab3.setChecked(true);
            rb_tab4.setChecked(false);
            rb_tab1.setTextColor(0xff000000);
            rb_tab2.setTextColor(0xff000000);
            rb_tab3.setTextColor(0xffff0000);
            rb_tab4.setTextColor(0xff000000);

            mTabHost.setCurrentTab(2);
            break;
        case R.id.rb_orderform_evaluate:
            rb_tab1.setChecked(false);
            rb_tab2.setChecked(false);
            rb_tab3.setChecked(false);
            rb_tab4.setChecked(true);
            rb_tab1.setTextColor(0xff000000);
            rb_tab2.setTextColor(0xff000000);
            rb_tab3.setTextColor(0xff000000);
            rb_tab4.setTextColor(0xffff0000);

            mTabHost.setCurrentTab(3);
            break;
        }
    }
}
