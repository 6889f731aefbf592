/*
 * A product record made up entirely of String fields, each with a getter and setter. It covers
 * identifiers, prices, counts, a thumbnail and descriptive text. Values are stored as given and
 * nothing is parsed, trimmed or validated, so fields that were never set stay null. Because prices
 * and counts are text, callers must convert them before doing arithmetic or numeric comparisons.
 */
package com.elriza.entity;

public class MerchandiseInfo {
	/** 商品编号 **/
	private String idMerchandise;
	/** 商品价格 **/
	private String priceMerchandise;
	/** 商品名称 **/
	private String nameMerchandise;
	/** 商品货号 **/
	private String numberMerchandise;
	/** 商品品牌 **/
	private String brandMerchandise;

	/** 商品缩略图 **/
	private String imageMerchandise;
	/**
	 * Undocumented text field, kept and returned as-is.
	 */
	private String bbsize;
	
	private String warehousetype;

	/**
	 * productSn is stored separately from idMerchandise and numberMerchandise. The class does not
	 * link these three values in any way.
	 */
	private String productSn;
	/**
	 * Prices are stored as text, so comparing them as strings gives the wrong order. For example,
	 * "10".compareTo("9.90") is negative because '1' sorts before '9'. Parse the values first.
	 */
	private String marketPrice;/**市场价 **/
	/**点击次数**/
	private String hits;
	/**收藏数**/
	private String collection;
	
	//简述
	private String info;
	/**备注**/
	private String hometext;
	
	
	
	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getBbsize() {
		return bbsize;
	}

	public void setBbsize(String bbsize) {
		this.bbsize = bbsize;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getWarehousetype() {
		return warehousetype;
	}

	public void setWarehousetype(String warehousetype) {
		this.warehousetype = warehousetype;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getHometext() {
		return hometext;
	}

	public void setHometext(String hometext) {
		this.hometext = hometext;
	}

	public String getBrandMerchandise() {
		return brandMerchandise;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public void setBrandMerchandise(String brandMerchandise) {
		this.brandMerchandise = brandMerchandise;
	}

	public String getNumberMerchandise() {
		return numberMerchandise;
	}

	public void setNumberMerchandise(String numberMerchandise) {
		this.numberMerchandise = numberMerchandise;
	}

	public String getIdMerchandise() {
		return idMerchandise;
	}

	public void setIdMerchandise(String idMerchandise) {
		this.idMerchandise = idMerchandise;
	}

	public String getPriceMerchandise() {
		return priceMerchandise;
	}

	public void setPriceMerchandise(String priceMerchandise) {
		this.priceMerchandise = priceMerchandise;
	}

	public String getNameMerchandise() {
		return nameMerchandise;
	}

	public void setNameMerchandise(String nameMerchandise) {
		this.nameMerchandise = nameMerchandise;
	}

	/**
	 * Returns the thumbnail reference exactly as it was set. Any resolution against a server base
	 * address has to happen in the caller.
	 */
	public String getImageMerchandise() {
		return imageMerchandise;
	}

	public void setImageMerchandise(String imageMerchandise) {
		this.imageMerchandise = imageMerchandise;
	}

}
