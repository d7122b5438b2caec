package com.telvito.ad;

import android.app.Application;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 广告平台接口
 */
interface  interfaceYSAdvert {
    //广告名称
    String AdName();

    //广告是否有效
    boolean IsValid();
    //初始化
    public void Init0(Context ct,int advertLayout);
    public void Init(Context ct,int advertLayout);
    public boolean Application_onCreate(Application ct);

    //Banner
    public boolean Banner_Show();  // 显示
    public boolean Banner_Hide(); // 隐藏
    public RelativeLayout Banner_GetView();// 获取横幅的View
    public boolean Banner_IsReady(); //是否准备好

    //插屏
    public boolean Interstitial_Show();  // 显示
    public boolean Interstitial_Hide(); //隐藏
    /**
     * Implementations may start a load as a side effect, so calling this is not free.
     */
    public boolean Interstitial_IsReady(); //是否准备好

    //Splash
    public boolean Splash_Show(Context ct); //显示
    public boolean Splash_Hide(); //隐藏
    public boolean Splash_IsReady(); //判断是否准备好加载
    /**
     * The base class always returns 0.
     */
    public long Splash_StartTime(); //获取开屏启动时间

}
