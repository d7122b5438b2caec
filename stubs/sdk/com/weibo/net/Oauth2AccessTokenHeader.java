/* Stand-in for the Sina Weibo SDK: builds the OAuth2 "Authorization" header value. Not the real SDK. */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
	public Oauth2AccessTokenHeader() {
	}

	/** The value of the Authorization header for the given token. */
	public String getValue(String token) {
		return "OAuth2 " + token;
	}
}
