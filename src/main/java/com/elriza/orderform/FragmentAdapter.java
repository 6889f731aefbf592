/*
 * Supplies the four order-status pages to a ViewPager, creating a new fragment for each position
 * from 0 to 3.
 */
package com.elriza.orderform;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * fragment的adapter类
 * 
 *
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Must equal the number of cases in getItem, since positions outside 0 to 3 return null.
	 * OrderFragmentActivity also uses it as the pager's offscreen limit.
	 */
	public static final int TAB_COUNT = 4;

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new OrderUnpaidFragment();//--未付款
			break;
		case 1:
			fragment = new OrderUnshippedFragment();//-已支付/未付货
			break;
		case 2:
			fragment = new OrderWaitReceiveFragment();//--已出货/未收货
			break;
		case 3:
			fragment = new OrderCompleteFragment();//--已完成--------
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

}
