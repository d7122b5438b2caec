/*
 * Stand-in for the Twitter sign-in and share: no sign-in service is reached, every send answers
 * YSWeibo.Handler_WBAuth_ERR. Not the real client.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Handler;

public class YSTwitter {
	public static void Send(Context context, String text, Handler handler) {
		handler.sendEmptyMessage(YSWeibo.Handler_WBAuth_ERR);
	}
}
