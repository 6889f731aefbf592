/*
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView: makes and holds a GridView. The tag's android:numColumns
 * (2 when absent), android:horizontalSpacing and android:verticalSpacing go to that GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	/** Sorted by value, as obtainStyledAttributes needs. */
	private static final int[] GRID_ATTRS = { android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing,
			android.R.attr.numColumns };

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
		grid.setHorizontalSpacing(a.getDimensionPixelSize(0, 0));
		grid.setVerticalSpacing(a.getDimensionPixelSize(1, 0));
		// Two columns when the tag gives none, where a GridView built from the same tag gets one;
		// the tag's other GridView attributes are not applied.
		grid.setNumColumns(a.getInt(2, 2));
		a.recycle();
		return grid;
	}
}
