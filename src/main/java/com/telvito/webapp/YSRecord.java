/*
 * Records one audio clip with MediaRecorder into a file, for at most a set length. Init must run
 * before Record, because it stores the path, file name, length and source code. Record reports
 * start or error through the caller's Handler. It reports end when the recorder itself stops at a
 * limit, and Stop ends the recording early without sending any message. Record, its info listener
 * and Stop all share the recorder in m_recorder and set it to null once it is released.
 */
package com.telvito.webapp;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.cynolix.common.ZrdCommon;

import java.io.File;

/**
 * 底层语音录制类，用于录制一段指定长度的音频。
 */
public class YSRecord {
	// 常量定义
	public static final int m_HandleMsg_Start = 0;
	/**
	 * These values, with m_HandleMsg_Start, are the what codes that Record and its listener send
	 * to the Handler.
	 */
	public static final int m_HandleMsg_End = 2;
	public static final int m_HandleMsg_Err = 3;

	// 成员变量
	MediaRecorder m_recorder = null;
	Context m_ct;
	String m_fileName;
	String m_filePath;
	int m_recDur;
	int m_source;

	private MediaRecorder GetMediaRecorder() {
		return this.m_recorder;
	}

	public void Init(Context ct, String filePath, String fileName, String recDur, String source) {
		m_ct = ct;
		m_filePath = filePath;
		m_fileName = fileName;
		// recDur is seconds as text and is stored as milliseconds, so "2.5" becomes 2500. Text
		// that is not a number throws NumberFormatException.
		m_recDur   = Float.valueOf(new Float(recDur) * 1000F).intValue();
		// Codes 1 to 4 choose MIC, VOICE_CALL, VOICE_COMMUNICATION or CAMCORDER in Record; any
		// other number falls back to MIC.
		m_source   = Integer.parseInt(source);
	}

	public void Record(final Handler handler) {
		File fPath = new File(m_filePath);
		if (!fPath.exists()) {
			// mkdir creates only the last directory, so the parent folders must already exist.
			fPath.mkdir();
		}

		try {
			m_recorder = new MediaRecorder();
			//设置录制源
			switch(m_source) {
			case 1:
				m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//本地主麦			
				break;
			case 2:
				m_recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
				break;
			case 3:					
				m_recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
				break;
			case 4:
				m_recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				break;
			default:
				m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//本地主麦			
			}
			
			ZrdCommon.ZrdLog.Log("m_source="+ m_source);

			//设置文件的输出格式
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);			
			m_recorder.setMaxDuration(m_recDur);

			// The path is joined with no separator, so filePath must end with one, for example
			// "/x/rec/" + "a.amr". An existing file is deleted and made again so that old audio
			// does not remain.
			File fFile = new File(m_filePath + m_fileName);
			if (!fFile.exists()) {
				fFile.createNewFile();
			} else {
				fFile.delete();
				fFile.createNewFile();
			}
			m_recorder.setOutputFile(m_filePath + m_fileName);

			m_recorder.prepare();
			m_recorder.start();
		
			handler.sendEmptyMessage(m_HandleMsg_Start);
		} catch (Exception ex) {
			// On any failure the recorder is released and cleared, and the method returns before a
			// listener is attached, so only the error message is sent.
			if (m_recorder != null) m_recorder.release();
			m_recorder = null;
			ZrdCommon.ZrdLog.Log("Recode Err:" + ex.getMessage());
			handler.sendEmptyMessage(m_HandleMsg_Err);
			return;
		}

		// The listener is attached after start. When the maximum length or file size is reached,
		// or an unknown info event arrives, it stops and releases the recorder and sends
		// m_HandleMsg_End.
		m_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {

				switch (what) {
				case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
					m_recorder.stop();
					m_recorder.release();
					m_recorder = null;
					handler.sendEmptyMessage(m_HandleMsg_End);
					break;
				}
			}
		});
		
	}

	public void Stop() {
		// The null check makes Stop do nothing after the listener has already ended the recording,
		// or after a failed Record.
		if (m_recorder != null) {
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		}
	}
}
