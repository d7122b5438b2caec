/*
 * Shares a message and image to Sina Weibo, using a saved OAuth token while it has not expired and
 * otherwise starting authorization from an Activity. The token, its absolute expiry time and the
 * per-user friend flags all live in one JSON object in "token.txt", read and written through
 * FriendShips. Each writer first reads the existing object and adds its keys, so the different
 * kinds of entry survive each other's writes. Send sets the shared static TOKEN before the share
 * methods read it, and the share results reach the caller's Handler as YSWeibo.Handler_WBSend_SUC
 * or Handler_WBSend_ERR.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.FriendShips;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.cynolix.common.ZrdCommon;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YSSinaWeibo {

    public static final String CONSUMER_KEY = "xxxxxxx";                                //新浪微博key填在这
    public static final String CONSUMER_SECRET = "xxxxxxxxxxxxxxxxxxxxxxxxx";            //新浪微博secret填在这
    public final static String WEIBO_CALLBACKURL = "http://auth.example/sina_weibo/sina_weibo_shouquan.php";    //授权过渡页面
    /**
     * Passed with each share as the user to follow; SetAppFriend only replaces it with a non-empty
     * string.
     */
    public static String CONSUMER_UID = "xxxxxxx";                               //分享时附带的互粉用户ID
    public static String TOKEN		  = "";
    
    public static void SetAppFriend(String uid) {
    	if (uid != null && uid.length() > 0) {
        	CONSUMER_UID = uid;
    	}
    }

        /**
         * The stored timeout is in absolute milliseconds, and a missing or unreadable file gives
         * 0, so the current time is larger and authorization starts. For that path the context
         * must be an Activity, or the cast throws ClassCastException.
         */
        public static void Send(Context context, String msg, String ImagePath, final Handler handler) {
		Long lExpires_in = ReadTimeOut(context);
		Long lCurrentTime = System.currentTimeMillis();
		TOKEN = ReadToken(context);
		if(lCurrentTime > lExpires_in || TOKEN == null ||  TOKEN.length() <= 0) {		
			Activity ac = (Activity)context;
			Weibo weibo = Weibo.getInstance();  

	        weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
	        weibo.setRedirectUrl(WEIBO_CALLBACKURL);
	        weibo.authorize(ac, new AuthDialogListener(context, msg, ImagePath, handler));
		} else {
			 try {
				 shareNoActivity(context, msg, ImagePath, handler);
			} catch (WeiboException e) {
				// A WeiboException caught here is only printed, and the Handler gets no message
				// for it.
				e.printStackTrace();
			}
		}
    }
    
    //分享到新浪微博-需要接收微博返回消息
    @SuppressWarnings("unused")
	private static void shareActivity(Context context, String msg, String picName) throws WeiboException {
    	Activity ac = (Activity)context;
    	Weibo weibo = Weibo.getInstance();  
        weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
        weibo.setRedirectUrl(WEIBO_CALLBACKURL);
        
        // The OAuth2 authorization header is set before the token is installed on the shared Weibo
        // instance.
        Utility.setAuthorization(new Oauth2AccessTokenHeader());
        
		AccessToken accessToken = new AccessToken(TOKEN, CONSUMER_SECRET);
		Weibo.getInstance().setAccessToken(accessToken);

		weibo.share2weibo(ac, weibo.getAccessToken().getToken(), weibo.getAccessToken() .getSecret(), msg, picName);
    }
    
    /**
     * Sets up the shared Weibo singleton on the calling thread, then shares on a new thread and
     * returns true at once, whatever the result. The real outcome arrives later: IOException or
     * error sends the error code, and completion sends the success code.
     */
    public static boolean shareNoActivity(final Context ct, final String msg, final String picName, final Handler handler) throws WeiboException {
        final Weibo weibo = Weibo.getInstance();  

        weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
        weibo.setRedirectUrl(WEIBO_CALLBACKURL);
        
        Utility.setAuthorization(new Oauth2AccessTokenHeader());

		AccessToken accessToken = new AccessToken(TOKEN, CONSUMER_SECRET);
		Weibo.getInstance().setAccessToken(accessToken);
    	    	
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					
					weibo.share2weiboNoActivity(ct, weibo.getAccessToken().getToken(), weibo.getAccessToken().getSecret(), msg, picName, CONSUMER_UID,
					        
					        new AsyncWeiboRunner.RequestListener(){ 
					          
					            @Override
					            public void onIOException(IOException e) {
					            	ZrdCommon.ZrdLog.Log("sina send onIOException" + e.getMessage());
					            	handler.sendEmptyMessage(YSWeibo.Handler_WBSend_ERR);
					            }
					           
					            @Override
					            public void onError(WeiboException e) {
					            	ZrdCommon.ZrdLog.Log("sina send onError" + e.getMessage());
					            	handler.sendEmptyMessage(YSWeibo.Handler_WBSend_ERR);
					            }
					           
					            @Override
					            public void onComplete(String response) {
					            	ZrdCommon.ZrdLog.Log("sina send onComplete" + response);
					            	handler.sendEmptyMessage(YSWeibo.Handler_WBSend_SUC);
					            } 
					          
						});
				} catch (WeiboException e) {
					e.printStackTrace();
					
	            	ZrdCommon.ZrdLog.Log("Err,log=", e.getMessage());
	            	handler.sendEmptyMessage(YSWeibo.Handler_WBSend_ERR);
				}
			}
		}.start();

        return true;  
    }
    
    /**
     * getString throws JSONException when the "token" key is missing, and that gives an empty
     * string, which Send treats as having no token.
     */
    public static String ReadToken(Context context) {
    	String value;
        JSONObject jsonObject;
        String sContent = FriendShips.ReadTextFile(context, "token.txt");
        
        try {
        	Object ob = new JSONTokener(sContent).nextValue();
			jsonObject = (JSONObject)ob;
			value = jsonObject.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
			value = "";
		}
        
    	return value;
    }
    
    /**
     * Returns 0 when the file or the "timeout" key is missing, which makes any current time count
     * as expired.
     */
    public static Long ReadTimeOut(Context context) {
    	Long value = 0L;
        JSONObject jsonObject;
        String sContent = FriendShips.ReadTextFile(context, "token.txt");
        
        try {
        	Object ob = new JSONTokener(sContent).nextValue();
			jsonObject = (JSONObject)ob;
			value = jsonObject.getLong("timeout");
		} catch (JSONException e) {
			e.printStackTrace();
			value = 0L;
		}
        
    	return value;
    }
    
    /**
     * The timeout is now plus expires_in seconds times 1000; for example, expires_in "3600" at
     * time T gives T + 3,600,000. Text that is not a number throws NumberFormatException here. The
     * method returns the file write's result, or false if a put fails.
     */
    public static boolean WriteToken(Context context, String uid, String token, String expires_in) {
    	JSONObject jsonObject;
		Long  value = (long) 0;
    	Long lCurrentTime = System.currentTimeMillis();
        String sContent = FriendShips.ReadTextFile(context, "token.txt");
        
        try {
        	Object ob = new JSONTokener(sContent).nextValue();
			jsonObject = (JSONObject)ob;
		} catch (JSONException e) {
        	ZrdCommon.ZrdLog.Log("WriteToken Err log=", e.getMessage());
			jsonObject = new JSONObject();
		}
        
        try {
			value = lCurrentTime + (Long.parseLong(expires_in) * 1000);
			jsonObject.put("uid", uid);
			jsonObject.put("token", token);
			jsonObject.put("expires_in", expires_in);
			jsonObject.put("timeout", value);
			return FriendShips.WriteTextFile(context, "token.txt", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return false;
    }

    /**
     * Marks uid as followed by storing it as its own key with value "1" in the same object as the
     * token fields.
     */
    public static boolean WriteCreateFriend(Context context, String uid) {
    	JSONObject jsonObject;
        String sContent = FriendShips.ReadTextFile(context, "token.txt");
        
        try {
        	Object ob = new JSONTokener(sContent).nextValue();
			jsonObject = (JSONObject)ob;
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
        
        try {
			jsonObject.put(uid, "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return  FriendShips.WriteTextFile(context, "token.txt", jsonObject.toString());
    }
    
    /**
     * Returns true only when the uid key exists and holds "1"; a missing key throws JSONException
     * and gives false.
     */
    public static boolean ReadCreateFriend(Context context, String uid) {
    	JSONObject jsonObject;
        String sContent = FriendShips.ReadTextFile(context, "token.txt");
        
        try {
        	Object ob = new JSONTokener(sContent).nextValue();
			jsonObject = (JSONObject)ob;
			if (jsonObject.getString(uid).equals("1")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return false;
    }
}
