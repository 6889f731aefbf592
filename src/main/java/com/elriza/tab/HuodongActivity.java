/*
 * Builds a category browser. onCreate posts to the classify endpoint, and the reply's message
 * array becomes a list of Classify entries. That list drives both a vertical column of tab labels
 * inside a ScrollView and a ViewPager with one Fragment_pro_type page per category. Tapping a
 * label moves the pager, and each page selection recolors the labels and scrolls the column so the
 * selected label sits near its middle. list stays null until the reply arrives, so the tabs,
 * adapter and pager are all built inside onSuccess.
 */
package com.elriza.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.Classify;
import com.elriza.entity.Url;
import com.elriza.shopcategory.Fragment_pro_type;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongActivity extends FragmentActivity {

	private ViewPager shop_pager;
	private ShopAdapter shopCategoryAdapter;
	private ArrayList<Classify> list;
	private Classify classify;
	private LayoutInflater inflater;
	private String[] toolsList;
	/**
	 * Parallel to views and list: index i in each refers to the same category.
	 */
	private TextView[] toolsTextViews;
	private View[] views;// 滑动的view
	private ScrollView scrollView;
	/**
	 * Both sizes use 0 to mean not yet measured; the getters fill them lazily once layout has
	 * happened.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	/**
	 * Starts at 0 to match the first label, which showToolsView highlights.
	 */
	private int currentItem = 0;// 当前页面
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		
		httpPost();
		
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		
		Toast.makeText(HuodongActivity.this, "1", Toast.LENGTH_SHORT).show();
	}
	
	private void httpPost(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Url.HTTP+"/app/product!classfy.action",new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(HuodongActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("左边视图"+responseInfo.result);
				
				list = new ArrayList<Classify>();
				
				JSONObject object;
				
				try {
					object = new JSONObject(responseInfo.result);
					
				
					
					// message carries the category array as a JSON string, so it is parsed a
					// second time.
					JSONArray jsonArray = new JSONArray(object.getString("message"));
					
					for(int i=0; i<jsonArray.length()-1;i++ ){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						classify = new Classify();
							classify.setName(jsonObject.getString("name"));
							classify.setId(jsonObject.getString("id"));
							list.add(classify);
							
							String s = classify.getName();
						System.out.println("商品分类" + "--"+i+"-------s");
							
					}
					
					
					 // showToolsView needs the inflater, and initPager needs the adapter, so these
					 // steps must run in this order.
					 inflater = LayoutInflater.from(HuodongActivity.this);
					
					// 显示可滑动的tab
					 showToolsView();

					 shopCategoryAdapter = new ShopAdapter(
							 getSupportFragmentManager());// 加载fragment

					initPager();
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		});
		
	}
	
	
	
	
	private class ShopAdapter extends FragmentPagerAdapter {

		public ShopAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for that
			// position; each new page receives the category name and id as arguments.
			Fragment fragment = new Fragment_pro_type();
			Bundle bundle = new Bundle();
			
			String typeName = list.get(arg0).getName();
			bundle.putString("typename", typeName);
		
			String typeId = list.get(arg0).getId();
			bundle.putString("id", typeId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count equals the number of labels, so a label's index is also its page
			// index.
			return list.size();
		}

		

	}
	
	
	private void showToolsView() {
		LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.tools);
		toolsTextViews = new TextView[list.size()];
		views = new View[list.size()];
		for (int i = 0; i < list.size(); i++) {
			View view = inflater.inflate(R.layout.item_huodong_top_nav_layout, null);
			view.setOnClickListener(toolsItemListener);
			// The view id is set to the list index, which toolsItemListener reads back to choose
			// the page.
			view.setId(i);
			TextView viewTextView = (TextView) view.findViewById(R.id.text);
			viewTextView.setText(list.get(i).getName());
			toolsLayout.addView(view);
			toolsTextViews[i] = viewTextView;
			views[i] = view;
		}
		// changeTextColor(0) would index an empty array when there are no categories.
		if (list.isEmpty()) return;// 没有分类时无标签可选中
		changeTextColor(0);
	}
	
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Setting the page fires onPageSelected, which does the recoloring and scrolling, so
			// the tap itself changes no label.
			shop_pager.setCurrentItem(v.getId());
		}

	};
	
	
	private void initPager() {
		shop_pager = (ViewPager) findViewById(R.id.goods_pager);
		shop_pager.setAdapter(shopCategoryAdapter);
		shop_pager.setOnPageChangeListener(onPageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Avoids a redundant setCurrentItem when the pager is already on the selected page.
			if (shop_pager.getCurrentItem() != arg0) {
				shop_pager.setCurrentItem(arg0);
			}

			// Recolors and scrolls only on an actual change; currentItem is updated afterwards so
			// the next comparison uses this page.
			if (currentItem != arg0) {
				changeTextColor(arg0);
				changeTextLocation(arg0);
			}
			currentItem = arg0;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Clears every other label to a transparent background with black text, then marks the
	 * selected one with a white background and an opaque ARGB text color.
	 */
	private void changeTextColor(int position) {

		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != position) {
				toolsTextViews[i].setBackgroundResource(android.R.color.transparent);
				
				toolsTextViews[i].setTextColor(Color.BLACK);
			}
		}
		toolsTextViews[position].setBackgroundResource(android.R.color.white);
		toolsTextViews[position].setTextColor(0xffff5d5e);
	}
	
	private void changeTextLocation(int position) {

		// Targets the label's vertical center at the column's middle: with top 300, height 60 and
		// a 400-pixel column (middle 200), x = 300 - 200 + 30 = 130, so the label center at 330
		// lands at 130 + 200.
		int x = views[position].getTop() - getScrollViewMiddle() + getViewHeight(views[position]) / 2;

		scrollView.smoothScrollTo(0, x);
	}
	
	private int getScrollViewMiddle() {
		// The value is cached after the first nonzero measurement; if the column is not yet laid
		// out, it yields 0 and is recomputed on the next call.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewHeight() / 2;
		}
		return scrollViewMiddle;
	}
	
	private int getScrollViewHeight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}

		return scrollViewHeight;
	}
	
	private int getViewHeight(View view) {
		// Uses the laid-out bounds, so the result is 0 before the first layout pass.
		return view.getBottom() - view.getTop();
	}
	
	
	
}
