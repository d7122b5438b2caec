/*
 * Bridges a WebView page and native features: the page loads "cmd:" URLs, UrlLoad splits each on
 * "^" into a command name, a JavaScript callback name and arguments, and hands the list to one
 * private handler per name. Most handlers finish through CallHtmlFun, which runs the named
 * callback with a JSON result and then g_callApp.onReturn(). Handlers for slow work (speech,
 * playback, recording, downloads, HTTP posts, payments, sharing) pass a Handler to a helper class
 * and send their JSON later from it, often after an early bare onReturn. Static state ties the
 * calls together: the work path from SetWokdPath, the list of decoded files, the download task
 * list, the cached banner flag and the init-finished flag. At startup SetWokdPath must run before
 * any path is built, and GetPkgInfo must run before ClearMapTmpPath.
 */
package com.telvito.webapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvito.ad.ADScore;
import com.telvito.ad.Advert;
import com.telvito.ali.AliComm;
import com.telvito.app_package.R_App;
import com.telvito.childrenstudy.R;
import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSHtml {
    /**
     * Asset path read by GetHtmlMap; the text is parsed as one JSON object.
     */
    private final static String f_HtmlMapName = "release/res/map.dat";
    /**
     * Subdirectory of the work path that holds decoded and copied files; CreateHtmlPath,
     * DelDecodeFile and the decode and copy handlers all join f_WorkPath with it.
     */
    private final static String f_HtmlDescPath = "files/";
    /**
     * Reported as "platform" by AppSystemInfoJSon so the page can tell which native side it runs
     * on.
     */
    private final static String f_platform = "android";

    /**
     * Stays empty until SetWokdPath runs, so paths built before that call are relative and do not
     * point into the app's data directory.
     */
    private static String f_WorkPath = "";
    /**
     * Builds the app data directory from the package name; for package "a.b" the work path becomes
     * "/data/data/a.b/", with the trailing slash that every caller relies on when it appends
     * "files/".
     */
    public static void SetWokdPath(String packageName){
        f_WorkPath = "/data/data/" + packageName + "/";
    }

    /**
     * 0 until AppInitFinish calls SetInitFinished, then 1; CallHtmlAppAction forwards actions to
     * the page only while it is 1 or more.
     */
    private static int m_nInitFinished = 0;
    /**
     * Relative paths of files decoded or copied under f_WorkPath + "files/"; DelDecodeFile deletes
     * each one and empties the list.
     */
    private static ArrayList<String> m_ArrDecode = new ArrayList<String>();
    /**
     * Created on the first ttsStart and reused for later calls; AppTtsStop does nothing while it
     * is still null.
     */
    private static YSTTS   m_ysTTS = null;
    /**
     * One player shared by playStart and recordPlay, created lazily; each new start calls Init on
     * the same instance.
     */
    private static YSPlayer m_ysPlayer = null;
    /**
     * Created at class load, so recordStart and recordStop always find an instance.
     */
    private static YSRecord m_ysRecord = new YSRecord();
    private static long    m_fileLen = 0;
    public static Thread m_downThread = null;
    /**
     * One running download: id is the target path given by the page, callback is the JavaScript
     * function for its events, ysFile is the object doing the transfer.
     */
    private static class DownloadTask {
        String id;
        String callback;
        YSFile ysFile;
    }
    /**
     * Entries are added by AppFile_DownloadStart and removed by the download handler on finish,
     * error or stop; the id lookups take the first match, so two downloads to the same path share
     * one id.
     */
    public static ArrayList<DownloadTask> m_downloadTaskList = new ArrayList<DownloadTask>();

    /**
     * File name under the "sys.ant.ys" folder where AppPoints_ShowWall saves m_scorePerInstall;
     * the name is used as it stands.
     */
    public static String File_ScorePerInstall = "klasdhfnk";
    /**
     * Points per install as a string; both points commands overwrite it when the page passes a
     * fourth field, and only ShowWall writes it to disk.
     */
    public static String m_scorePerInstall = "0";
    /**
     * Reported to the page as "RunParam" by AppSystemInfoJSon; holds "none" unless other code sets
     * it.
     */
    public static String m_runParam = "none";
    public static PackageInfo m_packageInfo = null;
    /**
     * Set by ClearMapTmpPath; when true, the copyAssetFile command hands the target directory to
     * YSFile.DelPath before it copies.
     */
    private static boolean m_isFirstRunAfterInstall = false;

    /**
     * The alixPay_ fields keep the arguments of the last Points_AlixPay call, together with its
     * context, in static fields that other code can read while the payment is running.
     */
    public static String alixPay_productName = null;
    public static String alixPay_price = null;
    public static String alixPay_points = null;
    public static String alixPay_extdata = null;
    public static Context alixPay_context = null;

    /**
     * Reads and caches this package's PackageInfo once; later calls return at the null check. The
     * first install, last update and current times are only logged. If the lookup fails,
     * m_packageInfo stays null and ClearMapTmpPath will dereference it.
     */
    public static void GetPkgInfo(Context context){
        ZrdLog.Log("###########GetPkgInfo");
        if(m_packageInfo == null){
            PackageManager packageManager = null;
            try {
                packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                m_packageInfo = packageInfo;

                long tm1 = packageInfo.firstInstallTime;
                long tm2 = packageInfo.lastUpdateTime;
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH时mm分ss秒");
                String sDate1=formatter.format(new java.util.Date(tm1));
                String sDate2=formatter.format(new java.util.Date(tm2));
                String sDate0=formatter.format(new java.util.Date(System.currentTimeMillis()));
                ZrdLog.Log("tm0: "+sDate0+";tm1: "+sDate1+";tm2 :"+sDate2);
            } catch (PackageManager.NameNotFoundException e) {
                ZrdLog.Log("GetPkgInfo Err="+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan by id; returns the first task whose id equals taskId, or null when none matches
     * or the list is empty.
     */
    public static DownloadTask SearchTaskList(String taskId){
        DownloadTask task = null;

        for(int i=0; i<m_downloadTaskList.size(); i++){
            if(m_downloadTaskList.get(i).id.equals(taskId)){
                task = m_downloadTaskList.get(i);
                break;
            }
        }

        return task;
    }

    /**
     * Removes only the first task with the given id and returns whether one was found; with
     * duplicate ids, the later entries stay listed.
     */
    public static boolean RemoveTaskList(String taskId){
        boolean ret = false;

        for(int i=0; i<m_downloadTaskList.size(); i++){
            if(m_downloadTaskList.get(i).id.equals(taskId)){
                m_downloadTaskList.remove(i);
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Entry point for page navigation. For "cmd:" URLs it returns the command name after
     * dispatching it; other URLs go to the system ACTION_VIEW handler and the result is "". A URL
     * shorter than four characters makes substring(0, 4) throw, and the exception is not caught
     * here.
     */
    public static String UrlLoad(final Context context, final WebView webView, String url)
    {
        //先对特殊字符进行解码
        try {
            // GetDataByUrl URLs are not decoded here because their data argument is decoded by
            // GetDataByUrl itself; a "^" sent as %5E inside the data therefore stays part of one
            // argument and does not split it.
            if(url.indexOf("GetDataByUrl") < 0) {
                url = URLDecoder.decode(url, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ZrdLog.Log("decode url err");
        }
        ZrdLog.Log("UrlLoad="+url);
        //cmd:
        String fun="";
        // Example: "cmd:playStop^onPlay" yields arr = ["playStop", "onPlay"]; arr.get(0) picks the
        // handler, arr.get(1) is the callback CallHtmlFun runs, and arr.get(2) onward are
        // arguments.
        if(url.substring(0, 4).equals("cmd:"))
        {
            String strCmd=url.substring(4);

            ArrayList<String> arr=new ArrayList<String>();
            // Each pass cuts off text up to the next "^". When no "^" is left, or one stands at
            // index 0, the rest is added as the last entry and the loop ends; "x^^y" therefore
            // gives ["x", "^y"].
            while(true) {
                int n=strCmd.indexOf("^");
                if(n>0)
                {
                    String strSub=strCmd.substring(0, n);
                    strCmd=strCmd.substring(n+1);
                    if(strSub.length()>0) arr.add(strSub);
                }else{
                    arr.add(strCmd);
                    break;
                }
            }

            // The checks are separate ifs, not else-ifs, but the names are distinct, so at most
            // one handler runs; an unknown name runs none, and the page then gets no onReturn.
            fun=arr.get(0);
            ZrdLog.Log("UrlLoad fun="+fun);
            if(fun.equals("getSystemInfo")){
                AppGetSystemInfo(context, webView, arr);
            }
            if(fun.equals("decodeData")){
                AppDecodeData(context, webView, arr);
            }
            if(fun.equals("copyAssetFile")){
                CopyAssetFile(context, webView, arr);
            }
            if(fun.equals("clearCacheData")){
                APPClearCacheData(context, webView, arr);
            }

            if(fun.equals("playVideoStart")) {
                AppPlayVideoStart(context, webView, arr, false);
            }

            if(fun.equals("ttsStart")){
                AppTtsStart(context, webView, arr);
            }
            if(fun.equals("ttsStop")){
                AppTtsStop(context, webView, arr);
            }

            if(fun.equals("playStart")){
                AppPlayStart(context, webView, arr,false);
            }
            if(fun.equals("playStop")){
                AppPlayStop(context, webView, arr);
            }

            if(fun.equals("recordStart")){
                AppRecordStart(context, webView, arr);
            }
            if(fun.equals("recordStop")){
                AppRecordStop(context, webView, arr);
            }

            if(fun.equals("recordPlay")){
                AppPlayStart(context, webView, arr, true);
            }

            //返回资源目录和用户目录的文件列表
            if(fun.equals("File_GetPathList")){
                AppFile_GetPathList(context, webView, arr);
            }

            //文件是否在资源目录或用户目录中存在
            if(fun.equals("File_IsExist")){
                AppFile_IsExist(context, webView, arr);
            }

            if(fun.equals("File_DownloadStart")){
                AppFile_DownloadStart(context, webView, arr);
            }
            if(fun.equals("File_DownloadProgress")){
                AppFile_DownloadProgress(context, webView, arr);
            }
            if(fun.equals("File_DownloadStop")){
                AppFile_DownloadStop(context, webView, arr);
            }

            if(fun.equals("Points_ShowInterstitial")){
                AppPoints_ShowInterstitial(context, webView, arr);
            }
            if(fun.equals("Points_ShowWall")){
                AppPoints_ShowWall(context, webView, arr);
            }

            if(fun.equals("Points_Refresh")){
                AppPoints_Refresh(context, webView, arr);
            }

            if(fun.equals("YSWall_AllInfo")){
                YSWall_AllInfo(context, webView, arr);
            }
            if(fun.equals("YSWall_Install")){
                YSWall_Install(context, webView, arr);
            }

            if(fun.equals("GetDataByUrl")){
                GetDataByUrl(context, webView, arr);
            }

            if(fun.equals("WXAuth")){
                WXAuth(context, webView, arr);
            }

            if(fun.equals("Points_AlixPay")){
                AppPoints_AlixPay(context, webView, arr);
            }
            if(fun.equals("Points_WXPay")){
                AppPoints_WXPay(context, webView, arr);
            }
            if(fun.equals("Points_WeiboSend")){
                AppPoints_WeiboSend(context, webView, arr);
            }
            if(fun.equals("Points_Add")){
                AppPoints_Add(context, webView, arr);
            }

            //云变量刷新
            if(fun.equals("Cloud_Refresh")){
                AppCloud_Refresh(context, webView, arr);
            }

            //页面初始化完成，隐藏欢迎页面
            if(fun.equals("AppInitFinish")){
                AppInitFinish(context, webView, arr);
            }

            //退出应用程序
            if(fun.equals("Quit")){
                // The return call is made before PClass.AppQuit so the page is answered while the
                // activity still exists.
                CallHtmlFunReturn(webView);
                PClass.AppQuit(context);
            }

            //更多精品应用
            if(fun.equals("moreApp")){
                //YSTest已处理时不再打开应用列表
                Boolean isGoon = YSTest.onMoreApp(context);
                // When YSTest.onMoreApp reports the event as handled, the page only gets onReturn;
                // otherwise the app list URL is opened.
                if(isGoon) {
                    CallHtmlFunReturn(webView);
                }else{
                    AppMoreApp(context, webView, arr);
                }
            }
            if(fun.equals("OpenBySystem")){
                OpenBySystem(context, webView, arr);
            }
            //在应用中打开url
            if(fun.equals("OpenByInWebView")){
                OpenByInWebView(context, webView, arr);
            }

            //获取Banner广告位设置
            if(fun.equals("GetBanner")){
                AppGetBanner(context, webView, arr);
            }
            //动态Banner广告位设置
            if(fun.equals("SetBanner")){
                AppSetBanner(context, webView, arr);
            }
            if(fun.equals("RedrawPage")){
                RedrawPage(context, webView, arr);
            }
            if(fun.equals("ReloadApp")){
                ReloadApp(context, webView, arr);
            }

            if(fun.equals("Unzip")){
                Unzip(context, webView, arr);
            }

            if(fun.equals("SetAdvParam")){
                SetAdvParam(context, webView, arr);
            }
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }

        return fun;
    }

    /**
     * Reads every line of the asset and joins them without separators, then parses the result as
     * JSON. On a read failure the string stays "" and parsing fails, so both kinds of failure
     * return null.
     */
    public static JSONObject GetHtmlMap(Context context)
    {
        String htmlMapString = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    context.getResources().getAssets().open(f_HtmlMapName));
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            LineNumberReader reader = new LineNumberReader(bufReader);
            String line = reader.readLine();
            while(line != null) {
                htmlMapString += line;
                line = reader.readLine();
            }
            reader.close();
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            ZrdLog.Log("Err log="+e.getMessage());
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(htmlMapString);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
            ZrdLog.Log("Err log="+e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Deletes each recorded file under f_WorkPath + "files/" and empties m_ArrDecode, one head
     * element at a time. Missing files are skipped and the return value is always true.
     */
    private static boolean DelDecodeFile()
    {
        while (m_ArrDecode.size() > 0)
        {
            File f = new File(f_WorkPath + YSHtml.f_HtmlDescPath + m_ArrDecode.get(0));
            if (f.exists()) f.delete();
            m_ArrDecode.remove(0);
        }
        return true;
    }

    /**
     * Decodes every file directly under assetDir. Each asset is first copied to "<target>.tmp" if
     * that file is absent, then AppJNI.DecodeFile writes the target from the .tmp copy. Returns
     * true if at least one entry got through without an IOException.
     */
    public static boolean AppDecodeFile(Context context, String assetDir)
    {
        boolean res = false;

        // The trailing "/" makes CreateHtmlPath treat the whole of assetDir as directories;
        // without it, the last segment would be taken for a file name and not created.
        CreateHtmlPath(assetDir+"/");

        String[] fileList = null;
        try {
            fileList = context.getAssets().list(assetDir);
        } catch (IOException e) {
            e.printStackTrace();
            ZrdLog.Log("GetAssetFileList err!log="+e.getMessage());
        }
        if(fileList != null) {
            for(int i=0; i<fileList.length; i++) {
                String strRelPath = assetDir + "/" + fileList[i];
                String strSdPath = YSHtml.f_WorkPath + f_HtmlDescPath + assetDir +"/" + fileList[i];
                try {
                    // An existing .tmp copy is decoded again without copying the asset, so later
                    // runs reuse the copy made by the first run.
                    File tmpFile = new File(strSdPath + ".tmp");
                    if(tmpFile.exists()) {
                        AppJNI.DecodeFile(strSdPath + ".tmp", strSdPath);
                    }else {
                        boolean ret = YSFile.CopyAssetFile(context, strRelPath, strSdPath + ".tmp");
                        if (ret) AppJNI.DecodeFile(strSdPath + ".tmp", strSdPath);
                    }
                    // The asset-relative path is recorded, and it matches the target under the
                    // work path, so DelDecodeFile later deletes the decoded file; the .tmp copy is
                    // left in place.
                    m_ArrDecode.add(strRelPath);
                    res = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ZrdLog.Log("CopyAssetFile Err!log="+e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * Creates the work-path directories for every segment before the last "/"; "a/b/c.js" creates
     * files/, files/a and files/a/b but not c.js. A string with no "/", or one that starts with
     * "/", creates only the base "files/" directory.
     */
    public static void CreateHtmlPath(String str)
    {
        ArrayList<String> arr=new ArrayList<String>();
        // Only segments followed by "/" are collected, so the final file name never becomes a
        // directory.
        while(true) {
            int n=str.indexOf("/");
            if(n>0)
            {
                String strSub=str.substring(0, n);
                str=str.substring(n+1);
                arr.add(strSub);
            }else{
                break;
            }
        }
        // The base path already ends in "/" and each step adds another, giving paths such as
        // ".../files//a"; Java File treats the double slash as one separator.
        String strPath = f_WorkPath + f_HtmlDescPath;
        File file = new File(strPath);
        if(!file.exists()) file.mkdirs();
        for(int i=0; i<arr.size(); i++){
            strPath = strPath + "/" + arr.get(i);
            file = new File(strPath);
            if(!file.exists()){
                file.mkdirs();
            }
        }
    }

    /**
     * Shows the score view and calls the page back with no arguments; no command in UrlLoad
     * dispatches to it.
     */
    private static void AppScoreShow(Context context, WebView webView, ArrayList<String> arr)
    {
        ADScore.ShowScore(context);
        CallHtmlFun(webView,arr,null);
    }

    /**
     * Sends text through the sharing service named by arr.get(2) and reports the outcome with
     * status "1" or "-1" plus weibotype and points. The early onReturn lets the page go on while
     * the send runs; the callback comes later from the Handler.
     */
    private static void AppWeiboRem(final Context context, final WebView webView,
                                    final ArrayList<String> arr)
    {
        CallHtmlOnReturn(webView);
        final String weiboType = arr.get(2);
        final String points = arr.get(3);
        String wbText = arr.get(4);

        // The Handler is created on the calling thread, so its replies to the page run on that
        // thread's looper.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                switch (msg.what) {
                    case YSWeibo.Handler_WBSend_SUC:
                        //发送成功！
                        Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
                        ZrdLog.Log("Handler_WBSend_SUC");
                        try {
                            jo.put("status", "1");
                            jo.put("weibotype", weiboType);
                            jo.put("points", points);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        YSHtml.CallHtmlFun(webView, arr, jo);
                        break;
                    case YSWeibo.Handler_WBSend_ERR:
                        Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                        ZrdLog.Log("Handler_WBSend_ERR");
                        try {
                            jo.put("status", "-1");
                            jo.put("weibotype", weiboType);
                            jo.put("points", points);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        YSHtml.CallHtmlFun(webView, arr, jo);
                        break;
                    case YSWeibo.Handler_WBAuth_ERR:
                        Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                        ZrdLog.Log("Handler_WBSend_ERR");
                        try {
                            jo.put("status", "-1");
                            jo.put("weibotype", weiboType);
                            jo.put("points", points);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        YSHtml.CallHtmlFun(webView, arr, jo);
                        break;
                    default:
                        break;
                }
            }
        };

        // For "sina" nothing is sent and the Handler never fires, so the page gets only the early
        // onReturn; any other unrecognised type behaves the same way.
        if(weiboType.equals("sina")){
            //新浪微博在此不发送
        }else if(weiboType.equals("tencent")) {
            YSTencentWeibo.Send(context, wbText, "", handler);
        }else if(weiboType.equals("twitter")) {
            YSTwitter.Send(context, wbText, handler);
        }
    }

    /**
     * Answers getSystemInfo with the JSON built by AppSystemInfoJSon.
     */
    private static void AppGetSystemInfo(Context context, WebView webView, ArrayList<String> arr)
    {
        CallHtmlFun(webView,arr,AppSystemInfoJSon(context));
    }

    public static String AppSystemInfo(Context context)
    {
        return AppSystemInfoJSon(context).toString();
    }

    /**
     * Collects device, package, version, locale, run parameter, SD-card path and app start time
     * into one object. The context is cast to Activity before the try, so any other kind of
     * context throws ClassCastException to the caller. Failures inside the try are caught, so the
     * object may come back with only the keys put before the failure.
     */
    public static JSONObject AppSystemInfoJSon(Context context)
    {
        ZrdLog.Log("?????");
        Activity activity = (Activity)context;
        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", f_platform);
            jo.put("devId", DeviceInfo.GetDeviceID(activity));
            String bundleId = context.getPackageName();
            jo.put("bundleId", bundleId);
            String curAPPID = context.getString(R.string.AppID);
            jo.put("bundleVer", curAPPID);
            String appChannelId = context.getString(R.string.app_CHANEL_ID);
            jo.put("channelId", appChannelId);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            jo.put("verCode", packageInfo.versionCode);
            jo.put("verName", packageInfo.versionName);
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            jo.put("lang", language);
            jo.put("country", country);
            jo.put("RunParam", m_runParam);
            jo.put("SDCardPath", YSFile.FileFullPath_InSDCard(context, ""));
            jo.put("AppStartTm", Activity_WebView.m_tmAppStart);
            ZrdLog.Log("RunParam:" + m_runParam);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Keeps the cached maps in step with the installed package. When files/release/res/map.tag is
     * missing, or older than the package's lastUpdateTime, the tag is recreated and the datamap
     * and jsmap directories are deleted. The result is saved in m_isFirstRunAfterInstall.
     * GetPkgInfo must already have filled m_packageInfo, which is read whenever the tag exists.
     */
    public static void ClearMapTmpPath(){
        boolean bReset = false;

        String pathVer = f_WorkPath +"files/release/res/map.tag";
        File f = new File(pathVer);
        if(!f.exists()) bReset = true;
        if(!bReset) {
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH时mm分ss秒");
            // An update leaves the tag older than lastUpdateTime, which triggers a reset; once
            // recreated, the tag's time is later than the install, so the next launch keeps the
            // caches.
            if(f.lastModified() < m_packageInfo.lastUpdateTime){
                ZrdLog.Log(String.format("版本标识文件时间(%s)小于安装时间(%s)",
                        formatter.format(f.lastModified()),
                        formatter.format(m_packageInfo.lastUpdateTime)));
                bReset = true;
                f.delete();
                f = new File(pathVer);
            }else{
                ZrdLog.Log(String.format("版本标识文件时间(%s)大于安装时间(%s)",
                        formatter.format(f.lastModified()),
                        formatter.format(m_packageInfo.lastUpdateTime)));
            }
        }
        // Set before the rebuild so the copyAssetFile command clears stale copies for the rest of
        // this run.
        m_isFirstRunAfterInstall = bReset;
        if(bReset) {
            ZrdLog.Log("刷新Map缓存！！！");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //清空数据Map
            String pathDataMap = YSHtml.f_WorkPath+"files/release/res/datamap";
            File fDataMap = new File(pathDataMap);
            if(fDataMap.exists()) YSFile.DeletePath(pathDataMap);
            //清空代码Map
            String pathJSMap = YSHtml.f_WorkPath+"files/release/res/jsmap";
            File fJSMap = new File(pathJSMap);
            if(fJSMap.exists()) YSFile.DeletePath(pathJSMap);
        }
    }

    //解密数据
    private static void AppDecodeData(Context context, WebView webView, ArrayList<String> arr)
    {
        // arr.get(2) is the path relative to both the SD-card folder and the work path. A copy on
        // the SD card takes priority; otherwise the bundled asset is used through a ".tmp" file.
        // In every branch the page is called back with no arguments, even after a failure;
        // failures are only sent to the error log.
        String relPath = arr.get(2);
        CreateHtmlPath(relPath);
        String strPath= YSHtml.f_WorkPath+f_HtmlDescPath+arr.get(2);
        String sdPath = YSFile.FileFullPath_InSDCard(context, arr.get(2));
        File file = new File(sdPath);
        // The SD-card file is decoded in place, with no .tmp copy, and the result is checked by
        // looking for the target file.
        if(file.exists()){
            try {
                AppJNI.DecodeFile(sdPath, strPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File f = new File(strPath);
            if(f.exists()) {
                ZrdLog.Log("decode ok:" + sdPath);
            } else{
                SendErrLog(context, "AppDecodeData:631", relPath);
                ZrdLog.Log("decode not ok");
            }
            // Recorded even when the decode failed, so a clearCacheData call will try to delete
            // it.
            m_ArrDecode.add(relPath);
            CallHtmlFun(webView,arr,null);
        }else{
            // Same .tmp scheme as AppDecodeFile: an existing .tmp is decoded again, otherwise the
            // asset is copied to .tmp first. Each failure path logs a distinct position tag so the
            // logs show which step failed.
            try {
                File f = new File(strPath+".tmp");
                if(f.exists()) {
                    ZrdLog.Log("f.exists");
                    AppJNI.DecodeFile(strPath + ".tmp", strPath);
                    f = new File(strPath);
                    if (!f.exists()) SendErrLog(context, "AppDecodeData解密失败726：", relPath);
                }else {
                    boolean ret = YSFile.CopyAssetFile(context, relPath, strPath+".tmp");
                    if(ret) {
                        AppJNI.DecodeFile(strPath + ".tmp", strPath);
                        f = new File(strPath);
                        if (!f.exists())
                            SendErrLog(context, "AppDecodeData:740", relPath);
                    }else{
                        SendErrLog(context, "AppDecodeData:745", relPath);
                    }
                }
                m_ArrDecode.add(relPath);
            } catch (IOException e) {
                SendErrLog(context, "AppDecodeData:751", relPath+"["+e.getMessage() + "]");
                e.printStackTrace();
            }

            CallHtmlFun(webView,arr,null);
        }
    }

    //拷贝Asset文件到工作目录
    private static void CopyAssetFile(Context context, WebView webView, ArrayList<String> arr)
    {
        // Copies an asset to the same relative path under the work path without decoding. An
        // existing target is kept as it is, so a later copy happens only when the file is gone.
        String relPath = arr.get(2);
        String strPath= YSHtml.f_WorkPath+f_HtmlDescPath+arr.get(2);
        CreateHtmlPath(relPath);
        try {
            File f = new File(strPath);
            // Takes "/" + file name out of the path to get the parent directory; for
            // ".../files/a/b.js" the result is ".../files/a".
            String strPathTarget = f.getPath().replace("/"+f.getName(), "");
            // On the first run after an install, the parent directory, which CreateHtmlPath has
            // just created, is passed to YSFile.DelPath so that stale copies do not survive the
            // exists check below.
            if(m_isFirstRunAfterInstall) {
                YSFile.DelPath(strPathTarget);
            }

            ZrdLog.Log(relPath);
            ZrdLog.Log(strPath);

            if(f.exists()){
                ZrdLog.Log("f.exists");
            }else{
                ZrdLog.Log("f.notexists");
                boolean ret = YSFile.CopyAssetFile(context, relPath, strPath);
                if(ret) {
                    File file = new File(strPath);
                    if (file.exists()) {
                        ZrdLog.Log("Copy ok:" + strPath);
                    } else {
                        ZrdLog.Log("Copy not ok:" + strPath);
                    }
                }
            }

            // Recorded so clearCacheData deletes the copy, whether or not the copy succeeded.
            m_ArrDecode.add(relPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,null);
    }

    /**
     * Deletes every decoded or copied file recorded so far, then calls the page back with no
     * arguments.
     */
    private static void APPClearCacheData(Context context, WebView webView, ArrayList<String> arr)
    {
        DelDecodeFile();
        CallHtmlFun(webView,arr,null);
    }

    //播放视频
    private static void AppPlayVideoStart(Context context, WebView webView,
                                          ArrayList<String> arr, Boolean bMain)
    {
        // The page is told "play" with status "1" before the video activity starts, so the reply
        // does not wait for playback.
        JSONObject jo = new JSONObject();
        try {
            jo.put("cmd", "play");
            jo.put("status", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CallHtmlFun(webView,arr,jo);
        String videoPath = arr.get(2);
        ZrdLog.Log("AppPlayVideoStart:Video=" + videoPath +
                ";屏向="+arr.get(5));
        // arr.get(2) is the video path and arr.get(5) the orientation; the callback name in
        // arr.get(1) goes with the intent so the video activity can call the same function.
        // arr.get(3) and arr.get(4) are not read.
        Intent intent = new Intent(context, Activity_VideoView.class);
        intent.putExtra("VideoUrl", videoPath);
        intent.putExtra("ScreenOrientaion", arr.get(5));
        intent.putExtra("CallBack", arr.get(1));
        context.startActivity(intent);
    }

    //发音
    private static void AppTtsStart(Context context, final WebView webView, final ArrayList<String> arr)
    {
        // Messages from YSTTS become JSON for the page: start gives cmd "play"/status "1", end
        // gives "end"/"1", error gives "play"/"-1", and progress adds the int taken from the
        // message bundle under "progress".
        if(m_ysTTS == null) m_ysTTS = new YSTTS();
        CallHtmlOnReturn(webView);
        m_ysTTS.StartSpeech(context,arr,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                switch (msg.what) {
                    case YSTTS.m_HandleMsg_Start:
                        //开始播放
                        try {
                            jo.put("cmd", "play");
                            jo.put("status", "1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);
                        break;

                    case YSTTS.m_HandleMsg_End:
                        try {
                            jo.put("cmd", "end");
                            jo.put("status", "1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);

                        break;
                    case YSTTS.m_HandleMsg_Err:
                        try {
                            jo.put("cmd", "play");
                            jo.put("status", "-1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);
                        break;
                    case YSTTS.m_HandleMsg_Progress:
                        Bundle b = msg.getData();
                        int n = b.getInt("progress");
                        try {
                            jo.put("cmd", "progress");
                            jo.put("status", "1");
                            jo.put("progress", n);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Stops speech and confirms with cmd "ttsStop"; if speech was never started, no reply is sent
     * at all, not even onReturn.
     */
    private static void AppTtsStop(Context context, final WebView webView, final ArrayList<String> arr)
    {
        if(m_ysTTS != null) {
            m_ysTTS.StopSpeech();
            JSONObject jo = new JSONObject();
            try {
                jo.put("cmd", "ttsStop");
                jo.put("status", "1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            CallHtmlFun(webView, arr, jo);
        }
    }

    //播放语音及录音
    private static void AppPlayStart(Context context, final WebView webView,
                                     final ArrayList<String> arr, Boolean bExt)
    {
        // arr.get(2) is the media path and arr.get(3) the start offset in seconds as text. For
        // recordPlay (bExt true) the path is prefixed with "files/" and playback starts at 0.
        final String strURL = arr.get(2);
        final String start = arr.get(3);

        if(m_ysPlayer == null) m_ysPlayer = new YSPlayer(context);

        long timeStart = 0;
        long timeStop = 0;
        String path = strURL;
        if(bExt) {
            path = "files/"+strURL;
        }else{
            //把start转换为long毫秒数
            Double dTm = new Double(start); //把start转换为以秒为单位的double
            // Seconds become milliseconds: "1.5" gives 1500.0, then 1500L. Text that is not a
            // number makes new Double throw NumberFormatException, which is not caught here.
            double dTm2 = dTm * 1000; //把double以秒为单位变成以毫秒为单位
            timeStart = new Double(dTm2).longValue(); //再转换为lang类型
        }
        // If Init fails, the page gets cmd "play" with status "-1" and Play is never called.
        boolean ret = m_ysPlayer.Init(path);
        if(!ret) {
            // 初始化失败
            JSONObject jo = new JSONObject();
            ZrdLog.Log(path+":error");
            try {
                jo.put("cmd", "play");
                jo.put("status","-1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            CallHtmlFun(webView, arr, jo);
        }else {
            // timeStop is always 0 here. The start reply echoes the requested start and gives the
            // duration in seconds from the MediaPlayer: 83500 ms becomes "83.5".
            m_ysPlayer.Play(timeStart, timeStop, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    JSONObject jo = new JSONObject();
                    switch (msg.what) {
                        case YSPlayer.m_HandleMsg_Start:
                            //开始播放
                            String length = Double.valueOf(
                                    m_ysPlayer.getMedialPlayer().getDuration()/1000.0).toString();
                            try {
                                jo.put("cmd", "play");
                                jo.put("status", "1");
                                jo.put("start", start);
                                jo.put("length", length);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            CallHtmlFun(webView, arr, jo);
                            break;

                        case YSPlayer.m_HandleMsg_End:
                            try {
                                jo.put("cmd", "end");
                                jo.put("status", "1");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            CallHtmlFun(webView, arr, jo);
                            break;
                        case YSPlayer.m_HandleMsg_Err:
                            try {
                                jo.put("cmd", "play");
                                jo.put("status", "-1");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            CallHtmlFun(webView, arr, jo);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
    /**
     * Stops the shared player if there is one, and always confirms "stop" with status "1".
     */
    private static void AppPlayStop(Context context, final WebView webView,
                                    final ArrayList<String> arr)
    {
        if(m_ysPlayer != null) m_ysPlayer.stop();

        //回调JS
        JSONObject jo = new JSONObject();
        try {
            jo.put("cmd", "stop");
            jo.put("status", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CallHtmlFun(webView,arr,jo);
    }

    /**
     * arr.get(2) and arr.get(3) go to YSRecord.Init under the work path's files/ directory;
     * arr.get(3) is echoed as "max" in the start reply. The source defaults to "1" unless a fifth
     * field is given.
     */
    private static void AppRecordStart(Context context, final WebView webView,
                                       final ArrayList<String> arr)
    {
        String strSource = "1";
        if(arr.size()>=5) strSource = arr.get(4);
        final String source = strSource;

        String path = f_WorkPath+"files/";
        m_ysRecord.Init(context,path,arr.get(2),arr.get(3),source);
        m_ysRecord.Record(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                switch (msg.what) {
                    case YSRecord.m_HandleMsg_Start:
                        //开始录音
                        try {
                            jo.put("cmd", "record");
                            jo.put("status", "1");
                            jo.put("max", arr.get(3));
                            jo.put("source", source);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);
                        break;

                    case YSRecord.m_HandleMsg_End:
                        try {
                            jo.put("cmd", "end");
                            jo.put("status", "1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);

                        break;
                    case YSRecord.m_HandleMsg_Err:
                        try {
                            jo.put("cmd", "record");
                            jo.put("status", "-1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stops recording and reports cmd "end" at once, without waiting for the recorder's own end
     * message.
     */
    private static void AppRecordStop(Context context, WebView webView, ArrayList<String> arr)
    {
        m_ysRecord.Stop();
        JSONObject jo = new JSONObject();
        try {
            jo.put("cmd", "end");
            jo.put("status", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CallHtmlFun(webView,arr,jo);
    }

    /**
     * Lists files matching the pattern in arr.get(3) under the directory in arr.get(2), first from
     * the resource side (isRes true), then from the user side. "filelist" holds both lists in that
     * order, duplicates included; "filelist0" and "filelist1" hold each side alone.
     */
    private static void AppFile_GetPathList(Context context, WebView webView, ArrayList<String> arr){
        JSONArray jArrAll = new JSONArray();
        JSONArray jArrRes = new JSONArray();
        JSONArray jArrUser = new JSONArray();

        String strDir = arr.get(2);
        String strPasttern = arr.get(3);
        boolean isRes = true;
        ArrayList<String> fileList = YSFile.GetFileList(context, strDir, strPasttern, isRes);
        for(int i=0; i< fileList.size(); i++){
            jArrAll.put(fileList.get(i));
            jArrRes.put(fileList.get(i));
        }
        isRes = false;
        fileList = YSFile.GetFileList(context, strDir, strPasttern, isRes);
        for(int i=0; i< fileList.size(); i++){
            jArrAll.put(fileList.get(i));
            jArrUser.put(fileList.get(i));
        }

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("result", "1");
            jobj.put("cmd", "File_GetPathList");
            jobj.put("filelist", jArrAll);
            jobj.put("filelist0", jArrRes);
            jobj.put("filelist1", jArrUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,jobj);
    }

    /**
     * Checks the resource side first and the user side only when that gave no positive size; a
     * zero-length file counts as missing. When neither side has the file, "filesize" holds the
     * user-side result and "pathtype" is "".
     */
    private static void AppFile_IsExist(Context context, WebView webView, ArrayList<String> arr){
        String strPath = arr.get(2);
        boolean isRes = true;
        long size = YSFile.FileLength(context, strPath, isRes);
        String result = "0";
        String pathtype = "";
        if(size > 0){ result = "1"; pathtype = "res"; }
        else{
            isRes = false;
            size = YSFile.FileLength(context, strPath, isRes);
            if(size > 0){ result = "1"; pathtype = "user"; }
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("result", result);
            jobj.put("cmd", "File_IsExist");
            jobj.put("filesize", size);
            jobj.put("pathtype", pathtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,jobj);
    }

    /**
     * arr.get(2) is the URL passed to DownloadFile and arr.get(3) the target path, which also
     * becomes the task id. The page first gets "start0" with that id and can then poll progress by
     * id.
     */
    private static void AppFile_DownloadStart(Context context, final WebView webView,
                                              final ArrayList<String> arr){
        String shortUrl = arr.get(2);
        final String strPath = arr.get(3);
        final YSFile ysFile = new YSFile(context);
        DownloadTask task = new DownloadTask();
        task.id = strPath;
        task.ysFile = ysFile;
        task.callback = arr.get(1);
        m_downloadTaskList.add(task);
        final String taskId = task.id;

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("result", "start0");
            jobj.put("cmd", "File_DownloadStart");
            jobj.put("downloadId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,jobj);

        // Codes from YSFile: 0 start, 2 finish, 3 error, 4 stop. Any other code is ignored;
        // progress is polled instead of pushed. Every event goes to the callback from the start
        // command and carries the current total and done sizes.
        ysFile.DownloadFile(shortUrl,strPath,new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("cmd", "File_DownloadStart");
                    jo.put("downloadId", taskId);
                    jo.put("sizeTotal", ysFile.GetDownloadSizeTotal());
                    jo.put("sizeDone", ysFile.GetDownloadSizeDone());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                switch (msg.what) {
                    case 0://开始下载
                        try {
                            jo.put("result", "start");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        CallHtmlFun(webView,arr,jo);
                        break;
                    // On finish, "sizeDone" is overwritten with the total so the page sees 100%,
                    // and the task is removed, as it is on error and stop.
                    case 2: //完成
                        try {jo.put("result", "finish");
                            jo.put("sizeDone", ysFile.GetDownloadSizeTotal());
                        } catch (JSONException e1) {e1.printStackTrace();}
                        CallHtmlFun(webView,arr,jo);
                        RemoveTaskList(taskId);
                        break;
                    case 3: //错误
                        try {
                            jo.put("result", "error");
                        } catch (JSONException e1) {e1.printStackTrace();}
                        CallHtmlFun(webView,arr,jo);
                        RemoveTaskList(taskId);
                        break;
                    case 4: //停止下载
                        try {
                            jo.put("result", "stop");
                        } catch (JSONException e1) {e1.printStackTrace();}
                        CallHtmlFun(webView,arr,jo);
                        RemoveTaskList(taskId);
                        break;
                    default: break;
                }
            }
        });
    }

    /**
     * Here arr.get(1) holds the task id, not a callback name. The reply is routed to the callback
     * saved with the task by building a new two-item list, [command, callback].
     */
    private static void AppFile_DownloadProgress(Context context, WebView webView,
                                                 ArrayList<String> arr){
        String taskId = arr.get(1);
        DownloadTask task = SearchTaskList(taskId);
        if(task != null){
            YSFile ysFile = task.ysFile;
            String strCallback = task.callback;
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("cmd", "File_DownloadProgress");
                jobj.put("downloadId", taskId);
                long sizeTotal = ysFile.GetDownloadSizeTotal();
                long sizeDone  = ysFile.GetDownloadSizeDone();
                jobj.put("sizeTotal", sizeTotal);
                jobj.put("sizeDone", sizeDone);
                jobj.put("result", "progress");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<String> arr2 = new ArrayList<String>();
            arr2.add(0, arr.get(0));
            arr2.add(1, strCallback);
            CallHtmlFun(webView,arr2,jobj);
        }
        else{
            // For an unknown id the list holds only the command name, so CallHtmlFun finds no
            // callback and sends only onReturn.
            ArrayList<String> arr2 = new ArrayList<String>();
            arr2.add(0, arr.get(0));
            CallHtmlFun(webView,arr2,null);
        }
    }

    /**
     * Looks up the task by arr.get(2) and asks its YSFile to stop; the task stays listed until the
     * download Handler gets the stop code and removes it.
     */
    private static void AppFile_DownloadStop(Context context, WebView webView,
                                             ArrayList<String> arr){
        DownloadTask task = SearchTaskList(arr.get(2));
        if(task != null){
            YSFile ysFile = task.ysFile;
            ysFile.DownloadFileStop();
        }
        CallHtmlFun(webView,arr,null);
    }

    /**
     * An optional fourth field replaces m_scorePerInstall in memory only. The result from
     * Advert.ShowInterstitial is passed to the page unchanged.
     */
    private static void AppPoints_ShowInterstitial(Context context, WebView webView,
                                                   ArrayList<String> arr){
        if(arr.size() >= 4){
            m_scorePerInstall = arr.get(3);
        }

        int result = Advert.ShowInterstitial(context);

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cmd", "Points_ShowInterstitial");
            jobj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,jobj);
    }

    /**
     * Unlike the interstitial command, an optional fourth field is also written to external
     * storage through TextFile_Write, so the value survives a restart. The reply always has result
     * 1.
     */
    private static void AppPoints_ShowWall(Context context, WebView webView,
                                           ArrayList<String> arr){
        if(arr.size() >= 4){
            m_scorePerInstall = arr.get(3);
            TextFile_Write("sys.ant.ys", File_ScorePerInstall, m_scorePerInstall);
        }

        ADScore.ShowScore(context);

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("cmd", "Points_ShowWall");
            jobj.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,jobj);
    }

    /**
     * arr.get(2) is the short URL or the keyword "UploadLog", and arr.get(3) is URL-encoded data
     * that is decoded only here. The page is released at once with onReturn; any result arrives
     * later through the callback.
     */
    private static void GetDataByUrl(final Context context, final WebView webView,
                                     final ArrayList<String> arr){
        CallHtmlFunReturn(webView);
        final String strShortURL = arr.get(2);
        final String strData = arr.get(3);
        String strContent = "";
        if(strData.length()>0){
            try {
                strContent = URLDecoder.decode(strData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // UploadLog data must be JSON with "LogPos" and "LogMsg"; it is sent to the error log with
        // no callback. Malformed JSON is only printed.
        if(strShortURL.equals("UploadLog")){
            if(strContent.length()>0) try{
                JSONObject jsonObject = new JSONObject(strContent);
                SendErrLog(context, jsonObject.getString("LogPos"), jsonObject.getString("LogMsg"));
            }catch(JSONException e){e.printStackTrace();}
        }else {
            final String callBack = arr.get(1);
            // With no callback, or the callback "none", the post runs with no Handler and its
            // result is dropped.
            if (callBack.length() == 0 || callBack.equals("none")) {
                GetDataByUrl_Run(context, strShortURL, strContent, null);
            }
            else{
                GetDataByUrl_Run(context, strShortURL, strContent, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        super.handleMessage(msg);
                        JSONObject jo = new JSONObject();
                        // GetDataByUrl_Run puts the response Bundle in msg.obj; RetCode, RetString
                        // and ErrString are read from it.
                        Bundle b = (Bundle) msg.obj;
                        int retCode = b.getInt("RetCode");
                        String response = b.getString("RetString");
                        // Text from the marker on is cut off, together with the one character
                        // before it: "abc\nYSENDTAG" has the marker at 4 and gives "abc".
                        int nTag = response.indexOf("YSENDTAG");
                        if (nTag >= 0) {
                            ZrdLog.Log(response);
                            response = response.substring(0, nTag - 1);
                            ZrdLog.Log(response);
                        }
                        String strErrDesc = b.getString("ErrString");

                        try {
                            // The response is URL-encoded before it goes into the JSON, so quotes
                            // and line breaks in it cannot break the single-quoted script that
                            // CallHtmlFun builds.
                            String encodedResponse = URLEncoder.encode(response, "UTF-8");
                            jo.put("result", retCode);
                            jo.put("cmd", "GetDataByUrl");
                            jo.put("response", encodedResponse);
                            jo.put("error", strErrDesc);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        CallHtmlFun(webView, arr, jo);
                    }
                });
            }
        }
    }
    /**
     * Posts _MaxID "0" and _Data on a new thread and, when a Handler is given, sends the Bundle as
     * msg.obj with what 1. The Handler then runs on its own thread, not on the network thread.
     */
    static void GetDataByUrl_Run(final Context context, final String shortURL,
	                    final String data, final Handler handler)
    {
        new Thread(){
            @Override
            public void run() {
                Map<String, String> p = new HashMap <String, String>();
                p.put("_MaxID", "0");
                p.put("_Data", data);
                super.run();
                Bundle b = PClass.GetBundleFromHttpPost(shortURL, p);
                if(handler != null){
                    Message msg = handler.obtainMessage(1,b);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Sends a remote log entry whose position is prefixed with "[ERR]".
     */
    public static void SendErrLog(Context context, String strPos, String strDesc)
    {
        SendLog0(context, "[ERR]"+strPos, strDesc);
    }

    /**
     * Same as the three-argument form, using the application context from GetAppContext.
     */
    public static void SendLog(String strPos, String strDesc)
    {
        Context context = GetAppContext();
        SendLog(context, strPos, strDesc);
    }
    /**
     * Writes to the local log only; nothing goes over the network.
     */
    public static void SendLog(Context context, String strPos, String strDesc)
    {
        String strChannel = context.getString(R.string.app_CHANEL_ID);
        ZrdLog.Log(strPos+":"+strDesc);
        // A toast is shown only when the channel id is one of these three listed values.
        if (    strChannel.equals("102")
                ||strChannel.equals("182")
                ||strChannel.equals("180")
                ) Toast.makeText(context, strPos+":"+strDesc, Toast.LENGTH_SHORT).show();
    }
    /**
     * Fills the ~pos, ~msg, ~bid, ~bver and ~did placeholders of the upload URL and posts it on a
     * new thread, ignoring the result. Only the message is URL-encoded; the position text goes
     * into the query unchanged.
     */
    public static void SendLog0(Context context, String strPos, String strDesc)
    {
        final String shortURL="http://log.example/web_uploadlog.php?LogPos=~pos&LogMsg=[M]~msg&Platform=android&BundleId=~bid&BundleVer=~bver&DevId=~did";
        String strContent = shortURL.replace("~pos", strPos);
        strContent = strContent.replace("~msg", URLEncoder.encode(strDesc));
        String bundleId = context.getPackageName(); //bid
        strContent = strContent.replace("~bid", bundleId);
        String curAPPID = context.getString(R.string.AppID); //bver
        strContent = strContent.replace("~bver", curAPPID);
        String devId = DeviceInfo.GetDeviceID(context); //did
        strContent = strContent.replace("~did", devId);

        ZrdLog.Log("SendDataByUrl="+strContent);

        final String sendData = strContent;
        new Thread(){
            @Override
            public void run() {
                Map<String, String> p = new HashMap <String, String>();
                p.put("_MaxID", "0");
                super.run();
                PClass.GetStringFromHttpPost(sendData, p);
            }
        }.start();
    }

    /**
     * Reports three comma-separated strings: the package names on the device,
     * YSWall.YSIns_AllApp's list, and the .apk files in the user "YSWall" folder.
     */
    private static void YSWall_AllInfo(Context context, WebView webView, ArrayList<String> arr)
    {
        String strAll = "",strYSAll = "";
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> pkList = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        // The leading comma, and the comma after each name, give ",a.b,c.d,", so a search for
        // ",a.b," matches only a whole package name.
        strAll =  ",";
        for(PackageInfo p : pkList){
            strAll += p.packageName+",";
        }
        strYSAll = YSWall.YSIns_AllApp(context);

        //其它APK的信息
        String strDownloadApk = ",";
        ArrayList<String> fileList = YSFile.GetFileList(context, "YSWall", "apk", false);
        for(int i=0; i< fileList.size(); i++){
            String str = fileList.get(i);
            strDownloadApk = strDownloadApk + str +",";
        }

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("result", 1);
            jobj.put("cmd", "YSWall_AllInfo");
            jobj.put("DevAllApp", strAll);
            jobj.put("YSAllApp", strYSAll);
            jobj.put("DownloadApk", strDownloadApk);
        } catch (JSONException e){
            e.printStackTrace();
            ZrdLog.Log("Error log="+e.getMessage());
        }
        CallHtmlFun(webView,arr,jobj);
    }

    /**
     * arr.get(2) is URL-encoded JSON. The page is answered with the decoded text before
     * YSWall.Install runs. An empty or unparsable value leaves jsonObject null, and null is what
     * Install receives.
     */
    private static void YSWall_Install(Context context, WebView webView, ArrayList<String> arr)
    {
        String strJson = "";

        String strTmp = arr.get(2);
        if(strTmp.length()>0){
            try {
                strJson = URLDecoder.decode(strTmp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("result", 1);
            jobj.put("cmd", "YSWall_Install");
            jobj.put("json", strJson);
        } catch (JSONException e){
            e.printStackTrace();
            ZrdLog.Log("Error log="+e.getMessage());
        }
        CallHtmlFun(webView,arr,jobj);

        YSWall.Install(context, jsonObject);
    }

    /**
     * Releases the page at once, updates the ad score, then asks YSPoints for the current points.
     * The reply carries UpdatePointsDetail as result, SumPts as points, and the purchase list.
     */
    private static void AppPoints_Refresh(Context context, final WebView webView,
                                          final ArrayList<String> arr)
    {
        CallHtmlFunReturn(webView);
        ADScore.UpdateScore(context);

        YSPoints.Refresh(context, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                // msg.obj must be a JSON string. If any of the three keys is missing, the reply
                // still goes out with whatever keys were put before the exception.
                String strResult = (String)msg.obj;

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    int UpdatePointsDetail = jsonObject.getInt("UpdatePointsDetail");
                    Long SumPts = jsonObject.getLong("SumPts");
                    String sPurchased = jsonObject.getString("Purchased");
                    jo.put("result", UpdatePointsDetail);
                    jo.put("cmd", "Points_Refresh");
                    jo.put("points", SumPts);
                    // The purchase list arrives as JSON array text; "null" or an empty string
                    // becomes an empty array, so the page always gets an array when parsing
                    // succeeded.
                    if(!sPurchased.equals("null") && sPurchased.length()!=0){
                        jo.put("Purchased", new JSONArray(sPurchased));
                    }else{
                        jo.put("Purchased", new JSONArray());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    ZrdLog.Log("Error log="+e.getMessage());
                }

                CallHtmlFun(webView,arr,jo);
            }
        });

    }

    /**
     * The whole of arr goes to YSWeChat.WXBuy; no reply is sent from here.
     */
    private static void AppPoints_WXPay(final Context context, final WebView webView,
                                        final ArrayList<String> arr){
        YSWeChat.WXBuy(context, arr);
    }

    private static void AppPoints_AlixPay(final Context context, final WebView webView,
                                          final ArrayList<String> arr){
        // Argument layout: arr.get(3) product name, arr.get(4) price in yuan, arr.get(5) points,
        // arr.get(6) extra data.
        String strProductName = arr.get(3);
        String strPrice = arr.get(4);//金额，单位元
        final String strPoints = arr.get(5);//积分值，单位分
        final String strExtData = arr.get(6);//额外数据

        ZrdLog.Log(strPoints);

        CallHtmlFunReturn(webView);

        // Kept in static fields before the purchase starts, so other code can read them while the
        // payment is pending.
        alixPay_productName = strProductName;
        alixPay_price = strPrice;
        alixPay_points = strPoints;
        alixPay_extdata = strExtData;
        alixPay_context = context;
        AliComm.AliBuy(context, strProductName, strPrice, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ZrdLog.Log("alipay handleMessage msg=",msg.what);
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("cmd", "Points_AlixPay");
                    jo.put("points", strPoints);
                    jo.put("amount", strPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 0 is success: result 1, and the points are added with the memo price + "元"
                // + points + "分", so price "6" and points "60" give "6元60分". Code 1 gives result
                // 0; any other code sends the reply with no result key.
                switch (msg.what){
                    case 0://成功
                        try { jo.put("result", 1);
                        } catch (JSONException e) {e.printStackTrace();}

                        YSPoints.Add(context, new Handler(), strPoints, "alipay", strPrice+"元"+strPoints+"分");
                        break;
                    case 1://失败
                        try { jo.put("result", 0);
                        } catch (JSONException e) {e.printStackTrace();}
                }
                CallHtmlFun(webView,arr,jo);
            }
        });
    }

    /**
     * Passes the trimmed friend text in arr.get(3) to the weibo class named by arr.get(2); types
     * other than "sina" and "tencent" are ignored.
     */
    private static void Weibo_SetAppFriend(Context context, WebView webView,
                                           ArrayList<String> arr){
        String weiboType = arr.get(2);
        String wbAppFriend = arr.get(3).trim();
        if(weiboType.equals("sina")){
            YSSinaWeibo.SetAppFriend(wbAppFriend);
        }else if(weiboType.equals("tencent")) {
            YSTencentWeibo.SetAppFriend(wbAppFriend);
        }
    }

    /**
     * Releases the page, then waits for YSWeChat.WXAuth. On code 1, msg.obj is JSON text that
     * becomes the reply itself, with result 1 added. Any other code replies with result 0, the
     * code as errCode, and msg.obj as errStr.
     */
    private static void WXAuth(final Context context, final WebView webView, final ArrayList<String> arr)
    {
        CallHtmlOnReturn(webView);
        YSWeChat.WXAuth(context, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ZrdLog.Log("msg.what="+msg.what);
                JSONObject jo = new JSONObject();
                switch (msg.what){
                    case 1: //授权成功
                        try {
                            String strRet = (String)msg.obj;
                            jo = new JSONObject(strRet);
                            jo.put("result", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default://授权失败
                        ZrdLog.Log("msg.what="+msg.what);
                        try {
                            ZrdLog.Log("msg.what="+msg.what);
                            jo.put("result", 0);
                            jo.put("errCode", msg.what);
                            String str = (String)msg.obj;
                            jo.put("errStr", str);
                        } catch (JSONException e) {
                            ZrdLog.Log("msg.what="+msg.what);
                            e.printStackTrace();
                        }
                        Toast.makeText(context,"授权失败！",Toast.LENGTH_SHORT).show();
                        break;
                }
                CallHtmlFun(webView,arr,jo);
            }
        });
    }

    private static void AppPoints_WeiboSend(final Context context, final WebView webView,
                                            final ArrayList<String> arr){
        // Argument layout: type, text, points, points source, and an optional seventh field with
        // the friend text; the friend text is set on the matching weibo class before sending.
        final String weiboType = arr.get(2);
        final String wbText = arr.get(3);
        final String points = arr.get(4);
        final String pointsSource = arr.get(5);
        String wbAppFriend = "";
        if(arr.size() >= 7)  wbAppFriend = arr.get(6);
        wbAppFriend = wbAppFriend.trim();
        if(weiboType.equals("sina")){
            YSSinaWeibo.SetAppFriend(wbAppFriend);
        }else if(weiboType.equals("tencent")) {
            YSTencentWeibo.SetAppFriend(wbAppFriend);
        }

        // The page is released before the send and again after it; the result reaches the callback
        // later through the Handler.
        CallHtmlFunReturn(webView);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                // Every reply carries the type, the points and the raw Message under "msg"; only a
                // successful send adds points through YSPoints.Add, with the source and type as
                // its memo fields.
                try {
                    jo.put("cmd", "Points_WeiboSend");
                    jo.put("weibotype", weiboType);
                    jo.put("msg", msg);
                    jo.put("points", points);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                switch (msg.what) {
                    case YSWeibo.Handler_WBSend_SUC:
                        //分享成功，加分
                        try {jo.put("result", 1);
                        } catch (JSONException e) {e.printStackTrace();}
                        YSPoints.Add(context, new Handler(), points, pointsSource, weiboType);
                        Toast.makeText(context,"分享成功！",Toast.LENGTH_SHORT).show();
                        break;
                    case YSWeibo.Handler_WBSend_ERR: //分享失败
                        try { jo.put("result", 0);
                        } catch (JSONException e) {e.printStackTrace();}
                        Toast.makeText(context,"分享失败！",Toast.LENGTH_SHORT).show();
                        break;
                    case YSWeibo.Handler_WBAuth_ERR: //授权失败
                        try { jo.put("result", 0);
                        } catch (JSONException e) {e.printStackTrace();}
                        Toast.makeText(context,"授权失败！",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                CallHtmlFun(webView,arr,jo);
            }
        };

        // "wechat", "wechat1" and "wechat2" pick the last YSWeChat.Send argument: 0, 1 or 2. Any
        // other type sends nothing, so no callback follows.
        if(weiboType.equals("sina")){
            YSSinaWeibo.Send(context, wbText, "", handler);
        }else if(weiboType.equals("tencent")) {
            YSTencentWeibo.Send(context, wbText, "", handler);
        }else if(weiboType.equals("twitter")) {
            YSTwitter.Send(context, wbText, handler);
        }else if(weiboType.equals("wechat")) {
            YSWeChat.Send(context, wbText, handler, 0);
        }else if(weiboType.equals("wechat1")) {
            YSWeChat.Send(context, wbText, handler, 1);
        }else if(weiboType.equals("wechat2")) {
            YSWeChat.Send(context, wbText, handler, 2);
        }
        CallHtmlOnReturn(webView);
    }

    /**
     * arr.get(2) to arr.get(6) are type, memo, money, points and data, in the order
     * YSPoints.HtmlAdd takes them after the Handler.
     */
    private static void AppPoints_Add(final Context context, final WebView webView,
                                      final ArrayList<String> arr)
    {
        String type = arr.get(2);
        String memo = arr.get(3);
        String money = arr.get(4);
        String points = arr.get(5);
        String data = arr.get(6);
        CallHtmlFunReturn(webView);
        YSPoints.HtmlAdd(context, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jo = new JSONObject();
                // The result starts as "0" and becomes "1" only when UpdatePointsDetail reads as
                // "1"; getString also turns a numeric 1 into "1".
                try {
                    jo.put("cmd", "Points_Add");
                    jo.put("result", "0");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String strResult = (String)msg.obj;

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if(jsonObject.getString("UpdatePointsDetail").equals("1")){
                        jo.put("result", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CallHtmlFun(webView,arr,jo);
            }
        }, type, memo, money, points, data);
    }

    /**
     * Milliseconds the welcome advert stays up; AppInitFinish measures this from
     * Activity_WebView.m_tmWebAdv.
     */
    static long m_durWelcomeShow = 5000;
    static long m_durTaobaoImgShow = 3000;
    /**
     * Sets both durations from arr.get(2) and arr.get(3) as whole milliseconds. Non-numeric text
     * throws NumberFormatException, and no callback is sent.
     */
    private static void SetAdvParam(Context context, WebView webView, ArrayList<String> arr)
    {
        m_durWelcomeShow = Long.parseLong(arr.get(2));
        m_durTaobaoImgShow = Long.parseLong(arr.get(3));
        ZrdLog.Log(String.format("AdvParam=%d,%d", m_durWelcomeShow, m_durTaobaoImgShow));
    }

    /**
     * Created when the class loads, so it runs on that thread's looper. The TimerTask sends
     * message 1 from the timer thread, and the view change then happens here.
     */
    private static Handler m_WelcomeAdvDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    View v = Activity_WebView.GetAdvertWebView();
                    if(v!=null) PClass.SetViewHight(v, 0);
                    // A cancelled Timer cannot schedule again, so it is set to null and
                    // AppInitFinish creates a new one the next time.
                    mTimer.cancel();
                    mTimer = null;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private static Timer mTimer = new Timer();
    static TimerTask mTimerTask = null;
    /**
     * Runs when the page reports it has loaded. It cleans up, starts ads, closes the splash and
     * welcome views now or on a timer, calls the page back, and marks init as finished.
     */
    private static void AppInitFinish(Context context, WebView webView, ArrayList<String> arr){
        //清除无用的临时目录
        File cacheDir = context.getCacheDir();
        // DelDecodeFile runs only when the cache directory exists; the result of deleting its
        // parent is only logged.
        if(cacheDir!=null && cacheDir.exists()) {
            File cacheParentFile = new File(cacheDir.getParent());
            cacheParentFile.delete();
            if(!cacheParentFile.exists())
                ZrdLog.Log("###delete ok");
            else
                ZrdLog.Log("###delete no ok");

            //清空解码临时文件列表
            DelDecodeFile();
        }

        ADScore.Init(context);
        // The banner view is hidden when GetBanner reports false, meaning the NoBalance marker
        // exists or the last SetBanner was not "1".
        boolean bBanner = YSHtml.GetBanner();
        if(!bBanner) ADScore.HideFloatView(context);

        Advert.AdvertInit(context, R.id.Advert);

        //开机优先广告界面显示，延时3秒关闭
        long tmSplashShow = Advert.GetSplashShowTm();
        long tm = System.currentTimeMillis();
        long tmDur = tm - tmSplashShow;
        ZrdLog.Log(String.format("###SplashShow Dur = %d-%d=%d",tm,tmSplashShow, tmDur));
        Log.i("YSAD", String.format("###SplashShow Dur = %d-%d=%d", tm, tmSplashShow, tmDur));
        // The splash stays up for at least 3000 ms in total. If it has been shown for 1200 ms, it
        // is hidden after another 1800 ms; if the show time is 0 or 3000 ms have passed, it is
        // hidden now.
        if(tmSplashShow!=0 && tmDur<3000){
            tmDur = 3000 - tmDur;
            Log.i("YSAD", "延时关开屏:"+tmDur);
            if(mTimerSplash == null) mTimerSplash = new Timer();
            // Only the newest splash task is kept in the field, and tasks run on the shared
            // mTimerSplash thread.
            mTimerTaskSplash = new TimerTask() {
                public void run() {
                    m_SplashDelayHandler.sendEmptyMessage(1);
                }
            };
            mTimerSplash.schedule(mTimerTaskSplash, tmDur);
        }else{
            Advert.HideSplash();
            ImageView ivWelcome = (ImageView)((Activity)context).findViewById(R.id.ivWelcome);
            PClass.SetViewHight(ivWelcome, 0);
        }

        CallHtmlFun(webView,arr,null);
        // From here on, CallHtmlAppAction forwards app actions to the page.
        SetInitFinished();
        // Time left for the welcome advert: with m_durWelcomeShow 5000 and 1500 ms passed since it
        // appeared, it closes in 3500 ms. Less than 1000 ms left closes it now.
        long tmWebAdv = System.currentTimeMillis() - Activity_WebView.m_tmWebAdv;
        long welcomeDelay = m_durWelcomeShow - tmWebAdv;
        ZrdLog.Log(String.format("dur=%d", welcomeDelay));
        if(welcomeDelay>=1000){
            SendLog(context, "dur", String.format("%d", welcomeDelay));
            ZrdLog.Log(String.format("dur=%d", welcomeDelay));
            // When the delay is 1000 ms or more but R_App.config.YSWelcomeAdv is not 1, no timer
            // is set and the advert view is left as it is.
            if(R_App.config.YSWelcomeAdv == 1) {
                if(mTimer == null) mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    public void run() {
                        m_WelcomeAdvDelayHandler.sendEmptyMessage(1);
                    }
                };
                mTimer.schedule(mTimerTask, welcomeDelay);
            }
        }else{
            View v = Activity_WebView.GetAdvertWebView();
            if(v!=null) PClass.SetViewHight(v, 0);
        }
    }

    public static void SetInitFinished(){ m_nInitFinished = 1; }
    /**
     * Resets the flag so CallHtmlAppAction stops forwarding until AppInitFinish runs again.
     */
    public static void ClearInitFinished(){
        m_nInitFinished = 0;
    }
    public static int  GetInitFinished(){ return m_nInitFinished; }

    /**
     * hasInitBanner is true once the banner state is known, either from SetBanner or from the
     * first GetBanner file check; after that, hasBanner is used without touching the disk.
     */
    private static boolean hasInitBanner = false;
    private static boolean hasBanner = false;
    /**
     * Stores the banner choice as a marker file so it lasts across launches. "1" deletes
     * files/NoBalance and turns banners on; any other value creates the file and turns them off.
     * The cached flags are updated too.
     */
    private static void AppSetBanner(Context context, WebView webView, ArrayList<String> arr) {
        File f=new File(f_WorkPath+"files/NoBalance");
        if(arr.get(2).equals("1")) {
            if(f.exists()){
                ZrdLog.Log("AppSetBanner delete");
                f.delete();
            }
            hasBanner = true;
            hasInitBanner = true;
        }else{
            if(!f.exists()){
                try {
                    ZrdLog.Log("AppSetBanner create");
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            hasBanner = false;
            hasInitBanner = true;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("result", "1");
            jo.put("cmd", "SetBanner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(webView,arr,jo);
    }

    /**
     * Replies result "1" or "0" from GetBanner.
     */
    private static void AppGetBanner(Context context, WebView webView, ArrayList<String> arr) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("cmd", "GetBanner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(GetBanner()) {
            try {
                jo.put("result", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                jo.put("result", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CallHtmlFun(webView,arr,jo);
    }

    /**
     * Checks for files/NoBalance on the first call only: banners are on unless the file exists.
     * The answer is cached for later calls.
     */
    public static boolean GetBanner()
    {
        if(hasInitBanner) return hasBanner;

        boolean b =  true;
        File f=new File(f_WorkPath+"files/NoBalance");
        if(f.exists()) b = false;
        hasBanner = b;
        hasInitBanner = true;
        return b;
    }

    /**
     * Returns false for a null or empty name; otherwise true when the package manager knows the
     * package, with the flag that also matches uninstalled packages whose data is kept.
     */
    private static boolean checkPackage(Context context, String packageName) {
        boolean isInstall = false;
        if (packageName == null || "".equals(packageName))
            return isInstall;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstall= true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstall;
    }

    /**
     * arr.get(2) is the URL and arr.get(3) the title for the in-app browser view; the page only
     * gets onReturn.
     */
    private static void OpenByInWebView(Context context, WebView webView, ArrayList<String> arr){
        String url = arr.get(2);
        String title = arr.get(3);
        Activity_WebView.ShowExternWebView(url, title);
        CallHtmlFunReturn(webView);
    }

    /**
     * The page is released first. The two branches that return early hand off the URL and skip the
     * final callback; only the generic ACTION_VIEW path calls the page back.
     */
    private static void OpenBySystem(Context context, WebView webView, ArrayList<String> arr)
    {
        String url = arr.get(2);
        CallHtmlFunReturn(webView);

        // This intent is used only by the second branch, which sets an explicit package and class
        // on it.
        Intent mIntent = new Intent();
        mIntent.setAction("Android.intent.action.VIEW");
        Uri uri = Uri.parse(url);

        //淘宝客
        if(url.indexOf("s.click.taobao.com")>=0){
            // Reached when the URL contains the first host substring; if the package in
            // strTaobaokePackage is installed, the URL loads in the dedicated web view and the
            // method returns.
            String strTaobaokePackage = "com.taobao.taobao";
            if(checkPackage(context, strTaobaokePackage)){
                Activity_WebView.LoadTaobaKeWebView(url);
                return;
            }
        }

        //淘宝
        if(url.indexOf(".taobao.")>0||url.indexOf(".tmall.")>0){
            // Reached when either domain substring appears after index 0; with the package
            // installed, the URL goes straight to the named detail activity of that package.
            String strTaobaokePackage = "com.taobao.taobao";
            if(checkPackage(context, strTaobaokePackage)){
                mIntent.setData(uri);
                String className = "com.taobao.tao.detail.activity.DetailActivity";
                mIntent.setClassName(strTaobaokePackage, className);
                context.startActivity(mIntent);
                return;
            }
        }

        // Fallback for every other URL, and for the branches above when the package is missing.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
        CallHtmlFun(webView,arr,null);
    }

    /**
     * postInvalidate asks for a redraw without needing the UI thread.
     */
    private static void RedrawPage(Context context, WebView webView, ArrayList<String> arr){
        webView.postInvalidate();
        CallHtmlFun(webView,arr,null);
    }

    /**
     * Reloads the page without any callback; the reloaded page starts with fresh JavaScript state.
     */
    private static void ReloadApp(Context context, WebView webView, ArrayList<String> arr){
        webView.reload();
    }

    /**
     * Both arr.get(2) (the zip) and arr.get(3) (the destination) are resolved inside the SD-card
     * folder. The reply reports result "1" without checking what FileUnzip did.
     */
    private static void Unzip(Context context, WebView webView, ArrayList<String> arr){
        String strZip = arr.get(2);
        String path = arr.get(3);
        ZrdLog.Log("strZip="+strZip);

        PClass.FileUnzip(YSFile.FileFullPath_InSDCard(context, strZip), YSFile.FileFullPath_InSDCard(context, path));
        JSONObject jo = new JSONObject();
        try {
            jo.put("cmd", "Unzip");
            jo.put("zip", strZip);
            jo.put("result", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CallHtmlFun(webView,arr,jo);
    }

    /**
     * The query is appended directly to R.string.URLAppList, so that value has to end with its own
     * "?" or "&". The page is answered after the browser intent starts.
     */
    private static void AppMoreApp(Context context, WebView webView, ArrayList<String> arr){
        String bid = context.getPackageName();
        String bver = context.getString(R.string.AppID);
        String strUrl = context.getString(R.string.URLAppList);
        strUrl += "Platform=ANDROID&BundleID="+bid+"&BundleVer="+bver;

        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
        CallHtmlFun(webView,arr,null);
    }

    /**
     * Fetches cloud variables on a new thread and hands the text to a Handler made on the calling
     * thread. Valid JSON is returned under "data" with result 1; empty or invalid text gives
     * result 0.
     */
    private static void AppCloud_Refresh(final Context context, final WebView webView,
                                         final ArrayList<String> arr)
    {
        ZrdLog.Log("AppCloud_Refresh");
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ZrdLog.Log("AppCloud_Refresh handleMessage");
                super.handleMessage(msg);
                String str = (String)msg.obj;
                ZrdLog.Log("AppCloud_Refresh:"+str);
                // Stays null when the text is empty or does not parse, which selects the result 0
                // branch below.
                JSONObject jo = null;
                if(str.length()>0){
                    try {
                        jo = new JSONObject(str);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                JSONObject jo2 = new JSONObject();
                try {
                    jo2.put("cmd", "Cloud_Refresh");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if(jo!=null){
                    try {
                        jo2.put("result", 1);
                        jo2.put("data", jo);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }else{
                    // Putting a null value removes the key in org.json, so a failed refresh reply
                    // has no "data" field at all.
                    try {
                        jo2.put("result", 0);
                        jo2.put("data", jo);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                CallHtmlFun(webView,arr,jo2);
            }
        };
        new Thread(){
            @Override
            public void run() {
                // The URL is built on the worker thread from R.string.URLCloudVar plus platform,
                // package name and AppID; the text is passed on unchanged as msg.obj.
                String bid = context.getPackageName();
                String bver = context.getString(R.string.AppID);
                String strUrl = context.getString(R.string.URLCloudVar) + "Platform=ANDROID&BundleID="+bid+"&BundleVer="+bver;
                ZrdLog.Log(strUrl);
                String str = PClass.GetStringFromHttp(strUrl);
                if(handler != null){
                    Message msg = handler.obtainMessage(1,str);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Sends the result of a command back to the page. arr.get(1) names the JavaScript function; an
     * empty name, "none" or a list of one item sends only g_callApp.onReturn(). A null JSON calls
     * the function with no arguments; otherwise the JSON text is passed as one single-quoted
     * string argument.
     */
    @SuppressLint("NewApi")
    public static void CallHtmlFun(WebView webView,
                                   ArrayList<String> arr, JSONObject jo)
    {
        String strFun = "";
        if(arr.size()>1) strFun = arr.get(1);
        if(strFun.length()>0  && !strFun.equals("none")) {
            String script = "";
            if(jo == null){
                script = String.format("javascript:%s();g_callApp.onReturn();", strFun);
            }else{
                String strJS = jo.toString();
                // Each backslash in the JSON text becomes three before the text is put between
                // single quotes in the script.
                strJS = strJS.replace("\\", "\\\\\\");
                // Only payloads containing "g_download_url" get the extra rewrites below; every
                // other payload is passed on after the backslash step alone.
                if(strJS.indexOf("g_download_url")<0){
                    script = String.format("javascript:%s('%s');g_callApp.onReturn();",
                            strFun, strJS);
                }else{
                    strJS = strJS.replace("%27","single_quotes");//单引号很少用到，约定其为单引号
                    // Both encoded line-break forms are removed; "%0D%0A" goes first so no stray
                    // "%0D" is left behind.
                    strJS = strJS.replace("%0D%0A","");
                    strJS = strJS.replace("%0A","");
                    script = String.format("javascript:%s('%s');g_callApp.onReturn();", strFun, strJS);
                }
            }
            ZrdLog.Log("**CallHtml="+script);
            // evaluateJavascript runs the script in the current page; that is why this method is
            // marked @SuppressLint("NewApi").
            webView.evaluateJavascript(script, null);
        }else{
            // Without a callback, loadUrl with a javascript: URL still runs onReturn, so the page
            // is released.
            webView.loadUrl("javascript:g_callApp.onReturn();");
        }
    }

    /**
     * Releases the page without a result.
     */
    private static void CallHtmlFunReturn(WebView webView){
        webView.loadUrl("javascript:g_callApp.onReturn();");
    }

    /**
     * Forwards the back key to the page's YSPage.onKeyCodeBack and then releases the page.
     */
    public static void CallHtmlGoBack(WebView webView){
        webView.loadUrl("javascript:YSPage.onKeyCodeBack();g_callApp.onReturn();");
    }

    /**
     * Drops the action until AppInitFinish has set the init flag, so the page only receives
     * actions once it has loaded.
     */
    public static void CallHtmlAppAction(WebView webView, int nAction){
        if(GetInitFinished()>=1)
            webView.loadUrl(String.format("javascript:YSPage.onAppAction(%d);g_callApp.onReturn();", nAction));
    }

    /**
     * Same script as CallHtmlFunReturn, but public so other classes can release the page.
     */
    public static void CallHtmlOnReturn(WebView webView){
        webView.loadUrl("javascript:g_callApp.onReturn();");
    }

    /**
     * The three values are placed between single quotes without escaping, so they must not contain
     * a quote.
     */
    public static void CallHtmlOnAdv(WebView webView, String advName, String advAction, String advValue){
        webView.loadUrl(String.format("javascript:YSTools.onAdvAction('%s','%s','%s');g_callApp.onReturn();"
                , advName, advAction, advValue));
    }

    public static void Notify2(CharSequence contentTitle, CharSequence contentText,
                               CharSequence contentInfo, CharSequence tickerText){
    }
    /**
     * Posts one notification that opens Activity_WebView when tapped and clears itself. The fixed
     * id 1 means each call replaces the previous notification.
     */
    public static void Notify(CharSequence contentTitle, CharSequence contentText,
                              CharSequence contentInfo, CharSequence tickerText){
        Context ctx = GetAppContext();
        // FLAG_UPDATE_CURRENT keeps the same PendingIntent but refreshes its extras on each call.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, Activity_WebView.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon)
                .setContentTitle(contentTitle).setContentText(contentText).setContentInfo(contentInfo)
                .setTicker(tickerText).setContentIntent(pi).setAutoCancel(true).build();
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
    public static void Notify1(CharSequence contentTitle, CharSequence contentText,
                               CharSequence contentInfo){
    }

    /**
     * Gets the application context from the CrashApplication singleton, so callers with no
     * Activity at hand still get a context.
     */
    public static Context GetAppContext(){
        CrashApplication crashApplication = CrashApplication.getInstance();
        return crashApplication.getApplicationContext();
    }

    //通过apkInfo，返回应用显示名称
    public static String Pkg_Label(PackageInfo apkInfo){
        // Returns "" for a null PackageInfo; otherwise the label the package manager loads for the
        // app.
        String res = "";
        if(apkInfo == null) return res;

        Context ctx = GetAppContext();
        PackageManager pManager = ctx.getPackageManager();
        res = (String) apkInfo.applicationInfo.loadLabel(pManager);
        return res;
    }

    //根据包名packageName获取apkInfo
    public static PackageInfo Pkg_Info(String packageName){
        // Scans every installed package and returns the first whose name matches, or null when
        // none does.
        Log.i("ZRD","GetApkInfo="+packageName);
        Context ctx = GetAppContext();
        PackageInfo result = null;
        PackageManager pManager = ctx.getPackageManager();
        List<PackageInfo> pkList = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo pk : pkList) {
            if(pk.packageName.equals(packageName)) {
                result = pk;
                break;
            }
        }

        return result;
    }

    /**
     * Points at strDir/txtFile under external storage. mkdir creates only the last directory
     * level, so the parent of strDir must already exist. The file itself is not created here.
     */
    public static File TextFile_Init(String strDir, String txtFile){
        File result = null;
        String path =  Environment.getExternalStorageDirectory().getPath() + "/" + strDir;
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
            if(!file.exists()) ZrdLog.Log("########***190");
        }
        ZrdLog.Log("########***195:"+path+"/"+txtFile);
        try {
            result = new File(path+"/"+txtFile);
        } catch (Exception e) {
            ZrdLog.Log("TextFile_Init.Error="+ e.getMessage());
        }

        return result;
    }
    //写文本文件，如果不存在，自动生成
    public static int TextFile_Write(String strPath, String txtFile, String strContent){
        // Overwrites the whole file with the content's bytes in the default charset, creating it
        // if needed. Returns 1 on success and 0 on an IOException.
        ZrdLog.Log("TextFile_Write",strPath + "\\"+txtFile+":["+strContent+"]");
        int res = 0;

        File file = TextFile_Init(strPath, txtFile);

        try {
            ZrdLog.Log("TextFile_Write.Path="+ file.getAbsolutePath());
            FileOutputStream fs = new FileOutputStream(file);
            fs.write(strContent.getBytes());
            fs.close();
            res = 1;
        } catch ( IOException e) {
            ZrdLog.Log("TextFile_Write.Error="+e.getMessage());
        }

        return res;
    }

    //读文本文件，如果文件不存在，或者读失败，返回空String
    public static String TextFile_Read(String strPath, String txtFile){
        // Reads the whole file in one read sized by available() and decodes it as UTF-8. Any
        // exception, including a missing file, leaves the result "".
        String content = "";

        File file = TextFile_Init(strPath, txtFile);

        try {
            ZrdLog.Log("TextFile_Read.Path="+ file.getAbsolutePath());
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            content = new String(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            ZrdLog.Log("TextFile_Read.Error="+e.getMessage());
        }

        return content;
    }

    /**
     * Used by AppInitFinish's splash timer. Message 1 hides the splash advert and collapses the
     * welcome image in the web view activity, then cancels the Timer and sets it to null so the
     * next use creates a new one.
     */
    private static Handler m_SplashDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    Log.i("YSAD", "延时关屏");
                    Advert.HideSplash();
                    ImageView ivWelcome = (ImageView)((Activity)Activity_WebView.GetWebViewContext())
                            .findViewById(R.id.ivWelcome);
                    PClass.SetViewHight(ivWelcome, 0);

                    mTimerSplash.cancel();
                    mTimerSplash = null;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private static Timer mTimerSplash = new Timer();
    static TimerTask mTimerTaskSplash = null;

    static int m_idxNotice = 0;
}
