/*
 * Plays a video or audio source on a SurfaceView through a MediaPlayer that exists only between
 * surfaceCreated and surfaceDestroyed. A playYSUrl call made before the surface exists is parked
 * and replayed once the player is built. playYSUrl resolves the source (an https address, a file
 * under /sdcard/<package>, then /data/data/<package>, then assets) and prepares it asynchronously.
 * onPrepared starts playback and reports to the web page through the stored callback name. A timer
 * ticks every second and posts to a Handler that moves the SeekBar, while buffering updates set
 * its secondary progress.
 */
package com.telvito.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class YSVideoPlayer
		implements
			MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener,
			SurfaceHolder.Callback,
			MediaPlayer.OnVideoSizeChangedListener {
	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private SurfaceView m_surfaceView;
	private SeekBar skbProgress;
	private int videoWidth;
	private int videoHeight;
	private Context m_ct;
	Timer mTimer = new Timer();
	/**
	 * True only while a MediaPlayer built in surfaceCreated exists; playYSUrl defers its work
	 * while this is false.
	 */
	private boolean m_bHasInit = false;
	/**
	 * Holds only the latest request made before initialisation, because a later call overwrites an
	 * earlier one.
	 */
	private String m_videoToPlay = null;
	/**
	 * Name of the page's JavaScript callback; ReturnWeb sends nothing while it is null or empty.
	 */
	private String m_callBack=null;

	public YSVideoPlayer(SurfaceView surfaceView,
			SeekBar seekBar) {

		m_ct = surfaceView.getContext();

		// SurfaceView初始化
		m_surfaceView = surfaceView;
		skbProgress = seekBar;

		surfaceHolder = surfaceView.getHolder(); // 取得holder
		surfaceHolder.addCallback(this); // holder加入回调接口
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setSizeFromLayout();

		// 每隔1秒发送一个message
		mTimer.schedule(mTimerTask, 0, 1000);
		Log.i("ZRD", "Player.48=YSVideoPlayer");
	}

	
	/**
	 * 开始播放
	 */
	public void play() {
		Log.i("ZRD", "Player.93=play()");
		mediaPlayer.start();
	}

	/**
	 * Requires mediaPlayer to exist already, since it is only created in surfaceCreated; failures
	 * are printed and do not start playback.
	 */
	public void playAsset(AssetFileDescriptor apkFd) {

		try {

			mediaPlayer.reset();
			// 加载指定的音频文件
			mediaPlayer.setDataSource(apkFd.getFileDescriptor(),
					apkFd.getStartOffset(), apkFd.getLength());

			// 准备播放
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以https开头的直接按网络地址播放；否则依次查找 /sdcard/包名/、/data/data/包名/ 下的文件，都没有再从assets中打开。
	 * mediaPlayer未初始化时先记下视频，等surfaceCreated后再播放。
	 * @param video 视频地址或文件名
	 * @param callBack 网页回调函数名，为""时不替换已有回调
	 */
	@SuppressLint({"NewApi", "InlinedApi"})
	public void playYSUrl(String video, String callBack) {

		// An empty name keeps the earlier callback, which is why the replay from surfaceCreated
		// passes "" and still reports to the original page function.
		if(callBack!=null && callBack.length()>0){
			m_callBack=callBack;
		}
		String url = "";
		AssetFileDescriptor m_afd = null;

		Log.i("ZRD", "Player.123=playYSUrl(" + video + "," + callBack + ")");

		if (!m_bHasInit) {
			Log.i("ZRD", "Player.123.playYSUrl:mediaPlayer未初化");
			m_videoToPlay = video;
			return;
		}

		Log.i("ZRD", "Player.128=playYSUrl:mediaPlayer已初化");

		// Only sources that start with "https" count as network addresses; anything else, for
		// example "a.mp4", is first looked up as /sdcard/<package>/a.mp4.
		if (video.indexOf("https") == 0) {
			url = video;
		} else {
			String filename = "/sdcard/" + m_ct.getPackageName() + "/" + video;

			File file = new File(filename);
			if (!file.exists()) {
				filename = "";
			}

			// The empty literal marks "not found", so the next location is tried only when the
			// previous file did not exist.
			if (filename == "") {
				filename = "/data/data/" + m_ct.getPackageName() + "/" + video;

				file = new File(filename);
				if (!file.exists()) {
					filename = "";
				}
			}
			Log.i("ZRD", "Player.129");
			// When neither file exists, the name is opened as an asset; if openFd fails, m_afd
			// stays null and url stays empty, so nothing is played.
			if (filename == "") {
				Log.i("ZRD", "Player.129:" + video);
				AssetManager m_am = m_ct.getAssets();
				try {
					m_afd = m_am.openFd(video);
				} catch (IOException e) {
					Log.i("ZRD", "Player.137:" + video);
					e.printStackTrace();
				}
			}

			url = filename;
		}

		Log.i("ZRD", "Player.162=playYSUrl");

		// Playback is attempted when there is either a path or URL, or an asset descriptor.
		if (url != "" || m_afd!=null) {
			try {
				Log.i("ZRD", "Player.166=playYSUrl");
				mediaPlayer.reset();
				mediaPlayer.setScreenOnWhilePlaying(true);

				if(url != ""){
					mediaPlayer.setDataSource(url);
				}
				else{
					mediaPlayer.setDataSource(m_afd.getFileDescriptor(), m_afd.getStartOffset(), m_afd.getLength());
					// The descriptor can be closed once setDataSource has returned, because
					// MediaPlayer keeps its own reference to the source.
					m_afd.close();
				}

				// 准备播放
				mediaPlayer.prepareAsync();
				Log.i("ZRD", "Player.177.playYSUrl:调用prepareAsync");

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void playUrl(String url) {
		try {

			mediaPlayer.reset();
			// 加载指定的音频文件
			mediaPlayer.setDataSource(url);

			// 准备播放
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * 停止
	 */
	public void stop() {
		// After release the field is null, so repeated calls do nothing, and the timer and handler
		// skip their work.
		if (mediaPlayer != null) {
			Log.i("ZRD", "Player.222.stop");
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// SurfaceHolder.Callback有三个方法
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("ZRD", "surface changed");
	}

	public void surfaceCreated(SurfaceHolder holder) {

		Log.i("ZRD", "Player.230.surfaceCreated，初始化mediaPlayer");
		try {
			mediaPlayer = new MediaPlayer();
			// 画面输出到surface
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			// The flag is set before the replay because playYSUrl would otherwise park the video
			// again.
			m_bHasInit = true;
			if (m_videoToPlay != null) {
				Log.i("ZRD", "Player.239.surfaceCreated:初始化前有视频需要播放：" + m_videoToPlay);
				playYSUrl(m_videoToPlay, "");
			}
		} catch (Exception e) {
			Log.i("ZRD", "Player.243.surfaceCreated:error", e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is tied to the surface, so it is released here and rebuilt on the next
		// surfaceCreated.
		stop();
		m_bHasInit = false;
		Log.i("ZRD", "Player.surface destroyed");
	}


	//回到web页面
	public void ReturnWeb(String echo) {
		if (m_callBack != null && m_callBack.length() > 0) {

			// The page receives {"status":"1","cmd":echo}, with an empty first argument and the
			// callback name second.
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("status", "1");
				jsonObj.put("cmd", echo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ArrayList<String> args = new ArrayList<String>();
			args.add("");
			args.add(m_callBack);

			YSHtml.CallHtmlFun(Activity_WebView.m_WebView, args, jsonObj);
		}
	}
	// MediaPlayer.OnPreparedListener方法
	// 调用mediaplayer.PrepareAsync()方法后，该函数被调用
	public void onPrepared(MediaPlayer mp) {
			// The page is told before playback starts, so the report goes out even if start later
			// fails.
			this.ReturnWeb("onPrepared");

			Log.i("ZRD", "Player.256.onPrepared:收到prepare,执行mediaPlayer.start()");
			mediaPlayer.start();

			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			if (videoHeight != 0 && videoWidth != 0) {
				Log.i("ZRD", "Player.261.onPrepared:videoHeight和videoWidth都不=0");
				// mp is the prepared player itself, so a source with a nonzero size gets start
				// called a second time, while a source without video dimensions gets only the
				// first start.
				mp.start();
			}
			else
			{
				Log.i("ZRD", "Player.265.onPrepared:videoHeight或videoWidth=0");
			}

	}

	// MediaPlayer.OnCompletionListener方法
	// 当播放完毕后，该函数被调用
	public void onCompletion(MediaPlayer mp) {
		Log.i("ZRD", "Player.270.onCompletion");
	}

	// 该函数可以用来实时更新一个视频显示片段缓冲进度
	public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
		// 设置缓冲进度条
		skbProgress.setSecondaryProgress(bufferingProgress);
		// The secondary progress is set from the raw percentage before this check, so buffering is
		// shown even while paused.
		if (mediaPlayer.isPlaying() == false) {
			Log.i("ZRD", "!mediaPlayer.isPlaying()");
			return;
		}
		int duration = mediaPlayer.getDuration();
		if (duration > 0) {
			// Example: max 100, position 30000 ms, duration 120000 ms gives 100*30000/120000 = 25;
			// the value is only logged.
			int currentProgress = skbProgress.getMax()
					* mediaPlayer.getCurrentPosition() / duration;
			Log.i("ZRD", currentProgress + "% play;" + bufferingProgress
					+ "% buffer");
			Log.i("ZRD", "Player.273=onBufferingUpdate");
		} else {
			Log.i("ZRD",
					"mediaPlayer.getDuration()=" + duration);
		}

	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// The parameters are replaced by the player's own dimensions.
		width = mediaPlayer.getVideoWidth();
		height = mediaPlayer.getVideoHeight();

		// max=origin/new
		float max = Math.max((float) width / m_surfaceView.getWidth(),
				(float) height / m_surfaceView.getHeight());

		// 压缩后适合手机的大小
		int vw = (int) Math.ceil(width / max);
		// Dividing by the larger ratio fits the video inside the view and keeps its aspect ratio:
		// 1280x720 in a 1080x1920 view gives max ≈ 1.185, so the result is 1080x608 after ceil; a
		// smaller video is scaled up the same way.
		int vh = (int) Math.ceil(height / max);

		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(vw,
				vh);

		// New RelativeLayout params carry no alignment rules, so any rules set on the old params
		// are dropped.
		m_surfaceView.setLayoutParams(pm);
	}

	/**
	 * 每隔1秒主动读取秒表
	 */
	@SuppressWarnings("unused")
	TimerTask mTimerTask = new TimerTask() {
		// Runs on the timer thread, so it only decides whether to post; the SeekBar itself is
		// updated in the Handler.
		public void run() {
			if (mediaPlayer == null)
				return;
			try {
				// Skipping while the bar is pressed keeps the tick from overwriting a position the
				// user is dragging to.
				if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// An exception from the player is printed and the next tick tries again.
				e.printStackTrace();
			}
		}
	};

	/**
	 * The Handler binds to the looper of the thread that constructs this object, and that is where
	 * the SeekBar changes.
	 */
	@SuppressWarnings("unused")
	Handler handleProgress = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (mediaPlayer == null)
					return;

				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();

				if (duration > 0) {
					// Example: max 100, position 45000 ms, duration 180000 ms gives 25; the
					// duration check avoids dividing by zero before the length is known.
					long pos = skbProgress.getMax() * position / duration;

					skbProgress.setProgress((int) pos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
