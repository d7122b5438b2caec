/*
 * Plays a video full-screen in a fixed orientation, taking the URL, orientation and callback name
 * from the launching intent's extras and handing playback to a YSVideoPlayer built over the
 * layout's surface and seek bar. The three buttons route to the player's pause, stop and a play of
 * a bundled asset. The seek bar listener turns the bar position into a playback time and seeks on
 * release. On destroy the player's timer is cancelled, and the back key stops playback while every
 * other key is swallowed.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.telvito.childrenstudy.R;
import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.IOException;

public class Activity_VideoView extends Activity {
	
	private SurfaceView surfaceView;
	private Button btnPlayUrl;
	private Button btnPause;
	private Button btnStop;
	private SeekBar skbProgress;
	private YSVideoPlayer player;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接受参数
		String url="";
		// Starts as "1" (portrait), but if extras exist without this key, getString returns null
		// and the check below picks landscape.
		String screenOrientaion="1";//屏幕显示模式:1为竖屏，其它为横屏
		String strCallBack="";
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			url=extras.getString("VideoUrl");
			screenOrientaion=extras.getString("ScreenOrientaion");
			strCallBack=extras.getString("CallBack");
		}
		//全屏设置(不显示标题条)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window changes come before setContentView because Android only accepts feature
		// requests before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//加载布局
		setContentView(R.layout.video);
		if ("1".equals(screenOrientaion))
		{
			//保持竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			//保持横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} 
		//测试与调试
		ZrdLog.Log("Activity_VideoView.onCreate，屏向:" + screenOrientaion);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		btnPlayUrl = (Button) findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new ClickEvent());
		btnPause = (Button) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new ClickEvent());
		btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new ClickEvent());
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// The listeners, onDestroy and onKeyDown all reach into this player, including its
		// mediaPlayer and mTimer fields.
		player = new YSVideoPlayer(surfaceView, skbProgress); 
		
		// A missing or empty url skips playback.
		if(url!=null && url.length()>0){
			// strCallBack is passed through unchanged and may be empty or null.
			player.playYSUrl(url,strCallBack);		
		}
		
	}
	
	class ClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v == btnPause) {
				player.pause();
			} else if(v== btnPlayUrl){
				try {
					// Plays the asset test.mp4 from the app's assets, and the descriptor is closed
					// as soon as playAsset returns.
					AssetFileDescriptor fd=v.getContext().getAssets().openFd("test.mp4");
					player.playAsset(fd);
				fd.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("ZRD", "open asset file error:");
				}
			} else if (v == btnStop) {
				player.stop();
			}
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Holds the target time in milliseconds, set while dragging and consumed when the touch
		 * ends.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			try {
				// Maps bar position to milliseconds, multiplying before dividing so integer
				// division keeps precision: with max 100, a duration of 200000 ms and position 25,
				// the result is 25*200000/100 = 50000. If the call throws, the previous value is
				// kept.
				this.progress = progress * player.mediaPlayer.getDuration()
						/ seekBar.getMax();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			// Seeks only once the finger lifts, not on every step of the drag.
			player.mediaPlayer.seekTo(progress);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the player's timer so its task does not keep running after the activity is gone.
		player.mTimer.cancel();
		super.onDestroy();
	}

	//处理物理键-只响应返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event is handled (repeat count 0); held-key repeats and every other
	    // key return true and are consumed.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	    	//停止播放
	    	player.stop();
	        //将BACK事件交给系统
	        return super.onKeyDown(keyCode, event);
	    }
	    //屏蔽所有按键事件
	    return true;
	 }
}
