/*
 * An abstract Activity that connects a PullToRefreshScrollView to two hooks that subclasses
 * implement: toRefresh and toLoadMore. A subclass calls setScrollView once, passing the view and a
 * mode. That call stores the view in a field, sets the indicator labels, and attaches a listener
 * that either refreshes only or refreshes and loads more. The private helpers read the stored
 * field, so setScrollView must run before any pull gesture is handled. stopLoadMore and
 * startLoadMore turn pull-up on and off, and every pull-down refresh turns pull-up back on.
 */
package com.elriza.entity;

import android.app.Activity;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public abstract class BaseActivity extends Activity {
	private PullToRefreshScrollView scrollView;
	public static final int MODE_TOP = 1;
	public static final int MODE_BOTH = 2;

	/**
	 * 设置
	 * 
	 * @param refreshType 1为只可以下拉
	 *            2为上拉与下拉都可以
	 */
	public void setScrollView(PullToRefreshScrollView scrollView,
			int refreshType) {
		this.scrollView = scrollView;
		initLabels(refreshType);
		// Only MODE_TOP gets the refresh-only listener. Any other value, such as 0 or 3, takes the
		// two-way path, just as initLabels does.
		if (refreshType == MODE_TOP) {

			setRefreshListener();
		} else {
			setRefreshAndLoadMoreListener();
		}
		// Lets the user keep scrolling the content while the refresh indicator is still showing.
		scrollView.setScrollingWhileRefreshingEnabled(true);

	}

	/**
	 * 设置下拉刷新监听器
	 */
	private void setRefreshListener() {
		scrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						toRefresh();

					}

				});

	}

	/**
	 * 设置上拉加载下拉刷新的监听器
	 */
	private void setRefreshAndLoadMoreListener() {
		scrollView
				.setOnRefreshListener(new OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						toRefresh();

						// Runs after toRefresh and sets the mode back to BOTH. A view that
						// stopLoadMore limited to pull-down therefore regains pull-up after every
						// refresh.
						startLoadMore(scrollView);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						toLoadMore();

					}

				});

	}

	private void initLabels(int refreshType) {
		// On this path the mode is not set, so the view keeps whatever mode it already had. Only
		// the start-side (pull-down) labels are customised.
		if (refreshType == MODE_TOP) {
			ILoadingLayout pullDownLabels = scrollView.getLoadingLayoutProxy(
					true, false);
			pullDownLabels.setPullLabel("下拉刷新");
			pullDownLabels.setRefreshingLabel("刷新中……");
			pullDownLabels.setReleaseLabel("释放立即刷新");

		} else {
			// 可同时加载刷新和上拉
			scrollView.setMode(Mode.BOTH);
			ILoadingLayout pullDownLabels = scrollView.getLoadingLayoutProxy(
					true, false);
			pullDownLabels.setPullLabel("下拉刷新");
			pullDownLabels.setRefreshingLabel("刷新中……");
			pullDownLabels.setReleaseLabel("释放立即刷新");

			// The (false, true) arguments select the end-side layouts, so these labels apply only
			// to the pull-up indicator.
			ILoadingLayout pullUpLabels = scrollView.getLoadingLayoutProxy(
					false, true);
			pullUpLabels.setPullLabel("上拉加载更多");
			pullUpLabels.setRefreshingLabel("加载中……");
			pullUpLabels.setReleaseLabel("释放加载更多");

		}

	}

	/** 实现加载下一页即上拉刷新 **/
	public abstract void toLoadMore();

	/** 实现刷新功能 **/
	public abstract void toRefresh();

	/** 关闭上拉加载，只保留下拉刷新 **/
	public void stopLoadMore(PullToRefreshScrollView scrollView) {

		// After this call only pull-down gestures fire, so toLoadMore is not reached until the
		// mode returns to BOTH.
		scrollView.setMode(Mode.PULL_DOWN_TO_REFRESH);

	}

	/** 打开上拉加载 **/
	public void startLoadMore(PullToRefreshScrollView scrollView) {

		scrollView.setMode(Mode.BOTH);

	}

}
