/*
 * Stand-in for xUtils' HttpRequest: only holds the HttpMethod enum that callers pass to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	/** The request methods HttpUtils.send understands. */
	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
