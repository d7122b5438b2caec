/*
 * Static helpers: JSON reads that fall back to a default or null instead of throwing, date parsing
 * by pattern, a date-window check built on that parsing, and launching an installed app by its
 * package name.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.common.ZrdCommon;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YT {

	/**
	 * Returns defaultValue when the key is missing; a number stored under the key comes back as
	 * its string form.
	 */
	public static String JSON_Get(JSONObject json, String key,
			String defaultValue) {
		String rc;
		try {
			rc = json.getString(key);
		} catch (JSONException e) {
			rc = defaultValue;
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * getInt also accepts numeric strings such as "12"; a value like "abc" or a missing key gives
	 * defaultValue.
	 */
	public static int JSON_Get(JSONObject json, String key, int defaultValue) {
		int rc;
		try {
			rc = json.getInt(key);
		} catch (JSONException e) {
			rc = defaultValue;
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns null when the key is missing or the value is not an array, so callers must check for
	 * null.
	 */
	public static JSONArray JSON_Get(JSONObject json, String key) {
		JSONArray rc;
		try {
			rc = json.getJSONArray(key);
		} catch (JSONException e) {
			rc = null;
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * A new SimpleDateFormat is built on each call with the default locale; unparseable text gives
	 * null.
	 */
	public static Date Date_SetByFormat(String format,String date) {
		Date rc;
		DateFormat sdf = new SimpleDateFormat(format);
		try {
			rc = sdf.parse(date);
		} catch (ParseException e) {
			rc = null;
			e.printStackTrace();
		}
		return rc;
	}
	
	//端午节例子：Date_JudgeToday("yyyyMMdd","20120620","20120628");
	public static boolean Date_JudgeToday(String format,String startDate,String expireDate) {
		Date st = Date_SetByFormat(format, startDate);
		Date ed = Date_SetByFormat(format, expireDate);
		Date now = new java.util.Date();
		ZrdCommon.ZrdLog.Log(String.format("st=%s,ed=%s,today=%s",st.toString(),ed.toString(),now.toString()));
		// Both bounds are exclusive, and each date parses to midnight. So "20120620" to "20120628"
		// is true from just after June 20 00:00 until June 27 ends, and June 28 is excluded.
		return (now.after(st) && now.before(ed));
	}
	
	public static void StartApp(Context ctx,String packageName){
		// Null when the package is not installed or has no launchable activity; in that case the
		// method only logs.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);  
		if (null != intent){
			ZrdCommon.ZrdLog.Log("103***************");
			ctx.startActivity(intent);
		}
		else{
			ZrdCommon.ZrdLog.Log("107***************");
    	}
	}
	
}
