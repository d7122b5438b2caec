/*
 * Speaks text with the iFlytek speech synthesizer and reports start, pause, end, error and
 * throttled progress to a Handler. Login runs through m_login: the first request starts an
 * asynchronous login, and the text waits in m_ttsText until the login listener speaks it. A new
 * synthesizer is built only when none exists, or when an audio save path is set and the text has
 * changed. Repeating the last text replays it instead of synthesizing again.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;
import com.cynolix.common.ZrdCommon;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音合成的基本接口，通过Handler回传播放状态与进度。
 */
public class YSTTS implements SynthesizerListener {
	private SpeechSynthesizer mSpeechSynthesizer = null;// 语音合成实例
	private Handler m_handler = null;// 消息处理句柄
	private int m_login = 0;// 0未登录App，1登录App已发送，2已登录App
	/**
	 * Text waiting to be spoken; each StartSpeech overwrites it, so while login is pending only
	 * the newest request is kept.
	 */
	private String m_ttsText = "";
	/**
	 * Last text handed to the synthesizer; the same text next time is replayed.
	 */
	private String m_preText = "";
	private JSONObject m_jsonParam = null;
	private Context m_ct = null;
	/**
	 * Minimum gap in percent between progress messages, 100 / audioTotalDur in integer division.
	 * For example, a length of 4 gives 25, and a length over 100 gives 0, which sends every
	 * callback.
	 */
	private int m_intervalSendProgress = 0;
	private int m_sentProgress = 0;

	// 常量定义
	public static final int m_HandleMsg_Start = 0;
	public static final int m_HandleMsg_Playing = 1;
	public static final int m_HandleMsg_End = 2;
	public static final int m_HandleMsg_Err = 3;
	public static final int m_HandleMsg_Stop = 4;
	public static final int m_HandleMsg_Progress = 5;

	// 登陆监听器。
	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onData(byte[] buffer) {
			ZrdCommon.ZrdLog.Log("@@@@@@@ Login onData");
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			ZrdCommon.ZrdLog.Log("@@@@@@@ Login onEvent=" + eventType);
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {// 登录失败，发送错误消息。
				ZrdCommon.ZrdLog.Log("@@@@@@@ Login err="
						+ error.getErrorDescription());
				m_login = 0;
				SendMsg(m_HandleMsg_Err);
			} else {// 登录成功后，播放等待中的文本
				ZrdCommon.ZrdLog.Log("@@@@@@@ Login ok");
				m_login = 2;
				// After login the pending text is spoken with length 0, so the progress gap from
				// an earlier call stays in force.
				if (m_ttsText != "") {
					String ttsText = m_ttsText;
					m_ttsText = "";
					StartSpeech(m_ct, ttsText, 0, m_handler);
				}
			}
		}
	};

	/**
	 * Returns true only once login has finished. The first call starts login and returns false,
	 * and calls made while it is pending also return false. This is the only place m_ct is set.
	 */
	public boolean LoginApp(Context ct) {
		boolean isOk = false;

		switch (m_login) {
		case 0:
			m_ct = ct;
			SpeechUser.getUser().login(ct, null, null,
					"appid=xxxxxxxx", listener);
			m_login = 1;
			isOk = false;
			break;
		case 1:
			isOk = false;
			break;
		case 2:
			isOk = true;
			break;
		}

		return isOk;
	}

	/**
	 * Reads from m_jsonParam; any exception, including a missing key or a null m_jsonParam,
	 * returns sDefVal.
	 */
	private String GetJsonVal(JSONObject jo, String sName, String sDefVal) {
		String sVal = sDefVal;
		try {
			sVal = m_jsonParam.getString(sName);
		} catch (Exception ex) {
		}
		return sVal;
	}

	/**
	 * saData holds the text at index 2, the total length as an integer at index 3, and optional
	 * JSON settings at index 4. Invalid JSON leaves the settings null, so every GetJsonVal returns
	 * its default.
	 */
	public void StartSpeech(Context ct, ArrayList<String> saData,
			Handler handler) {
		String sContent = saData.get(2);
		int audioTotalDur = Integer.parseInt(saData.get(3));
		JSONObject jsonParam = null;

		if (saData.size() >= 5) {
			try {
				jsonParam = new JSONObject(saData.get(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jsonParam = new JSONObject();
		}

		m_jsonParam = jsonParam;
		StartSpeech(ct, sContent, audioTotalDur, handler);
	}

	private void StartSpeech(Context ct, String sContent, int audioTotalDur,
			Handler handler) {
		if (audioTotalDur > 0) {
			m_intervalSendProgress = 100 / audioTotalDur;
		}

		m_handler = handler;
		m_ttsText = sContent;

		if (LoginApp(ct)) {
			try {
				ZrdCommon.ZrdLog.Log("@@@@@@@ StartSpeech:" + sContent);

				//文本变化且需保存音频时，重建合成实例
				if (mSpeechSynthesizer != null
						&& GetJsonVal(m_jsonParam, "TTS_AUDIO_PATH", null) != null
						&& sContent.compareTo(m_preText) != 0) {
					mSpeechSynthesizer.destroy();
					mSpeechSynthesizer = null;
				}

				if (mSpeechSynthesizer == null) {
					mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(ct);

					String ttsAudioPath = GetJsonVal(m_jsonParam, "TTS_AUDIO_PATH", null);
					if (ttsAudioPath != null) {
						// The file name from TTS_AUDIO_PATH goes under /sdcard/AndroidTTS/.
						mSpeechSynthesizer.setParameter("tts_audio_path",String.format("/sdcard/AndroidTTS/%s", ttsAudioPath));
					}

					mSpeechSynthesizer.setParameter("audio_format", "audio/L16;rate=8000"); // 设置合成音频格式

					String sVar = GetJsonVal(m_jsonParam, "ACCENT", null);
					if (sVar != null) {						
						mSpeechSynthesizer.setParameter("accent", sVar); // 设置合成Accent参数
					}

					sVar = GetJsonVal(m_jsonParam, "VOICE_NAME", null);
					if (sVar != null) {						
						mSpeechSynthesizer.setParameter("voice_name", sVar); // 设置合成voicename 参数
					}

					// Because the defaults here are not null, speed and volume are always set, to
					// 50 and 100 unless the settings give other values.
					sVar = GetJsonVal(m_jsonParam, "SPEED", "50");
					if (sVar != null) {						
						mSpeechSynthesizer.setParameter("speed", sVar); // 设置合成语速
					}

					sVar = GetJsonVal(m_jsonParam, "VOLUME", "100");
					if (sVar != null) {						
						mSpeechSynthesizer.setParameter("volume", sVar); // 设置合成音量
					}
				}

				// Any speech still playing is stopped before the replay or the new text starts.
				if (mSpeechSynthesizer.isSpeaking()) {
					mSpeechSynthesizer.stopSpeaking();
				}

				// The first time, m_preText is "", so empty content replays rather than starting.
				if (sContent.compareTo(m_preText) == 0) {					
					mSpeechSynthesizer.replaySpeaking(); // 重播
				} else {
					mSpeechSynthesizer.startSpeaking(sContent, this); // 开始
				}

				m_ttsText = "";
				m_preText = sContent;
			} catch (Exception ex) {
				SendMsg(m_HandleMsg_Err);
			}
		}
	}

	protected void StartSpeech(Context ct, String content, SpeechListener Listener) {

	}

	public void StopSpeech() {
		if (mSpeechSynthesizer != null) {
			if (mSpeechSynthesizer.isSpeaking()) {
				mSpeechSynthesizer.stopSpeaking(); // 停止合成和播放
			}
		}
	}

	/**
	 * Messages are dropped if no Handler has been set yet.
	 */
	private void SendMsg(int nMsgType) {
		ZrdCommon.ZrdLog.Log("@@@@@@@ SendMsg=" + String.format("%d", nMsgType));

		if (m_handler != null) {
			m_handler.sendEmptyMessage(nMsgType);
		}
	}

	private void SendMsg(Message msg) {
		if (m_handler != null) {
			m_handler.sendMessage(msg);
		}
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	@Override
	public void onCompleted(SpeechError error) {//播放结束的回调
		if (error == null) {
			SendMsg(m_HandleMsg_End);
		} else {
			ZrdCommon.ZrdLog.Log(String.format("@@@@@@@ err code=%d, desc=%s",
					error.getErrorCode(), error.getErrorDescription()));
			SendMsg(m_HandleMsg_Err);
			// The toast uses m_ct, which LoginApp sets on the first login.
			Toast.makeText(m_ct, "播放单词错误：" + error.getErrorDescription(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSpeakBegin() {//开始播放
		SendMsg(m_HandleMsg_Start);
	}

	@Override
	public void onSpeakPaused() {//暂停播放
		SendMsg(m_HandleMsg_Stop);
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {//播放进度给回调
		// Progress 0 is always sent and resets m_sentProgress. After that, a value is sent once it
		// is at least the gap above the last one sent; with a gap of 25, the values 10, 25, 40 and
		// 50 send only 25 and 50.
		boolean bProCheck = true;
		if (percent > 0) {
			bProCheck = (percent - m_sentProgress >= m_intervalSendProgress);
		}
		
		if (bProCheck) {
			ZrdCommon.ZrdLog.Log(String.format("@@@@@@@ Progress=%d" , percent));
			Message msg = new Message();
			Bundle data = new Bundle();	
			data.putInt("progress", percent);
			msg.setData(data);
			msg.what = m_HandleMsg_Progress;
			m_sentProgress = percent;
			SendMsg(msg);
		}
	}

	@Override
	public void onSpeakResumed() {//继续播放
	}
}
