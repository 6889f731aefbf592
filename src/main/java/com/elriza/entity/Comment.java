/*
 * Bean for one product review. All four values, including the score in source, are strings kept as
 * received, so any numeric use must parse them first.
 */
package com.elriza.entity;

/**
 * 商品评价
 */
public class Comment {
	/** 评价人 **/
	private String name;
	/** 评价内容 **/
	private String content;
	/** 评价时间 **/
	private String time;
	/** 评分 **/
	private String source;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
