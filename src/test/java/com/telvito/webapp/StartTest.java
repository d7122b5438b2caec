/*
 * Exercises start-up and activity-level behaviour under Robolectric: page loading and the version
 * report, permission notices, back and volume keys, lifecycle calls to the page, the welcome
 * advert, WebView media requests, crash reports, the WeChat refresh broadcast, and Taobao item
 * pages. Network traffic reaches Backend through the JVM proxy properties it sets, so reports are
 * checked by counting matching entries in Backend.uploads while holding its lock. Results that
 * arrive later are awaited with waitFor, which settles and polls for up to 5 s.
 */
package com.telvito.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynolix.common.ZrdCommon.ZrdLog;
import com.telvito.app_package.R_App;
import com.telvito.backend.Backend;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Query prefix of the version report; matching stops at DevId= so the device id after it
	 * doesn't matter.
	 */
	private static final String INFO = "/web_uploadinfo.php?Platform=android&BundleId=com.telvito.childrenstudy&BundleVer=2.0.12&ChannelId=1000&DevId=";
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The start loads the page and reports a new version once; a failed report is tried again on the next start. */
	@Test
	public void startLoadsPageAndReportsNewVersionOnce() throws Exception {
		Backend.start();
		String port = System.getProperty("http.proxyPort");
		// The count is taken first because uploads is static, and earlier tests may already have
		// reported.
		int before = count(INFO);
		// A loopback socket posing as the proxy reads each request's first line and closes without
		// answering, so the report fails. The 5 s timeout makes accept throw instead of hanging if
		// no request arrives.
		try (ServerSocket failing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			failing.setSoTimeout(5000);
			System.setProperty("http.proxyPort", String.valueOf(failing.getLocalPort()));
			AppStart.start();
			assertTrue(AppStart.take().contains("file:///android_asset/release/code/html/indexAndroid.html"));
			// Other requests may come first, so the loop runs until the report's request line is
			// seen.
			for (String request = ""; !request.contains("web_uploadinfo"); ) {
				try (Socket s = failing.accept()) {
					request = new Scanner(s.getInputStream()).nextLine();
				}
			}
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed report leaves bundleVer unset.
		assertEquals("", version());
		AppStart.start();
		// This start reaches Backend, so the version is saved and exactly one report is added.
		waitFor(() -> "2.0.12".equals(version()));
		assertEquals(before + 1, count(INFO));
		AppStart.start();
		// A third start adds no report once the version is recorded; the 500 ms pause gives a
		// stray report time to show up.
		Thread.sleep(500);
		AppStart.settle();
		assertEquals(before + 1, count(INFO));
	}

	/** Without storage permission the start shows the notice and asks; OK asks for storage, a refusal shows it again, a grant does not. */
	@Test
	public void missingPermissionsShowNoticeAndAsk() throws Exception {
		Backend.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity_WebView a = Robolectric.buildActivity(Activity_WebView.class).setup().get();
		AppStart.settle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("重要提示", shadowOf(d).getTitle());
		assertEquals("为了保证应用正常运行，需要内存卡访问权限保存", shadowOf(d).getMessage());
		PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		// While the notice shows, the first request (code 3) asks for storage, phone state and
		// audio together.
		assertEquals(3, r.requestCode);
		assertArrayEquals(new String[] {WRITE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, r.requestedPermissions);
		// OK on the notice asks again for storage alone, with code 1.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		r = shadowOf(a).getLastRequestedPermission();
		assertEquals(1, r.requestCode);
		assertArrayEquals(new String[] {WRITE}, r.requestedPermissions);
		int shown = ShadowDialog.getShownDialogs().size();
		// A refusal shows the notice once more.
		a.onRequestPermissionsResult(1, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("重要提示", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		// A grant shows nothing new, and a fresh activity then asks only for the two permissions
		// still missing.
		shadowOf(app).grantPermissions(WRITE);
		a.onRequestPermissionsResult(1, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
		Activity_WebView b = Robolectric.buildActivity(Activity_WebView.class).setup().get();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO},
				shadowOf(b).getLastRequestedPermission().requestedPermissions);
	}

	/** Back goes back in the WebView before init, then asks the page, or closes the in-app web view; volume keys change the music volume. */
	@Test
	public void backAndVolumeKeys() throws Exception {
		Activity_WebView a = AppStart.start();
		AppStart.send("http://x.example/page");
		// Two history entries give goBack somewhere to go.
		shadowOf(Activity_WebView.m_WebView).pushEntryToHistory("file:///android_asset/release/code/html/indexAndroid.html");
		shadowOf(Activity_WebView.m_WebView).pushEntryToHistory("http://x.example/page");
		String back = "javascript:YSPage.onKeyCodeBack();g_callApp.onReturn();";
		// Key 4 is back; before AppInitFinish it goes back in the WebView, and the page is not
		// asked.
		assertFalse(AppStart.send("key:4").contains(back));
		assertEquals(1, shadowOf(Activity_WebView.m_WebView).getGoBackInvocations());
		AppStart.send("cmd:AppInitFinish^none");
		assertTrue(AppStart.send("key:4").contains(back));
		// A repeated back, with repeat count 1, reaches the page no more.
		a.onKeyDown(4, KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, 4), 0, 1));
		AppStart.settle();
		assertFalse(AppStart.take().contains(back));
		AppStart.send("cmd:OpenByInWebView^cb^http://x.example/^Title");
		assertTrue(Activity_WebView.IsExternWebViewIsShow());
		// While the in-app web view is open, back closes it without going back in the main view,
		// so goBack stays at 1.
		assertFalse(AppStart.send("key:4").contains(back));
		assertFalse(Activity_WebView.IsExternWebViewIsShow());
		assertEquals(1, shadowOf(Activity_WebView.m_WebView).getGoBackInvocations());
		AudioManager am = a.getSystemService(AudioManager.class);
		// Volume starts at 5; one press up and two down give 6, then 4.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		AppStart.send("key:24");
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		AppStart.send("key:25");
		AppStart.send("key:25");
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Lifecycle steps reach the page as YSPage.onAppAction only after AppInitFinish. */
	@Test
	public void lifecycleReachesPageAfterInit() throws Exception {
		// Clears the init flag that earlier tests may have set, so the first round really runs
		// before init.
		YSHtml.ClearInitFinished();
		AppStart.start();
		ActivityController<Activity_WebView> c = Robolectric.buildActivity(Activity_WebView.class).setup();
		c.pause().stop().restart().resume();
		AppStart.settle();
		assertEquals(Collections.emptyList(), actions(AppStart.take()));
		AppStart.send("cmd:AppInitFinish^none");
		c.pause().stop().restart();
		c.resume();
		c.get().onLowMemory();
		AppStart.settle();
		// The codes arrive in the order of the calls made after init, with low memory last as 6.
		assertEquals(List.of("3", "2", "5", "1", "4", "6"), actions(AppStart.take()));
	}

	/** With the welcome advert on, each start loads it; media requests are granted only to the app's own page. */
	@Test
	public void welcomeAdvertAndMediaRequests() throws Exception {
		// YSWelcomeAdv is shared static config, so the finally block puts it back to 0 for other
		// tests.
		R_App.config.YSWelcomeAdv = 1;
		try {
			for (int i = 0; i < 2; i++) {
				AppStart.start();
				assertTrue(AppStart.take().contains(Activity_WebView.m_urlAdvert));
			}
		} finally {
			R_App.config.YSWelcomeAdv = 0;
		}
		List<String> asked = new ArrayList<String>();
		// The same audio request comes from the app's own file origin and from a remote one; only
		// the first is granted.
		for (String origin : new String[] {"file:///", "http://remote.example/"}) {
			shadowOf(Activity_WebView.m_WebView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
				public Uri getOrigin() { return Uri.parse(origin); }
				public String[] getResources() { return new String[] {RESOURCE_AUDIO_CAPTURE}; }
				public void grant(String[] resources) { asked.add("grant " + origin); }
				public void deny() { asked.add("deny " + origin); }
			});
		}
		assertEquals(List.of("grant file:///", "deny http://remote.example/"), asked);
	}

	/** An alert shows a dialog; alert "crash" is saved as a report, handed on once, and sent and deleted on the next start. */
	@Test
	public void alertAndCrashReport() throws Exception {
		AppStart.start();
		AppStart.take();
		assertEquals(List.of("dialog: Alert | hello"), AppStart.send("alert:hello"));
		List<Throwable> handed = new ArrayList<Throwable>();
		// Records what CrashHandler passes on, so an uncaught crash doesn't end the test run.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		CrashHandler.getInstance().init(app);
		// A second init still leads to exactly one hand-on at the check below.
		CrashHandler.getInstance().init(app);
		// A file in the same folder that doesn't match crash-*.log, which must survive the
		// sending.
		File other = new File(app.getFilesDir(), "crash-notes.txt");
		Files.write(other.toPath(), new byte[] {1});
		// "crash" makes the app divide by zero.
		AppStart.send("alert:crash");
		assertEquals(1, handed.size());
		assertTrue(handed.get(0) instanceof ArithmeticException);
		File[] reports = app.getFilesDir().listFiles((dir, n) -> n.startsWith("crash-") && n.endsWith(".log"));
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("java.lang.ArithmeticException: / by zero"));
		String log = "/web_uploadlog.php?LogPos=[ERR]CrashHandler&LogMsg=[M]";
		int before = count(log);
		CrashHandler.getInstance().sendPreviousReportsToServer();
		assertFalse(reports[0].exists());
		assertTrue(other.exists());
		waitFor(() -> count(log) == before + 1);
		// Iterating a synchronizedList requires holding its lock, because Backend's server threads
		// add to it; count does the same.
		synchronized (Backend.uploads) {
			assertTrue(Backend.uploads.stream().anyMatch(u -> u.startsWith(log) && u.contains("ArithmeticException")));
		}
	}

	/** The WeChat refresh broadcast reaches WXAppRegister, which logs its action and registers with WeChat. */
	@Test
	public void wechatRefreshReachesRegister() throws Exception {
		AppStart.start();
		ZrdLog.SetLevel(1);
		// Logs are cleared so only lines from this broadcast are matched.
		ShadowLog.clear();
		String action = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";
		app.sendBroadcast(new Intent(action));
		AppStart.settle();
		assertTrue(ShadowLog.getLogsForTag("ZRD").stream().anyMatch(l -> l.msg.endsWith("WXAppRegister.17:" + action)));
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("register app")));
	}

	/** A Taobao item page in the hidden Taobao web view opens Taobao and the welcome page (Mode 2), which closes after 2 s. */
	@Test
	public void taobaoItemOpensTaobaoAndWelcome() throws Exception {
		AppStart.start();
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.taobao.taobao", 1, null);
		// Puts Taobao among the running processes for the app to find.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(p));
		WebView v = Activity_WebView.m_WebViewTaobaoKe;
		Activity_WebView.LoadTaobaKeWebView("https://s.click.taobao.com/t?e=1");
		assertEquals("https://s.click.taobao.com/t?e=1", shadowOf(v).getLastLoadedUrl());
		WebViewClient c = shadowOf(v).getWebViewClient();
		// A page that isn't an item creates no activity.
		c.onPageStarted(v, "https://other.example/item", null);
		AppStart.settle();
		AppStart.take();
		assertTrue(AppStart.created.isEmpty());
		// An item page opens Taobao's detail activity and the blank activity in Mode 2, and loads
		// the welcome page.
		c.onPageStarted(v, "https://item.taobao.com/item.htm?id=7", null);
		AppStart.settle();
		List<String> out = AppStart.take();
		assertTrue(out.contains("start: https://item.taobao.com/item.htm?id=7#Intent;action=Android.intent.action.VIEW;component=com.taobao.taobao/com.taobao.tao.detail.activity.DetailActivity;end"));
		assertTrue(out.contains("start: #Intent;component=com.telvito.childrenstudy/com.telvito.webapp.Activity_Blank;S.Cmd=ShowTaobaoWelcome;S.Mode=2;end"));
		assertTrue(out.contains("file:///android_asset/release/code/html/welcome.html"));
		Activity_Blank blank = (Activity_Blank) AppStart.created.get(0);
		assertFalse(blank.isFinishing());
		// The blank activity finishes on its own; waitFor's 5 s covers its 2 s delay.
		waitFor(blank::isFinishing);
		// A later Tmall item page creates no second activity.
		c.onPageStarted(v, "https://detail.tmall.com/item.htm?id=8", null);
		AppStart.settle();
		assertEquals(1, AppStart.created.size());
	}

	private static List<String> actions(List<String> out) {
		List<String> a = new ArrayList<String>();
		for (String s : out) {
			// 30 is the length of "javascript:YSPage.onAppAction(", so
			// javascript:YSPage.onAppAction(3);... gives "3", cut at the first ')'.
			if (s.startsWith("javascript:YSPage.onAppAction(")) a.add(s.substring(30, s.indexOf(')')));
		}
		return a;
	}

	/**
	 * Returns "" when no version has been saved.
	 */
	private String version() {
		return app.getSharedPreferences("AppInfo", 0).getString("bundleVer", "");
	}

	private static int count(String prefix) {
		synchronized (Backend.uploads) {
			return (int) Backend.uploads.stream().filter(u -> u.startsWith(prefix)).count();
		}
	}

	/**
	 * Settles and polls every 50 ms for up to 5 s, then asserts, so a timeout fails on the
	 * condition itself.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			AppStart.settle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
