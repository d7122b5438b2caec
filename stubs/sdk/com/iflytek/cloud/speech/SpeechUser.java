/* Stand-in for the iFlytek speech SDK: the user login, which always succeeds (onCompleted(null)
 * posted on the main looper). No network. Not the real SDK. */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static final SpeechUser USER = new SpeechUser();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private SpeechUser() {
	}

	public static SpeechUser getUser() {
		return USER;
	}

	public void login(Context context, String user, String pwd, String param, final SpeechListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		});
	}
}
