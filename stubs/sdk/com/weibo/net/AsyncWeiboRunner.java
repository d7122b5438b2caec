/* Stand-in for the Sina Weibo SDK: sends one API request on its own thread with HttpURLConnection
 * and reports the answer to a RequestListener (200 -> onComplete(body), other status -> onError,
 * I/O failure -> onIOException). Not the real SDK. */
package com.weibo.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {
	private static final int TIMEOUT_MILLIS = 10000;

	private final Weibo weibo;

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				int status;
				String body;
				try {
					HttpURLConnection conn = open(url, params, httpMethod);
					try {
						status = conn.getResponseCode();
						body = readBody(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					if (listener != null) {
						listener.onIOException(e);
					}
					return;
				}
				if (listener == null) {
					return;
				}
				if (status == HttpURLConnection.HTTP_OK) {
					listener.onComplete(body);
				} else {
					listener.onError(new WeiboException(TextUtils.isEmpty(body) ? String.valueOf(status) : body));
				}
			}
		}.start();
	}

	private HttpURLConnection open(String url, WeiboParameters params, String httpMethod) throws IOException {
		String method = httpMethod == null ? "GET" : httpMethod.toUpperCase();
		String query = params == null ? "" : params.encode();
		boolean post = "POST".equals(method);
		String target = url;
		if (!post && query.length() > 0) {
			target = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		conn.setRequestMethod(method);
		AccessToken token = weibo == null ? null : weibo.getAccessToken();
		Oauth2AccessTokenHeader header = Utility.getAuthorization();
		if (token != null && !TextUtils.isEmpty(token.getToken()) && header != null) {
			conn.setRequestProperty("Authorization", header.getValue(token.getToken()));
		}
		if (post) {
			byte[] data = query.getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		return conn;
	}

	private static String readBody(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
