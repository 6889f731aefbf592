/*
 * Bean for one row of an alphabetically sorted list: a name and the index letter of its section,
 * both plain strings with no checks.
 */
package com.elriza.sortlistview;

/**
 * 按字母排序的列表项：名称和所属的索引字母
 */
public class GroupMemberBean {
	/** 名称 **/
	private String name;
	/** 索引字母(A-Z，"#" 等) **/
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
