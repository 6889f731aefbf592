/*
 * Hosts the four order-status pages in a ViewPager with a row of radio-button tabs kept in step
 * both ways. Tapping a tab moves the pager, and swiping the pager checks the matching tab. The
 * caller picks the starting page through the "type" extra, which is read after the pager and its
 * adapter exist so setCurrentItem has pages to move to. A back control finishes the screen.
 */
package com.elriza.orderform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cyredex.DayangShop.R;

public class OrderFragmentActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Page indices that must match the positions handled by FragmentAdapter.getItem.
	 */
	public static final int TAB_ONE = 0;
	public static final int TAB_TWO = 1;
	public static final int TAB_THREE = 2;
	public static final int TAB_FOUR = 3;

	private ViewPager viewPager;
	private RadioButton orderfragment_tab_one, orderfragment_tab_two,
			orderfragment_tab_three, orderfragment_tab_four;
	private LinearLayout back_orderfragment;

	// 跳转时传入的界面类型
	private String infoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_order_fragment);

		initView();
		addListener();

		// 判断跳转来的界面并设置fragment显示的界面
		Intent intent = getIntent();
		// The caller must supply the "type" extra, since trim() is called on it directly. Trimming
		// strips surrounding spaces before the exact comparisons in initData.
		infoType = intent.getStringExtra("type").trim();

		// Runs after initView so the adapter is already attached when the starting page is chosen.
		initData();
	}

	/**
	 * The values "aa" to "dd" select pages 0 to 3. Any other value leaves the pager on its first
	 * page.
	 */
	private void initData() {
		// 点击未付款跳转界面
		if (infoType.equals("aa")) {
			viewPager.setCurrentItem(TAB_ONE);
		}
		// 点击已付款整转界面/未付货
		if (infoType.equals("bb")) {
			viewPager.setCurrentItem(TAB_TWO);
		}
		// 点击已出货整转界面/未收货
		if (infoType.equals("cc")) {
			viewPager.setCurrentItem(TAB_THREE);
		}
		// 点击已完成整转界面
		if (infoType.equals("dd")) {
			viewPager.setCurrentItem(TAB_FOUR);
		}

	}

	private void initView() {
		// 返回按钮
		back_orderfragment = (LinearLayout) findViewById(R.id.back_orderfragment);
		back_orderfragment.setOnClickListener(this);

		// pager控件，tab按钮
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		orderfragment_tab_one = (RadioButton) findViewById(R.id.orderfragment_tab_one);
		orderfragment_tab_two = (RadioButton) findViewById(R.id.orderfragment_tab_two);
		orderfragment_tab_three = (RadioButton) findViewById(R.id.orderfragment_tab_three);
		orderfragment_tab_four = (RadioButton) findViewById(R.id.orderfragment_tab_four);

		orderfragment_tab_one.setOnClickListener(this);
		orderfragment_tab_two.setOnClickListener(this);
		orderfragment_tab_three.setOnClickListener(this);
		orderfragment_tab_four.setOnClickListener(this);

		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	private void addListener() {
		// viewpager4个界面都预加载
		viewPager.setOffscreenPageLimit(FragmentAdapter.TAB_COUNT);
		// tab按钮滑动监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Checking a radio button here does not fire its click listener, so moving the
				// pager and checking the tab do not call each other in a loop.
				switch (position) {
				case TAB_ONE:
					orderfragment_tab_one.setChecked(true);
					break;
				case TAB_TWO:
					orderfragment_tab_two.setChecked(true);
					break;
				case TAB_THREE:
					orderfragment_tab_three.setChecked(true);
					break;
				case TAB_FOUR:
					orderfragment_tab_four.setChecked(true);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.back_orderfragment:
			finish();
			break;
		// 上方tab的点击事件
		case R.id.orderfragment_tab_one:
			// Tab clicks only move the pager. The tapped radio button is already checked by the
			// click itself, and onPageSelected checks the same one again.
			viewPager.setCurrentItem(TAB_ONE);
			break;
		case R.id.orderfragment_tab_two:
			viewPager.setCurrentItem(TAB_TWO);
			break;
		case R.id.orderfragment_tab_three:
			viewPager.setCurrentItem(TAB_THREE);
			break;
		case R.id.orderfragment_tab_four:
			viewPager.setCurrentItem(TAB_FOUR);
			break;
		default:
		}
	}

}
