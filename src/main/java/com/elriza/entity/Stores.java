/*
 * Bean for one distribution product: identity, display data, price, commission, monthly sales,
 * stock and shelf state, all kept as strings exactly as set. Numeric values need parsing before
 * any arithmetic, and isshelves must be compared with "true" or "false" as text.
 */
package com.elriza.entity;

/**
 * 分销商品
 */
public class Stores {
	/** 商品id **/
	private String id;
	/** 商品名称 **/
	private String name;
	/** 图片 **/
	private String img;
	/** 价格 **/
	private String price;
	/** 佣金 **/
	private String commission;
	/** 本月销量 **/
	private String sales;
	/** 库存 **/
	private String keepnum;
	/** 是否已上架到我的小店("true"/"false") **/
	private String isshelves;
	/** 商品编号 **/
	private String sn;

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
	 * Held as text; no number or currency format is applied here.
	 */
	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	/**
	 * Stock as text; an empty or non-numeric value is not rejected here.
	 */
	public String getKeepnum() {
		return keepnum;
	}

	public void setKeepnum(String keepnum) {
		this.keepnum = keepnum;
	}

	public String getIsshelves() {
		return isshelves;
	}

	public void setIsshelves(String isshelves) {
		this.isshelves = isshelves;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
