/*
 * Bean for a member: fields from the server (id, iscom, logo, rank name, username) next to the
 * locally kept user and pwd, all strings; MyUser adds nothing to it. username and user are
 * separate fields, so one being set says nothing about the other.
 */
package com.elriza.entity;

/**
 * 会员信息：登录/注册接口返回的会员资料，以及本地保存的账号和密码
 */
public class User {
	/** 会员id **/
	private String id;
	/** 是否企业(分销)会员 **/
	private String iscom;
	/** 头像 **/
	private String logo;
	/** 会员等级名称 **/
	private String memberRankName;
	/** 接口返回的用户名 **/
	private String username;
	/** 本地保存的账号 **/
	private String user;
	/** 本地保存的密码 **/
	private String pwd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIscom() {
		return iscom;
	}

	public void setIscom(String iscom) {
		this.iscom = iscom;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMemberRankName() {
		return memberRankName;
	}

	public void setMemberRankName(String memberRankName) {
		this.memberRankName = memberRankName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Returned exactly as stored; this class neither hashes nor encrypts it.
	 */
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
