/*
 * Fetches a set of server-side variables once per process and serves them by name.
 * GetAppVarFromCloud builds a GET URL from the package name, the AppID resource and the fixed
 * platform. It parses the response into a JSON object and caches success in static flags, so later
 * calls return at once. GetAppVarFromCloudHandle runs the same fetch on a new thread and reports
 * to a handler. GetVar reads from the cached object and falls back to the caller's default when
 * nothing is loaded or the name fails to read.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Handler;

import com.telvito.childrenstudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudVar {
	
	/**来自服务器的变量及值*/
	private static JSONObject m_jsonVar=null;
	/**来自服务器变量的值的状态:true为有数据,false未获取到*/
	private static boolean m_State=false;
	/**正在执行标志*/
	private static boolean m_IsRun=false;
	/**账号ID*/
	private static String m_BundleID;
	/**账号版本*/
	private static String m_BundleVer;
	/**平台*/
	private static String m_Platform="ANDROID";
	/**得到服变量-异步-Handler*/
	public static void GetAppVarFromCloudHandle(final Context ct,final Handler handler){
		//得到
		new Thread() {
			// Runs the network fetch off the calling thread, then reports message 1 for success or
			// 0 for failure.
			public void run() {
				boolean bReturn=GetAppVarFromCloud(ct);
				if(bReturn)
				{
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	/**得到服变量-同步*/
	public static boolean GetAppVarFromCloud(Context ct){
		//如果有值直接返回
		if(m_State){
			// m_State is never set back from true, so once a fetch succeeds the server is not
			// contacted again.
			return m_State;
		}
		//如果正在执行就直接返回当前状态
		if(m_IsRun){
			// A caller arriving while a fetch is running gets the current state (false) instead of
			// waiting for the result.
			return m_State;
		}
		m_IsRun=true;
		//得到服务器的变量值
		m_BundleID=ct.getPackageName();
		m_BundleVer=ct.getString(R.string.AppID);
		String URLCloudVar=ct.getString(R.string.URLCloudVar);
	    // The query parameters are appended directly, so the URLCloudVar resource must end where a
	    // query string can continue.
	    URLCloudVar+="Platform="+m_Platform+"&BundleID="+m_BundleID+"&BundleVer="+m_BundleVer;
	    //通过get方式得到云变量
	    //如果断网或者连接不上服务器内容为空
	    String result = PClass.GetStringFromHttp(URLCloudVar);
	    //如果已经获取到值值解析json串
		if(result.length()>0){
			//解析json
			try {
				m_jsonVar = new JSONObject(result);
				m_IsRun=false;
				m_State=true;
			} catch (JSONException e) {
				e.printStackTrace();
				m_jsonVar=null;
				m_IsRun=false;
				m_State=false;
			}
		}else{//无值就直接返回
			m_IsRun=false;
			m_State=false;
		}
		return m_State;
	}
	/**按名字得到变量*/
	public static String GetVar(String varName,String defaultValue){
		String varValue=defaultValue;
		if(m_jsonVar!=null&&m_jsonVar.length()>0){
			try {
				// getString throws when the name is absent, and the catch leaves the default in
				// place.
				varValue=m_jsonVar.getString(varName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return varValue;
	}
	/**云变量名字*/
	public static class VarName
	{
	   /**微博相关消息*/
	   public static String Weibo_Msg_Sina="Weibo_Msg_Sina";
	   public static String Weibo_Msg_Tencent="Weibo_Msg_Tencent";
	   public static String Weibo_Msg_Twitter="Weibo_Msg_Twitter";
	   /**微博推荐消息*/
	   public static String Weibo_Recommend_Msg_Sina="Weibo_Recommend_Msg_Sina";
	   public static String Weibo_Recommend_Msg_Tencent="Weibo_Recommend_Msg_Tencent";
	   public static String Weibo_Recommend_Msg_Twitter="Weibo_Recommend_Msg_Twitter";
	   /**APK版本更新数据*/
	   public static String Apk_Name="Apk_Name";
	   public static String Apk_FullName="Apk_FullName";
	   public static String Apk_VersionName="Apk_VersionName";
	   public static String Apk_VersionCode="Apk_VersionCode";
	   public static String Apk_DownloadURL="Apk_DownloadURL";
	   public static String Apk_Dialog_Title="Apk_Dialog_Title";
	   public static String Apk_Dialog_Msg="Apk_Dialog_Msg";
	   public static String Apk_RunState="Apk_RunState";
	   /**产品列表字符串*/
	   public static String Product_List="Product_List";
	   /**积分相关*/
	   public static String Points_Add_AlipayList="Points_Add_AlipayList";
	   public static String Points_Add_WeiboRecommend="Points_Add_WeiboRecommend";
	   public static String Points_Add_WeiboShare="Points_Add_WeiboShare";
	   /**积分抵扣广告相关("依次为:抵扣单次播放时长;抵扣单位;提示消息")*/
	   public static String PromptDelAds_PerPlay="PromptDelAds_PerPlay";
	   public static String PromptDelAds_Unit="PromptDelAds_Unit";
	   public static String PromptDelAds_Prompt="PromptDelAds_Prompt";
	   /**打开网页列表*/
	   public static String OpenURL_List="OpenURL_List";
	   /**其它提示*/
	   public static String Prompt_BuyBusiness="Prompt_BuyBusiness";
	}
}
