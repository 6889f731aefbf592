/*
 * Plain bean for one shipping address. Every field is a String that starts null and is returned
 * exactly as set, with no checks, so isDefault has to be compared as text, not as a boolean.
 */
package com.elriza.entity;

/**
 * 收货地址
 */
public class Address {
	/** 地址id **/
	private String id;
	/** 收货人 **/
	private String name;
	/** 手机号 **/
	private String mobile;
	/** 地区名称 **/
	private String areaName;
	/** 地区路径(城市id) **/
	private String areapath;
	/** 街道地址 **/
	private String address;
	/** 是否默认地址("true"/"false") **/
	private String isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreapath() {
		return areapath;
	}

	public void setAreapath(String areapath) {
		this.areapath = areapath;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsDefault() {
		return isDefault;
	}

	/**
	 * Any string is accepted here; "true" and "false" are the only documented values.
	 */
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
