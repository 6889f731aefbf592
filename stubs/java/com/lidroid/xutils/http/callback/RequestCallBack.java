/*
 * Stand-in for xUtils' RequestCallBack: what HttpUtils.send reports to, always on the main thread: onStart before the
 * request goes out, onLoading as the request body is sent (isUploading true) and the answer read (false), then
 * onSuccess with the body or onFailure with the error and a message.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Progress in bytes; total is -1 when the answer's length is not known. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
