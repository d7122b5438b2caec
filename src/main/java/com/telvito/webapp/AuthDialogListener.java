/*
 * Receives the outcome of a Sina Weibo authorization dialog. On success it builds an access token
 * from the returned bundle and installs it in the shared Weibo instance and YSSinaWeibo. It then
 * saves the token and posts the stored content and picture. On error, cancel or exception it sends
 * Handler_WBAuth_ERR to the stored handler instead.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.cynolix.common.ZrdCommon.ZrdLog;

/**
 * Each listener keeps its own request's content, picture and handler.
 */
class AuthDialogListener implements WeiboDialogListener {
    private Context m_ct=null;
    private String m_content=null;
    private String m_picPath=null;
    private Handler m_handler=null;
    AuthDialogListener(Context ct,String content,String picPath,Handler handler) {
        m_ct=ct;
        m_content=content;
        m_picPath=picPath;
        m_handler=handler;
    }
    @Override
    public void onComplete(Bundle values) {
        // The dialog reports its result under these three keys, and a missing key yields null.
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String uid=values.getString("uid");
        // The token is paired with the consumer secret as the AccessToken's second argument.
        AccessToken accesToken = new AccessToken(token, YSSinaWeibo.CONSUMER_SECRET);
        accesToken.setExpiresIn(expires_in);
        Weibo.getInstance().setAccessToken(accesToken);
        YSSinaWeibo.TOKEN=token;
        //保存Token
        YSSinaWeibo.WriteToken(m_ct,uid,token,expires_in);
        //发布微博消息
        try {
            // Posting happens only after the token is installed and saved. A WeiboException here
            // is only printed, and no handler message is sent.
            YSSinaWeibo.shareNoActivity(m_ct,m_content,m_picPath,m_handler);
        } catch (WeiboException e) {
			e.printStackTrace();
		}
        //重新设置授权参数
        Weibo weibo = Weibo.getInstance();
        // The consumer key, secret and redirect URL are set on the singleton again after the post
        // attempt.
        weibo.setupConsumerConfig(YSSinaWeibo.CONSUMER_KEY, YSSinaWeibo.CONSUMER_SECRET);
		weibo.setRedirectUrl(YSSinaWeibo.WEIBO_CALLBACKURL);
    }
    @Override
    public void onError(DialogError e) {
        //发布信息发现错误
        ZrdLog.Log("sinaweibo Err;log="+e.getMessage());
        m_handler.sendEmptyMessage(YSWeibo.Handler_WBAuth_ERR);
    }
    @Override
    public void onCancel() {
        //自动取消
        m_handler.sendEmptyMessage(YSWeibo.Handler_WBAuth_ERR);
    }
    @Override
    public void onWeiboException(WeiboException e) {
        //发布信息发现错误
        ZrdLog.Log("sinaweibo Err;log="+e.getMessage());
        m_handler.sendEmptyMessage(YSWeibo.Handler_WBAuth_ERR);
    }
}
