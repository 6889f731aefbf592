/*
 * Stand-in for xUtils' ViewUtils: inject(activity) binds annotated view fields. The app's classes declare no
 * annotated fields, so there is nothing to bind and inject does no work.
 */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Does nothing, unlike xUtils, which binds annotated fields.
	 */
	public static void inject(Activity activity) {
	}
}
