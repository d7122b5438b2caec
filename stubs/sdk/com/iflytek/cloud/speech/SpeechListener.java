/* Stand-in for the iFlytek speech SDK: login (and other request) callbacks. Not the real SDK. */
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onData(byte[] buffer);

	void onEvent(int eventType, Bundle params);

	void onCompleted(SpeechError error);
}
