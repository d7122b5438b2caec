/* Stand-in for the iFlytek speech SDK: speech synthesis callbacks. Not the real SDK. */
package com.iflytek.cloud.speech;

public interface SynthesizerListener {
	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onSpeakResumed();
}
