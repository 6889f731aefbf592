/*
 * Stand-in for Android-PullToRefresh's PullToRefreshScrollView: makes and holds a ScrollView; the one child given to
 * the tag in XML is moved into that ScrollView once inflated.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	private int ownChildren;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ownChildren = getChildCount();
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is not passed on, so the tag's ScrollView attributes go unused, unlike the
		// library.
		return new ScrollView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		while (getChildCount() > ownChildren) {
			View child = getChildAt(ownChildren);
			removeViewAt(ownChildren);
			getRefreshableView().addView(child);
		}
	}
}
