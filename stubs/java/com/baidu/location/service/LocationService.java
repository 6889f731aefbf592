/*
 * Stand-in for the Baidu location demo's LocationService. There is no device or location host behind it: start()
 * reports to the registered listeners (on the main thread) a fix whose city is the Java system property
 * "baidu.location.city"; when that property is absent there is no fix and nothing is reported.
 */
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationService {

	/** The location settings a caller picks; this stand-in only keeps the one set. */
	public static class Option {
	}

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Option defaultOption = new Option();
	private Option option = defaultOption;
	private boolean started;

	public LocationService(Context context) {
	}

	public boolean registerListener(BDLocationListener listener) {
		return listener != null && !listeners.contains(listener) && listeners.add(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public Option getDefaultLocationClientOption() {
		return defaultOption;
	}

	public Option getOption() {
		return option;
	}

	public boolean setLocationOption(Option option) {
		if (option == null) {
			return false;
		}
		this.option = option;
		return true;
	}

	public void start() {
		started = true;
		final String city = System.getProperty("baidu.location.city");
		if (city == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				// Always a network fix here; the library can also report other kinds, such as a
				// GPS fix.
				BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation, city);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
