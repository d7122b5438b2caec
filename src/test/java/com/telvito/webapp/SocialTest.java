/*
 * Checks WeChat sign-in and pay answers, the share command for each network, and Sina token
 * handling against a Robolectric activity. Commands go in through send. WeChat answers are fed in
 * by answer, which creates the entry activities and calls onResp on them directly, and shared
 * reads the callback and toast that end each share. Points are read before and after so that only
 * changes are asserted. Sina posts are checked in Backend.uploads, because Backend points the
 * Weibo server at its log path.
 */
package com.telvito.webapp;

import static com.telvito.webapp.AppStart.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.telvito.backend.Backend;
import com.telvito.childrenstudy.wxapi.WXEntryActivity;
import com.telvito.childrenstudy.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private static final String RET = "javascript:g_callApp.onReturn();";
	/**
	 * Prefix of the start line that opens WeChat's entry activity; tests add checks on the extras
	 * that follow it.
	 */
	private static final String WX = "start: #Intent;launchFlags=0x18000000;component=com.tencent.mm/.plugin.base.stub.WXEntryActivity;";
	/**
	 * %s takes the share type; the text carries a message and a link joined by &url&, and 5 is the
	 * points value the callback reports back.
	 */
	private static final String SHARE = "cmd:Points_WeiboSend^cb^%s^hello&url&http://x.example/^5^weiboshare";

	private static Activity_WebView begin() throws Exception {
		Activity_WebView a = start();
		take();
		return a;
	}

	private static String cb(String json) {
		return "javascript:cb('" + json + "');g_callApp.onReturn();";
	}

	private static JSONObject page(String line) throws Exception {
		return new JSONObject(line.substring(15, line.length() - 24));
	}

	private static long points() throws Exception {
		return page(send("cmd:Points_Refresh^cb").get(1)).getLong("points");
	}

	/**
	 * Creates the given entry activity and calls its onResp, which is the path WeChat's answer
	 * takes, then settles and returns the lines it caused.
	 */
	private static List<String> answer(Class<? extends WXEntryActivity> c, BaseResp resp) {
		Robolectric.buildActivity(c).create().get().onResp(resp);
		settle();
		return take();
	}

	/**
	 * The callback is taken as the second-to-last line and the toast as the last, so the check
	 * holds however many lines come before them.
	 */
	private static void shared(List<String> out, String type, int result, String toast) throws Exception {
		JSONObject jo = page(out.get(out.size() - 2));
		assertEquals(type, jo.getString("weibotype"));
		assertEquals("5", jo.getString("points"));
		assertEquals(type, result, jo.getInt("result"));
		assertEquals("toast: " + toast, out.get(out.size() - 1));
	}

	/**
	 * Settles and collects for up to 8 s until out has size lines, for answers that arrive after
	 * send returns. On timeout it returns the short list and leaves the failure to the caller's
	 * assertions.
	 */
	private static List<String> until(List<String> out, int size) {
		for (long end = System.currentTimeMillis() + 8000; out.size() < size && System.currentTimeMillis() < end; ) {
			settle();
			out.addAll(take());
		}
		return out;
	}

	/**
	 * Expects exactly the share-choice dialog line and its three items in order, clicks item, then
	 * checks the dialog has closed.
	 */
	private static void choose(int item) {
		settle();
		assertEquals(asList("dialog: 请选择分享方式 | "), take());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "新浪微博", "腾讯微博", "Twitter" }, shadowOf(d).getItems());
		shadowOf(d).clickOnItem(item);
		settle();
		assertFalse(d.isShowing());
	}

	/** WXAuth starts WeChat; a refusal, or an accepted sign-in without user info, reaches the page with a toast; saved info answers at once. */
	@Test
	public void wxAuth() throws Exception {
		begin();
		List<String> out = send("cmd:WXAuth^cb");
		assertEquals(RET, out.get(0));
		// Scope snsapi_userinfo asks WeChat for the user's info.
		assertTrue(out.get(1), out.get(1).startsWith(WX) && out.get(1).contains(";S._wxapi_sendauth_req_scope=snsapi_userinfo;"));
		SendAuth.Resp r = new SendAuth.Resp();
		r.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		r.errStr = "denied";
		// A denial gives result 0 with errStr passed through, plus the failure toast.
		assertEquals(asList(cb("{\"result\":0,\"errCode\":0,\"errStr\":\"denied\"}"), "toast: 授权失败！"), answer(WXEntryActivity.class, r));
		send("cmd:WXAuth^cb");
		r = new SendAuth.Resp();
		r.code = "code1";
		// A code alone, with no user info behind it, still ends in result 0.
		assertEquals(asList(cb("{\"result\":0,\"errCode\":0,\"errStr\":\"\"}"), "toast: 授权失败！"), answer(WXEntryActivity.class, r));
		File info = new File(Environment.getExternalStorageDirectory(), "sys.ant.ys/wxinfo.dat");
		// With saved info the command answers at once with that JSON plus result 1, and starts no
		// WeChat request.
		Files.write(info.toPath(), "{\"unionid\":\"u1\"}".getBytes("UTF-8"));
		assertEquals(asList(RET, cb("{\"unionid\":\"u1\",\"result\":1}")), send("cmd:WXAuth^cb"));
	}

	/** A WeChat pay answer tells the page the outcome and adds the points only when paid. */
	@Test
	public void wxPayAnswer() throws Exception {
		begin();
		long p0 = points();
		// The pay command comes first; the answers below carry its 60 points and amount 6.
		send("cmd:Points_WXPay^cb^body^detail^6^60^ext");
		PayResp r = new PayResp();
		// A new PayResp keeps errCode 0, which is ERR_OK, so this is a paid answer and adds 60.
		assertEquals(asList(cb("{\"cmd\":\"Points_WXPay\",\"points\":\"60\",\"amount\":\"6\",\"result\":1}")), answer(WXPayEntryActivity.class, r));
		assertEquals(p0 + 60, points());
		r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// A cancelled answer reports result 0, and the sum stays at p0 + 60.
		assertEquals(asList(cb("{\"cmd\":\"Points_WXPay\",\"points\":\"60\",\"amount\":\"6\",\"result\":0}")), answer(WXPayEntryActivity.class, r));
		assertEquals(p0 + 60, points());
	}

	/** Points_WeiboSend fails for each network here; with WeChat present its share answer decides the result and the points. */
	@Test
	public void weiboSendEachType() throws Exception {
		Activity_WebView a = begin();
		long p0 = points();
		// With no WeChat installed, each type returns two return lines, a callback and a toast;
		// the WeChat types report a share failure and the others a sign-in failure.
		for (String t : new String[] { "sina", "tencent", "twitter", "wechat", "wechat1", "wechat2" }) {
			List<String> out = send(String.format(SHARE, t));
			assertEquals(t, asList(RET, RET), out.subList(0, 2));
			assertEquals(t, 4, out.size());
			shared(out, t, 0, t.startsWith("wechat") ? "分享失败！" : "授权失败！");
		}
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wx);
		// ok counts down, so wechat (scene 1) is answered as success and wechat2 (scene 0) as
		// cancelled; only the first adds 5, which gives p0 + 5 at the end.
		for (int ok = 1; ok >= 0; ok--) {
			String t = ok == 1 ? "wechat" : "wechat2";
			List<String> out = send(String.format(SHARE, t));
			assertEquals(asList(RET, RET), out.subList(0, 2));
			String req = out.get(2);
			assertTrue(req, req.startsWith(WX) && req.contains(";S._wxobject_title=hello;") && req.contains(";i._wxapi_sendmessagetowx_req_scene=" + ok + ";")
					&& req.contains(";S._wxwebpageobject_webpageUrl=http%3A%2F%2Fx.example%2F;"));
			SendMessageToWX.Resp r = new SendMessageToWX.Resp();
			r.errCode = ok == 1 ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			shared(answer(WXEntryActivity.class, r), t, ok, ok == 1 ? "分享成功！" : "分享失败！");
		}
		assertEquals(p0 + 5, points());
	}

	/** YSWeibo.Recommend offers the three networks; each choice reports its own sign-in failure. */
	@Test
	public void recommendDialog() throws Exception {
		Activity_WebView a = begin();
		String[] toasts = { "新浪微博授权失败", "腾讯微博授权失败", "Twitter授权失败" };
		for (int i = 0; i < 3; i++) {
			YSWeibo.Recommend(a);
			choose(i);
			assertEquals(asList("toast: " + toasts[i]), take());
		}
	}

	/** Sina token file: a missing or expired token asks to sign in, a saved one shares; YSWeibo.Send posts the cut message to Sina. */
	@Test
	public void sinaToken() throws Exception {
		Activity_WebView a = begin();
		assertEquals("", YSSinaWeibo.ReadToken(a));
		assertEquals(Long.valueOf(0), YSSinaWeibo.ReadTimeOut(a));
		// An expiry of -60 seconds is already past, so the share falls back to asking for sign-in.
		assertTrue(YSSinaWeibo.WriteToken(a, "u1", "tok", "-60"));
		shared(send(String.format(SHARE, "sina")), "sina", 0, "授权失败！");
		long now = System.currentTimeMillis();
		assertTrue(YSSinaWeibo.WriteToken(a, "u1", "tok", "3600"));
		assertEquals("tok", YSSinaWeibo.ReadToken(a));
		// The expiry is stored as now plus 3600 s in milliseconds, checked with 5 s of slack.
		assertTrue(Math.abs(YSSinaWeibo.ReadTimeOut(a) - now - 3600000) < 5000);
		// With a valid token the share finishes later than send, so until waits for all 4 lines.
		shared(until(send(String.format(SHARE, "sina")), 4), "sina", 1, "分享成功！");
		Backend.uploads.clear();
		// Twelve copies of 0123456789, 120 characters in all.
		String msg = new String(new char[12]).replace("\0", "0123456789");
		YSWeibo.Send(a, msg);
		choose(0);
		for (long end = System.currentTimeMillis() + 5000; Backend.uploads.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
		}
		// Only the first 110 characters of the message are posted as status.
		assertEquals(asList("/web_uploadlog.php?weibo=statuses/update.json source=xxxxxxx&status=" + msg.substring(0, 110)), Backend.uploads);
	}
}
