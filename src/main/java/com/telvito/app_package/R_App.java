/*
 * Holds Android resource ids as decimal int constants in nested string, drawable, id and layout
 * classes, next to share and ad account strings and a config switch kept as static fields. Nothing
 * here is computed: callers read the fields directly, and the numbers match those in R of
 * com.telvito.childrenstudy for the entries that both classes declare, so both classes yield the
 * same int for one name. The int constants are fixed at compile time, while most account strings
 * and the config value can be reassigned while the app runs.
 */
package com.telvito.app_package;

/**
 * Each static final int here is a compile-time constant, so Java copies its value into every class
 * that reads it; changing a number only takes effect once those callers are recompiled too.
 */
public final class R_App {
	/**
	 * Values follow the 0x7f05xxxx pattern. For example, app_name 2131034112 is 0x7f050000 and
	 * app_CHANEL_ID 2131034126 is 0x7f05000e, the same as R.string in com.telvito.childrenstudy.
	 */
	public static final class string {

		public static final int app_CHANEL_ID = 2131034126;
		public static final int AppID = 2131034125;
		public static final int MsgScoreGetSuc = 2131034128;
		public static final int Ensure = 2131034129;
		public static final int Cancel = 2131034130;
		
		public static final int MsgAliPayOpening = 2131034131;
		public static final int MsgAliPayOpeningErr = 2131034132;
		public static final int MsgAliPayCheckVer = 2131034133;
		
		public static final int confirm_install_hint = 2131034134;
		public static final int confirm_install = 2131034135;
		public static final int URLCloudVar = 2131034136;
		public static final int MsgQuitDialogTitle = 2131034137;
		public static final int MsgQuitDialog = 2131034138;
		
		public static final int URLAppList = 2131034139;
		public static final int URLPoints = 2131034140;
		public static final int MsgChoiceShareMode = 2131034141;
		public static final int MsgWeiboHasRecommend = 2131034142;
		public static final int MsgSinaWeiboAuthSuc = 2131034143;
		public static final int MsgSinaWeiboAuthErr = 2131034144;
		public static final int MsgSinaWeiboSendSuc = 2131034145;
		public static final int MsgSinaWeiboSendErr = 2131034146;
		public static final int MsgTencentWeiboAuthSuc = 2131034147;
		public static final int MsgTencentWeiboAuthErr = 2131034148;
		public static final int MsgTencentWeiboSendSuc = 2131034149;
		public static final int MsgTencentWeiboSendErr = 2131034150;
		public static final int MsgTwitterAuthSuc = 2131034151;
		public static final int MsgTwitterAuthErr = 2131034152;
		public static final int MsgTwitterSendSuc = 2131034153;
		public static final int MsgTwitterSendErr = 2131034154;
		public static final int app_name = 2131034112;
	}
	/**
	 * These are R.drawable values written in decimal: blank 2130837510 is 0x7f020000 plus 6, equal
	 * to R.drawable.blank 0x7f020006, and icon 2130837547 is 0x7f020000 plus 43, equal to
	 * R.drawable.icon 0x7f02002b.
	 */
	public static final class drawable {
		public static final int blank = 2130837510;
		public static final int clear_icon_down = 2130837514;
		public static final int clear_icon_up = 2130837515;
		public static final int footer = 2130837522;
		public static final int icon = 2130837547;
		public static final int icon_about = 2130837548;
		public static final int icon_wx = 2130837550;
		public static final int info = 2130837552;
		public static final int infoicon = 2130837553;
		public static final int welcome = 2130837555;
		
	}
	/**
	 * From button1 at 2131296276 through ivWelcome at 2131296288, the values rise by one in
	 * declaration order and are the same decimal literals R.id declares for those names.
	 */
	public static final class id {
		public static final int auto_focus = 2131296256;
		public static final int decode = 2131296257;
		public static final int decode_failed = 2131296258;
		public static final int decode_succeeded = 2131296259;
		public static final int quit = 2131296260;
		public static final int restart_preview = 2131296261;
		public static final int return_scan_result = 2131296262;
		/***网页弹出提示框***/
		public static final int button1 = 2131296276;
		public static final int layoutAuthDialog= 2131296277;//R.id.layoutAuthDialog
		public static final int wvAuth=2131296278;//R.id.wvAuth
	    public static final int ivClose=2131296279;//R.id.ivClose
		// 播放界面资源编号
		public static final int surfaceView1=2131296280;//R.id.surfaceView1
		public static final int btnPlayUrl=2131296281;//R.id.btnPlayUrl
		public static final int btnPause=2131296282;//R.id.btnPause
		public static final int btnStop=2131296283;//R.id.btnStop
		public static final int skbProgress=2131296284;//R.id.skbProgress
		public static final int LayoutSceneInfo=2131296285;//R.id.LayoutSceneInfo
		//Advert	
		public static final int Advert=2131296286;//R.id.Advert
				
		//webview
		public static final int webview=2131296287;//R.id.webview
		//ivWelcome
		public static final int ivWelcome=2131296288;//R.id.ivWelcome
		
	}
	/**
	 * test through wx_resp run from 2130903041 to 2130903045, the same literals R.layout gives
	 * these five names.
	 */
	public static final class layout{
		public static final int test=2130903041;//R.layout.test
		public static final int twitter_auth=2130903042;//R.layout.twitter_auth
		public static final int video=2130903043;//R.layout.video
		public static final int webview=2130903044;//R.layout.webview
		public static final int wx_resp=2130903045;//R.layout.wx_resp
	}
	/***ad account info***/
	public static final class ad_account_info{
		//新浪微博开发者
		public static final String SinaWeiBoConsumerKey="xxxxxxx";
		/**
		 * Only the three Sina Weibo fields are final; every field from the Tencent Weibo entries
		 * onward is a plain static String that code may reassign at runtime.
		 */
		public static final String SinaWeiBoConsumer_Secret="xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static final String SinaWeiBoConsumer_uid="xxxxxxx";
		//腾讯微博开发者
		public static  String TencentWeiboAppKey = "xxxxxxxx";
		public static  String TencentWeiboAppSecret = "xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static  String TencentWeiboAppUserName ="xxxxxxxxxxxx";
		//公用的加密参数
		public static  String BASE64_PUBLIC_KEY="YOUR_BASE64_PUBLIC_KEY";
		//微信分享的参数
		public static  String WeChatAppID="YOUR_WECHAT_APP_ID";
		//友盟
		public static  String YM_AppID="xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static  String YM_Secret="xxxxxxxxxxxxxxxxxxxxxxxxx";
		//讯飞
		public static  String XF_AppId="YOUR_XF_APP_ID";
		public static  String XF_InterstitialAdId="xxxxxxxxxxxxxxxxxxxxx";
		public static  String XF_BannerAdId="YOUR_XF_BANNER_AD_ID";
		public static  String XF_FullScreenId="xxxxxxxxxxxxxxxxxxxxx";
		//百度
		public static  String BD_APIKey="xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static  String BD_IDBanner="xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static  String BD_IDInterstitial="xxxxxxxxxxxxxxxxxxxxxxxxx";
		public static  String BD_IDSplash="xxxxxxxxxxxxxxxxxxxxxxxxx";
		//小米
		public static  String MI_AppID="YOUR_MI_APP_ID";
		public static  String MI_IDBanner="YOUR_MI_BANNER_ID";
		public static  String MI_IDInterstitial="YOUR_MI_INTERSTITIAL_ID";
		public static  String MI_IDSplash="YOUR_MI_SPLASH_ID";
		//腾讯
		public static  String TX_AppID="YOUR_TX_APP_ID";
		public static  String TX_IDBanner="YOUR_TX_BANNER_ID";
		public static  String TX_IDInterstitial="YOUR_TX_INTERSTITIAL_ID";
		public static  String TX_IDSplash="YOUR_TX_SPLASH_ID";
		//妈妈
		public static  String MAMA_AppID="YOUR_MAMA_APP_ID";
		public static  String MAMA_AppKey="YOUR_MAMA_APP_KEY";
		public static  String MAMA_IDBanner="YOUR_MAMA_BANNER_ID";
		public static  String MAMA_IDInterstitial="";
		public static  String MAMA_IDSplash="YOUR_MAMA_SPLASH_ID";
		
		
	}
	/**
	 * Holds settings that can change at runtime rather than fixed resource numbers.
	 */
	public static final class config{
		
		/**
		 * YSWelcomeAdv starts at 0 and is a single static shared by all readers, so one assignment
		 * changes what every later read returns.
		 */
		public static 	int YSWelcomeAdv=0;//主页面开始广告页开关

		
	}
}
