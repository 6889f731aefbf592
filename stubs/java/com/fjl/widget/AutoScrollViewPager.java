/*
 * Stand-in for the AutoScrollViewPager widget: a ViewPager that, once startAutoScroll() is called, turns to the next
 * page every interval (setInterval, in milliseconds) until stopAutoScroll(); after the last page it goes back to the
 * first.
 */
package com.fjl.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 1500;
	private int slideBorderMode;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				setCurrentItem(next < adapter.getCount() ? next : 0, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** Kept as given; the pager always goes back to the first page after the last. */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/** (Re)starts turning: the next page comes one interval from now. */
	public void startAutoScroll() {
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(turn);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
