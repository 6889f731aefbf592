/*
 * Shared bean for short category, brand or product records: id, name, image and price strings,
 * plus orderby, which holds a brand's index letter. Fields that do not apply to a kind stay null
 * unless set.
 */
package com.elriza.entity;

/**
 * 分类/品牌/商品的简要信息
 */
public class ShopEntity {
	/** id **/
	private String id;
	/** 名称 **/
	private String name;
	/** 图片 **/
	private String img;
	/** 价格 **/
	private String price;
	/** 品牌的索引字母 **/
	private String orderby;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Returned as stored; no case or range check is made, so sorting by it relies on whatever was
	 * set.
	 */
	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
}
