/*
 * An Application subclass that keeps a static reference to itself and, at process start,
 * initializes ads, installs CrashHandler and resends earlier reports. It also logs low-memory and
 * terminate events.
 */
package com.telvito.webapp;

import android.app.Application;
import android.util.Log;

import com.telvito.ad.Advert;

public class CrashApplication extends Application {
	private static CrashApplication instance;

	public static CrashApplication getInstance()
	{
		return instance;
	}

	public void onCreate()
	{
		super.onCreate();
		// Set before the setup calls below, so getInstance returns this object to any code those
		// calls run. It is null until onCreate.
		instance = this;
		//广告初始化
		Advert.Application_onCreate(this);
		//获取CrashHandler实例(单例模式)
		CrashHandler crashHandler = CrashHandler.getInstance();
		//注册CrashHandler
		crashHandler.init(getApplicationContext());
		//发送上一次未发的报告
		crashHandler.sendPreviousReportsToServer();
	}
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.i("ZRD", "32:onLowMemory");
	}
	public void onTerminate()
	{
		super.onTerminate();
		Log.i("ZRD", "40:onTerminate");
	}

}
