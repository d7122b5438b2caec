package com.telvito.webapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telvito.backend.Backend;
import com.telvito.childrenstudy.R;

import java.io.*;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page commands carried out by YSHtml.UrlLoad, sent through the main WebView's client. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {
	private static final String DATA = "/data/data/com.telvito.childrenstudy/files/";
	private static final String RET = "javascript:g_callApp.onReturn();", CB = "javascript:cb();g_callApp.onReturn();";
	private Activity_WebView a;

	private void start() throws Exception {
		a = AppStart.start();
		AppStart.take();
		Backend.uploads.clear();
	}

	private static List<String> send(String s) {
		return AppStart.send(s);
	}

	private static String cb(String json) {
		return "javascript:cb('" + json + "');g_callApp.onReturn();";
	}

	private static JSONObject json(String line) throws Exception {
		return new JSONObject(line.substring(line.indexOf("('") + 2, line.lastIndexOf("')")).replace("\\\\\\", "\\"));
	}

	private File u(String rel) {
		return new File(YSFile.FileFullPath_InSDCard(a, rel));
	}

	private void user(String rel, byte[] content) throws IOException {
		u(rel).getParentFile().mkdirs();
		Files.write(u(rel).toPath(), content);
	}

	private static String enc(String s) {
		return "1234567" + Base64.getEncoder().encodeToString(("abcdefg" + s).getBytes(UTF_8));
	}

	private static List<String> isExist(String r, int size, String type) {
		return asList(cb("{\"result\":\"" + r + "\",\"cmd\":\"File_IsExist\",\"filesize\":" + size + ",\"pathtype\":\"" + type + "\"}"));
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF_8);
	}

	private static void delete(File f) {
		for (File c : f.isDirectory() ? f.listFiles() : new File[0]) {
			delete(c);
		}
		f.delete();
	}

	private static void fun(JSONObject jo, String... arr) {
		YSHtml.CallHtmlFun(Activity_WebView.m_WebView, new ArrayList<String>(asList(arr)), jo);
	}

	private static String upload(String part) throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			for (String u : new ArrayList<String>(Backend.uploads)) {
				if (u.contains(part)) {
					return u;
				}
			}
		}
		throw new AssertionError("no upload with " + part + " in " + Backend.uploads);
	}

	/** getSystemInfo answers platform, bundle id, version, channel, device id and user dir. */
	@Test
	public void getSystemInfo() throws Exception {
		start();
		String out = send("cmd:getSystemInfo^onInfo").get(0);
		assertTrue(out.startsWith("javascript:onInfo('{"));
		JSONObject jo = json(out);
		String[] kv = {"platform", "android", "bundleId", "com.telvito.childrenstudy", "bundleVer", "2.0.12", "channelId", "1000",
				"devId", DeviceInfo.GetDeviceID(a), "SDCardPath", YSFile.FileFullPath_InSDCard(a, "")};
		for (int i = 0; i < kv.length; i += 2) {
			assertEquals(kv[i + 1], jo.getString(kv[i]));
		}
	}

	/** decodeData decodes a user data file into the work dir, clearCacheData deletes it; a missing file is logged. */
	@Test
	public void decodeDataAndClearCache() throws Exception {
		start();
		user("cmdst/d.dat", (enc("line one") + "\n" + enc("二")).getBytes(UTF_8));
		File out = new File(DATA + "cmdst/d.dat");
		try {
			assertEquals(asList(CB), send("cmd:decodeData^cb^cmdst/d.dat"));
			assertEquals("line one\r\n二", read(out));
			assertEquals(asList(RET), send("cmd:clearCacheData^none"));
			assertFalse(out.exists());
			assertEquals(asList(CB), send("cmd:decodeData^cb^cmdst/none.dat"));
			upload("LogPos=[ERR]AppDecodeData:745&LogMsg=[M]cmdst%2Fnone.dat&");
			assertFalse(new File(DATA + "cmdst/none.dat").exists());
		} finally {
			delete(new File(DATA + "cmdst"));
		}
	}

	/** copyAssetFile copies an asset into the work dir, keeping the files there once the version tag is newer than the install. */
	@Test
	public void copyAssetFile() throws Exception {
		File f = new File(DATA + "release/code/html/welcome.html"), other = new File(DATA + "release/code/html/other.txt"), tag = new File(DATA + "release/res/map.tag");
		tag.getParentFile().mkdirs();
		tag.createNewFile();
		other.getParentFile().mkdirs();
		other.createNewFile();
		start();
		try {
			assertEquals(asList(CB), send("cmd:copyAssetFile^cb^release/code/html/welcome.html"));
			assertEquals(read(new File("src/main/assets/release/code/html/welcome.html")), read(f));
			assertTrue(other.exists());
		} finally {
			f.delete();
			other.delete();
		}
	}

	/** File_GetPathList lists matching names in assets (filelist0) and the user dir (filelist1). */
	@Test
	public void fileGetPathList() throws Exception {
		start();
		user("release/code/html/u.html", new byte[1]);
		user("release/code/html/u.txt", new byte[1]);
		JSONObject jo = json(send("cmd:File_GetPathList^cb^release/code/html/^html").get(0));
		assertEquals("[\"indexAndroid.html\",\"welcome.html\"]", jo.getJSONArray("filelist0").toString());
		assertEquals("[\"u.html\"]", jo.getJSONArray("filelist1").toString());
		assertEquals("[\"indexAndroid.html\",\"welcome.html\",\"u.html\"]", jo.getJSONArray("filelist").toString());
		assertEquals(asList(cb("{\"result\":\"1\",\"cmd\":\"File_GetPathList\",\"filelist\":[],\"filelist0\":[],\"filelist1\":[]}")),
				send("cmd:File_GetPathList^cb^nodir^*"));
	}

	/** File_IsExist finds a file in the assets ("res", link URL-decoded) or the user dir ("user"); a missing one answers "0". */
	@Test
	public void fileIsExist() throws Exception {
		start();
		user("u/a.txt", "hello".getBytes(UTF_8));
		assertEquals(isExist("1", 140, "res"), send("cmd:File_IsExist^cb^test%2Emp4"));
		assertEquals(isExist("1", 5, "user"), send("cmd:File_IsExist^cb^u/a.txt"));
		assertEquals(isExist("0", 0, ""), send("cmd:File_IsExist^cb^u/none.txt"));
	}

	/** File_DownloadStart reports start0/start/finish and stores the file; unknown ids, a 404, a target that can't be written end in "error". */
	@Test
	public void fileDownload() throws Exception {
		start();
		String id = "{\"cmd\":\"File_DownloadStart\",\"downloadId\":\"dl\\\\\\/a.json\",\"sizeTotal\":0,\"sizeDone\":0,\"result\":";
		assertEquals(asList(cb("{\"result\":\"start0\",\"cmd\":\"File_DownloadStart\",\"downloadId\":\"dl\\\\\\/a.json\"}"),
				cb(id + "\"start\"}"), cb(id + "\"finish\"}")),
				send("cmd:File_DownloadStart^cb^http://cloud.example/CloudVar/GetVar.php?^dl/a.json"));
		String body = new String(Backend.class.getResourceAsStream("cloudvar.json").readAllBytes(), UTF_8);
		assertEquals(body, read(u("dl/a.json")));
		assertFalse(u("dl/a.json.tmp").exists());
		assertEquals(asList(RET), send("cmd:File_DownloadProgress^dl/a.json"));
		assertEquals(asList(CB), send("cmd:File_DownloadStop^cb^dl/a.json"));
		List<String> out = send("cmd:File_DownloadStart^cb^http://cloud.example/none.php^dl/b.json");
		assertEquals(2, out.size());
		assertTrue(out.get(1), out.get(1).endsWith("\"result\":\"error\"}');g_callApp.onReturn();"));
		assertFalse(u("dl/b.json").exists());
		out = send("cmd:File_DownloadStart^cb^http://cloud.example/CloudVar/GetVar.php?^dl");
		assertTrue(out.get(2), out.get(2).endsWith("\"result\":\"error\"}');g_callApp.onReturn();"));
	}

	/** Unzip extracts a zip from the user dir into a user folder; a missing zip still answers. */
	@Test
	public void unzip() throws Exception {
		start();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			z.putNextEntry(new ZipEntry("x.txt"));
			z.write('X');
			z.putNextEntry(new ZipEntry("sub/y.txt"));
			z.write('Y');
		}
		user("a.zip", bos.toByteArray());
		assertEquals(asList(cb("{\"cmd\":\"Unzip\",\"zip\":\"a.zip\",\"result\":\"1\"}")), send("cmd:Unzip^cb^a.zip^out"));
		assertEquals("X", read(u("out/x.txt")));
		assertEquals("Y", read(u("out/sub/y.txt")));
		assertEquals(1, send("cmd:Unzip^cb^none.zip^out2").size());
		assertFalse(u("out2").exists());
	}

	/** SetBanner 0 switches the banner off (GetBanner "0"), SetBanner 1 back on; RedrawPage answers. */
	@Test
	public void bannerAndRedraw() throws Exception {
		start();
		File nb = new File(DATA + "NoBalance");
		try {
			assertEquals(asList(cb("{\"result\":\"1\",\"cmd\":\"SetBanner\"}")), send("cmd:SetBanner^cb^0"));
			assertTrue(nb.exists());
			assertEquals(asList(cb("{\"cmd\":\"GetBanner\",\"result\":\"0\"}")), send("cmd:GetBanner^cb"));
		} finally {
			send("cmd:SetBanner^cb^1");
		}
		assertFalse(nb.exists());
		assertEquals(asList(cb("{\"cmd\":\"GetBanner\",\"result\":\"1\"}")), send("cmd:GetBanner^cb"));
		assertEquals(asList(CB), send("cmd:RedrawPage^cb"));
	}

	/** ReloadApp: the client loads the link and clears the init flag, UrlLoad reloads; SetAdvParam sets durations. */
	@Test
	public void reloadAppAndAdvParam() throws Exception {
		start();
		send("cmd:SetAdvParam^none^7000^4000");
		assertEquals(7000, YSHtml.m_durWelcomeShow);
		assertEquals(4000, YSHtml.m_durTaobaoImgShow);
		send("cmd:SetAdvParam^none^5000^3000");
		YSHtml.SetInitFinished();
		assertEquals(asList("cmd:ReloadApp^none"), send("cmd:ReloadApp^none"));
		assertEquals(0, YSHtml.GetInitFinished());
		int n = shadowOf(Activity_WebView.m_WebView).getReloadInvocations();
		YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "cmd:ReloadApp");
		assertEquals(n + 1, shadowOf(Activity_WebView.m_WebView).getReloadInvocations());
	}

	/** OpenBySystem opens the browser once; OpenByInWebView loads the link in the in-app view and shows it. */
	@Test
	public void openLinks() throws Exception {
		start();
		assertEquals(asList(RET, CB, "start: http://x.example/"), send("cmd:OpenBySystem^cb^http://x.example/"));
		assertEquals(asList("http://y.example/", RET), send("cmd:OpenByInWebView^cb^http://y.example/^Title"));
		assertTrue(Activity_WebView.IsExternWebViewIsShow());
		assertEquals(View.VISIBLE, Activity_WebView.m_LayoutExternWebView.getVisibility());
		assertEquals("Title", Activity_WebView.m_TitleExtern.getText().toString());
		assertEquals("http://y.example/", shadowOf(Activity_WebView.m_WebViewExtern).getLastLoadedUrl());
		Activity_WebView.HideExternWebView(true);
	}

	/** moreApp opens the app list, AppInitFinish hides the welcome image, Quit (a short link) finishes. */
	@Test
	public void moreAppInitFinishQuit() throws Exception {
		start();
		assertEquals(asList(CB, "start: http://app.example/AppList/list.php?Platform=ANDROID&BundleID=com.telvito.childrenstudy&BundleVer=2.0.12"),
				send("cmd:moreApp^cb"));
		View iv = a.findViewById(R.id.ivWelcome);
		YSHtml.ClearInitFinished();
		assertNotEquals(0, iv.getLayoutParams().height);
		assertTrue(send("cmd:AppInitFinish^cb").contains(CB));
		assertEquals(1, YSHtml.GetInitFinished());
		assertEquals(0, iv.getLayoutParams().height);
		assertEquals(asList(RET), send("cmd:Quit"));
		assertTrue(a.isFinishing());
	}

	/** A plain link given to UrlLoad opens the browser; through the client it loads in the main view, clearing the flag. */
	@Test
	public void plainLinks() throws Exception {
		start();
		assertEquals("", YSHtml.UrlLoad(a, Activity_WebView.m_WebView, "http://z.example/p"));
		AppStart.settle();
		assertEquals(asList("start: http://z.example/p"), AppStart.take());
		YSHtml.SetInitFinished();
		assertEquals(asList("http://z.example/q"), send("http://z.example/q"));
		assertEquals(0, YSHtml.GetInitFinished());
	}

	/** GetDataByUrl posts to a URL and answers the body, or result 0 with the error on a 404. */
	@Test
	public void getDataByUrl() throws Exception {
		start();
		assertEquals(asList(RET, cb("{\"result\":1,\"cmd\":\"GetDataByUrl\",\"response\":\"1\",\"error\":\"\"}")),
				send("cmd:GetDataByUrl^cb^http://1000.log.example/web_uploadinfo.php?x=1^"));
		upload("/web_uploadinfo.php?x=1 ");
		assertEquals(asList(RET, cb("{\"result\":0,\"cmd\":\"GetDataByUrl\",\"response\":\"\",\"error\":\"HTTP 404\"}")),
				send("cmd:GetDataByUrl^cb^http://1000.log.example/none.php^"));
	}

	/** UploadLog sends the page's error log (its data not URL-decoded by the parser); a bad JSON is ignored. */
	@Test
	public void uploadLog() throws Exception {
		start();
		String data = URLEncoder.encode("{\"LogPos\":\"p\",\"LogMsg\":\"m^n\"}", "UTF-8");
		assertEquals(asList(RET), send("cmd:GetDataByUrl^none^UploadLog^" + data));
		assertEquals("/web_uploadlog.php?LogPos=[ERR]p&LogMsg=[M]m%5En&Platform=android&BundleId=com.telvito.childrenstudy"
				+ "&BundleVer=2.0.12&DevId=" + DeviceInfo.GetDeviceID(a) + " _MaxID=0", upload("LogPos=[ERR]p&"));
		Backend.uploads.clear();
		assertEquals(asList(RET), send("cmd:GetDataByUrl^none^UploadLog^%7Bbad"));
		assertFalse(Backend.uploads.toString().contains("uploadlog"));
	}

	/** CallHtmlFun: no callback or "none" only returns, null JSON calls cb(), backslashes tripled, g_download_url cleaned. */
	@Test
	public void callHtmlFunQuoting() throws Exception {
		start();
		fun(null, "f");
		fun(new JSONObject(), "f", "none");
		fun(null, "f", "cb");
		fun(new JSONObject().put("p", "a\\b"), "f", "cb");
		fun(new JSONObject().put("g_download_url", "x%27y%0D%0Az%0Aw"), "f", "cb");
		assertEquals(asList(RET, RET, CB, cb("{\"p\":\"a\\\\\\\\\\\\b\"}"), cb("{\"g_download_url\":\"xsingle_quotesyzw\"}")),
				AppStart.take());
	}
}
