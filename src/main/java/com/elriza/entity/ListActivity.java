/*
 * An abstract Activity that connects a PullToRefreshListView to the subclass hooks toRefresh and
 * toLoadMore. The list is passed into every method instead of being stored, so one activity can
 * set up several lists. setListView first sets the labels, which also sets Mode.BOTH for two-way
 * lists, and then attaches a single- or two-way refresh listener. stopLoadMore narrows the list to
 * pull-from-start only. The next pull-down refresh widens it back to BOTH, so paging can start
 * again after a reload.
 */
package com.elriza.entity;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class ListActivity extends Activity {
	/** 只可刷新 **/
	public static final int MODE_TOP =1;
	/** 上拉加载下拉刷新 **/
	public static final int MODE_BOTH =2;
	/**
	 * 设置刷新和加载更多功能
	 * 
	 * @param refreshType 1为只可以下拉
	 *            2为上拉与下拉都可以
	 */
	public void setListView(final PullToRefreshListView listview,
			int refreshType) {
		// Runs before the listener is attached. For two-way lists it also switches the mode to
		// BOTH, so pull-up is active as soon as setListView returns.
		initLabels(listview, refreshType);
		// Any value other than MODE_TOP, for example 0 or 3, is handled as MODE_BOTH.
		if (refreshType == MODE_TOP) {

			setRefreshListener(  listview);
		} else {
			setRefreshAndLoadMoreListener(  listview);
		}

	
	}

	/**
	 * 设置下拉刷新监听器
	 */
	private void setRefreshListener(final PullToRefreshListView listview) {
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				toRefresh();

			}

		});

	}

	/**
	 * 设置上拉加载下拉刷新的监听器
	 */
	private void setRefreshAndLoadMoreListener(final PullToRefreshListView listview) {
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				toRefresh();
				// Only widens the mode when stopLoadMore had narrowed it to PULL_FROM_START. A
				// list already in BOTH, or in some other mode, keeps its current mode.
				if (listview.getMode() == Mode.PULL_FROM_START) {
					startLoadMore(listview);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				toLoadMore();

			}

		});

	}

	private void initLabels(PullToRefreshListView listview, int refreshType) {
		// In MODE_TOP the mode is left as the view already had it, and only the pull-down labels
		// are replaced.
		if (refreshType == MODE_TOP) {
			ILoadingLayout pullDownLabels = listview.getLoadingLayoutProxy(true, false);
			pullDownLabels.setPullLabel("下拉刷新");
			pullDownLabels.setRefreshingLabel("刷新中……");
			pullDownLabels.setReleaseLabel("释放立即刷新");

		} else {
			// 可同时加载刷新和上拉
			listview.setMode(Mode.BOTH);
			ILoadingLayout pullDownLabels = listview.getLoadingLayoutProxy(
					true, false);
			pullDownLabels.setPullLabel("下拉刷新");
			pullDownLabels.setRefreshingLabel("刷新中……");
			pullDownLabels.setReleaseLabel("释放立即刷新");

			// Passing (false, true) targets only the end-side indicator, which is shown while
			// pulling up to load more.
			ILoadingLayout pullUpLabels = listview.getLoadingLayoutProxy(false,
					true);
			pullUpLabels.setPullLabel("上拉加载更多");
			pullUpLabels.setRefreshingLabel("加载中……");
			pullUpLabels.setReleaseLabel("释放加载更多");

		}

	}

	/** 实现加载下一页即上拉刷新 **/
	public abstract void toLoadMore();

	/** 实现刷新功能 **/
	public abstract void toRefresh();

	/** 关闭上拉加载，即关闭后listview只能下拉刷新 **/
	public void stopLoadMore(PullToRefreshListView listview) {

		// Once the mode is PULL_FROM_START, toLoadMore cannot fire. The check in
		// onPullDownToRefresh depends on exactly this mode value to turn pull-up back on.
		listview.setMode(Mode.PULL_FROM_START);

	}

	/** 打开上拉加载功能 **/
	public void startLoadMore(PullToRefreshListView listview) {

		listview.setMode(Mode.BOTH);

	}

}
