/*
 * Coordinates a fixed list of ad providers through interfaceYSAdvert. Application start and screen
 * setup are passed on to each provider that reports itself valid. A banner slot is then filled
 * with a placeholder image and rotated among ready providers on a Handler timer. Splash and
 * interstitial requests scan the same list for a provider that is both valid and ready, starting
 * from a random or last-used index. All state is static: AdvertInit must run before the banner
 * timer can fire, and AdvertDestroy stops the rotation.
 */
package com.telvito.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvito.childrenstudy.R;
import com.telvito.webapp.Activity_WebView;
import com.telvito.webapp.PClass;
import com.telvito.webapp.YSHtml;
import com.cynolix.common.ZrdCommon;

public class Advert {

    /**
     * Array order is both the banner rotation order and the scan order. m_idxBanner and
     * m_idxInterstitial hold positions in this array.
     */
    private static interfaceYSAdvert arrAd[] = {
            new Advert_mama(),
            new Advert_mi(),
            new Advert_tx(),
            new Advert_xf(),
            new Advert_ym(),
            new Advert_360(),
            new Advert_bd(),
            new Advert_hub(),
            new Advert_vivo(),
    };

    static Context logCt=null;
    static String logAppName=null;
    public static final void Log(String s) {
        // Frame 1 of a fresh stack trace is the method that called Log, so each line is tagged
        // with the caller's file name and line number.
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        String s2="["+ste.getFileName()+"("+ste.getLineNumber()+")]";
        Log.i("YSAD", s2+ " "+s);
    }
    public static final void Log1(String s) {
        // The context and app name are cached on the first call only. The name is the file of that
        // first caller, and later callers from other files reuse it.
        if (logCt == null) {
            logCt = Activity_WebView.GetWebViewContext();
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            logAppName="["+ste.getFileName()+"]";
        }

        YSHtml.SendLog(logCt, logAppName,s);

        // Frame 1 here is the caller of Log1, so the tag shows that caller rather than Log1.
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        Log.i("YSAD", "["+ste.getFileName()+"("+ste.getLineNumber()+")] " + logAppName + "   -    " + s);
    }

    // 根据广告位高度，设置banner广告的高度
    public static void SetAdvertLayoutHeight(Context ct, int advertLayout) {
        // ct must be an Activity whose layout has a RelativeLayout with this id. Past the early
        // return it must also be an Activity_WebView, or the cast fails.
        Activity act = (Activity) ct;
        RelativeLayout advertLayoutObj = (RelativeLayout) act.findViewById(advertLayout);
        advertLayoutObj.removeAllViews();
        Log("SetAdvertLayoutHeight+1");

        // 测试时，不显示广告
        String sAppID = act.getString(R.string.AppID);
        // The last two characters of the AppID decide this, so AppID needs at least two characters
        // or substring throws. An ending of 04, 03 or 00, or a false GetBanner, collapses the slot
        // to height 0.
        if (sAppID.substring(sAppID.length() - 2).equals("04")
                || sAppID.substring(sAppID.length() - 2).equals("03")
                || sAppID.substring(sAppID.length() - 2).equals("00")
                || (!YSHtml.GetBanner())) {
            PClass.SetViewHight(advertLayoutObj, 0);
            return;
        }
        Log("SetAdvertLayoutHeight+2");
        Activity_WebView act2 = (Activity_WebView) ct;
        int wd = act2.getWindowManager().getDefaultDisplay().getWidth();
        int hi = act2.getWindowManager().getDefaultDisplay().getHeight();
        ZrdCommon.ZrdLog.Log("width/height=" + wd + "/" + hi);

        int h = wd / 6;
        if (h < 50) {
            h = 50;
        }
        if (h > hi / 10) {
            h = hi / 10;
        }
        // 广告的宽高比：6.4 : 1
        h = Math.round(wd / 6.4f);
        PClass.SetViewHight(advertLayoutObj, h);
        m_hBanner = h;
        Log("SetAdvertLayoutHeight+4:" + String.format("%d", h));
    }

    // 输出广告banner的默认图片
    private static void SetBannerDefaultImage() {
        // Uses m_ct and m_layoutAd, so it runs only after AdvertInit has set them.
        ImageView im = new ImageView(m_ct);
        im.setImageResource(com.qq.e.R.drawable.gdt_ic_progress_thumb_normal);
        im.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Id 1 is how ShowBanner finds this placeholder to remove it before the first real banner
        // appears.
        im.setId(1);
        im.setLayoutParams(rl);
        m_layoutAd.addView(im);
    }


    static int m_advertLayout = 0;
    static Context m_ct = null;
    static Activity m_act = null;
    static RelativeLayout m_layoutAd = null;
    /**
     * -1 means the placeholder is still in place and no provider's banner has been shown yet.
     */
    static int m_idxBanner = -1;
    /**
     * -1 means no interstitial has been shown yet. That changes how far ShowInterstitial scans.
     */
    static int m_idxInterstitial = -1;
    static int m_idxSplash = -1;

    /**
     * A Handler built with no arguments binds to the looper of the thread that loads this class,
     * so banner switches run on that thread.
     */
    private static Handler m_timerHandler = new Handler();
    private static Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            ShowBanner();
        }
    };
    static int m_hBanner = 0;

    // BANNER轮换显示
    private static void ShowBanner() {
        // The scan starts just after the current banner. If the current one is last, the start
        // wraps to index 0. With nine providers and 3 showing, it tries 4 to 8, then 0 to 2, and
        // stops back at 3, keeping the current banner. With -1 it tries 0 to 8 once.
        int idxCur = m_idxBanner;
        if (idxCur >= arrAd.length - 1) {
            idxCur = -1;
        }
        while (true) {
            idxCur++;
            if (idxCur == m_idxBanner) {
                break;
            }
            // Only when a banner is already showing does the scan wrap past the end. Otherwise one
            // pass is the limit and the placeholder stays.
            if (idxCur >= arrAd.length) {
                if (m_idxBanner != -1) {
                    idxCur = -1;
                    continue;
                }
                break;
            }
            interfaceYSAdvert ad = arrAd[idxCur];
            if (!ad.IsValid()) {
                continue;
            }
            if (!ad.Banner_IsReady()) {
                continue;
            }
            // On the first switch the placeholder is removed. On later switches the previous
            // provider's banner is hidden before the new one is brought to the front.
            if (m_idxBanner < 0) {
                View placeholder = m_act.findViewById(1);
                m_layoutAd.removeView(placeholder);
            } else {
                arrAd[m_idxBanner].Banner_Hide();
            }
            RelativeLayout bannerView = ad.Banner_GetView();
            bannerView.setVisibility(View.VISIBLE);
            bannerView.bringToFront();
            ad.Banner_Show();
            m_idxBanner = idxCur;
            break;
        }
        // The timer is reposted every 10 seconds whether or not a switch happened, so rotation
        // keeps going until AdvertDestroy removes the callback.
        m_timerHandler.postDelayed(timerRunnable, 10 * 1000);
    }

    // 不检查存储权限，始终返回true
    public static boolean CheckPermission(Context context){
        return true;
    }

    // 应用程序初始化
    public static void Application_onCreate(Application ct) {
        Log.i("ZRD", "[Application_onCreate]216");
        // Providers are called in array order. Invalid ones are still logged by name but get no
        // Application_onCreate call.
        for (int i = 0; i < arrAd.length; i++) {
            interfaceYSAdvert ad = arrAd[i];
            ZrdCommon.ZrdLog.Log("AdName1=" + ad.AdName());
            Log.i("ZRD", "[Application_onCreate]220=" + ad.AdName());
            if (!ad.IsValid()) {
                continue;
            }
            ad.Application_onCreate(ct);
        }
    }

    /**
     * Unlike AdvertInit, this stores no state, adds no placeholder and starts no timer. It only
     * forwards Init0 to each valid provider.
     */
    public static void AdvertInit0(Context ct,int advertLayout) {
        ZrdCommon.ZrdLog.Log("AdvertInit28");
        if (!CheckPermission(ct)) {
            ZrdCommon.ZrdLog.Log("NoPermission.AdvertInit0");
            return;
        }else{
            ZrdCommon.ZrdLog.Log("AdvertInit11");
        }
        ZrdCommon.ZrdLog.Log("arrAd.length=" + arrAd.length);
        for (int i = 0; i < arrAd.length; i++) {
            interfaceYSAdvert ad = arrAd[i];
            ZrdCommon.ZrdLog.Log("AdName1=" + ad.AdName());
            if (!ad.IsValid()) {
                continue;
            }
            ad.Init0(ct,advertLayout);
        }
    }

    public static void AdvertInit(Context ct, int advertLayout) {
        if (!CheckPermission(ct)) {
            ZrdCommon.ZrdLog.Log("NoPermission.AdvertInit");
            return;
        }
        if (!YSHtml.GetBanner()) {
        }

        // These statics feed ShowBanner and SetBannerDefaultImage. ct must be an Activity, because
        // it is cast and searched for the slot layout.
        m_advertLayout = advertLayout;
        m_ct = ct;
        m_act = (Activity) m_ct;
        int nValidAdvertCnt = 0;// 有效广告个数
        m_layoutAd = (RelativeLayout) m_act.findViewById(m_advertLayout);
        for (int i = 0; i < arrAd.length; i++) {
            interfaceYSAdvert ad = arrAd[i];
            if (!ad.IsValid()) {
                continue;
            }
            nValidAdvertCnt++;
            ad.Init(ct, advertLayout);
        }

        // The placeholder is added even when no provider is valid.
        SetBannerDefaultImage();

        if (nValidAdvertCnt > 0) {
            // The timer starts only if some provider is valid, so without one the placeholder
            // stays and rotation never begins. A repeated init drops the earlier timer and starts
            // the rotation over from the new placeholder.
            m_timerHandler.removeCallbacks(timerRunnable);
            m_idxBanner = -1;
            m_timerHandler.postDelayed(timerRunnable, 3 * 1000);// 3秒后开始显示Banner
        }
    }

    // 界面销毁时停止Banner轮换
    public static void AdvertDestroy() {
        m_timerHandler.removeCallbacks(timerRunnable);
    }

    // 得到闪屏的广告时长：多少毫秒后关闭
    public static long GetSplashShowTm() {
        // Validity is not checked here. The first positive Splash_StartTime in array order wins,
        // and 0 means no provider gave a duration.
        for (int i = 0; i < arrAd.length; i++) {
            interfaceYSAdvert ad = arrAd[i];
            long ret=ad.Splash_StartTime();
            if (ret > 0) {
                return ret;
            }
        }
        return 0;
    }

    // 关闭启动页
    public static int HideSplash() {
        // Every provider gets Splash_Hide, valid or not.
        for (int i = 0; i < arrAd.length; i++) {
            interfaceYSAdvert ad = arrAd[i];
            ad.Splash_Hide();
        }
        return 1;
    }

    // 显示启动页
    public static int ShowSplash(Context ct) {
        // Every path returns 1, so the result does not tell whether a splash was shown.
        if (!CheckPermission(ct)) {
            ZrdCommon.ZrdLog.Log("NoPermission.ShowSplash");
            return 1;
        }
        if (!YSHtml.GetBanner()) {
            return 1;
        }
        Log("ShowSplash");
        // 随机选择闪屏的起始广告
        int idxStart=(int)(Math.random()*arrAd.length);
        Log(String.format("m_idxSplash初始=%d",idxStart));
        int idxCur = idxStart;
        if (idxCur >= arrAd.length) {
            idxCur = 0;
        }
        while (true) {
            idxCur++;
            if (idxCur == arrAd.length) {
                // idxStart is never -1, so this check never returns and the index always wraps to 0.
                if (idxStart == -1) {
                    return 1;
                }
                idxCur = 0;
            }
            interfaceYSAdvert ad = arrAd[idxCur];
            if (ad.IsValid() && ad.Splash_IsReady()) {
                Log("ShowSplash:220");
                ad.Splash_Show(ct);
                Log(String.format("ShowSplash ready m_idxSplash=%d", idxCur));
                return 1;
            }
            // Stopping once idxCur returns to idxStart limits the scan to one pass, so idxStart is
            // tried last.
            if (idxCur == idxStart) {
                return 1;
            }
        }
    }

    public static int ShowInterstitial(Context ct) {
        if (!YSHtml.GetBanner()) {
            return 1;
        }
        // Starting after the last shown interstitial makes ready providers take turns. With -1,
        // the scan tries 0 to the end once and returns at the end without wrapping. Otherwise it
        // wraps and tries the last-shown provider last; with nine providers and 2 last shown, it
        // tries 3 to 8, then 0 to 2.
        int idxCur = m_idxInterstitial;
        if (idxCur >= arrAd.length) {
            idxCur = 0;
        }
        while (true) {
            idxCur++;
            if (idxCur == arrAd.length) {
                if (m_idxInterstitial == -1) {
                    return 1;
                }
                idxCur = 0;
            }
            interfaceYSAdvert ad = arrAd[idxCur];
            if (ad.IsValid() && ad.Interstitial_IsReady()) {
                // Log1 sends the message through YSHtml.SendLog as well as the system log.
                Log1("显示插屏：" + ad.AdName());
                ad.Interstitial_Show();
                // Storing the index makes the next call begin just after this provider. Every path
                // returns 1, shown or not.
                m_idxInterstitial = idxCur;
                Log(String.format("ShowInterstitial ready m_idxInterstitial=%d", idxCur));
                return 1;
            }
            if (idxCur == m_idxInterstitial) {
                return 1;
            }
        }
    }

}
