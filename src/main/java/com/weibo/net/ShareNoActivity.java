/*
 * Posts a status to Weibo, with an image when a picture path is given, and then sends a follow
 * request for a uid. share stores its arguments in static fields, installs an AccessToken on the
 * shared Weibo instance and chooses upload or update. Both build a parameter bundle and hand it to
 * an AsyncWeiboRunner with the caller's listener, so results come back only through that listener.
 */
package com.weibo.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;

/** 
* Class function： 关于share的庞杂内容 
*/
public class ShareNoActivity {
    public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
    public static final String EXTRA_ACCESS_TOKEN  = "com.weibo.android.accesstoken";
    public static final String EXTRA_TOKEN_SECRET  = "com.weibo.android.token.secret";
    public static final String EXTRA_PIC_URI       = "com.weibo.android.pic.uri";

    public static final int WEIBO_MAX_LENGTH = 140;
    
    private static Context m_ct = null;

    private static String mPicPath = "";
    private static String mContent = "";
    private static String mAccessToken = "";
    private static String mTokenSecret = "";

    public static void share(Context ct,String accessToken,String tokenSecret,String content,String picPath,AsyncWeiboRunner.RequestListener requestListener,String uid) { 
        mPicPath = picPath;
        mContent = content;
        mAccessToken = accessToken;
        mTokenSecret = tokenSecret;
        
        
        // m_ct must be set before upload or update runs, since both pass it to the runner. Being
        // static, it is shared by all calls.
        m_ct = ct;
        
        AccessToken token = new AccessToken(mAccessToken, mTokenSecret);
        Weibo weibo = Weibo.getInstance();
        weibo.setAccessToken(token); 
        
        try {
        	// Posting is skipped when the token is empty, but the follow request below is still
        	// sent. Exceptions from either are printed and not rethrown.
        	if (!TextUtils.isEmpty(weibo.getAccessToken().getToken())) {
        		if (!TextUtils.isEmpty(mPicPath)) {
        			upload(weibo, Weibo.getAppKey(), mPicPath, mContent, "", "",requestListener);
        		} else {
        			update(weibo, Weibo.getAppKey(), mContent, "", "",requestListener);
        		}
        	} 
        	FriendShips.createfriend(ct,weibo,uid);
		 } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
		}      
    } 
    
    private static String upload(Weibo weibo, String source, String file, String status,
            String lon, String lat,AsyncWeiboRunner.RequestListener requestListener) throws WeiboException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", source);
        bundle.add("pic", file);
        bundle.add("status", status);
        // share passes "" for lon and lat, so on its path these parameters are never added.
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        } 
        String url = Weibo.SERVER + "statuses/upload.json";
        AsyncWeiboRunner aw=new AsyncWeiboRunner(weibo);
        aw.request(m_ct, url, bundle, "POST", requestListener); 
        // The outcome comes through requestListener; the returned string is always empty.
        return "";
    }
    
    private static void update(Weibo weibo, String source, String status, String lon, String lat,AsyncWeiboRunner.RequestListener requestListener) throws MalformedURLException, IOException, WeiboException{
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", source);
        bundle.add("status", status);
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        } 
        String url = Weibo.SERVER + "statuses/update.json";
        AsyncWeiboRunner aw=new AsyncWeiboRunner(weibo);
        aw.request(m_ct, url, bundle, "POST", requestListener);   
    }

}
