/*
 * Stand-in for xUtils' HttpException: the error handed to RequestCallBack.onFailure (a non-2xx status or an I/O failure).
 */
package com.lidroid.xutils.exception;

/**
 * Has no status code, unlike xUtils' getExceptionCode.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
