/*
 * Wraps the WeChat open SDK for three features: sharing, payment and login. Sharing runs from Send
 * through sendToWx, which registers on first use through regToWx and builds a webpage or image
 * message. Payment starts in WXBuy, which asks a server for signed pay parameters and keeps the
 * caller's parameter list so onAppPoints_WXPay can report the result to the web view and add
 * points. Login runs through WXAuth, which either answers from cached user info or sends an auth
 * request whose answer comes back in onWXAuth. Results go to the handler in s_handler, which Send
 * and WXAuth overwrite, so only the latest caller hears back.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.telvito.app_package.R_App;
import com.telvito.childrenstudy.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cynolix.common.ZrdCommon;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YSWeChat {
	/**
	 * Read once when the class loads; both createWXAPI and registerApp in regToWx use it.
	 */
	private static final String APP_ID = R_App.ad_account_info.WeChatAppID;
	/**
	 * Set to true only after registerApp succeeds and never set back, so sendToWx registers at
	 * most once per process once that works.
	 */
	private static boolean hasReg = false;
	/**
	 * Created by regToWx; sendToWx and WXAuth send their requests through it.
	 */
	private static IWXAPI api = null;
	/**
	 * Last handler passed to Send or WXAuth; ReturnResult and onWXAuth post to it, and onWXAuth
	 * clears it.
	 */
	private static Handler s_handler = null;

	/**
	 * Creates a new API object on every call, then registers only if WeChat is installed; returns
	 * true only when it is installed and registration succeeded.
	 */
	public static boolean regToWx(Context ctx) {
		api = WXAPIFactory.createWXAPI(ctx, APP_ID, false);
		if (api.isWXAppInstalled()) {
			ZrdCommon.ZrdLog.Log("wx level", api.getWXAppSupportAPI());
			if (api.registerApp(APP_ID)) {
				hasReg = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * ctx must be an Activity because of the cast. Draws the window's decor view into its drawing
	 * cache, cuts off the status bar (outRect.top pixels) and scales the rest down. A zero width
	 * or height means use the display size.
	 */
	private static Bitmap takeScreenShot(Context ctx, int winWidth, int winHeight) {
		Activity act = (Activity) ctx;
		View view = act.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap fullBitmap = view.getDrawingCache();
		Rect outRect = new Rect();
		act.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		int statusHeight = outRect.top;
		int width = winWidth;
		if (width == 0)
			width = act.getWindowManager().getDefaultDisplay().getWidth();
		int height = winHeight;
		if (height == 0)
			height = act.getWindowManager().getDefaultDisplay().getHeight();
		// The larger of the two ratios is used, so the image is scaled toward 320x480 without
		// either side dropping below it. For 1080x1920: scaleW = 0.296 and scaleH = 0.25, so 0.296
		// is used and the width becomes about 320. The cap at 1 stops small screens from being
		// enlarged.
		float scaleW = (float) 320 / width;
		float scaleH = (float) 480 / height;
		float scale = scaleW > scaleH ? scaleW : scaleH;
		scale = scale > 1 ? 1 : scale;
		Matrix m = new Matrix();
		m.postScale(scale, scale);

		// Starts at y = statusHeight and takes height - statusHeight rows, so the status bar is
		// left out. The scale matrix is applied in the same call.
		Bitmap localBitmap = Bitmap.createBitmap(fullBitmap, 0, statusHeight,
				width,
				height - statusHeight, m, true);

		ZrdCommon.ZrdLog.Log(String.format("h=%d,size=%d", localBitmap.getHeight(), localBitmap.getRowBytes() * localBitmap.getHeight()));
		// The cache is freed only after the cropped bitmap has been made from it.
		view.destroyDrawingCache();
		return localBitmap;
	}

	/**
	 * msg has the form "title&url&target". If the target is "ScreenShot", an image of the screen
	 * is sent. If it starts with "[imgurl]", an image is downloaded from the rest of the string.
	 * Anything else, including an empty target, is sent as a web link. Returns false if
	 * registration or the image download fails; otherwise it returns what sendReq returns.
	 */
	private static boolean sendToWx(Context ctx, String msg, String desc, int state) {
		if (!hasReg) {
			if (!regToWx(ctx)) {
				ZrdCommon.ZrdLog.Log("reg wx false");
				return false;
			}
		}
		String[] ss = msg.split("&url&");
		String title = ss[0];
		String url = "";
		if (ss.length >= 2) {
			url = ss[1];
		}
		WXMediaMessage msgObj = new WXMediaMessage();
		if (url.equals("ScreenShot")) {
			Bitmap bmp = takeScreenShot(ctx, 0, 0);
			WXImageObject imgObj = new WXImageObject(bmp);
			msgObj.mediaObject = imgObj;

			// The thumbnail is forced to 150x150 whatever the source's aspect ratio.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msgObj.thumbData = Util.bmpToByteArray(thumb, true);
		}
		else {
			// Math.min keeps substring in range for targets shorter than 8 characters; 8 is the
			// length of "[imgurl]".
			YSHtml.SendLog(ctx, "114(新):", url.substring(0, Math.min(8, url.length())));
			if (url.startsWith("[imgurl]")) {
				// 网络图片
				WXImageObject imgObj = new WXImageObject();
				// Everything after the 8-character "[imgurl]" prefix is the image URL. The same
				// URL is downloaded below, on the calling thread, to build the thumbnail.
				imgObj.imagePath = url.substring(8);
				ZrdCommon.ZrdLog.Log(url.substring(8));
				msgObj.mediaObject = imgObj;

				Bitmap bmp;
				try {
					InputStream in = new URL(imgObj.imagePath).openStream();
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// decodeStream returns null for data it cannot decode, and then nothing is sent.
				if (bmp == null)
					return false;
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				bmp.recycle();
				msgObj.thumbData = Util.bmpToByteArray(thumb, true);
			} else {

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				msgObj.mediaObject = webpage;
				// Web links always use the bundled icon_wx drawable as their thumbnail.
				Bitmap thumb = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.icon_wx);
				msgObj.thumbData = Util.bmpToByteArray(thumb, true);

			}
		}
		msgObj.title = title;
		msgObj.description = desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msgObj;
		// A state of 0 or 1 posts to the timeline; any other value, for example 2, goes to a chat
		// session.
		if (state == 1 || state == 0) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		return api.sendReq(req);
	}

	/**
	 * msg has the form "payload&desc&description", and the payload goes to sendToWx. The handler
	 * is stored first so ReturnResult can report the later outcome. A failure to send at once
	 * posts YSWeibo.Handler_WBSend_ERR; a successful send is only logged here.
	 */
	public static void Send(Context ctx, String msg, Handler handler, int state) {
		s_handler = handler;
		String[] ss = msg.split("&desc&");
		String desc = "";
		if (ss.length > 1) {
			desc = ss[1];
		}
		if (sendToWx(ctx, ss[0], desc, state)) {
			ZrdCommon.ZrdLog.Log("send wx true");
		} else {
			ZrdCommon.ZrdLog.Log("send wx false");
			handler.sendEmptyMessage(YSWeibo.Handler_WBSend_ERR);
		}
	}

	/**
	 * Forwards a result code to the handler stored by Send or WXAuth. It does not clear that
	 * handler, and it does nothing if none is stored.
	 */
	public static void ReturnResult(int result) {
		if (s_handler != null) {
			s_handler.sendEmptyMessage(result);
		}
	}
	/**
	 * Parameter list of the latest WXBuy call. Indexes 2 to 6 hold body, detail, price, points and
	 * ext.
	 */
	private static  ArrayList<String> s_wxPayParam = null;
	// 功能:
	// 	接收兑换结果提示信息
	// 参数:
	//	resp	返回的响应
	public static   void onAppPoints_WXPay(BaseResp resp) {
		String msg = "";
		boolean success = false;
		// Success needs both a pay-type response and ERR_OK. Error codes not listed leave msg
		// empty.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
	        switch (resp.errCode){
	        case BaseResp.ErrCode.ERR_OK: msg="支付成功";success=true;break;
	        case BaseResp.ErrCode.ERR_COMM: msg="一般错误";break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL: msg="用户取消";break;
	        case BaseResp.ErrCode.ERR_SENT_FAILED: msg="发送失败";break;
	        case BaseResp.ErrCode.ERR_AUTH_DENIED: msg="认证被否决";break;
	        case BaseResp.ErrCode.ERR_UNSUPPORT: msg="不支持错误";break;
	        }
		} else {
			msg="未知消息";
		}
    	YSHtml.SendLog(YSHtml.GetAppContext(), "微信支付", msg);
    	
      	// Reads the list WXBuy stored, so WXBuy must have run earlier in this process.
      	ArrayList<String>pa = s_wxPayParam;
		String body = pa.get(2);
		String detail = pa.get(3);
		String price = pa.get(4);
		String pt = pa.get(5);
		String ext = pa.get(6);
    	
		// The web page receives {cmd, points, amount, result}, where result is 1 on success and 0
		// otherwise.
		JSONObject jo = new JSONObject();
		try {
			jo.put("cmd", "Points_WXPay");
			jo.put("points", pt);
			jo.put("amount", price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (success)
			{
				jo.put("result", 1);
			}
			else
			{
				jo.put("result", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	if(success){
    		// The points note joins price and points; for example, price "6" and pt "60" give
    		// "6元60分".
    		YSPoints.Add(YSHtml.GetAppContext(), new Handler(), pt, YSPoints.Source_WXPay, price+"元"+pt+"分");
    	}
		YSHtml.CallHtmlFun(Activity_WebView.m_WebView, pa, jo);
    }
// 功能:
// 	向微信发送支付请求
// 参数:
//	pa	请求的参数
	public static void WXBuy(Context context, ArrayList<String> pa)
	{
		// Stored before the request is sent so that onAppPoints_WXPay can read the same list when
		// the pay result arrives.
		s_wxPayParam = pa;
		
		String body = pa.get(2);
		String detail = pa.get(3);
		String price = pa.get(4);
		String pt = pa.get(5);
		ZrdCommon.ZrdLog.Log(pt);
		String ext = pa.get(6);

		String did = DeviceInfo.GetDeviceID(context);
		String bid = context.getPackageName();
		// Builds a short app id from the package name: one package maps to "yueyu", and others
		// lose the "com.telvito." prefix, so "com.telvito.childrenstudy" becomes "childrenstudy".
		if (bid.equals("com.cynolix.yueyu"))
			bid = "yueyu";
		else
			bid = bid.replace("com.telvito.", "");
		
		YSHtml.SendLog(context, "1607", "AppPoints_WXPay");
			
		// A separate API object for payment, created with a null app id and then registered with
		// the configured id. It is apart from the api field used for sharing and login.
		apiPay = WXAPIFactory.createWXAPI(context,null);
		apiPay.registerApp(R_App.ad_account_info.WeChatAppID);
				
		// Placeholders ~1 to ~7 are replaced in order. Body, detail and ext are URL-encoded;
		// price, device id, bid and points go in as they are.
		String url = "http://service.example/WX/paysample/sample/jsapi.php?body=~1&detail=~2&price=~3&did=~4&bid=~5&pt=~6&ext=~7";
		
		url = url.replace("~1", URLEncoder.encode(body));
		url = url.replace("~2", URLEncoder.encode(detail));
		url = url.replace("~3", price);
		url = url.replace("~4", did);
		url = url.replace("~5", bid);
		url = url.replace("~6", pt);
		url = url.replace("~7", URLEncoder.encode(ext));
	
		try {
			// Any exception in this block, such as unparseable JSON or a missing field, ends with
			// a notification and a log entry, and no pay request is sent.
			String content = PClass.GetStringFromHttp(url);
			
			if (content.length() <= 0) {
				YSHtml.SendLog(context, "httpGet", "Is Null");
			} else {
				ZrdCommon.ZrdLog.Log("content:" + content);
				YSHtml.SendLog(context, "content", content);
				Log.e("get server pay params:", content);
				JSONObject json = new JSONObject(content);

				// A reply that contains "retcode" counts as an error. Otherwise all seven fields
				// must be present, because getString throws on a missing key.
				if (null == json || json.has("retcode")) {
					YSHtml.SendLog(context, "httpGet", "not json or no retcode");
				} else {
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");	
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					req.extData = "app data";
					
					apiPay.sendReq(req);
				}
			}
		} catch (Exception e) {
			YSHtml.Notify("tip", "error", e.getMessage(), null);
			YSHtml.SendLog(context, "1639.Exception", e.getMessage());
		}
	}

// 功能:
// 	自动获取微信用户授权信息, 如果存在则直接发出回调通知并自动返回微信用户基本信息, 否则将跳转到微信获取用户授权
// 参数:
//	handler	回调句柄
// 返回:
//	成功时返回true, 失败时返回false
	private static String s_bundleId = "";
	/**
	 * Cached info is posted as what = 1 with the raw JSON text, and no request is made. Otherwise
	 * it computes s_bundleId with the same rule as WXBuy, stores the handler and sends the auth
	 * request; the reply is expected in onWXAuth.
	 */
	public static boolean WXAuth(Context ctx, Handler handler) {
		WXInfo_Read();
		if (s_wxJSON != null) {
			handler.sendMessage(handler.obtainMessage(1,
					WXInfo_Info()));
			return true;
		}
		s_bundleId = ctx.getPackageName();
		if (s_bundleId.equals("com.cynolix.yueyu"))
			s_bundleId = "yueyu";
		else
			s_bundleId = s_bundleId.replace("com.telvito.", "");
		s_handler = handler;
			
		YSHtml.SendLog(ctx, "######","aaaaaaaaaaaaaaaa");
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		return api.sendReq(req);
	}
	
	/**
	 * Depends on WXAuth having set s_handler. A failure posts what = 0 with the result text. On
	 * success it fetches user info for the code, caches it and posts what = 1; an empty reply
	 * posts what = 0. Either way the handler is cleared, so a later login must go through WXAuth
	 * again.
	 */
	public static void onWXAuth(String resMsg,String code,String url) {
		ZrdCommon.ZrdLog.Log("result="+ resMsg, "Code=" + code + " # " + url);
		if (resMsg != "ERR_OK")
		{
			ZrdCommon.ZrdLog.Log("result=" + resMsg);
			Message m = s_handler.obtainMessage(0, resMsg);
			s_handler.sendMessage(m);
			s_handler = null;
		}
		else
		{
			String path = "http://service.example/WX_test/AppUserInfo.php?code=" + code
					+ "&bid=" + s_bundleId;
			String content = PClass.GetStringFromHttp(path);
			if (content.length() > 0) {
				ZrdCommon.ZrdLog.Log("content:" + content);
				WXInfo_Save(content);
				Message m = s_handler.obtainMessage(1, content);
				s_handler.sendMessage(m);
			} else {
				s_handler.sendMessage(s_handler.obtainMessage(0, content));
			}
			if (s_handler != null) {
				s_handler = null;
			}
		}
	}

	/**
	 * Raw user-info text, with its parsed form in s_wxJSON; together they act as the in-memory
	 * copy of wxinfo.dat.
	 */
	private static String s_wxInfo = "";
	private static String s_wxID = "";
	private static JSONObject s_wxJSON  = null;
	/**
	 * The text is parsed first, so invalid JSON throws before either field or the file is changed.
	 */
	private static void WXInfo_Save(String info) {
		try {
			s_wxJSON = new JSONObject(info);
			s_wxInfo = info;
			// A return value of 1 is the case logged as a successful write.
			int rc = YSHtml.TextFile_Write("sys.ant.ys", "wxinfo.dat", info);
			if (rc == 1)
				ZrdCommon.ZrdLog.Log("SaveWXInfo成功:", info);
		} catch (org.json.JSONException e) {
			ZrdCommon.ZrdLog.Log("SaveWXInfo.Error=" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file only while no parsed info is held. After a successful parse the file is never
	 * read again; a parse failure leaves s_wxJSON null, so the next call tries again.
	 */
	private static void WXInfo_Read() {
		if (s_wxJSON == null) {
			s_wxInfo = YSHtml.TextFile_Read("sys.ant.ys", "wxinfo.dat");
			if (s_wxInfo != "") {
				try {
					 s_wxJSON = new JSONObject(s_wxInfo);
				} catch (org.json.JSONException e) {
					if (e.getMessage() == null)
						ZrdCommon.ZrdLog.Log("SaveWXInfo.Error is null,s_wxJSON="
								+ s_wxJSON);
					else
						ZrdCommon.ZrdLog.Log("SaveWXInfo.Error=" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the "unionid" field, or "" when nothing is cached or the field is missing.
	 */
	public static String WXInfo_ID() {
		WXInfo_Read();
		
		String id = "";
		if(s_wxJSON != null){
			try {
				id = s_wxJSON.getString("unionid");
			} catch (org.json.JSONException e) {
				ZrdCommon.ZrdLog.Log("SaveWXInfo.Error=" + e.getMessage());
				e.printStackTrace();
			}
		}
		return id;
	}
	
	/**
	 * Returns the raw cached text, which is "" when no file has been read or saved.
	 */
	private static String WXInfo_Info() {
		WXInfo_Read();
		
		return s_wxInfo;
		
	}
	
	/**
	 * Payment-only API object, set up in WXBuy.
	 */
	private static IWXAPI apiPay;
}
