/*
 * Stand-in for the Baidu location demo's WriteLog: a log keeper that keeps no log here.
 */
package com.baidu.location.service;

public class WriteLog {

	private static final WriteLog INSTANCE = new WriteLog();

	private WriteLog() {
	}

	public static WriteLog getInstance() {
		return INSTANCE;
	}

	public void init() {
	}
}
