/*
 * Stand-in for the Baidu map SDK's SDKInitializer: the map/location host is not part of this build, so there is
 * nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	/**
	 * Does nothing here, unlike the library, which sets up its map engine.
	 */
	public static void initialize(Context context) {
	}
}
