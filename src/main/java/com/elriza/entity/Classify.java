/*
 * Bean pairing a category id with its name, both held as the strings given.
 */
package com.elriza.entity;

/**
 * 商品分类
 */
public class Classify {
	/** 分类id **/
	private String id;
	/** 分类名称 **/
	private String name;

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
}
