/*
 * Holds one delivery option as plain fields: id, name and price as strings plus a choose flag,
 * with no logic beyond getters and setters.
 */
package com.elriza.tab;

/**
 * 配送方式的{id,name,price,choose}
 */
public class DeliveryInfo {
	/**
	 * A Boolean object, so it stays null until set, and unboxing that null into a boolean throws.
	 */
	private Boolean deliveryChoose;
	private String deliveryId;
	private String deliveryName;
	private String deliveryPrice;
	public Boolean getDeliveryChoose() {
		return deliveryChoose;
	}
	public void setDeliveryChoose(Boolean deliveryChoose) {
		this.deliveryChoose = deliveryChoose;
	}
	public String getDeliveryId() {
		return deliveryId;
	}
	public void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}
	public String getDeliveryPrice() {
		return deliveryPrice;
	}
	public void setDeliveryPrice(String deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}
	public String getDeliveryName() {
		return deliveryName;
	}
	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}
	
}
