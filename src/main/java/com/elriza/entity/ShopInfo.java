package com.elriza.entity;

/**
 * A plain bean for a shop: its name, id, price and limit, all kept as Strings. Setters store
 * values without checks, so numeric fields must be parsed by the caller.
 */
public class ShopInfo {
	private String name;
	
	
	

	private String storesId;
	private String storesPrice;
	/** 商铺限额 **/
	private String storetariff;
	public String getStoresPrice() {
		return storesPrice;
	}
	public void setStoresPrice(String storesPrice) {
		this.storesPrice = storesPrice;
	}
	public String getStoresId() {
		return storesId;
	}
	public void setStoresId(String storesId) {
		this.storesId = storesId;
	}
	
	public String getStoretariff() {
		return storetariff;
	}
	public void setStoretariff(String storetariff) {
		this.storetariff = storetariff;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
