/*
 * Bean for one cart group, a warehouse within a store, holding string identifiers and names plus a
 * selection flag that the cart screen can toggle.
 */
package com.elriza.entity;

/**
 * 购物车分组(店铺下的一个仓库)：店铺、仓库和勾选状态
 */
public class BaseInfo {
	/** 店铺id **/
	private String storeid;
	/** 店铺名称 **/
	private String stname;
	/** 仓库id **/
	private String warehouseid;
	/** 仓库名称 **/
	private String warehousename;
	/** 仓库类型(保税/直邮) **/
	private String warehousetype;
	/** 是否选中 **/
	private boolean choosed;

	public BaseInfo() {
	}

	/**
	 * Sets only the store fields; the warehouse fields stay null and choosed starts false until
	 * their setters run.
	 */
	public BaseInfo(String storeid, String stname) {
		this.storeid = storeid;
		this.stname = stname;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public String getStname() {
		return stname;
	}

	public void setStname(String stname) {
		this.stname = stname;
	}

	public String getWarehouseid() {
		return warehouseid;
	}

	public void setWarehouseid(String warehouseid) {
		this.warehouseid = warehouseid;
	}

	public String getWarehousename() {
		return warehousename;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
	}

	public String getWarehousetype() {
		return warehousetype;
	}

	public void setWarehousetype(String warehousetype) {
		this.warehousetype = warehousetype;
	}

	/**
	 * False by default with either constructor.
	 */
	public boolean isChoosed() {
		return choosed;
	}

	/**
	 * Changes only this group's flag; no other object is updated here.
	 */
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
