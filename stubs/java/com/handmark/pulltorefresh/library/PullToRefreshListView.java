/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView: makes and holds a ListView. The start label sits in the
 * list's first header row, so the positions of the caller's own header views and rows start after that one row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is not passed on, so the tag's ListView attributes go unused; the library builds
		// its list from them.
		ListView list = new ListView(context);
		FrameLayout header = new FrameLayout(context);
		header.addView(getStartLabelView());
		list.addHeaderView(header, null, false);
		return list;
	}
}
