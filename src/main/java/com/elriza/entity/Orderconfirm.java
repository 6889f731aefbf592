/*
 * Serializable bean for one order created at submission, one per warehouse split. A list of these
 * is carried in an Intent extra to the confirmation screen, so every field is a String and the
 * class must stay Serializable.
 */
package com.elriza.entity;

import java.io.Serializable;

/**
 * 提交成功的订单(按仓库拆单)，以列表放入Intent传给订单确认页
 */
public class Orderconfirm implements Serializable {
	/**
	 * Fixed so the serialized form keeps the same version id after edits; deserializing data
	 * written under a different id throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/** 订单id **/
	private String orderid;
	/** 订单编号 **/
	private String ordersn;
	/** 店铺名称 **/
	private String storename;
	/** 仓库名称 **/
	private String warehousename;
	/** 订单金额 **/
	private String ordertotal;
	/** 付款方式 **/
	private String paymentConfig;
	/** 快递类型 **/
	private String delicerytypename;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getWarehousename() {
		return warehousename;
	}

	public void setWarehousename(String warehousename) {
		this.warehousename = warehousename;
	}

	/**
	 * The order total as text, returned exactly as set with no currency formatting.
	 */
	public String getOrdertotal() {
		return ordertotal;
	}

	public void setOrdertotal(String ordertotal) {
		this.ordertotal = ordertotal;
	}

	public String getPaymentConfig() {
		return paymentConfig;
	}

	public void setPaymentConfig(String paymentConfig) {
		this.paymentConfig = paymentConfig;
	}

	public String getDelicerytypename() {
		return delicerytypename;
	}

	public void setDelicerytypename(String delicerytypename) {
		this.delicerytypename = delicerytypename;
	}
}
