/*
 * Keeps one static JSON record of install offers and credited installs, stored in syscfg1.dat
 * under a sys.ant.ys directory on external storage. Install stores an offer under "YSIns", writes
 * the record and hands the downloaded APK to the system installer. onReceive gets package add and
 * remove broadcasts; for an added package it calls JudgeApp. JudgeApp checks the offer's time
 * window, appends the package to the "LA" string, adds points and tells the web page and the user.
 * Init must run first, because the YSIns helpers read jsonData, which once loaded stays in memory
 * for the life of the process.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.telvito.childrenstudy.R;
import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSWall {
	/**
	 * Last package reported as removed. An add broadcast for that package right after its removal,
	 * as Android sends when a package is replaced, is not judged.
	 */
	static String removeApk = "";

	//////////////////////////////////////////////////////////////
	static JSONObject jsonData = null;// 保存在本地文件中的数据
	/**
	 * Only set when a fresh record is created; a record loaded from file is reached through
	 * jsonData instead.
	 */
	static JSONArray jsonArr = null;
	static File fLog = null;

	// 以download方式得到apk文件
	private static String ApkByDownload(Context ct, String dst) {
		// Example: dst "x.apk" gives <external storage>/<package>/x.apk when a card is present,
		// else /data/data/<package>/x.apk.
		String file = "";

		if (YSFile.SDCardExist()) {
			file = Environment.getExternalStorageDirectory().getPath()
					+ "/" + ct.getPackageName() + "/" + dst;
		} else {
			file = "/data/data/" + ct.getPackageName() + "/" + dst;
		}

		return file;
	}

	/**
	 * 像元宝一样安装
	 * 
	 * @param ct
	 * @param param
	 */
	public static void Install(Context ct, JSONObject param) {
		String dst = "";
		try {
			// bid and price are read only to check they exist; the first missing key stops the
			// reads, is printed, and leaves dst as set so far.
			param.getString("bid");
			param.getString("price");
			dst = param.getString("dest");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String apkFull = ApkByDownload(ct, dst);
		ZrdLog.Log(apkFull);
		boolean appExist = new File(apkFull).exists();
		if (appExist) {
			ZrdLog.Log("exists");

			// Init loads jsonData, which YSIns_Add reads.
			Init(ct);

			ZrdLog.Log("*************79");
			YSIns_Add(param);

			// 安装前写log
			Wall_WriteLog();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because ct need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(apkFull)),
					"application/vnd.android.package-archive");
			ct.startActivity(intent);

		} else {
			ZrdLog.Log("not exists");
		}
	}

	/**
	 * 获取安装过的所有app: 列举出当前的所有包名，用#分割
	 * 
	 * @param ct
	 * @return
	 */
	public static String YSIns_AllApp(Context ct) {
		Init(ct);
		// "LA" grows in JudgeApp as "#pkg#" per credited install, e.g. "" then "#com.a#" then
		// "#com.a##com.b#".
		return YT.JSON_Get(jsonData, "LA", "");
	}

	/**
	 * 增加或者替换元宝当前需要安装的信息
	 * 
	 * @param obj
	 *            {bid,price,dest}
	 */
	public static void YSIns_Add(JSONObject obj) {
		// Replaces the entry with the same bid in place, or appends one; the change stays in
		// memory until Wall_WriteLog.
		String bid = YT.JSON_Get(obj, "bid", "");
		JSONArray insList = YT.JSON_Get(jsonData, "YSIns");
		for (int i = 0; i < insList.length(); i++) {
			try {
				if (bid.equals(YT.JSON_Get(insList.getJSONObject(i), "bid", ""))) {
					insList.put(i, obj);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		insList.put(obj);
	}

	/**
	 * 如果元宝bid安装过，那么返回安装过的信息 返回null，表示没有需要bid信息
	 * 
	 * @param bid
	 * @return
	 */
	public static JSONObject YSIns_Get(String bid) {
		// JudgeApp passes a package name here, so bid values are compared with package names; the
		// first match wins.
		JSONArray insList = YT.JSON_Get(jsonData, "YSIns");
		for (int i = 0; i < insList.length(); i++) {
			try {
				JSONObject obj = insList.getJSONObject(i);
				if (bid.equals(YT.JSON_Get(obj, "bid", ""))) {
					return obj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static int onReceive(Context ct, Intent paraIntent) {

		Init(ct);

		String pkgRoot = Environment.getExternalStorageDirectory().getPath()
				+ "/" + ct.getPackageName();
		String package_replace = "package:";
		// The data string has the form "package:com.a", which becomes "com.a".
		String pkg = paraIntent.getDataString().replace(package_replace, "");

		// 安装时触发
		boolean isInstall = false;

		// 添加安装完成显示界面
		if (paraIntent.getAction().equals(
				Intent.ACTION_PACKAGE_ADDED)) {
			if (!pkg.equals(removeApk)) {
				int judgeRet = YSWall.JudgeApp(ct, pkg);
				if (judgeRet==1) {
					isInstall = true;
				}
			}
		}
		if (paraIntent.getAction().equals(
				Intent.ACTION_PACKAGE_REMOVED)) {
			removeApk = pkg;
		}

		YSTest.onReceive(ct);

		// 1 only for an add broadcast whose package JudgeApp credited.
		return isInstall ? 1 : 0;

	}

	public static void Init(Context ct) {
		String wall = "SWT_" + ct.getPackageName();
		Wall_InitLog(ct);

		// Reads the file only while nothing is loaded; a missing or unparsable file leaves
		// jsonData null, so a fresh record is built here and written over it.
		Wall_ReadLog();
		if (jsonData == null) {
			jsonData = new JSONObject();
			jsonArr = new JSONArray();
			try {
				jsonData.put("LA", "");
				jsonData.put(wall, 0);
				jsonData.put("YSIns", jsonArr);
				Wall_WriteLog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// A loaded file without the SWT_ key makes getLong throw; this is only printed.
			ZrdLog.Log("156:LA=" + jsonData.getString("LA").replace("package:", "")
					+ ";tmShowWall=" + jsonData.getLong(wall));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ZrdLog.Log("########***57");
	}

	public static void Wall_InitLog(Context ct) {
		String dir = Environment.getExternalStorageDirectory().getPath()
				+ "/sys.ant.ys";
		ZrdLog.Log("########***76.5:" + dir);
		File d = new File(dir);
		if (!d.exists()) {
			// mkdir creates one level only; a failure is only logged, and the later file access
			// then fails.
			d.mkdir();
			if (!d.exists()) {
				ZrdLog.Log("########***77.1");
			}
		}

		fLog = new File(dir + "/syscfg1.dat");

		ZrdLog.Log("########***80:" + dir + "/syscfg1.dat");
	}

	public static void Wall_ReadLog() {
		if (jsonData != null) {
			return;
		}
		try {
			FileInputStream fis = new FileInputStream(fLog);
			// available() is taken as the file size, and a single read fills the buffer.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			String s = new String(buffer, "UTF-8");
			fis.close();

			// A parse error is caught below and leaves jsonData null.
			jsonData = new JSONObject(s);
		} catch (Exception ex) {
			Log.i("ZRD", "Error=" + ex.getMessage());
			ZrdLog.Log("YSTest.Wall_ReadLog.Error=" + ex.getMessage());
		}

	}

	public static void Wall_WriteLog() {
		// With no record loaded, an empty file is written.
		String str = "";
		if (jsonData != null) {
			str = jsonData.toString();
			ZrdLog.Log("jsonData=", str);
		}

		try {
			FileOutputStream f = new FileOutputStream(fLog);
			f.write(str.getBytes());
			f.close();
		} catch (IOException e) {
			ZrdLog.Log("WroteLog err=", e.getMessage());
		}
	}

	/**
	 * 
	 * @param ct
	 *            :需要context来得到PackageName
	 * @param packageName
	 *            :需要检查的包名
	 * @return 1:积分成功；0:非法
	 */
	public static int JudgeApp(Context ct, String packageName) {
		// Returns 0 when Init has not loaded a record, or when the context is missing.
		if (jsonData == null) {
			ZrdLog.Log("215:jsonData is null");
			return 0;
		}

		if (ct == null) {
			ZrdLog.Log("219:context is null");
			return 0;
		}
		try {
			ZrdLog.Log("269");
			// 下面是判断是否积分的逻辑
			JSONObject obj = YSIns_Get(packageName);
			if (obj == null) {
				ZrdLog.Log("273:not ysins");
				return 0;
			}

			String tmst = obj.getString("tmst");
			String tmed = obj.getString("tmed");
			ZrdLog.Log("273");
			// The offer counts only when YT.Date_JudgeToday accepts the tmst–tmed window in this
			// pattern.
			if (YT.Date_JudgeToday("yyyy-MM-dd HH:mm:ss", tmst, tmed) == false) {
				String log = String.format("%s不在有效期【%s-%s】", packageName,
						tmst, tmed);
				ZrdLog.Log(log);
				return 0;
			}

			// 符合要求：在有效期内
			String total_pkg = jsonData.getString("LA");
			// "LA" is saved before scoring, so a package whose info lookup fails below is still
			// recorded while 0 is returned.
			jsonData.put("LA", total_pkg + "#" + packageName + "#");
			Wall_WriteLog();

			// *************逻辑*******************//
			// ①调起通知框
			String appName = ct.getString(R.string.app_name);
			// 从ysins中获得price
			String price = obj.getString("price");
			AddScore(ct, packageName, price);
			// ②唤起web告诉对方消息
			String echo = appName + "-积分成功";
			PackageInfo pi = YSHtml.Pkg_Info(packageName);
			if (pi == null) {
				// Points have already been added at this point, yet the result is 0.
				return 0;
			}

			String label = YSHtml.Pkg_Label(pi);

			// 以notify形式推送给web
			YSHtml.Notify(echo, appName, "[" + label + "]成功积分，点击查看！", "AddPoints");

			Toast.makeText(ct,
					appName + ":[" + label + "]完成安装，积分成功！", Toast.LENGTH_LONG).show();
			
			// Example: package com.a gives pageYSWall.onAppInstall('com.a', 1);
			String exp = String.format("pageYSWall.onAppInstall('%s', 1);",
					packageName);
			Activity_WebView.RunWebViewCmd(exp);

			// 打开安装好app
			YT.StartApp(ct, packageName);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}

		return 1;
	}

	public static void AddScore(Context ct, String packageName, String price) {

		// new Handler() requires the calling thread to have a Looper.
		YSPoints.Add(ct, new Handler(), price, YSPoints.Source_YSWall, packageName);
	}

}
