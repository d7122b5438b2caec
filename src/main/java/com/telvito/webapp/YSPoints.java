/*
 * Sends points records to a remote points server and returns the server's reply to the caller.
 * GetPointsDetail wraps one record of points, action, state, source and note in a one-element JSON
 * array. Updata adds device, app, channel and optional WeChat identity fields, then posts
 * everything from a new thread and passes the response string to the caller's Handler. The public
 * entry points differ only in the action and state codes they put in the record; Refresh sends an
 * empty list.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvito.childrenstudy.R;
import com.cynolix.common.ZrdCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSPoints {
	/**
	 * Replaced by a new map on every Updata call, so a request already running keeps its own map
	 * through sendParams.
	 */
	private static Map<String, String> params;

	//积分动作
	private static final String Action_Add	 = "1";
	/**
	 * Action codes are sent as Fld_Action; Add uses Action_Add and ScoreTotal uses Action_Total,
	 * while HtmlAdd takes any action string from its caller.
	 */
	private static final String Action_Spend = "2";
	private static final String Action_Total = "3";
	
	//积分状态
	private static final String State		 = "1";
	
	//积分来源
	public static final String Source_Telvito= "telvito";
	public static final String Source_YSWall = "yswall";
	public static final String Source_AliPay = "alipay";
	public static final String Source_WXPay	 = "wxpay";
	public static final String Source_Mogo	 = "mogo";
	public static final String Source_Waps	 = "waps";
	public static final String Source_Youmi	 = "youmi";
	public static final String Source_Weibo_Share = "weiboshare";
	public static final String Source_Weibo_Recommend = "weiborecommend";
	public static final String Source_BT = "bt";
	
	private static void Updata(Context ct, JSONArray jaPointsDetail, final Handler handler) {
		params = new HashMap<String, String>();
		params.put("_VKey",			AppJNI.JNIGetWebKey());
		params.put("_MaxID",		"0");
		params.put("_DevID", 		DeviceInfo.GetDeviceID(ct));
		
		// The WeChat ID field is only included when YSWeChat.WXInfo_ID() returns a non-empty
		// string.
		if(!YSWeChat.WXInfo_ID().equals("")) {
			params.put("_WXID", 		YSWeChat.WXInfo_ID());
		}
		params.put("_BundleID",		ct.getPackageName());
		params.put("_BundleVersion",ct.getString(R.string.AppID));
		params.put("_ChannelID",	ct.getString(R.string.app_CHANEL_ID));
		params.put("_PointsDetail",	jaPointsDetail.toString());

		ZrdCommon.ZrdLog.Log("YSpoints Updata PointsDetail=" + jaPointsDetail.toString());
		// The anonymous thread needs an effectively final reference, and this one stays fixed even
		// if another call replaces params first.
		final Map<String, String> sendParams = params;
		new Thread() {
			@Override
			public void run() {
				super.run();

				String Url = "http://points.example/Points/GetPoints_WX.php";
				String str = PClass.GetStringFromHttpPost(Url, sendParams);
				// The reply goes to the Handler's thread as what=1 with the response string in
				// obj, so the caller must look for what 1.
				Message msg = handler.obtainMessage(1, str);
				Log.i("ZRD", "65:YSPoints");
				handler.sendMessage(msg);
				Log.i("ZRD", "68:YSPoints");
			}
		}.start();
	}
	
	/**
	 * The State parameter hides the field of the same name. If a put fails, the record is replaced
	 * by an empty object, so the array always holds exactly one element.
	 */
	private static JSONArray GetPointsDetail(String Points,  String Action,  String State,  String Source,  String Note) {
	    JSONArray jaPointsDetail = new JSONArray();
	    JSONObject joPoints = new JSONObject();
	    	
		try {
			joPoints.put("Fld_Points", 	Points);
			joPoints.put("Fld_Action", 	Action);		
			joPoints.put("Fld_State", 	State);		
			joPoints.put("Fld_Source", 	Source);
			joPoints.put("Fld_Note", 	Note);
		} catch (JSONException e) {
			e.printStackTrace();

			ZrdCommon.ZrdLog.Log("Err=" + e.getMessage());
			joPoints = new JSONObject();
		}	
    	jaPointsDetail.put(joPoints);	
    	return jaPointsDetail;
	}
	
	public static void Refresh(Context ct, Handler handler) {
		// With an empty array, _PointsDetail is sent as "[]" and the request carries only the
		// identity fields.
		JSONArray jaPointsDetail = new JSONArray();
	    Updata(ct, jaPointsDetail, handler);
	}
	
	public static void Add(Context ct, Handler handler, String Points,  String Source,  String Note) {
        JSONArray jaPointsDetail = GetPointsDetail(Points, Action_Add, State, Source, Note);    	
    	Updata(ct, jaPointsDetail, handler);
	}

	public static void ScoreTotal(Context ct, Handler handler, String Points,  String Source,  String Note) {
        JSONArray jaPointsDetail = GetPointsDetail(Points, Action_Total, State, Source, Note);    	
    	Updata(ct, jaPointsDetail, handler);
	}
	
	//html接口
 	public static void HtmlAdd(Context ct, Handler handler, String Points,  String Action, String State, String Source,  String Note) {
        JSONArray jaPointsDetail = GetPointsDetail(Points, Action, State, Source, Note);    	
    	Updata(ct, jaPointsDetail, handler);
	}

}
