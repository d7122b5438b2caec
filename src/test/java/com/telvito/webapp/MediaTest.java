/*
 * Drives the video, speech, sound-playback and recording commands end to end. Each command goes
 * through AppStart.send, and the test compares the javascript callback lines it produced; the
 * player and recorder are inspected through Robolectric shadows. Some steps call YSHtml.UrlLoad
 * directly and only later settle and take the queued output, so that a second command can land
 * while the first is still running. Private player and recorder fields are read by reflection.
 */
package com.telvito.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.telvito.childrenstudy.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * RET ends each answered command; VIDEO is the start of the intent logged when the video
	 * activity opens with callback cb, followed by orientation and URL extras.
	 */
	private static final String RET = "javascript:g_callApp.onReturn();", VIDEO = "start: #Intent;component=com.telvito.childrenstudy/com.telvito.webapp.Activity_VideoView;S.CallBack=cb;";
	/**
	 * Expected callback lines: PLAYED also carries the start time and the length, and NOPLAY
	 * carries status -1.
	 */
	private static final String PLAY = js("{'cmd':'play','status':'1'}"), END = js("{'cmd':'end','status':'1'}"),
			PLAYED = js("{'cmd':'play','status':'1','start':'0','length':'1.0'}"), NOPLAY = js("{'cmd':'play','status':'-1'}"),
			PREPARED = js("{'status':'1','cmd':'onPrepared'}");

	/**
	 * Single quotes are turned into double quotes so the expected JSON can be written in Java
	 * without escaping.
	 */
	private static String js(String json) {
		return "javascript:cb('" + json.replace('\'', '"') + "');g_callApp.onReturn();";
	}

	private static String progress(int n) {
		return js("{'cmd':'progress','status':'1','progress':" + n + "}");
	}

	private static List<String> list(String... s) {
		return Arrays.asList(s);
	}

	/**
	 * Takes the startup output, so that the next send returns only the lines of its own command.
	 */
	private static Activity_WebView start() throws Exception {
		Activity_WebView a = AppStart.start();
		AppStart.take();
		return a;
	}

	/**
	 * Writes three bytes under the external package folder, where user files are looked up.
	 */
	private static void userFile(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "com.telvito.childrenstudy/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] {1, 2, 3});
	}

	/**
	 * Reads the video activity's private player and its MediaPlayer, which is null once the player
	 * has been stopped.
	 */
	private static MediaPlayer player(Activity_VideoView v) {
		return ((YSVideoPlayer) ReflectionHelpers.getField(v, "player")).mediaPlayer;
	}

	/**
	 * Reads the MediaRecorder held by the static recording helper in YSHtml.
	 */
	private static MediaRecorder recorder() {
		return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(YSHtml.class, "m_ysRecord"), "m_recorder");
	}

	/** playVideoStart opens the player on the asset; Pause, the seek bar, Play and Stop drive its MediaPlayer; closing it ends its timer. */
	@Test
	public void videoPlaysAssetAndObeysButtons() throws Exception {
		start();
		// The last argument, 1, asks for portrait; the asset is prepared at once, so PREPARED is
		// part of the answer.
		assertEquals(list(PLAY, VIDEO + "S.ScreenOrientaion=1;S.VideoUrl=test.mp4;end", PREPARED), AppStart.send("cmd:playVideoStart^cb^test.mp4^0^0^1"));
		Activity_VideoView v = (Activity_VideoView) AppStart.created.get(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
		MediaPlayer mp = player(v);
		v.findViewById(R.id.btnPause).performClick();
		assertEquals(State.PAUSED, shadowOf(mp).getState());
		SeekBar bar = v.findViewById(R.id.skbProgress);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onProgressChanged(bar, 25, true);
		// The seek is applied only when tracking stops and the main looper runs; bar value 25
		// lands at 250 ms.
		l.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(250, mp.getCurrentPosition());
		// Play prepares the same player again, which sends a second PREPARED once the looper
		// settles.
		v.findViewById(R.id.btnPlayUrl).performClick();
		assertEquals(State.PREPARED, shadowOf(mp).getState());
		AppStart.settle();
		assertEquals(list(PREPARED), AppStart.take());
		v.findViewById(R.id.btnStop).performClick();
		assertEquals(State.END, shadowOf(mp).getState());
		assertNull(player(v));
		// The timer is read before onDestroy; a cancelled Timer throws IllegalStateException when
		// scheduled, which proves that destroying the activity cancelled it.
		Timer t = ReflectionHelpers.getField(ReflectionHelpers.getField(v, "player"), "mTimer");
		ReflectionHelpers.callInstanceMethod(v, "onDestroy");
		assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() { public void run() { } }, 0));
	}

	/** A missing video gets no prepare answer, plays landscape, and the back key stops the idle player; a video asked for after the surface is gone plays on the next surface. */
	@Test
	public void videoMissingFileAndBackKey() throws Exception {
		start();
		// Orientation 0 gives landscape, and a missing file leaves the player IDLE with no
		// PREPARED line.
		assertEquals(list(PLAY, VIDEO + "S.ScreenOrientaion=0;S.VideoUrl=none.mp4;end"),
				AppStart.send("cmd:playVideoStart^cb^none.mp4^0^0^0"));
		Activity_VideoView v = (Activity_VideoView) AppStart.created.get(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
		MediaPlayer mp = player(v);
		assertEquals(State.IDLE, shadowOf(mp).getState());
		v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(State.END, shadowOf(mp).getState());
		assertNull(player(v));
		YSVideoPlayer p = ReflectionHelpers.getField(v, "player");
		// A URL requested while there is no surface is held and played when the next surface is
		// created.
		p.surfaceDestroyed(null);
		p.playYSUrl("test.mp4", "cb");
		p.surfaceCreated(null);
		AppStart.settle();
		assertEquals(list(PREPARED), AppStart.take());
	}

	/** ttsStart speaks with progress filtered by the duration, the same text replays, a bad option JSON is ignored, ttsStop cuts a speech. */
	@Test
	public void ttsSpeaksReplaysAndStops() throws Exception {
		Activity_WebView a = start();
		List<String> speech = list(RET, PLAY, progress(0), progress(50), progress(100), END);
		// The speech ends with duration 3 here; the same text asked for again gives identical
		// output.
		assertEquals(speech, AppStart.send("cmd:ttsStart^cb^hello^3"));
		assertEquals(speech, AppStart.send("cmd:ttsStart^cb^hello^3"));
		// With duration 1 the 50 step is dropped, and the malformed fifth argument is ignored.
		assertEquals(list(RET, PLAY, progress(0), progress(100), END), AppStart.send("cmd:ttsStart^cb^hi^1^{bad"));
		// UrlLoad starts the speech without settling, so ttsStop cuts it and no END line follows.
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:ttsStart^cb^bye^3");
		assertEquals(list(RET, js("{'cmd':'ttsStop','status':'1'}")), AppStart.send("cmd:ttsStop^cb"));
	}

	/** playStart plays an asset or a user file from a start time, playStop stops it, a missing file answers -1, a new play replaces a running one. */
	@Test
	public void playStartPlaysAndStops() throws Exception {
		Activity_WebView a = start();
		assertEquals(list(PLAYED, END), AppStart.send("cmd:playStart^cb^test.mp4^0"));
		userFile("snd.mp3");
		// A user file started at 0.5 reports that start time back.
		assertEquals(list(js("{'cmd':'play','status':'1','start':'0.5','length':'1.0'}"), END),
				AppStart.send("cmd:playStart^cb^snd.mp3^0.5"));
		assertEquals(list(NOPLAY), AppStart.send("cmd:playStart^cb^none.mp3^0"));
		// Loaded directly so that the static player can be checked while it is still STARTED.
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:playStart^cb^test.mp4^0");
		MediaPlayer mp = ((YSPlayer) ReflectionHelpers.getStaticField(YSHtml.class, "m_ysPlayer")).getMedialPlayer();
		assertEquals(State.STARTED, shadowOf(mp).getState());
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:playStop^cb");
		assertEquals(State.STOPPED, shadowOf(mp).getState());
		AppStart.settle();
		// The stop answer comes first, followed by the queued play and end lines of the play it
		// stopped.
		assertEquals(list(js("{'cmd':'stop','status':'1'}"), PLAYED, END), AppStart.take());
		// Two plays back to back give two PLAYED lines but only one END, because the replaced play
		// sends no end.
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:playStart^cb^test.mp4^0");
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:playStart^cb^test.mp4^0");
		AppStart.settle();
		assertEquals(list(PLAYED, PLAYED, END), AppStart.take());
	}

	/** recordStart records into the work path's files/ (source 1 by default), ends at the limit or on recordStop; recordPlay plays user files/. */
	@Test
	public void recordStartStopAndPlay() throws Exception {
		start();
		File rec = new File("/data/data/com.telvito.childrenstudy/files/mt_rec.amr");
		try {
			// The recording goes to files/ under the work path; with no source argument, source 1
			// is reported.
			assertEquals(list(js("{'cmd':'record','status':'1','max':'2','source':'1'}")), AppStart.send("cmd:recordStart^cb^mt_rec.amr^2"));
			assertTrue(rec.exists());
			MediaRecorder r = recorder();
			ShadowMediaRecorder sr = shadowOf(r);
			assertEquals(ShadowMediaRecorder.STATE_RECORDING, sr.getState());
			// The limit of 2 seconds becomes a 2000 ms maximum duration.
			assertEquals(2000, sr.getMaxDuration());
			// Simulates reaching the limit, which sends END and releases the recorder.
			sr.getInfoListener().onInfo(r, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
			AppStart.settle();
			assertEquals(list(END), AppStart.take());
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, sr.getState());
			AppStart.send("cmd:recordStart^cb^mt_rec.amr^2^1");
			r = recorder();
			assertEquals(list(END), AppStart.send("cmd:recordStop^cb"));
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
			// A second recordStop with nothing recording still answers END.
			assertEquals(list(END), AppStart.send("cmd:recordStop^cb"));
		} finally {
			rec.delete();
		}
		userFile("files/mt_user.amr");
		// recordPlay looks for the name under files/ of the user folder.
		assertEquals(list(PLAYED, END), AppStart.send("cmd:recordPlay^cb^mt_user.amr^0"));
	}
}
