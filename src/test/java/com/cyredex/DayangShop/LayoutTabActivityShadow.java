/*
 * Makes a TabActivity under Robolectric return the TabHost inflated from its own layout, found by
 * android.R.id.tabhost, instead of the shadow's separate host.
 */
package com.cyredex.DayangShop;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's TabActivity shadow hands out a new, empty TabHost; a tab activity here sets up the TabHost of its own
 * layout (@android:id/tabhost), as on a device.
 */
@Implements(TabActivity.class)
public class LayoutTabActivityShadow extends ShadowTabActivity {
	@RealObject
	private TabActivity activity;

	@Implementation
	protected TabHost getTabHost() {
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		// findViewById yields null before setContentView or when the layout lacks a tabhost view,
		// so the shadow's own host is returned and callers never get null.
		return host != null ? host : super.getTabHost();
	}
}
