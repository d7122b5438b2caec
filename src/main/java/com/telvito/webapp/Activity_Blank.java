package com.telvito.webapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynolix.common.ZrdCommon.ZrdLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash page shown only when launched with Cmd "ShowTaobaoWelcome"; it closes itself from a timer
 * tick.
 */
public class Activity_Blank extends Activity {
	private static Activity m_ct=null;
	private static Timer mTimer = new Timer();
	/**
	 * Made anew for each welcome. It runs on the timer thread, so it posts message 1 to the
	 * handler instead of touching the activity directly.
	 */
	static TimerTask mTimerTask = null;
	private static Handler m_handle = new Handler() 
    { 
        public void handleMessage(Message msg) 
        { 
        	switch (msg.what) 
        	{ 
			   //停止定时器并关闭欢迎页
			   case 1: 
			   {
				   // Cancelling on the first tick makes the 1000 ms repeat period never fire a
				   // second time. The timer is static and nulled here; the next launch makes a new one.
				   mTimer.cancel();
				   mTimer = null;
				   // m_ct is the last instance that ran onCreate, so this finishes that one.
				   m_ct.finish();
				   m_ct = null;
				   break;
			   }
			   default:
				   break;
        	}   
        	super.handleMessage(msg); 
        } 
    }; 
    WebView m_WebViewAdv = null;
	//可显示的文本框
    public void InitTextView(LinearLayout LayoutRoot)
    {
    	
    }
    //生成一个WebView的布局元素
    public void InitWebView(LinearLayout LayoutRoot)
    {
    	String sURL="release/code/html/welcome.html";
    	String strAssetUrl="file:///android_asset/"+sURL;
    	//网页视图
		m_WebViewAdv=new WebView(this);
		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
			    ViewGroup.LayoutParams.MATCH_PARENT);
		m_WebViewAdv.setLayoutParams(webViewLp);
		LayoutRoot.addView(m_WebViewAdv);
		//设置不显示滚动条
		m_WebViewAdv.setVerticalScrollBarEnabled(false);
		m_WebViewAdv.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = m_WebViewAdv.getSettings();
		//设置是否支持缩放
		webSettings.setBuiltInZoomControls(false);
		//设置是否支持JS
		webSettings.setJavaScriptEnabled(true);
		//屏蔽长按事件
		m_WebViewAdv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
    	//显示
		m_WebViewAdv.loadUrl(strAssetUrl);
    }
    //生成启动界面(欢迎界面)
  	public void InitAdWaitView()
  	{
  		//根布局:线性布局
  		LinearLayout LayoutRoot = new LinearLayout(this);
		LayoutRoot.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 
		    ViewGroup.LayoutParams.MATCH_PARENT));
		//边界布局控件id
  		LayoutRoot.setId(android.R.id.primary);
  	    //边界布局
  		setContentView(LayoutRoot);
  		//界面默认背景
  		LayoutRoot.setBackgroundColor(Color.WHITE);
    	//显示web-html		
  		InitWebView(LayoutRoot);
  	}

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        m_ct=this;
        //是否是二段式闪屏
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			// A Cmd extra is required whenever any extras are present; a missing Cmd throws on
			// equals.
			if(extras.getString("Cmd").equals("ShowTaobaoWelcome"))
			{
				//生成欢迎页
				InitAdWaitView();
				//模式
                String sMode=extras.getString("Mode");
                ZrdLog.Log(String.format("Mode=%s",sMode));
                if(mTimer == null) mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    public void run() {
                        m_handle.sendEmptyMessage(1);
                    }
                };
                // Mode must be present here too. "1" waits YSHtml.m_durTaobaoImgShow ms before
                // closing; any other value closes after 2000 ms.
                if(sMode.equals("1")) {
                    mTimer.schedule(mTimerTask, YSHtml.m_durTaobaoImgShow, 1000);//长时间定时器
                    ZrdLog.Log(String.format("m_durTaobaoImgShow=%d",YSHtml.m_durTaobaoImgShow));
                }
                else{
                    mTimer.schedule(mTimerTask, 2000, 1000);//短时间定时器
                }
			}
		}
    }
}
