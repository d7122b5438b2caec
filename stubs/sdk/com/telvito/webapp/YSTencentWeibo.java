/*
 * Stand-in for the Tencent Weibo sign-in and share: no sign-in service is reached, every send
 * answers YSWeibo.Handler_WBAuth_ERR. Not the real client.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Handler;

public class YSTencentWeibo {
	/** Nobody is signed in, so there is no account to follow the app's friend. */
	public static void SetAppFriend(String uid) {
	}

	public static void Send(Context context, String text, String imagePath, Handler handler) {
		handler.sendEmptyMessage(YSWeibo.Handler_WBAuth_ERR);
	}
}
