package com.elriza.entity;

/**
 * A plain bean holding five wallet amounts as Strings, with getters and setters.
 */
public class Money {
	/**我的余额**/
	private String balance;
	/**零钱总收入**/
	private String totalbalance;
	/**可提取现金**/
	private String cancash;
	/**现金红包总收入**/
	private String cashin;
	/**已领取金额**/
	private String hascash;
	/**
	 * The amounts are kept as text and the class never checks that they add up. For example,
	 * hascash is not compared against cashin or cancash. Callers must parse the values before
	 * doing any arithmetic.
	 */
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getTotalbalance() {
		return totalbalance;
	}
	public void setTotalbalance(String totalbalance) {
		this.totalbalance = totalbalance;
	}
	public String getCancash() {
		return cancash;
	}
	public void setCancash(String cancash) {
		this.cancash = cancash;
	}
	public String getCashin() {
		return cashin;
	}
	public void setCashin(String cashin) {
		this.cashin = cashin;
	}
	public String getHascash() {
		return hascash;
	}
	public void setHascash(String hascash) {
		this.hascash = hascash;
	}
	
}
