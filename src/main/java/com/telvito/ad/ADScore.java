/*
 * Static entry points whose bodies are all empty. GoogleCheck always returns 1 and
 * ShowInterstitial always returns 0, whatever context or intent is passed in.
 */
package com.telvito.ad;

import android.content.Context;
import android.content.Intent;

public class ADScore {

    public static void Init(Context context){

    }

    public static void Destroy(Context ct){
    }

    public static int GoogleCheck(Context ct){
        return 1;
    }

    // 显示积分墙
    public static void ShowScore(Context ct){
    }

    public static void onReceive(Context context, Intent intent) {
    }

    public static void HideFloatView(Context ct){
    }

    public static void UpdateScore(Context context) {
    }

    // 显示插屏
    public static int ShowInterstitial(Context context) {
        return 0;
    }
}
