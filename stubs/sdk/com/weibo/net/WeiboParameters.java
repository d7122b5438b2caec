/* Stand-in for the Sina Weibo SDK: request parameters, kept in order and form-encoded (UTF-8) by
 * AsyncWeiboRunner. Not the real SDK. */
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** The parameters as "k1=v1&k2=v2", form-encoded in UTF-8; a null value is sent empty. */
	String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				String value = values.get(i);
				sb.append(URLEncoder.encode(keys.get(i), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
