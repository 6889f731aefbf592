/*
 * Bean for one cart line: identifiers and display text as strings, the unit price as a double, the
 * quantity as an int, and a checked flag for selection.
 */
package com.elriza.entity;

/**
 * 购物车中的商品
 */
public class ProductInfo {
	/** 购物车项id **/
	private String id;
	/** 商品名称 **/
	private String proname;
	/** 品牌 **/
	private String brandname;
	/** 图片 **/
	private String image;
	/** 单价 **/
	private double price;
	/** 数量 **/
	private int proquantity;
	/** 是否选中 **/
	private boolean checked;
	/** 商品货号 **/
	private String productsn;
	/** 优惠比例 **/
	private String preferentialScale;
	/** 折扣 **/
	private String discount;
	private String i;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * A double, so a price like 19.9 is a binary approximation, and multiplying carries that
	 * rounding: 19.9 × 3 evaluates to 59.699999999999996.
	 */
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * A plain int; nothing here stops zero or negative values.
	 */
	public int getProquantity() {
		return proquantity;
	}

	public void setProquantity(int proquantity) {
		this.proquantity = proquantity;
	}

	public boolean getChecked() {
		return checked;
	}

	/**
	 * Changes only this line's flag; the owning BaseInfo group is not touched here.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setProductsn(String productsn) {
		this.productsn = productsn;
	}

	public void setPreferentialScale(String preferentialScale) {
		this.preferentialScale = preferentialScale;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setI(String i) {
		this.i = i;
	}
}
