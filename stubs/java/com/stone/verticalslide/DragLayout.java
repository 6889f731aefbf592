/*
 * Stand-in for the vertical-slide DragLayout: a ViewGroup whose two children (declared in XML) are two pages, each as
 * tall as the layout, the second below the first. Dragging up once the first page cannot scroll further down shows the
 * second page (and tells the ShowNextPageNotifier); dragging down while the second page is at its top shows the
 * first again. A drag shorter than a threshold springs back.
 */
package com.stone.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class DragLayout extends ViewGroup {

	/** Told each time the second page is shown. */
	public interface ShowNextPageNotifier {
		void onDragNext();
	}

	private final int touchSlop;
	private final int threshold;
	private ShowNextPageNotifier nextPageListener;
	private int page;
	private float downX, downY;
	private boolean dragging;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (80 * getResources().getDisplayMetrics().density);
	}

	public void setNextPageListener(ShowNextPageNotifier listener) {
		nextPageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		scrollTo(0, page * height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfAtEdge(ev);
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfAtEdge(ev);
			if (dragging) {
				int base = page * getHeight();
				scrollTo(0, Math.max(0, Math.min(getHeight(), (int) (base - dy))));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold;
				showPage(far ? 1 - page : page);
			}
			return true;
		default:
			return true;
		}
	}

	private void startDragIfAtEdge(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (dragging || getChildCount() < 2 || Math.abs(dy) <= touchSlop
				|| Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
			return;
		}
		if (page == 0 ? dy < 0 && !canScroll(getChildAt(0), 1) : dy > 0 && !canScroll(getChildAt(1), -1)) {
			dragging = true;
		}
	}

	private void showPage(int newPage) {
		boolean next = newPage == 1 && page == 0;
		page = newPage;
		// Jumps straight to the page, where the library's DragLayout slides it there with an
		// animation.
		scrollTo(0, page * getHeight());
		if (next && nextPageListener != null) {
			nextPageListener.onDragNext();
		}
	}

	/**
	 * True when the view or a shown view inside it can still scroll in the direction (1 = down, -1 = up). A TextView
	 * does not count: text taller than its box is cut, not scrolled.
	 */
	private static boolean canScroll(View view, int direction) {
		if (view.getVisibility() != VISIBLE || view instanceof TextView) {
			return false;
		}
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}
}
