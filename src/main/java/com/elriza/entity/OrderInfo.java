/*
 * Bean for one order in the order list. Ids, statuses, amounts, counts and the date are all kept
 * as strings exactly as set, so nothing here parses or checks them.
 */
package com.elriza.entity;

/**
 * 订单
 */
public class OrderInfo {
	/** 订单id **/
	private String orderid;
	/** 订单编号 **/
	private String orderSn;
	/** 订单状态 **/
	private String orderStatus;
	/** 支付状态 **/
	private String paymentStatus;
	/** 订单金额 **/
	private String totalAmount;
	/** 已付金额 **/
	private String paidAmount;
	/** 下单时间 **/
	private String createDate;
	/** 商品总数 **/
	private String productTotalQuantity;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	/**
	 * Status values are raw strings; any comparison against known states happens outside this
	 * class.
	 */
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * Amount as text; e.g. "10.50" stays the string "10.50", so summing orders needs parsing
	 * first.
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setProductTotalQuantity(String productTotalQuantity) {
		this.productTotalQuantity = productTotalQuantity;
	}
}
