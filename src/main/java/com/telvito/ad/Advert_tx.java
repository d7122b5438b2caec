/*
 * Shows GDT SDK (com.qq.e) ads in three formats: a banner placed in the base class's container, an
 * interstitial held in a static instance, and a splash drawn in a box centred over the scene
 * layout. Application_onCreate starts the SDK with the app id, then Init builds the base container
 * before the banner and interstitial loaders that rely on it. SDK listener callbacks set the
 * inherited ready flags that the IsReady methods read. Interstitial_IsReady, and a one-second
 * timer after an interstitial closes, start a new load when the flag is false.
 */
package com.telvito.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvito.app_package.R_App;
import com.telvito.childrenstudy.R;
import com.telvito.webapp.Activity_WebView;
import com.telvito.webapp.YSHtml;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class Advert_tx extends YSAdvert  implements interfaceYSAdvert {
    private SplashAD splashAD;
    /**
     * Both splash flags are set by the splash listener and read and cleared by the banner
     * listener, which links the two formats.
     */
    private boolean splashHasPresent = false;
    private boolean splashHasClick = false;
    /**
     * Per instance, so the banner "Receiv" event goes out at most once however many times
     * onADReceive fires.
     */
    private boolean hasSendBannerLog = false;
    public Advert_tx(){
        // Turns on Log1 output, which the base class leaves off by default.
        showLog=true;
    }

    @Override
    public String AdName() {
        return "腾讯";
    }

    @Override
    public boolean Application_onCreate(Application ct) {
        Log.i("YSAD","[GDTADManager初始化]="+R_App.ad_account_info.TX_AppID);
        // The result of initWith is only logged: the method returns true whether or not the SDK
        // starts.
        if(GDTADManager.getInstance().initWith(ct,R_App.ad_account_info.TX_AppID))
            Log.i("YSAD","[GDTADManager初始化]=[GDTADManager初始化成功]");
        else
            Log.i("YSAD","[GDTADManager初始化]=[GDTADManager初始化失败]");
        return true;
    }
    @Override
    public void Init(Context ct, int advertLayout){
        showLog=true;
        // super.Init must run first because it creates m_viewBanner, and BannerInit adds its view
        // to that container.
        super.Init(ct,advertLayout);
        // Static, so each Init overwrites the one context that all instances share.
        Advert_tx.m_ct=ct;
        // The banner loads only when YSHtml.GetBanner() is true, while the interstitial is always
        // set up.
        if(YSHtml.GetBanner())
            BannerInit(ct,advertLayout);
        InterstitialInit(ct,advertLayout);
    }
    /**
     * ct is cast to Activity when the banner view is built, so a non-Activity context throws here.
     */
    public void BannerInit(final Context ct,int advertLayout){
        Log1("BannerInit");

        UnifiedBannerADListener bannerADListener=new  UnifiedBannerADListener(){
            @Override
            public void onADReceive() {
                Log1("[Banner]ONReceive");
                // Splash events are only flagged when they happen and are reported here, on the
                // next banner receive; the banner receive itself is sent once per instance.
                if(splashHasPresent)
                    Activity_WebView.onAdvAction(AdName(), "开屏", "Present");
                if(splashHasClick)
                    Activity_WebView.onAdvAction(AdName(), "开屏", "Click");
                splashHasPresent = splashHasClick = false;
                if(!hasSendBannerLog) {
                    Activity_WebView.onAdvAction(AdName(), "条幅", "Receiv");
                    hasSendBannerLog=true;
                }
                // Base Banner_IsReady returns this flag, so it stays false until the first banner
                // arrives.
                readyBanner = true;
            }

            @Override
            public void onNoAD(AdError adError) {
                // A failed load only logs and leaves readyBanner unchanged.
                Log1(String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADExposure() {
                Log1("[横幅]onADExposure");
            }

            @Override
            public void onADClosed() {
                Log1("[横幅]onADClosed");
            }

            @Override
            public void onADLeftApplication() {
                Log1("[横幅]onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                Log1("[横幅]onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log1("[横幅]onADCloseOverlay");
            }

            @Override
            public void onADClicked() {
                // Unlike the receive event, a click is reported every time.
                Activity_WebView.onAdvAction(AdName(), "条幅", "Click");
                Log1("[横幅]onADClicked");
            }
        };
        UnifiedBannerView bv = new UnifiedBannerView((Activity) ct, R_App.ad_account_info.TX_IDBanner, bannerADListener);
        // The view goes into the black container from Init before loadAD, so the banner renders
        // inside it.
        m_viewBanner.addView(bv);
        bv.loadAD();
    }
    @Override
    public boolean IsValid(){
        return true;
    }

    @Override
    public boolean Interstitial_IsReady() {
        // Starts a load only while nothing is ready and returns the current flag. The first call
        // returns false; calls after onADReceive return true.
        if(!readyInterstitial) {
            iad.loadAD();
            Log1("[插屏]loading");
        }
        return readyInterstitial;
    }

    @Override
    public boolean Interstitial_Show() {
        if (iad != null) {
            iad.show();
        } else {
            Log1("[插屏]请加载广告后再进行展示 ！ ");
        }
        // The flag is cleared even when iad is null, so the next Interstitial_IsReady returns
        // false and starts a new load. This method always reports "Show" and returns false.
        readyInterstitial=false;
        Activity_WebView.onAdvAction(AdName(), "插屏", "Show");
        return false;
    }

    /**
     * Static and shared by all instances: each InterstitialInit replaces it, and the listeners
     * reach the ad through this field.
     */
    static UnifiedInterstitialAD iad;
    static Context m_ct=null;
    /**
     * Builds the listener, creates the ad, applies the video options and then loads. Every setting
     * is applied before loadAD.
     */
    public void InterstitialInit(Context ct, int advertLayout){
        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                UnifiedInterstitialMediaListener mediaListener = new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {
                        Log1("[插屏]onVideoInit");
                    }

                    @Override
                    public void onVideoLoading() {
                        Log1("[插屏]onVideoLoading");
                    }

                    @Override
                    public void onVideoReady(long videoDuration) {
                        Log1("[插屏]onVideoReady, duration = " + videoDuration);
                    }

                    @Override
                    public void onVideoStart() {
                        Log1("[插屏]onVideoStart");
                    }

                    @Override
                    public void onVideoPause() {
                        Log1("[插屏]onVideoPause");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log1("[插屏]onVideoComplete");
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        Log1("[插屏]onVideoError, code = " + error.getErrorCode() + ", msg = " + error.getErrorMsg());
                    }

                    @Override
                    public void onVideoPageOpen() {
                        Log1("[插屏]onVideoPageOpen");
                    }

                    @Override
                    public void onVideoPageClose() {
                        Log1("[插屏]onVideoPageClose");
                    }
                };
                // 视频广告才需要监听播放状态
                if (iad.getAdPatternType() == 2) {
                    iad.setMediaListener(mediaListener);
                }

                Log1("[插屏]onADReceive:eCPMLevel = " + iad.getECPMLevel());
                // Interstitial_IsReady waits for this flag.
                readyInterstitial = true;
            }

            @Override
            public void onVideoCached() {
                Log1("[插屏]onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                // The flag stays false, so the next Interstitial_IsReady call retries the load.
                Log1(String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADOpened() {
                Log1("[插屏]onADOpened");
            }

            @Override
            public void onADExposure() {
                Log1("[插屏]onADExposure");
            }

            @Override
            public void onADClicked() {
                Log1("[插屏]onADClicked");
                Activity_WebView.onAdvAction(AdName(), "插屏", "Click");
            }

            @Override
            public void onADLeftApplication() {
                Log1("[插屏]onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                Log1("[插屏]onADClosed");
                // The reload waits 1000 ms after the close, and timerRunnable loads only if no ad
                // has arrived by then.
                m_timerHandler.postDelayed(timerRunnable,1000);


            }
        };

        String posId = R_App.ad_account_info.TX_IDInterstitial;
        Log1("[插屏]loading");
        iad = new UnifiedInterstitialAD((Activity) ct, posId, listener);
        Log1("[插屏]postId=" + posId);

        VideoOption.Builder videoOptionBuilder = new VideoOption.Builder();

        /* 设置视频是否静音自动播放、自动播放策略、进入详情页时是否静音 */
        VideoOption videoOption = videoOptionBuilder
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(0)
                .setDetailPageMuted(true)
                .build();
        /* 将视频配置设置到广告实例对象中 */
        iad.setVideoOption(videoOption);
        /* 设置视频的最短播放时间，单位：秒 */
        iad.setMinVideoDuration(3);
        /*
         * 设置视频的最长播放时间，单位：秒
         */
        iad.setMaxVideoDuration(30);
        /* 设置视频播放的模式，需在加载广告之前调用 */
        iad.setVideoPlayPolicy(1);
        iad.loadAD();
    }
    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds this object,
     * so timerRunnable runs on that thread.
     */
    private Handler m_timerHandler=new Handler();
    // 插屏关闭后，若尚未准备好则重新加载
    private Runnable timerRunnable=new Runnable()
    {
        @Override
        public void run()
        {
            // Skips the load if an Interstitial_IsReady call has already brought in an ad.
            if(!readyInterstitial) {
                iad.loadAD();
                Log1("[插屏]loading");
            }
            Log("reinit!");
        }
    };

    /**
     * Always true, so callers can go straight to Splash_Show.
     */
    public boolean Splash_IsReady() {
        return true;
    }

    /**
     * ct must be an Activity whose layout holds a RelativeLayout LayoutSceneInfo. Whether an ad
     * appears is decided later in the listener, not by the return value.
     */
    public boolean Splash_Show(Context ct){
        Log1("[开屏]Splash_Show");



        Activity a=(Activity)ct;
        RelativeLayout  layoutMain  = a.findViewById(R.id.LayoutSceneInfo);
        if(layoutMain==null){
            Log("layoutMain is null");
            return false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽（像素，如：480p, 720p, 1080p）
        int height = dm.heightPixels;        // 屏幕高（像素，如：800p）
        Log1("[开屏]115height="+height+",width="+width);

        // Only logs 400 dp in pixels: with a density of 3.0 it prints 1200.5. The result is not
        // used for sizing.
        Log1("[开屏]height400-1="+(400 * a.getResources().getDisplayMetrics().density+ 0.5f));

        // The box is the screen height minus 200 px, at 3:4 width to height. For example, a 1920
        // px tall screen gives a 1720 px high, 1290 px wide box, centred by the rule below.
        height-=200;
        Log1("[开屏]height400="+height);
        width=-1;
        if(height<=dm.heightPixels) {
            width = height*3/4;
        }
        else
            height=-1;
        Log1("[开屏]height="+height+",width="+width);

        final ViewGroup layoutSplash = new RelativeLayout(a);
        RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(width,height);
        l.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutSplash.setLayoutParams(l);
        // Each call adds a new container to layoutMain; its own listener hides and removes it.
        layoutMain.addView(layoutSplash);
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log1("[开屏]onADDismissed");
                // Hiding and removing the container on dismiss and on no-ad keeps an empty box from
                // covering the scene.
                layoutSplash.setVisibility(View.INVISIBLE);
                layoutMain.removeView(layoutSplash);
            }

            @Override
            public void onNoAD(AdError error) {
                Log1("[开屏]"+String.format("onNoAD，eCode = %d, eMsg = %s",
                        error.getErrorCode(), error.getErrorMsg()));
                layoutSplash.setVisibility(View.INVISIBLE);
                layoutMain.removeView(layoutSplash);
            }

            @Override
            public void onADPresent() {
                Log1("[开屏]onADPresent");
                // Only recorded here; it is reported later, when the next banner is received.
                splashHasPresent = true;
            }

            @Override
            public void onADClicked() {
                Log1("[开屏]onADClicked");
                splashHasClick = true;
            }

            /**
             * 倒计时回调，返回广告还将被展示的剩余时间。
             *
             * @param millisUntilFinished 剩余的时间
             */
            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
            }

        };
        /*
         * 拉取开屏广告，超时时长3000毫秒
         */
        // A null skip view lets the SDK draw its own skip button; 3000 ms is the fetch timeout.
        splashAD = new SplashAD(a,(View) null, R_App.ad_account_info.TX_IDSplash, listener, 3000);
        splashAD.fetchAndShowIn(layoutSplash);
        // Returns false even after the fetch has started.
        return false;
    }
    /**
     * Does nothing and reports false.
     */
    public boolean Splash_Hide(){
        return false;
    }

}
