/*
 * Bean for one home grid cell: the image and label to show, plus the jump type in info and the
 * target sn it uses, all plain strings with no checks.
 */
package com.elriza.entity;

/**
 * 首页宫格项：图片、文字，点击时按 info 类型用 sn 跳转
 */
public class HomeGridview {
	/** 图片 **/
	private String image;
	/** 文字 **/
	private String text;
	/** 跳转类型 **/
	private String info;
	/** 跳转id **/
	private String sn;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
