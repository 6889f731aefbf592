/*
 * Shows a four-tab product list whose tabs are separate activities for time, price, popularity and
 * grade ordering, each given the same variousId and infoo extras this activity received. The radio
 * buttons switch tabs with setCurrentTab. Tapping the radio button of the tab already shown sends
 * that tab's sort broadcast and flips the matching indicator image. The back area sends
 * "backcommoditylists" before finishing so listening tabs close too. Separately, listnamePost asks
 * the product list endpoint for page one to fill the heading text.
 */
package com.cyredex.DayangShop;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.AppManager;
import com.elriza.entity.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityListsActivity extends TabActivity implements
		View.OnClickListener {
	private RadioButton rb_tab1;
	private RadioButton rb_tab2;
	private RadioButton rb_tab3;
	private RadioButton rb_tab4;
	private TabHost mTabHost;
	/**
	 * Each of these four images has its selected state flipped only on a repeat tap of its own
	 * tab, at the same moment that tab's sort broadcast is sent.
	 */
	private ImageView yyyy_time;
	private ImageView yyyy_price;
	private ImageView yyyy_popularity;
	private ImageView yyyy_grade;
	private LinearLayout linearLayout;
	/**
	 * Passed as the value of whichever body parameter infoo selects, for example a brand id or a
	 * search keyword.
	 */
	private String variousId;
	/**
	 * Selects the request parameter name for variousId; the tabs receive it unchanged and apply
	 * the same mapping.
	 */
	private String infoo;
	private TextView commodity_listname;
	private String listname;
	/**
	 * initView must run before initTabhost because mTabHost is assigned there, and listnamePost
	 * must run after the extras are read because it reads infoo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commodity_lists);
		initView();
		AppManager.getAppManager().addActivity(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		variousId = bundle.getString("variousId");
		infoo = bundle.getString("infoo");
		System.out.println("variousId ===" + variousId + "===infoo" + infoo);
		initTabhost();
		listnamePost();
	}
	
	/**
	 * 初始化tabhost标签
	 */
	private void initTabhost() {
		Intent timeIntent = new Intent(this, CommodityListsTimeActivity.class);
		timeIntent.putExtra("variousId", variousId);
		timeIntent.putExtra("infoo", infoo);
		
		Intent priceIntent = new Intent(this, CommodityListsPriceActivity.class);
		priceIntent.putExtra("variousId", variousId);
		priceIntent.putExtra("infoo", infoo);
		
		Intent popularityIntent = new Intent(this, CommodityListsPopularityActivity.class);
		popularityIntent.putExtra("variousId", variousId);
		popularityIntent.putExtra("infoo", infoo);
		
		Intent gradeIntent = new Intent(this, CommodityListsGradeActivity.class);
		gradeIntent.putExtra("variousId", variousId);
		gradeIntent.putExtra("infoo", infoo);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("tab1")
				.setContent(timeIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("tab2")
				.setContent(priceIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("tab3")
				.setContent(popularityIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("tab4")
				.setContent(gradeIntent));
	}

	public void initView() {
		mTabHost = getTabHost();
		rb_tab1 = (RadioButton) this.findViewById(R.id.rb_tab1);
		rb_tab2 = (RadioButton) this.findViewById(R.id.rb_tab2);
		rb_tab3 = (RadioButton) this.findViewById(R.id.rb_tab3);
		rb_tab4 = (RadioButton) this.findViewById(R.id.rb_tab4);
		rb_tab1.setOnClickListener(this);
		rb_tab2.setOnClickListener(this);
		rb_tab3.setOnClickListener(this);
		rb_tab4.setOnClickListener(this);
		
		yyyy_time = (ImageView) this.findViewById(R.id.yyyy_time);
		yyyy_price = (ImageView) this.findViewById(R.id.yyyy_price);
		yyyy_popularity = (ImageView) this.findViewById(R.id.yyyy_popularity);
		yyyy_grade = (ImageView) this.findViewById(R.id.yyyy_grade);
		linearLayout = (LinearLayout) this.findViewById(R.id.back_linear_commodity_lists);
		linearLayout.setOnClickListener(this);
		
		
	}

	/**
	 * In each radio case, getCurrentTab is checked before setCurrentTab, so the broadcast fires
	 * only when the tab was already showing. For example, from tab 0 a first tap on rb_tab2 just
	 * switches to tab 1; a second tap sends "orderTypePrice" and flips yyyy_price.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checked state and the red or black text colour of all four buttons are set by hand
		// in every case so exactly one button looks active.
		case R.id.rb_tab1:
			rb_tab1.setChecked(true);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab1.setTextColor(Color.RED);
			rb_tab2.setTextColor(Color.BLACK);
			rb_tab3.setTextColor(Color.BLACK);
			rb_tab4.setTextColor(Color.BLACK);
			System.out.println("点击了1");
			if (mTabHost.getCurrentTab() == 0) {
				Intent intent = new Intent();
				// The action string must match the IntentFilter registered by the tab activity;
				// the grade tab listens for "orderTypeGrade".
				intent.setAction("orderTypeTime");
				getApplication().sendBroadcast(intent);
				
				if (yyyy_time.isSelected()) {
					yyyy_time.setSelected(false);
					System.out.println("false");
				} else {
					yyyy_time.setSelected(true);
				}
			} 
			mTabHost.setCurrentTab(0);
			break;
		case R.id.rb_tab2:
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(true);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.RED);
			rb_tab3.setTextColor(Color.BLACK);
			rb_tab4.setTextColor(Color.BLACK);
			System.out.println("价格被点击");
			if (mTabHost.getCurrentTab() == 1) {
				Intent intent = new Intent();
				intent.setAction("orderTypePrice");
				getApplication().sendBroadcast(intent);
				
				if (yyyy_price.isSelected()) {
					yyyy_price.setSelected(false);
					System.out.println("false");
				} else {
					yyyy_price.setSelected(true);
				}
			}
			mTabHost.setCurrentTab(1);
			break;
		case R.id.rb_tab3:
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(true);
			rb_tab4.setChecked(false);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.BLACK);
			rb_tab3.setTextColor(Color.RED);
			rb_tab4.setTextColor(Color.BLACK);
			if (mTabHost.getCurrentTab() == 2) {
				Intent intent = new Intent();
				intent.setAction("orderTypePopularity");
				getApplication().sendBroadcast(intent);
				if (yyyy_popularity.isSelected()) {
					yyyy_popularity.setSelected(false);
					System.out.println("false");
				} else {
					yyyy_popularity.setSelected(true);
				}
			} 
			mTabHost.setCurrentTab(2);
			break;
		case R.id.rb_tab4:
			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(true);
			rb_tab1.setTextColor(Color.BLACK);
			rb_tab2.setTextColor(Color.BLACK);
			rb_tab3.setTextColor(Color.BLACK);
			rb_tab4.setTextColor(Color.RED);
			if (mTabHost.getCurrentTab() == 3) {
				Intent intent = new Intent();
				intent.setAction("orderTypeGrade");
				getApplication().sendBroadcast(intent);
				if (yyyy_grade.isSelected()) {
					yyyy_grade.setSelected(false);
					System.out.println("false");
				} else {
					yyyy_grade.setSelected(true);
				}
			} 
			mTabHost.setCurrentTab(3);
			break;
		case R.id.back_linear_commodity_lists:
			// This action is the one the grade tab's closeReceiver listens for, so the broadcast
			// goes out before this activity finishes.
			Intent intent = new Intent();
            intent.setAction("backcommoditylists");
            getApplication().sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.commodity_lists, menu);
		return true;
	}

	//向后台发送pageNumber=1，orderType=dateAsc参数，状态验证和json解析
		private void listnamePost() {
			commodity_listname = (TextView) findViewById(R.id.commodity_listname);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			if (infoo.equals("brand")) {
				System.out.println("list页面="+variousId);
				params.addBodyParameter("brandId", variousId);
			}
			if (infoo.equals("area")) {
				params.addBodyParameter("areaId", variousId);
			}
			if (infoo.equals("classcy")) {
				params.addBodyParameter("id", variousId);
			}
			if (infoo.equals("keyword")) {
				params.addBodyParameter("keyword", variousId);
			}
			if (infoo.equals("propertyName")) {
				params.addBodyParameter("propertyName", variousId);
			}
			if (infoo.equals("all")) {
				
			}
			if (infoo.equals("type")) {
				System.out.println("国际直邮=="+variousId);
				params.addBodyParameter("type", variousId);
			}
			
			
			params.addBodyParameter("orderType", "dateAsc");
			params.addBodyParameter("pageNumber", "1");
			
			
			
			// The callback runs later, so listname and the heading stay unset until the response
			// arrives.
			httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP + "/app/product!list.action",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(CommodityListsActivity.this,
									"网络连接失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("时间页面" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String status = jsonObject.getString("status")
										.trim();
								// On success, "message" holds a JSON array encoded as a string. On
								// failure it holds error text, which is shown as a toast.
								if (status.equals("success")) {
									JSONArray jsonArray = new JSONArray(
											jsonObject.getString("message"));
									// The list name is read from the last array element; an empty
									// array makes the index -1, and the resulting JSONException is
									// caught below.
									JSONObject listNameObject = jsonArray.getJSONObject(jsonArray.length() - 1);
									listname = listNameObject.getString("listname");
									commodity_listname.setText(listname+"");
									System.out.println("商品列表名"+listname);
									
								} else {
									String err = jsonObject.getString("message");
									Toast.makeText(CommodityListsActivity.this,
											err + "", Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}
}
