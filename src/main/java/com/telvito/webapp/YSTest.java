package com.telvito.webapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Hooks that the web view and the wall call at their turning points; this build does nothing more
 * in them than the checks below.
 */
public class YSTest {
	public static void CheckWebContext(Activity activity) {
	}

	public static void ClearWebContext() {
	}

	public static void onWebViewStop(Context ct) {
	}

	public static void onReceive(Context ct) {
	}

	//淘宝进程是否在运行
	public static boolean CheckTaobaoIsRun(Context ct) {
		ActivityManager am = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo p : list) {
				if ("com.taobao.taobao".equals(p.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	//已处理"更多应用"时返回true；这里不处理，由应用列表打开
	public static boolean onMoreApp(Context ct) {
		return false;
	}
}
