/*
 * Stand-in for Android-PullToRefresh's ILoadingLayout: the texts a pull-to-refresh view shows while it is pulled,
 * past the release point, and while refreshing.
 */
package com.handmark.pulltorefresh.library;

/**
 * Only the three labels here; the library's also sets a drawable, a typeface and a last-updated
 * label.
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
