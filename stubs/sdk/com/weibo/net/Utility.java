/* Stand-in for the Sina Weibo SDK: holds the authorization header used by AsyncWeiboRunner.
 * Not the real SDK. */
package com.weibo.net;

public class Utility {
	private static Oauth2AccessTokenHeader authorization = null;

	private Utility() {
	}

	public static synchronized void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}

	static synchronized Oauth2AccessTokenHeader getAuthorization() {
		return authorization;
	}
}
