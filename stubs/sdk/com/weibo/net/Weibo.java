/* Stand-in for the Sina Weibo SDK: the shared Weibo client. It keeps the app key and the access
 * token; sign-in is refused (authorize calls onCancel); sharing goes through
 * ShareNoActivity. Not the real SDK. */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;

public class Weibo {
	public static String SERVER = "https://api.weibo.com/2/";

	private static final Weibo INSTANCE = new Weibo();
	private static String appKey = "";

	private AccessToken accessToken = null;

	private Weibo() {
	}

	public static Weibo getInstance() {
		return INSTANCE;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setRedirectUrl(String url) {
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/** No sign-in page in the stand-in: the user is treated as having cancelled. */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		listener.onCancel();
	}

	public void share2weibo(Activity activity, String accessToken, String tokenSecret, String content,
			String picPath) throws WeiboException {
		ShareNoActivity.share(activity, accessToken, tokenSecret, content, picPath,
				new MyRequestListener(activity), "");
	}

	public void share2weiboNoActivity(Context ct, String accessToken, String tokenSecret, String content,
			String picPath, String uid, AsyncWeiboRunner.RequestListener listener) throws WeiboException {
		ShareNoActivity.share(ct, accessToken, tokenSecret, content, picPath, listener, uid);
	}
}
