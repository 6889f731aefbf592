/*
 * Bean linking a brand id to an image string, used for brand product display.
 */
package com.elriza.entity;

/**
 * 品牌商品
 */
public class Commodity {
	/** 品牌id **/
	private String brandid;
	/** 图片 **/
	private String image;

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
