/*
 * Bean for one payment option: id, display name and logo string. Only id and name can be read back
 * from this class.
 */
package com.elriza.entity;

/**
 * 支付方式
 */
public class Paymentt {
	/** 支付方式id **/
	private String id;
	/** 支付方式名称 **/
	private String name;
	/** 图标 **/
	private String logo;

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

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
