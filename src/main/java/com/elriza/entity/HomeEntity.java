/*
 * Holds two String values for an image entry, with plain getters and setters. Nothing is parsed or
 * checked.
 */
package com.elriza.entity;

/**
 * 图片实体
 *
 */
public class HomeEntity {
	private String imgadPicList;
	private String idadPicList;
	public String getImgadPicList() {
		return imgadPicList;
	}
	public void setImgadPicList(String imgadPicList) {
		this.imgadPicList = imgadPicList;
	}
	public String getIdadPicList() {
		return idadPicList;
	}
	public void setIdadPicList(String idadPicList) {
		this.idadPicList = idadPicList;
	}
	
}
