/*
 * Draws the 27 index labels, A to Z and then "#", stacked evenly down the view's height.
 */
package com.elriza.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表右侧的A-Z字母索引条
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each label gets an equal slot; e.g. a view 540 px tall gives 20 px per label.
		float singleHeight = (float) getHeight() / LETTERS.length;
		// The size is the smaller of 60% of the width and 80% of a slot; at 30 px wide with 20 px
		// slots that is min(18, 16) = 16.
		paint.setTextSize(Math.min(width * 0.6f, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits 80% of the way down each slot, so with 20 px slots label 0 is
			// drawn at y 16 and label 1 at y 36.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}
}
