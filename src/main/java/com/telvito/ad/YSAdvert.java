/*
 * Base class for ad platforms. It holds the ready flags that subclasses set from SDK callbacks, a
 * banner container built by Init, and two logging helpers. Its default show and hide methods
 * return false, and the IsReady methods return the flags. It has no IsValid or Interstitial_Show,
 * so each subclass that implements interfaceYSAdvert must supply them. Banner_GetView returns null
 * until Init has run.
 */
package com.telvito.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import com.telvito.webapp.Activity_WebView;
import com.telvito.webapp.YSHtml;

/**
 * 广告平台基类
 */
public class YSAdvert {
    // 变量
    protected boolean readyBanner=false;
    protected boolean readyInterstitial=false;
    protected boolean readySplash=false;
    /**
     * Gates only Log1; Log always writes to logcat.
     */
    protected boolean showLog=false;

    /**************************
     * Banner 变量
     */
    protected RelativeLayout m_viewBanner=null;

    /**************************
     * Splash 变量
     */
    protected long tmSplashShow=0;

    //初始化
    public void Init0(Context ct,int activityResId){

    }
    /**
     * ct must be an Activity whose layout contains activityResId, or this throws; a full-size
     * black container is added there and kept as m_viewBanner.
     */
    public void Init(Context ct,int activityResId){
        Activity a = (Activity) ct;
        RelativeLayout layoutAdvert = a.findViewById(activityResId);

        RelativeLayout container = new RelativeLayout(a);
        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        container.setLayoutParams(rlp);
        container.setBackgroundColor(Color.BLACK);

        layoutAdvert.addView(container);



        // Subclasses add their banner views to this container.
        m_viewBanner=container;
    }
    //日志
    public final void Log(String str) {
        // Index 1 is the frame of whatever method called Log, so the file and line shown belong to
        // that caller.
        StackTraceElement ST = new Throwable().getStackTrace()[1];
        String str_File = "[" + ST.getFileName() + "(" + ST.getLineNumber() + ")]";
        // AdName is resolved on the runtime class, so subclasses show their own name here.
        Log.i("YSAD", str_File + "[" + AdName() + "]" + str);
    }

    private Context logCt=null;
    private String logAppName=null;
    public final void Log1(String str) {
        if(!showLog)
            return;

        // Context and file name are cached from the first caller only. Later messages keep that
        // first file name in the web log, even when they come from other files.
        if(logCt==null) {
            logCt=Activity_WebView.GetWebViewContext();
            StackTraceElement ST = new Throwable().getStackTrace()[1];
            logAppName = "[" + ST.getFileName() + "]";
        }
        // Each message goes both to the web view log and to logcat, tagged with Log1's caller.
        YSHtml.SendLog(logCt,logAppName,str);
        // Computed fresh for each message, so the logcat line shows the real caller's file and
        // line.
        StackTraceElement ST = new Throwable().getStackTrace()[1];
        Log.i("YSAD", "[" + ST.getFileName() + "(" + ST.getLineNumber() + ")][" + AdName() + "]" + str);
    }

    /*************************************************************************
     * Banner 广告
     */
    public boolean Banner_Show(){
        return false;
    }
    public boolean Banner_Hide(){
        return false;
    }
    public RelativeLayout Banner_GetView(){
        return m_viewBanner;
    }
    public boolean Banner_IsReady(){
        return readyBanner;
    }

    /***************************************************************************
     * 广告：插屏广告
     */

    public boolean Interstitial_Hide(){ // 隐藏
        return false;
    }
    public boolean Interstitial_IsReady(){ // 判断是否准备好显示
        return readyInterstitial;
    }

    /**************************************************************************
     * Splash 广告
     */
    public boolean Splash_Show(Context ct){
        return false;
    }
    public boolean Splash_Hide(){
        return false;
    }
    public long Splash_StartTime(){
        // Always 0 here; subclasses override it to give a start time.
        return 0;
    }
    public boolean Splash_IsReady(){
        return readySplash;
    }

    public String AdName(){//广告信息
        return "未设置";
    }


//初始化
    public boolean Application_onCreate(Application ct){
        Log.i("ZRD","YSAdvert.java.Application_onCreate");
        // Goes through Log, so the message carries the caller's location and AdName.
        Log("Application_onCreate");
        return true;
    }
}
