package com.telvito.webapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvito.ad.ADScore;
import com.telvito.ad.Advert;
import com.telvito.app_package.R_App;
import com.telvito.childrenstudy.R;
import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_WebView extends Activity {
	public static final int INPUT_FILE_REQUEST_CODE = 1;
	private static final int FILECHOOSER_RESULTCODE = 2;

	private PermissionHelper mPermissionHelper;

	private ValueCallback<Uri> mUploadMessage;    //For Android 3.0+
	private ValueCallback<Uri[]> mFilePathCallback;
	private String mCameraFilePath;

	static Context m_ct = null;
	ProgressDialog m_proDialog;
	JSONObject m_jsonMap;
	final String f_urlBase = "file:///android_asset/";
	String m_url;
	static WebView m_WebView = null;
	static WebView m_WebViewAdv = null;
	static WebView m_WebViewTaobaoKe = null;
	static boolean m_WebViewAdvHasOpenTaobao = false;
	static long m_tmWebAdv = 0;
	static long m_tmAppStart = System.currentTimeMillis();

	static WebView m_WebViewExtern = null;
    static int m_tagDebug = 0;
    // extern
    static boolean m_bExternWebViewIsShow = false;
	static RelativeLayout m_LayoutExternWebView = null;
	static TextView m_TitleExtern = null;

	@Override
	protected void onDestroy(){
		ADScore.Destroy(Activity_WebView.this);
		Advert.AdvertDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
		YSHtml.CallHtmlAppAction(m_WebView, 6);
		Log.i("ZRD", "###:onLowMemory");
	}

	public void ShowPath(File dir) {
		ZrdLog.Log("ShowPath="+dir);
		if(dir!=null && dir.exists() && dir.isDirectory()) {  
			File[] children = dir.listFiles();
			for(File f:children) {
				if(f.isFile()) {
					ZrdLog.Log("File="+f);
				} else {
					ShowPath(f);
				}
			}
		} 
	}

	public void DeletePath(File dir) {
		if(dir!=null && dir.exists() && dir.isDirectory()) {  
			File[] children = dir.listFiles();
			for(File f:children) {
				if(f.isFile()) {
					f.delete();
				} else {
					DeletePath(f);
				}
			}
		} 
	}

	static String m_urlAdvert = "";
	private static Handler m_handle = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					mTimer.cancel();
					mTimer = null;
					m_WebViewAdv.loadUrl(m_urlAdvert);
					break;
			}
			super.handleMessage(msg);
		}
	};
	private static Timer mTimer = new Timer();
	static TimerTask mTimerTask = null;
	public static Context GetWebViewContext(){
		return m_ct;
	}

	//权限申请后
	private void runApp() {
	}

	@SuppressLint("NewApi")
    private void primissionAsk() {
        Log.e("权限判断","开始");
        String tip="";
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            tip += "需要内存卡访问权限\n";
        }

        if(tip != ""){
            AlertDialog.Builder builder=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("重要提示");
            builder.setMessage("为了保证应用正常运行，需要内存卡访问权限保存");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(Activity_WebView.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
            //点击对话框以外的区域是否让对话框消失
            builder.setCancelable(false);
            //创建对话框
            AlertDialog alertDialog=builder.create();
            alertDialog.show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZrdLog.Log("onRequestPermissionsResult");
        switch (requestCode) {
            case 1: { // 2.获取权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ZrdLog.Log("成功获取权限DeviceInfo.SaveDevID");
                    DeviceInfo.GetDeviceID(m_ct);
                } else {
                    primissionAsk();
                }
            }
        }
    }

	protected void onCreate1(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//权限判断---------------------------------------------
		primissionAsk();
		//权限判断---------------------------------------------
		m_ct = Activity_WebView.this;
		
		YSHtml.SetWokdPath(m_ct.getPackageName());
		ZrdLog.SetLevel(1);
	
		Intent intent = getIntent();
		if (intent != null) {
			String runParam = intent.getStringExtra("RunParam");
			if(runParam==null)
				runParam = "none";
			ZrdLog.Log("RunParam="+runParam);
			YSHtml.m_runParam = runParam;
		}
		else
			ZrdLog.Log("RunIntent is null");
		
		super.onCreate(savedInstanceState);
		YSHtml.GetPkgInfo(this);
 		YSHtml.ClearMapTmpPath();
		Advert.AdvertInit0(m_ct, R.id.Advert);

		//权限适配
		mPermissionHelper = new PermissionHelper(this);
		// set listener
		mPermissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
			@Override
			public void onAfterApplyAllPermission() {
				ZrdLog.Log("All of requested permissions has been granted, so run app logic.");

				runApp();
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ZrdLog.Log("The api level of system is lower than 23, so run app logic directly.");
			runApp();
		} else {
			if (mPermissionHelper.isAllRequestedPermissionGranted()) {
				ZrdLog.Log("All of requested permissions has been granted, so run app logic directly.");
				runApp();
			} else {
				ZrdLog.Log("Some of requested permissions hasn't been granted, so apply permissions first.");
				mPermissionHelper.applyPermissions();
			}
		}

		YSTest.CheckWebContext(this);
		ZrdLog.SetLevel(1);
		ZrdLog.Log("**************Start1**********************");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Advert.ShowSplash(this);
		InitTaobaKeWebView();
        InitYSAdvertWebView();
		InitExternWebView();

        YSWeChat.regToWx(this);
		ADScore.GoogleCheck(this);

		//跳转路径
		m_url = f_urlBase+"release/code/html/indexAndroid.html";
		String bid = m_ct.getPackageName();
		String cid = m_ct.getString(R.string.app_CHANEL_ID);

		ZrdLog.Log("bid="+bid+";"+"cid="+cid);
		int mode = 0;
		String server="";
		if (cid.equals("102")) {
			mode = 1;
			server = "192.168.2.55";
		}
		else if (cid.equals("101")) {
			mode = 1;
			server = "192.168.2.101";
		}
		else if (cid.equals("180")) {
			mode = 1;
			server = "192.168.2.180";
		}
		else if (cid.equals("182")) {
			mode = 1;
			server = "192.168.2.182";
		}
		else if (cid.equals("debug")) {
		}
		else {
			mode = 0;
			server="";
		}

		if(mode>=1) {
			String path = bid;
			if (bid.equals("com.telvito.chengyu")) {
				path = "ChengYuStudy";
			} else if (bid.equals("com.cynolix.yueyu")) {
				path = "YueYuStudy";
			} else if (bid.equals("com.telvito.chaoyu")) {
				path = "ChaoYuStudy";
			} else if (bid.equals("com.telvito.yueyusong")) {
				path = "YSSong";
			}else{
				path = path.replace("com.telvito.", "");
			}
			String url = "http://~ip/~path/";
			url = url.replace("~ip", server);
			url = url.replace("~path", path);
			m_url = url + "release/code/html/indexAndroid.html";
		}

		if ( bid.equals("com.telvito.rosebase") ) {
			m_url = "http://1001.app.example/RoseBase/release/code/html/indexPC0.html?delcache=1";
		}

		//Android Debug Test
		if(cid.equals("debug"))
			mode++;
		if(mode>=1)
			ZrdLog.SetLevel(1);
		else
			ZrdLog.SetLevel(0);

		m_tagDebug = mode;
		ZrdLog.Log("m_tagDebug="+m_tagDebug);

		if ( cid.equals("101") ) {
			m_url = "https://studyapp.example/EnglishTinLi/release/code/html/indexWebView.html";
		}
		if ( cid.equals("102") ) {
			m_url = "http://192.168.2.55/sae_studyapp/1000/EnglishTinLi/release/code/html/indexWebView.html";
		}
      	Advert.SetAdvertLayoutHeight(m_ct, R.id.Advert);
		YSHtml.AppDecodeFile(m_ct, "release/res/jsmap");
		m_WebView = (WebView)this.findViewById(R.id.webview);
				
		m_WebView.requestFocusFromTouch();
		WebSettings ws = m_WebView.getSettings();
		ws.setAppCacheMaxSize(8*1024*1024);
		String appCachePath = getApplicationContext().getDir( "cache", MODE_PRIVATE).getPath();
        ws.setAppCachePath(appCachePath);
        ZrdLog.Log("AppCachePath:"+appCachePath);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
 		ws.setJavaScriptEnabled(true);
  		ws.setBuiltInZoomControls(false);
  		ws.setAllowFileAccess(true);
 		ws.setAllowFileAccessFromFileURLs(true);

		ws.setGeolocationEnabled(true);
		ws.setSavePassword(false);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ws.setUseWideViewPort(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;
        Log.d("maomao","densityDpi = "+mDensity);
        if(mDensity == DisplayMetrics.DENSITY_HIGH){
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else if(mDensity == DisplayMetrics.DENSITY_MEDIUM){
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }else if(mDensity == DisplayMetrics.DENSITY_LOW){
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }else if(mDensity == DisplayMetrics.DENSITY_XHIGH){
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }else{
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        /*
         注意： WebSettings.ZoomDensity.FAR                   density = 1.5  240dpi
         WebSettings.ZoomDensity.MEDIUM                density = 1    160dpi
         WebSettings.ZoomDensity.CLOSE                 density = 0.75 120dpi
         常亮：DisplayMetrics.DENSITY_XHIGH = 320
         DisplayMetrics.DENSITY_HIGH = 240
         DisplayMetrics.DENSITY_MEDIUM = 160
         DisplayMetrics.DENSITY_LOW = 120
         */
		ws.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		m_WebView.setVerticalScrollBarEnabled(false);
		m_WebView.setHorizontalScrollBarEnabled(false);
	    m_WebView.setDownloadListener(new MyWebViewDownLoadListener());
	    m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    m_WebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        ZrdLog.Log("UrlLoading url="+url);
      			if(url.startsWith("mailto:")) {
    				return true;
      			}
      			YSHtml.UrlLoad(m_ct, view, url);
				return true;
			}

			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
				String url = request.getUrl().toString();

				ZrdLog.Log("UrlLoading url="+url);
				if(url.substring(0, 4).equals("cmd:")){
					if(url.startsWith("cmd:ReloadApp")) {
						YSHtml.ClearInitFinished();
					    ZrdLog.Log("601.UrlLoading url="+url);
						view.loadUrl(url);
					}else{
						YSHtml.UrlLoad(m_ct, view, url);
					}
				}else{
					YSHtml.ClearInitFinished();
					ZrdLog.Log("583.UrlLoading url="+url);
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {			
				if( url.substring(0, 4).equals("http")  ) {
					Advert.HideSplash();
					ImageView wImg = (ImageView)((Activity)m_ct).findViewById(R.id.ivWelcome);
					PClass.SetViewHight(wImg, 0);
				}
				super.onPageFinished(view, url);
				ZrdLog.Log("###onPageFinished"+url);
				YSHtml.SendLog(m_ct, "onPageFinished", url);
				File cache = getCacheDir();
				if(cache!=null && cache.exists()) {
					ZrdLog.Log(String.format("###[%s]", cache.getAbsolutePath()));
					File parent = new File(cache.getParent());
					ZrdLog.Log(String.format("###[%s]", parent.getAbsolutePath()));
                    if ( url.indexOf("delcache=1") > -1 )
                        ZrdLog.Log("Don't delete cache");
                    else
                        DeletePath(cache);
				}					
			}
		});

		m_WebView.setWebChromeClient(
				new WebChromeClient() {
					@SuppressLint("NewApi")
					@Override
					public void onPermissionRequest(PermissionRequest request){
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                            if(m_url.startsWith(request.getOrigin().toString()))
                                request.grant(request.getResources());
                            else
                                request.deny();
                        }
					}

					// For Android 3.0+
					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						ZrdLog.Log("openFileChooser"+":"+"For Android 3.0+");
						if (uploadMsg == null)
							return;
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						Activity_WebView.this.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
					}
					  
					// For Android 3.0+
					public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
						ZrdLog.Log("openFileChooser:"+"For Android 3.0+(acceptType)");
						if (uploadMsg == null)
							return;
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("*/*");
						Activity_WebView.this.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
					}
					  
					// For Android 4.1
					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
						ZrdLog.Log("openFileChooser:"+"For Android 4.1");
						if (uploadMsg == null)
							return;
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						Activity_WebView.this.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
					}

					private Intent createDefaultOpenableIntent(){
						// Create and return a chooser with the default OPENABLE
						// image action and the camera.
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");

						Intent chooser = createChooserIntent(createCameraIntent());
						chooser.putExtra(Intent.EXTRA_INTENT, i);
						return chooser;
					}

					private Intent createChooserIntent(Intent... intents){
						Intent chooser = new Intent(Intent.ACTION_CHOOSER);
						chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
						chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
						return chooser;
					}

					private Intent createCameraIntent(){
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						System.out.println("externalDataDir:"+externalDataDir);
						File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photo");
						cameraDataDir.mkdirs();
						mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
						System.out.println("mcamerafilepath:" + mCameraFilePath);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
						return cameraIntent;
					}

					private Intent createCamcorderIntent(){
						return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					}

					private Intent createSoundRecorderIntent(){
						return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					}

					@Override
					public boolean onConsoleMessage(ConsoleMessage message) {
						if(m_tagDebug>0) {
							String msg = message.message();
							int nLine = message.lineNumber();
							String url = message.sourceId();
							Log.i("ZRD", String.format("[console.log]%s[%d]:{%s}", url, nLine, msg));
						}
						return true;
					}

					@Override
					public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        ZrdLog.Log("onConsoleMessage.632");
					}

					@Override
					public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
						AlertDialog.Builder builder = new AlertDialog.Builder(m_ct, AlertDialog.THEME_HOLO_LIGHT);
						if(message.equals("crash")) {
							int a = 10;
							a = a / 0;
						}

						{
							builder.setTitle("Alert");
							builder.setMessage(message);
							builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							});
							builder.setCancelable(false);
							builder.create();
							builder.show();
						}
						return true;
					}


				});

		m_WebView.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void ShowLog(String s){
				ZrdLog.Log("********************************");
				ZrdLog.Log("Javascript Log="+s);
			}
		}, "android");



		m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 获取被触摸点的精确类型
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                ZrdLog.Log(String.format("hitTestResult[%d]", result.getType()));
                return true;
            }
        });


		try {
			File cache = getCacheDir();
			if(cache!=null && cache.exists()) {
				ZrdLog.Log(String.format("###[%s]", cache.getAbsolutePath()));
				File parent = new File(cache.getParent());

				ZrdLog.Log(String.format("###[%s]", parent.getAbsolutePath()));
				parent.delete();
				if(!parent.exists())
					ZrdLog.Log("###delete ok");
				else
					ZrdLog.Log("###delete no ok");
			}
			ZrdLog.Log(String.format("LoadUrl:[%s]", m_url));
			m_WebView.loadUrl(m_url);
			YSHtml.SendLog(m_ct, "loadUrl", m_url);
			SendActiveNewVersion();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static View GetAdvertWebView(){
		return m_WebViewAdv;
	}

	public static boolean IsExternWebViewIsShow(){
		return m_bExternWebViewIsShow;
	}

    public static void ShowExternWebView(String url,String title){
		m_bExternWebViewIsShow = true;
    	m_TitleExtern.setText(title);
		m_WebViewExtern.loadUrl(url);
		m_LayoutExternWebView.setVisibility(View.VISIBLE);
    }

    public static void HideExternWebView(boolean fade){
		m_bExternWebViewIsShow = false;
    	m_WebViewExtern.loadUrl("");
		m_LayoutExternWebView.setVisibility(View.INVISIBLE);
    }

	private void SetWebViewFitScreen(WebSettings ws) {
		{
			ws.setUseWideViewPort(true);
			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);

			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			ws.setBuiltInZoomControls(true);
			ws.setAllowFileAccess(true);
			ws.setSupportZoom(true);
		}
		ws.setLoadWithOverviewMode(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDensity = dm.densityDpi;
		Log.d("maomao", "densityDpi = " + mDensity);

		if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
	}

	private void InitExternWebView(){
		RelativeLayout ly = (RelativeLayout)this.findViewById(R.id.LayoutSceneInfo);

		m_LayoutExternWebView = new RelativeLayout(this);
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);//设置布局宽覆窗体宽，布局高覆窗体高
		m_LayoutExternWebView.setLayoutParams(lyp);
		ly.addView(m_LayoutExternWebView);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int nTH = width / 6;       //Title高度
		if(nTH<50)
			nTH = 50;
		if(nTH>(height/10))
			nTH = height/10;
		if(nTH>120)
			nTH = 120;

		LinearLayout LayoutTitle = new LinearLayout(this);
		lyp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, nTH);//设置布局宽覆窗体宽，布局高覆窗体高
		lyp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lyp.height = nTH;
		LayoutTitle.setLayoutParams(lyp);
		LayoutTitle.setOrientation(LinearLayout.HORIZONTAL);
		LayoutTitle.setBackgroundColor(0xFF444444);
		LayoutTitle.setId(12345);
		m_LayoutExternWebView.addView(LayoutTitle);

		ImageView img = new ImageView(this);
		int imgW = nTH;
		lyp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lyp.height = nTH;
		lyp.width = imgW;
		img.setLayoutParams(lyp);

		img.setImageResource(com.qq.e.R.drawable.gdt_ic_express_volume_on);
		int pd = nTH/5;
		img.setPadding(pd, pd, pd, pd);
		LayoutTitle.addView(img);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideExternWebView(true);
			}
		});

		m_TitleExtern = new TextView(this);
		RelativeLayout.LayoutParams Ly = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
		Ly.height = nTH;
		m_TitleExtern.setLayoutParams(Ly);
		m_TitleExtern.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		m_TitleExtern.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (nTH * 0.6));
		m_TitleExtern.setTextSize(20);
		m_TitleExtern.setText("返回");
		m_TitleExtern.setMaxLines(1);
		m_TitleExtern.setEllipsize(TextUtils.TruncateAt.END);
		m_TitleExtern.setTextColor(Color.WHITE);
		LayoutTitle.addView(m_TitleExtern);  

		m_WebViewExtern = new WebView(this);
		lyp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);//设置布局宽覆窗体宽，布局高覆窗体高
		lyp.addRule(RelativeLayout.BELOW, 12345);
		lyp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_WebViewExtern.setLayoutParams(lyp);
		m_LayoutExternWebView.addView(m_WebViewExtern);  
		m_LayoutExternWebView.setVisibility(View.INVISIBLE);
		m_WebViewExtern.loadUrl("");
		m_tmWebAdv = System.currentTimeMillis();

		m_WebViewExtern.setVerticalScrollBarEnabled(false);
		m_WebViewExtern.setHorizontalScrollBarEnabled(false);
		WebSettings ws = m_WebViewExtern.getSettings();
		ws.setAppCacheMaxSize(8*1024*1024);
		String appCachePath = getApplicationContext().getDir( "cache", MODE_PRIVATE).getPath();
        ws.setAppCachePath(appCachePath);
        ZrdLog.Log("AppCachePath:"+appCachePath);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
 		ws.setJavaScriptEnabled(true);
  		ws.setBuiltInZoomControls(false);
  		ws.setAllowFileAccess(true);
        // 设置可以访问文件
		ws.setGeolocationEnabled(true);
		ws.setSavePassword(false);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setCacheMode(ws.LOAD_DEFAULT);
		ws.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		SetWebViewFitScreen(ws);

		m_WebViewExtern.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZrdLog.Log("###onPageFinished"+url);
				YSHtml.SendLog(m_ct, "***onPageFinished", url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				YSHtml.SendLog(m_ct, "同步失败，请稍候再试", "");
			}
		});

		m_WebViewExtern.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
                Log.i("ZRD", String.format("%s[%d]:%s", sourceID, lineNumber, message));
			}

			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_ct );
				builder.setTitle("Alert");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		});

		m_WebViewExtern.addJavascriptInterface( new Object(){
			@JavascriptInterface
			public void ShowLog(String s){
				ZrdLog.Log("********************************");
				ZrdLog.Log("Javascript Log="+s);
			}
		}, "android");

		m_WebViewExtern.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 获取被触摸点的精确类型
				WebView.HitTestResult result = ((WebView) v).getHitTestResult();
				ZrdLog.Log(String.format("hitTestResult[%d]", result.getType()));
				return true;
			}
		});

	}

    private void InitYSAdvertWebView() {
		if(R_App.config.YSWelcomeAdv==0)
        	return ;

        RelativeLayout ly = (RelativeLayout)this.findViewById(R.id.LayoutSceneInfo);

        m_WebViewAdv = new WebView(this);
        RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);//设置布局宽覆窗体宽，布局高覆窗体高
        lyp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_WebViewAdv.setLayoutParams(lyp);
        ly.addView(m_WebViewAdv);

        JSONObject info = YSHtml.AppSystemInfoJSon(this);
        String bid = "",did="";
        try {
            bid = info.getString("bundleId");
            did = info.getString("devId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String bidShort=bid;
        if(bidShort.equals("com.cynolix.yueyu")) {
			bidShort = "yueyu";
		}else{
			bidShort = bidShort.replace("com.telvito.", "");
		}
        m_tmWebAdv = System.currentTimeMillis();
        String url = "http://storage.app.example/YSAdvert/"+bidShort+"/adv.html";
		String urlAdv = "http://1000.app.example/YSAdvert/Welcome/adv_20161216.php?bid="+bidShort+"&did="+did;
        m_WebViewAdv.setVerticalScrollBarEnabled(false);
        m_WebViewAdv.setHorizontalScrollBarEnabled(false);
        WebSettings ws = m_WebViewAdv.getSettings();
        ws.setAppCacheMaxSize(8*1024*1024);
        String appCachePath = getApplicationContext().getDir( "cache", MODE_PRIVATE).getPath();
        ws.setAppCachePath(appCachePath);
        ZrdLog.Log("AppCachePath:"+appCachePath);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setAllowFileAccess(true);
        // 设置可以访问文件
        ws.setGeolocationEnabled(true);
        ws.setSavePassword(false);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setCacheMode(ws.LOAD_DEFAULT);
        ws.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		SetWebViewFitScreen(ws);

        m_WebViewAdv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				YSHtml.SendLog(m_ct, "***UrlLoading url=", url);
				if(url.substring(0, 4).equals("cmd:")){
					YSHtml.UrlLoad(m_ct, view, url);
				}
                return true;
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
				YSHtml.SendLog(m_ct, "***onPageFinished", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
				YSHtml.SendLog(m_ct, "同步失败，请稍候再试", "");
            }
        });

        m_WebViewAdv.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
                Log.i("ZRD", String.format("%s[%d]:%s", sourceID, lineNumber, message));
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_ct );
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });

        m_WebViewAdv.addJavascriptInterface( new Object(){
        	@JavascriptInterface
        	public void ShowLog(String s){
                ZrdLog.Log("********************************");
                ZrdLog.Log("Javascript Log="+s);
            }
        }, "android");
        m_WebViewAdv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 获取被触摸点的精确类型
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                ZrdLog.Log(String.format("hitTestResult[%d]", result.getType()));
                return true;
            }
        });
		// the advert page is loaded by m_handle once the timer fires
		if(mTimer == null) mTimer = new Timer();
		mTimerTask = new TimerTask(){
			@Override
			public void run() {
				m_handle.sendEmptyMessage(1);
			}
		};
		mTimer.schedule(mTimerTask, 5);
		m_urlAdvert = urlAdv;
   }

    private void InitTaobaKeWebView() {
    	ZrdLog.Log("R_App.id.LayoutSceneInfo="+R_App.id.LayoutSceneInfo);
		RelativeLayout ly = (RelativeLayout)this.findViewById(R.id.LayoutSceneInfo);
		if(ly==null){
			ZrdLog.Log("R_App.id.LayoutSceneInfo.layout is null");
		}

		m_WebViewTaobaoKe = new WebView(this);
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(0, 0);
		m_WebViewTaobaoKe.setLayoutParams(lyp);
		ly.addView(m_WebViewTaobaoKe);
		m_WebViewTaobaoKe.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		m_WebViewTaobaoKe.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(m_WebViewAdvHasOpenTaobao==false) {
                    YSHtml.SendLog(m_ct, "===onPageStarted", url);
                    if (
                            url.indexOf("http://h5.m.taobao.com")==0 ||
                            url.indexOf("https://h5.m.taobao.com")==0 ||
                            url.indexOf("https://item.taobao.com")==0 ||
                            url.indexOf("https://detail.m.tmall.com")==0 ||
                            url.indexOf("https://detail.tmall.com")==0
                    ) {
                        view.stopLoading();
						{
                            YSHtml.SendLog(m_ct, "====", "!!!!!");
							m_WebViewAdvHasOpenTaobao=true;
                            Intent intent = new Intent();
                            intent.setAction("Android.intent.action.VIEW");
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                            m_ct.startActivity(intent);

                            Intent intentAct=new Intent(m_ct, Activity_Blank.class);
                            intentAct.putExtra("Cmd","ShowTaobaoWelcome");
                            if(!YSTest.CheckTaobaoIsRun(m_ct)){
								ZrdLog.Log("Taobao not exist!");
								intentAct.putExtra("Mode","1");
							}else{
                                intentAct.putExtra("Mode","2");
							}
                            m_ct.startActivity(intentAct);
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZrdLog.Log("===onPageFinished"+url);
				YSHtml.SendLog(m_ct, "@@@onPageFinished", url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				YSHtml.SendLog(m_ct, "@@@同步失败，请稍候再试", "");
			}
		});
	}

	public static void LoadTaobaKeWebView(String url) {
		long tm = System.currentTimeMillis();
		long dur = tm - m_tmWebAdv;
		if(YSHtml.m_durWelcomeShow - dur > 2000)	//广告时间大于2秒+
		{}
		else
			YSHtml.m_durWelcomeShow += 2000;	//加2秒

		m_WebViewTaobaoKe.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZrdLog.Log("###:onPause");
		YSHtml.CallHtmlAppAction(m_WebView, 3);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		YSHtml.CallHtmlAppAction(m_WebView, 5);
		ZrdLog.Log("###:onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZrdLog.Log("###:onResume");
		YSHtml.CallHtmlAppAction(m_WebView, 4);
		YSTest.ClearWebContext();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZrdLog.Log("###:onStart");
		YSHtml.CallHtmlAppAction(m_WebView, 1);
	}

	@Override
	protected void onStop() {
		super.onStop();
		YSHtml.CallHtmlAppAction(m_WebView, 2);

		YSTest.onWebViewStop(m_ct);
	}

	public void SendActiveNewVersion() {
		SharedPreferences sharedPreferences = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
		final String bundleVer = sharedPreferences.getString("bundleVer", "");
		JSONObject info = YSHtml.AppSystemInfoJSon(m_ct);
		String url = "";
		try {
		    final String versionNow = info.getString("bundleVer");

			ZrdLog.Log("pre ver = "+bundleVer);
			ZrdLog.Log("cur ver = "+versionNow);
			if( !bundleVer.equals(versionNow) ) {
				url = "http://1000.log.example/web_uploadinfo.php?Platform="+
						info.getString("platform")+
						"&BundleId="+
						info.getString("bundleId")+
						"&BundleVer="+
						versionNow+
						"&ChannelId="+
						info.getString("channelId")+
						"&DevId="+
						info.getString("devId")
						;

				android.os.Handler hd = new android.os.Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle b = (Bundle)msg.obj;
						int retcode = b.getInt("RetCode");
						ZrdLog.Log("RetCode = "+retcode);
						if(retcode==1) {
							SharedPreferences.Editor mEditor = sharedPreferences.edit();
							mEditor.putString("bundleVer", versionNow);
							mEditor.commit();
						}
					}
				};
				YSHtml.GetDataByUrl_Run(m_ct, url, null, hd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onAdvAction(String objname, String action,String param) {
        YSHtml.CallHtmlOnAdv(m_WebView, objname, action, param);
    }

	public static void RunWebViewCmd(String Cmd) {
		if(m_WebView!=null) {
			String url = String.format("javascript:%s;g_callApp.onReturn();", Cmd);
			ZrdLog.Log("**RunWebViewCmd="+Cmd);
            m_WebView.loadUrl(url);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	//监听按键事件
    	if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
    		AudioManager mAudioManager = (AudioManager) this.getSystemService(Activity.AUDIO_SERVICE);
    		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    		int flag=AudioManager.FLAG_SHOW_UI;          
    		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, flag);  
		}  

    	if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){  
    		AudioManager mAudioManager = (AudioManager) this.getSystemService(Activity.AUDIO_SERVICE);  
    		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);  
    		int flag=AudioManager.FLAG_SHOW_UI;          
    		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, flag);  
		}

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 具体判断键值
        	if(YSHtml.GetInitFinished()==1) {
				ZrdLog.Log("KeyEvent.KEYCODE_BACK");
				if ( IsExternWebViewIsShow() ) { // HideWebView 
					ZrdLog.Log("KeyEvent.KEYCODE_BACK");
					HideExternWebView(true);
				} else {
					ZrdLog.Log("KeyEvent.KEYCODE_BACK");
					YSHtml.CallHtmlGoBack(m_WebView);
				}
			}
			else{
				ZrdLog.Log("KeyEvent.KEYCODE_BACK");
				m_WebView.goBack();
			}
        }
       return true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ZrdLog.Log(String.format("onActivityResult,requestCode=%d,resultCode=%d", requestCode, resultCode));
		if(requestCode!=FILECHOOSER_RESULTCODE){
			mPermissionHelper.onActivityResult(requestCode, resultCode, intent);
			return;
		}
		if (null != mUploadMessage) {
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
				}
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {

		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

}
