/*
 * Stand-in for xUtils' HttpUtils: send() makes the real HTTP request with java.net.HttpURLConnection on a background
 * thread, one request after another so that the answers come back in the order the requests were sent, and
 * reports to the RequestCallBack on the main thread (onStart, onLoading while the body goes out and the
 * answer comes in, then onSuccess with the body, or onFailure for a non-2xx status or an I/O error). POST sends the
 * body parameters form-encoded in UTF-8, or as multipart/form-data when a File was added; GET sends them as the
 * query string. Headers from RequestParams.addHeader go with the request.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	};

	/** Pictures (BitmapUtils) load side by side; requests go one after another. */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(DAEMON);
	private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor(DAEMON);

	private static final int CHUNK = 64 * 1024;

	private int timeout = 15000;

	/** Sets the connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, where xUtils returns an HttpHandler that can cancel the request.
	 */
	public void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		Request request = new Request(method, url, params == null ? new RequestParams() : params, callBack);
		request.main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		REQUESTS.execute(request);
	}

	private final class Request implements Runnable {
		final Handler main = new Handler(Looper.getMainLooper());
		final HttpMethod method;
		final String url;
		final RequestParams params;
		final RequestCallBack<String> callBack;

		Request(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			Runnable report;
			try {
				final String body = execute();
				report = new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<String>(body));
					}
				};
			} catch (IOException | RuntimeException e) {
				final HttpException error = new HttpException(String.valueOf(e.getMessage()), e);
				report = new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				};
			}
			main.post(report);
		}

		private String execute() throws IOException {
			List<Object[]> body = params.getBodyParams();
			boolean multipart = false;
			for (Object[] p : body) {
				multipart |= p[1] instanceof File;
			}
			String target = url;
			if (method == HttpMethod.GET && !body.isEmpty()) {
				target += (url.indexOf('?') < 0 ? "?" : "&") + formEncode(body);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			try {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setRequestMethod(method.name());
				for (String[] h : params.getHeaders()) {
					conn.addRequestProperty(h[0], h[1]);
				}
				if (method == HttpMethod.POST) {
					byte[] bytes;
					if (multipart) {
						String boundary = "----xutils" + System.nanoTime();
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						bytes = multipart(boundary, body);
					} else {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						bytes = formEncode(body).getBytes("UTF-8");
					}
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = conn.getOutputStream();
					for (int done = 0; done < bytes.length;) {
						int n = Math.min(CHUNK, bytes.length - done);
						out.write(bytes, done, n);
						done += n;
						loading(bytes.length, done, true);
					}
					out.close();
				}
				int status = conn.getResponseCode();
				if (status < 200 || status > 299) {
					throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				try {
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buf = new byte[CHUNK];
					for (int n; (n = in.read(buf)) > 0;) {
						answer.write(buf, 0, n);
						loading(conn.getContentLength(), answer.size(), false);
					}
					return answer.toString("UTF-8");
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}

		private void loading(final long total, final long current, final boolean uploading) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, current, uploading);
				}
			});
		}
	}

	private static String formEncode(List<Object[]> body) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : body) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipart(String boundary, List<Object[]> body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : body) {
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (p[1] instanceof File) {
				File file = (File) p[1];
				out.write(("Content-Disposition: form-data; name=\"" + p[0] + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + p[0]
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
