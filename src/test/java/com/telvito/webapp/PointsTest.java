/*
 * Drives the app's points, offer-wall and cloud-variable commands through a Robolectric WebView
 * activity and checks the lines it emits. Each test starts the activity with begin, sends "cmd:"
 * URLs through send, and compares the returned lines with callback strings built by cb. Offer-wall
 * tests create files under external storage, register packages with the shadow package manager,
 * and hand package broadcasts to the app's receiver through receive. Backend keeps the points
 * ledger in a static map for the whole run, so each test reads the sum first with points and
 * asserts only the change from it.
 */
package com.telvito.webapp;

import static com.telvito.webapp.AppStart.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Environment;

import com.telvito.backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	private static final String RET = "javascript:g_callApp.onReturn();";

	/**
	 * Builds the expected callback line for json; its fixed 15-character prefix and 24-character
	 * suffix are exactly what page strips off again.
	 */
	private static String cb(String json) {
		return "javascript:cb('" + json + "');g_callApp.onReturn();";
	}

	/**
	 * Starts the activity and throws away the lines take() returns right after the start, so
	 * start-up output is kept out of the first assertion.
	 */
	private static Activity_WebView begin() throws Exception {
		Activity_WebView a = start();
		take();
		return a;
	}

	private static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * Cuts a cb line back to its JSON: for javascript:cb('{"a":1}');g_callApp.onReturn(); the
	 * range 15 to length-24 leaves {"a":1}. It only works on lines shaped exactly like cb's
	 * output.
	 */
	private static JSONObject page(String line) throws Exception {
		return new JSONObject(line.substring(15, line.length() - 24));
	}

	private static long points() {
		List<String> out = send("cmd:Points_Refresh^cb");
		// The regex takes the number after "points": in the callback line, so ..."points":12,...
		// gives "12"; the optional minus sign keeps a negative sum readable.
		String n = out.get(1).replaceAll(".*\"points\":(-?\\d+),.*", "$1");
		// Rebuilding the whole expected output around that number checks the full answer shape,
		// not just the figure.
		assertEquals(asList(RET, cb("{\"result\":1,\"cmd\":\"Points_Refresh\",\"points\":" + n + ",\"Purchased\":[]}")), out);
		return Long.parseLong(n);
	}

	private static String dates(int fromH, int toH) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Builds tmst/tmed fields at now plus fromH and toH hours, so dates(-1, 1) is a window
		// from an hour ago to an hour ahead. The L suffix keeps hours times 3600000 in long
		// arithmetic.
		return ",\"tmst\":\"" + f.format(new Date(now + fromH * 3600000L)) + "\",\"tmed\":\"" + f.format(new Date(now + toH * 3600000L)) + "\"";
	}

	/**
	 * Sends a YSWall_Install offer for pkg priced 7, first creating an empty apk at the offer's
	 * dest when apk is true, which decides whether the installer is opened.
	 */
	private static List<String> wall(String pkg, String dates, boolean apk) throws Exception {
		if (apk) {
			File f = ext("com.telvito.childrenstudy/YSWall/" + pkg + ".apk");
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// dates goes inside the JSON just before the closing brace, so an empty string gives an
		// offer with no dates; Uri.encode keeps quotes and braces intact inside the command URL.
		return send("cmd:YSWall_Install^cb^" + Uri.encode("{\"bid\":\"" + pkg + "\",\"price\":\"7\",\"dest\":\"YSWall/" + pkg + ".apk\"" + dates + "}"));
	}

	/**
	 * Registers pkg with one launcher activity, pkg.Main, so the app can find and open it after an
	 * install; the label "Game" is the text the toast and notification show.
	 */
	private static void install(Context c, String pkg) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		pm.installPackage(pi);
		pi.applicationInfo.nonLocalizedLabel = "Game";
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, f);
	}

	/**
	 * Finds the manifest receiver for the package broadcast, creates it by reflection and calls
	 * onReceive directly, then returns the lines it caused. The size check fails if no receiver,
	 * or more than one, matches.
	 */
	private static List<String> receive(Context c, String action, String pkg) throws Exception {
		Intent in = new Intent(action, Uri.parse("package:" + pkg));
		List<ResolveInfo> r = c.getPackageManager().queryBroadcastReceivers(in, 0);
		assertEquals(1, r.size());
		((BroadcastReceiver) Class.forName(r.get(0).activityInfo.name).newInstance()).onReceive(c.getApplicationContext(), in);
		settle();
		return take();
	}

	/** Points_Add: action 1 adds, 2 spends, others keep the sum; a non-numeric value is refused; two at once both count. */
	@Test
	public void pointsAddAndRefresh() throws Exception {
		Activity_WebView a = begin();
		long p0 = points();
		String ok = cb("{\"cmd\":\"Points_Add\",\"result\":\"1\"}");
		// After cb come the value, the action and fields not checked here; action 1 adds 5.
		assertEquals(asList(RET, ok), send("cmd:Points_Add^cb^5^1^1^web^note"));
		assertEquals(p0 + 5, points());
		// Action 2 spends 3, leaving the sum at p0 + 2.
		assertEquals(asList(RET, ok), send("cmd:Points_Add^cb^3^2^1^web^note"));
		assertEquals(p0 + 2, points());
		// Action 3 is still answered with result 1 but leaves the sum alone.
		assertEquals(asList(RET, ok), send("cmd:Points_Add^cb^4^3^1^web^note"));
		// "x" is not a number, so the answer is result 0 and the sum stays at p0 + 2.
		assertEquals(asList(RET, cb("{\"cmd\":\"Points_Add\",\"result\":\"0\"}")), send("cmd:Points_Add^cb^x^1^1^web^note"));
		assertEquals(p0 + 2, points());
		// Two loads are issued without waiting between them; settle lets both finish, and 6 + 1
		// moves the sum from p0 + 2 to p0 + 9.
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:Points_Add^cb^6^1^1^web^note");
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:Points_Add^cb^1^1^1^web^note");
		settle();
		take();
		assertEquals(p0 + 9, points());
	}

	/** Points_ShowWall answers 1 and saves the score per install when given. */
	@Test
	public void showWall() throws Exception {
		begin();
		List<String> ok = asList(cb("{\"cmd\":\"Points_ShowWall\",\"result\":1}"));
		assertEquals(ok, send("cmd:Points_ShowWall^cb"));
		// Without a score argument, no score file is written.
		assertFalse(ext("sys.ant.ys/klasdhfnk").exists());
		assertEquals(ok, send("cmd:Points_ShowWall^cb^wall^9"));
		assertEquals("9", new String(Files.readAllBytes(ext("sys.ant.ys/klasdhfnk").toPath())));
	}

	/** Unpaid Alipay and WeChat orders add no points; no WeChat pay request is sent. */
	@Test
	public void unpaidPurchases() throws Exception {
		begin();
		long p0 = points();
		// Result 0 in the answer means the order was not paid.
		assertEquals(asList(RET, cb("{\"cmd\":\"Points_AlixPay\",\"points\":\"60\",\"amount\":\"6\",\"result\":0}")),
				send("cmd:Points_AlixPay^cb^x^Book^6^60^e"));
		// Backend's pay endpoint answers retcode -1, so no WeChat start line appears.
		assertFalse(send("cmd:Points_WXPay^cb^body^detail^6^60^ext").toString().contains("start:"));
		assertEquals(p0, points());
	}

	/** Cloud_Refresh hands the server's variables to the page; CloudVar serves them after a fetch. */
	@Test
	public void cloudVariables() throws Exception {
		// Before any fetch, GetVar falls back to the default it is given.
		assertEquals("d", CloudVar.GetVar("Weibo_Msg_Sina", "d"));
		Activity_WebView a = begin();
		// Reads all of cloudvar.json through the \A delimiter; it is the same file Backend serves.
		JSONObject vars = new JSONObject(new Scanner(Backend.class.getResourceAsStream("cloudvar.json"), "UTF-8").useDelimiter("\\A").next());
		assertEquals(asList(cb("{\"cmd\":\"Cloud_Refresh\",\"result\":1,\"data\":" + vars + "}")), send("cmd:Cloud_Refresh^cb"));
		assertTrue(CloudVar.GetAppVarFromCloud(a));
		assertEquals(vars.getString("Weibo_Msg_Sina"), CloudVar.GetVar("Weibo_Msg_Sina", "d"));
		assertEquals("d", CloudVar.GetVar("NoSuchVar", "d"));
	}

	/** YSWall_AllInfo lists installed packages and downloaded apks (none without the folder). */
	@Test
	public void wallAllInfo() throws Exception {
		Activity_WebView a = begin();
		install(a, "com.ex.info");
		JSONObject jo = page(send("cmd:YSWall_AllInfo^cb").get(0));
		// Both lists are wrapped in commas at both ends, with the app's own package ahead of the
		// one installed here.
		assertEquals(",com.telvito.childrenstudy,com.ex.info,", jo.getString("DevAllApp"));
		assertEquals(",", jo.getString("DownloadApk"));
		ext("com.telvito.childrenstudy/YSWall").mkdirs();
		ext("com.telvito.childrenstudy/YSWall/a.apk").createNewFile();
		ext("com.telvito.childrenstudy/YSWall/b.txt").createNewFile();
		// Only .apk names are listed, so b.txt is left out.
		assertEquals(",a.apk,", page(send("cmd:YSWall_AllInfo^cb").get(0)).getString("DownloadApk"));
	}

	/** YSWall_Install records the offer and opens the installer only when the apk is there. */
	@Test
	public void wallInstall() throws Exception {
		begin();
		// Without the apk the app answers with a single line and, as the next line checks, writes
		// no record.
		assertEquals(1, wall("com.ex.inst", dates(-1, 1), false).size());
		assertFalse(ext("sys.ant.ys/syscfg1.dat").exists());
		List<String> out = wall("com.ex.inst", dates(-1, 1), true);
		assertEquals(1, page(out.get(0)).getInt("result"));
		// launchFlags 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
		assertEquals("start: " + Uri.fromFile(ext("com.telvito.childrenstudy/YSWall/com.ex.inst.apk"))
				+ "#Intent;type=application/vnd.android.package-archive;launchFlags=0x10000000;end", out.get(1));
		// org.json writes "/" as "\/", so dest appears escaped in the saved record.
		assertTrue(new String(Files.readAllBytes(ext("sys.ant.ys/syscfg1.dat").toPath())).contains("{\"bid\":\"com.ex.inst\",\"price\":\"7\",\"dest\":\"YSWall\\/com.ex.inst.apk\""));
	}

	/** A wall app installed within its dates earns its price, a toast and a page call, then opens. */
	@Test
	public void receiverPointsForWallInstall() throws Exception {
		Activity_WebView a = begin();
		long p0 = points();
		// The offer's price of 7 is the amount the receiver adds at the check below.
		wall("com.ex.game", dates(-1, 1), true);
		install(a, "com.ex.game");
		assertEquals(asList("javascript:pageYSWall.onAppInstall('com.ex.game', 1);;g_callApp.onReturn();",
				"start: #Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;package=com.ex.game;component=com.ex.game/.Main;end",
				"toast: 儿童学习:[Game]完成安装，积分成功！"), receive(a, Intent.ACTION_PACKAGE_ADDED, "com.ex.game"));
		assertEquals(p0 + 7, points());
		// Installed wall apps are recorded between # marks.
		assertTrue(YSWall.YSIns_AllApp(a).contains("#com.ex.game#"));
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("儿童学习-积分成功", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("[Game]成功积分，点击查看！", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
	}

	/** No points outside or without the offer's dates, for apps not from the wall, or after a removal. */
	@Test
	public void receiverRules() throws Exception {
		Activity_WebView a = begin();
		long p0 = points();
		// Four ways to miss: a window starting in an hour, a window that ended an hour ago, no
		// dates at all, and a null entry that skips the offer entirely.
		String[][] cases = { { "com.ex.late", dates(1, 2) }, { "com.ex.old", dates(-2, -1) }, { "com.ex.nodate", "" }, { "com.ex.other", null } };
		for (String[] c : cases) {
			if (c[1] != null) {
				wall(c[0], c[1], true);
			}
			install(a, c[0]);
			// The package name is passed as the assertion message, so a failure names its case.
			assertEquals(c[0], 0, YSWall.JudgeApp(a, c[0]));
			assertEquals(c[0], asList(), receive(a, Intent.ACTION_PACKAGE_ADDED, c[0]));
		}
		wall("com.ex.again", dates(-1, 1), true);
		install(a, "com.ex.again");
		// A removal yields nothing, and installing again after it yields nothing either, so the
		// sum is still p0.
		assertEquals(asList(), receive(a, Intent.ACTION_PACKAGE_REMOVED, "com.ex.again"));
		assertEquals(asList(), receive(a, Intent.ACTION_PACKAGE_ADDED, "com.ex.again"));
		assertEquals(p0, points());
	}
}
