/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix, with its kind (getLocType; TypeServerError
 * when the location server failed) and its city.
 */
package com.baidu.location;

/**
 * Only the kind and the city here; the library's fix also has latitude, longitude and address.
 */
public class BDLocation {

	/** A fix found through the network. */
	public static final int TypeNetWorkLocation = 161;
	/** The location server failed; the fix holds no place. */
	public static final int TypeServerError = 167;

	private final int locType;
	private final String city;

	public BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
