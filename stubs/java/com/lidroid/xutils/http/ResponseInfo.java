/*
 * Stand-in for xUtils' ResponseInfo: the answer handed to RequestCallBack.onSuccess; callers read the public field result
 * (the response body).
 */
package com.lidroid.xutils.http;

/**
 * Only the body; xUtils' ResponseInfo also has statusCode.
 */
public class ResponseInfo<T> {

	/** The response body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
