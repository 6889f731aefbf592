/*
 * Stand-in for the vertical-slide CustScrollView: the ScrollView of DragLayout's first page. DragLayout itself asks
 * it whether it can still scroll before taking a drag, so a plain ScrollView does the job.
 */
package com.stone.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustScrollView extends ScrollView {

	public CustScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
