/*
 * Holds the server base address in a public static field that callers read.
 */
package com.elriza.entity;

public class Url {
	/**
	 * 服务器地址
	 */
	public static String HTTP ="http://api.shop.example";
 
}
