/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout that holds the refreshable view
 * (made by the subclass) between a start label and an end label. A touch drag down while the view is at its top, or
 * up while it is at its end, past a threshold, allowed by the Mode, starts a refresh: the label shows the refreshing
 * text and the listener is called (OnRefreshListener.onRefresh, or OnRefreshListener2.onPullDownToRefresh /
 * onPullUpToRefresh) until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has MANUAL_REFRESH_ONLY and the alias PULL_UP_TO_REFRESH for
	 * PULL_FROM_END; neither is here.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** Older name of PULL_FROM_START. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0, START = 1, END = 2;

	private final Label startLabel;
	private final Label endLabel;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean scrollingWhileRefreshing;
	private boolean refreshing;
	private float downY;
	private int pulling = NONE;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The label texts are fixed here; the library reads its default texts from its string
		// resources.
		startLabel = new Label(context, "下拉刷新", "正在刷新…", "释放立即刷新");
		endLabel = new Label(context, "上拉加载更多", "正在加载…", "释放加载更多");
		refreshableView = createRefreshableView(context, attrs);
		if (startLabel.view.getParent() == null) {
			addView(startLabel.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(endLabel.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A release refreshes here once the finger has moved 60 dp; the library instead divides
		// the pull by a friction factor and compares the result with the height of its header or
		// footer.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/** Makes the view that is refreshed. A subclass may place the start label view itself (see getStartLabelView). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down may start. */
	protected boolean isReadyForPullStart() {
		return !refreshableView.canScrollVertically(-1);
	}

	/** True when the refreshable view shows its end, so a pull up may start. */
	protected boolean isReadyForPullEnd() {
		return !refreshableView.canScrollVertically(1);
	}

	/** The view of the start label, for a subclass that places it inside its refreshable view. */
	protected final View getStartLabelView() {
		return startLabel.view;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** When false (the default), the refreshable view does not scroll while a refresh runs. */
	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	/**
	 * The library also has setRefreshing() to start a refresh from code; with none here, only a
	 * touch pull starts one.
	 */
	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the refresh: the labels hide and pulls start refreshes again. */
	public final void onRefreshComplete() {
		// The labels vanish at once here; the library scrolls its header back with an animation.
		refreshing = false;
		startLabel.hide();
		endLabel.hide();
	}

	/** The labels of the start and/or the end; texts set on the answer go to each chosen label. */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<Label> labels = new ArrayList<Label>();
		if (includeStart) {
			labels.add(startLabel);
		}
		if (includeEnd) {
			labels.add(endLabel);
		}
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence text) {
				for (Label l : labels) {
					l.texts[Label.PULL] = text;
					l.refresh();
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence text) {
				for (Label l : labels) {
					l.texts[Label.REFRESHING] = text;
					l.refresh();
				}
			}

			@Override
			public void setReleaseLabel(CharSequence text) {
				for (Label l : labels) {
					l.texts[Label.RELEASE] = text;
					l.refresh();
				}
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (refreshing) {
				return !scrollingWhileRefreshing && Math.abs(dy) > touchSlop;
			}
			startPullIfReady(dy);
			break;
		default:
			break;
		}
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == NONE && !refreshing) {
				startPullIfReady(dy);
			}
			if (pulling != NONE) {
				label(pulling).show(pulledFarEnough(pulling, dy) ? Label.RELEASE : Label.PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling != NONE) {
				int which = pulling;
				pulling = NONE;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulledFarEnough(which, dy)) {
					startRefresh(which);
				} else {
					label(which).hide();
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void startPullIfReady(float dy) {
		if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
			pulling = START;
		} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
			pulling = END;
		}
	}

	private boolean pulledFarEnough(int which, float dy) {
		return which == START ? dy >= threshold : -dy >= threshold;
	}

	private Label label(int which) {
		return which == START ? startLabel : endLabel;
	}

	private void startRefresh(int which) {
		refreshing = true;
		label(which).show(Label.REFRESHING);
		if (onRefreshListener2 != null) {
			if (which == START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	/** A one-line text shown while pulling or refreshing, hidden otherwise. */
	private static final class Label {
		static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

		final TextView view;
		final CharSequence[] texts = new CharSequence[3];
		int state = -1;

		Label(Context context, CharSequence pull, CharSequence refreshing, CharSequence release) {
			texts[PULL] = pull;
			texts[RELEASE] = release;
			texts[REFRESHING] = refreshing;
			view = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			view.setGravity(android.view.Gravity.CENTER);
			view.setVisibility(GONE);
		}

		/**
		 * Here the label only appears and pushes the content aside; in the library, the whole
		 * layout scrolls with the finger and the loading view animates.
		 */
		void show(int newState) {
			state = newState;
			refresh();
			view.setVisibility(VISIBLE);
		}

		void hide() {
			state = -1;
			view.setVisibility(GONE);
		}

		void refresh() {
			if (state >= 0) {
				view.setText(texts[state]);
			}
		}
	}
}
