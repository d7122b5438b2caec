/*
 * Handles an incoming broadcast by logging its action through YSHtml, then registers the
 * WeChatAppID from R_App.ad_account_info with the WeChat Open SDK through an IWXAPI built for that
 * context.
 */
package com.telvito.webapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvito.app_package.R_App;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAppRegister extends BroadcastReceiver{

	 @Override
     public void onReceive(Context context, Intent intent) {
         final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
         YSHtml.SendLog(YSHtml.GetAppContext(), "WXAppRegister.17", intent.getAction());

         // 将该app注册到微信
         api.registerApp(R_App.ad_account_info.WeChatAppID);
     }
}
