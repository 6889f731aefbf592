package com.elriza.entity;

/**
 * A warehouse record used in the shop flow. It combines the warehouse's own data (id, name, type,
 * limit) with its store's id and name and several money-related values: freight, freight rebate
 * and the red-packet total. Every field is a String stored exactly as given. There are no
 * constructors beyond the default, so every field stays null until its setter runs. Numeric and
 * flag-like values are kept as text, so callers must parse or compare them themselves.
 */
public class Warehouse {

	/** 运费 **/
	private String deliveryPriceWarehouse;
	/** 现货优惠变为仓id **/
	private String idWarehouse;
	/** 现货仓用户名 **/
	private String nameWarehouse;
	/** 现货仓是否是代客仓 **/
	private String typeWarehouse;
	/** 现货仓限额 **/
	private String priceWarehouse;
	/** 商铺名称 **/
	private String nameStoreWarehouse;
	/** 运费返利 **/
	private String waretariffWarehouse;
	/** 店铺id **/
	private String idStoreWarehouse;
	/** 是否只能送到代客仓 **/
	private String deliveryIdWarehouse;
	/** 红包 **/
	private String orderWareTotal;

	/**
	 * Despite its Id suffix, the field comment describes this as a yes/no condition. The class
	 * stores whatever text it is given and never interprets it.
	 */
	public String getDeliveryIdWarehouse() {
		return deliveryIdWarehouse;
	}

	public void setDeliveryIdWarehouse(String deliveryIdWarehouse) {
		this.deliveryIdWarehouse = deliveryIdWarehouse;
	}

	public String getIdStoreWarehouse() {
		return idStoreWarehouse;
	}

	public void setIdStoreWarehouse(String idStoreWarehouse) {
		this.idStoreWarehouse = idStoreWarehouse;
	}

	public String getOrderWareTotal() {
		return orderWareTotal;
	}

	public void setOrderWareTotal(String orderWareTotal) {
		this.orderWareTotal = orderWareTotal;
	}

	public String getWaretariffWarehouse() {
		return waretariffWarehouse;
	}

	public void setWaretariffWarehouse(String waretariffWarehouse) {
		this.waretariffWarehouse = waretariffWarehouse;
	}

	/**
	 * Freight is text. Parse it before adding it to an order total, because "5" + "10"
	 * concatenates to "510" instead of summing.
	 */
	public String getDeliveryPriceWarehouse() {
		return deliveryPriceWarehouse;
	}

	public void setDeliveryPriceWarehouse(String deliveryPriceWarehouse) {
		this.deliveryPriceWarehouse = deliveryPriceWarehouse;
	}

	public String getNameStoreWarehouse() {
		return nameStoreWarehouse;
	}

	public void setNameStoreWarehouse(String nameStoreWarehouse) {
		this.nameStoreWarehouse = nameStoreWarehouse;
	}

	public String getPriceWarehouse() {
		return priceWarehouse;
	}

	public void setPriceWarehouse(String priceWarehouse) {
		this.priceWarehouse = priceWarehouse;
	}

	public String getTypeWarehouse() {
		return typeWarehouse;
	}

	public void setTypeWarehouse(String typeWarehouse) {
		this.typeWarehouse = typeWarehouse;
	}

	/**
	 * idWarehouse and idStoreWarehouse are independent fields, and setting one never updates the
	 * other.
	 */
	public String getIdWarehouse() {
		return idWarehouse;
	}

	public void setIdWarehouse(String idWarehouse) {
		this.idWarehouse = idWarehouse;
	}

	public String getNameWarehouse() {
		return nameWarehouse;
	}

	public void setNameWarehouse(String nameWarehouse) {
		this.nameWarehouse = nameWarehouse;
	}

}
