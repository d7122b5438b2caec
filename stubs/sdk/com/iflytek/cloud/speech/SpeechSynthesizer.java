/* Stand-in for the iFlytek speech SDK: a silent synthesizer. Speaking reports, on the main looper,
 * onSpeakBegin at once, onSpeakProgress 0/25/50/75/100 at 100 ms steps, then onCompleted(null).
 * Parameters are ignored. No sound, no network. Not the real SDK. */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	private static final long STEP_MILLIS = 100;
	private static final int[] PROGRESS = {0, 25, 50, 75, 100};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean speaking = false;
	private String lastText = null;
	private SynthesizerListener lastListener = null;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer();
	}

	public void setParameter(String key, String value) {
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void stopSpeaking() {
		// The handler is this synthesizer's own, so only its pending reports are removed.
		handler.removeCallbacksAndMessages(null);
		speaking = false;
	}

	public void startSpeaking(String text, final SynthesizerListener listener) {
		stopSpeaking();
		lastText = text;
		lastListener = listener;
		speaking = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSpeakBegin();
				}
			}
		});
		for (int i = 0; i < PROGRESS.length; i++) {
			final int percent = PROGRESS[i];
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onSpeakProgress(percent, 0, 0);
					}
				}
			}, STEP_MILLIS * (i + 1));
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				speaking = false;
				if (listener != null) {
					listener.onCompleted(null);
				}
			}
		}, STEP_MILLIS * (PROGRESS.length + 1));
	}

	public void replaySpeaking() {
		if (lastText != null) {
			startSpeaking(lastText, lastListener);
		}
	}

	public void destroy() {
		stopSpeaking();
	}
}
