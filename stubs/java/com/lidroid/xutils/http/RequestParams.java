/*
 * Stand-in for xUtils' RequestParams: the body parameters (text, or files sent as multipart/form-data) and the
 * request headers (e.g. Cookie) that HttpUtils.send sends.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	/** Each entry is { name, value } where value is a String or a File. */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	/** Adds a text parameter; a null value is sent as an empty one. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value == null ? "" : value });
	}

	/** Adds a file; the request then goes out as multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** The headers in the order added, each { name, value }. */
	public List<String[]> getHeaders() {
		return headers;
	}

	/** The body parameters in the order added, each { name, String or File }. */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}
}
