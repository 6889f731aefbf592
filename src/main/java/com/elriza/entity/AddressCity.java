/*
 * A plain bean that pairs a city's display title with its value string. Both fields start null and
 * the setters do no checks.
 */
package com.elriza.entity;

public class AddressCity {
	private String  cityTitle;
	private String cityValue;
	public String getCityTitle() {
		return cityTitle;
	}
	public void setCityTitle(String cityTitle) {
		this.cityTitle = cityTitle;
	}
	public String getCityValue() {
		return cityValue;
	}
	public void setCityValue(String cityValue) {
		this.cityValue = cityValue;
	}
	
}
