/*
 * A plain bean that pairs a province's display title with its value string. It has simple
 * accessors, does no validation, and both fields start null.
 */
package com.elriza.entity;

public class AddressProvince {
	private String provinceTitle;
	private String provinceValue;
	public String getProvinceTitle() {
		return provinceTitle;
	}
	public void setProvinceTitle(String provinceTitle) {
		this.provinceTitle = provinceTitle;
	}
	public String getProvinceValue() {
		return provinceValue;
	}
	public void setProvinceValue(String provinceValue) {
		this.provinceValue = provinceValue;
	}
	
}
