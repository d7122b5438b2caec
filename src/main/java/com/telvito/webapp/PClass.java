/*
 * Small shared helpers for resizing a view, fetching pages over HTTP, closing an activity and
 * extracting a zip. Both HTTP paths end in GetBundleFromHttp, which always returns a Bundle with
 * RetCode, RetString and ErrString set. The string wrappers keep only RetString, so a caller that
 * needs the error must use the Bundle forms.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Common helpers of the web app: view sizes, HTTP through HttpURLConnection, quitting and unzipping.
 */
public class PClass {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	//设置View的高度
	public static void SetViewHight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
	}

	//GET方式取得网页内容，连不上服务器时返回""
	public static String GetStringFromHttp(String url) {
		return GetBundleFromHttp(url, null).getString("RetString");
	}

	//POST方式提交表单，返回网页内容，出错时返回""
	public static String GetStringFromHttpPost(String url, Map<String, String> params) {
		return GetBundleFromHttpPost(url, params).getString("RetString");
	}

	/**
	 * RetCode is 1 when the server answered 200, else 0; RetString is the body ("" on error) and
	 * ErrString the error text ("" when none).
	 */
	public static Bundle GetBundleFromHttpPost(String url, Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		try {
			// For example, a key "a b" with value "x&y" gives a+b=x%26y, and a null value gives
			// just key=. A null map throws NullPointerException, since only IOException is caught.
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=');
				if (p.getValue() != null) form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The form is never null here, so this is always a POST, even for an empty map.
		return GetBundleFromHttp(url, form.toString());
	}

	//form为null时用GET，否则用POST提交form
	private static Bundle GetBundleFromHttp(String url, String form) {
		Bundle b = new Bundle();
		int retCode = 0;
		String retString = "";
		String errString = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Any other status leaves RetString "" and RetCode 0, and sets ErrString to text such
			// as "HTTP 404".
			if (code == HttpURLConnection.HTTP_OK) {
				retString = ReadAll(conn.getInputStream());
				retCode = 1;
			} else {
				errString = "HTTP " + code;
			}
			conn.disconnect();
		} catch (Exception e) {
			ZrdLog.Log("Http err=" + e.getMessage());
			// String.valueOf turns a null message into the text "null", so ErrString is never
			// null.
			errString = String.valueOf(e.getMessage());
		}
		b.putInt("RetCode", retCode);
		b.putString("RetString", retString);
		b.putString("ErrString", errString);
		return b;
	}

	private static String ReadAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end. The bytes are gathered first and decoded as UTF-8 once, so a
		// character split across two 4096-byte chunks is not broken.
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toString("UTF-8");
	}

	//退出应用程序
	public static void AppQuit(Context context) {
		((Activity) context).finish();
	}

	//把zip文件解压到目录dir中
	public static void FileUnzip(String zip, String dir) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
			byte[] buf = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// The parent folder is created for every file, because an archive may list a file
				// without a separate entry for its folder.
				f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				int n;
				while ((n = zis.read(buf)) > 0) {
					fos.write(buf, 0, n);
				}
				fos.close();
			}
			zis.close();
		} catch (IOException e) {
			// The first IOException ends the extraction; files already written stay on disk.
			ZrdLog.Log("FileUnzip err=" + e.getMessage());
		}
	}
}
