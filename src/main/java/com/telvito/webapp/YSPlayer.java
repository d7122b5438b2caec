/*
 * Wraps one MediaPlayer to play an audio file, found by Init on local storage or among the APK
 * assets, between two positions given in milliseconds. Init must succeed before Play, because it
 * sets m_FileMode and m_Mp3FileName, which Play reads to choose the data source. Play prepares
 * synchronously, seeks, starts playback and spawns a monitor thread. All events reach the Handler
 * passed to Play as m_HandleMsg_ codes, and stop reuses the last such Handler.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;

import com.cynolix.common.ZrdCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class YSPlayer 
{
	public final static int m_HandleMsg_Start=0;
	public final static int m_HandleMsg_Playing=1;
	public final static int m_HandleMsg_End=2;
	public final static int m_HandleMsg_Err=3;
	public final static int m_HandleMsg_Stop=4;
	
	/**
	 * A single player lives as long as the instance; Play resets it each time instead of creating
	 * a new one.
	 */
	private MediaPlayer mplayer =new  MediaPlayer();
	/**
	 * Starts as an unstarted placeholder so the identity checks never see null; volatile so an
	 * older monitor thread sees a newer Play replace it and exits.
	 */
	private volatile Thread m_thread =new Thread();
	/**
	 * Stop position in milliseconds that the monitor thread compares with getCurrentPosition.
	 */
	private long m_endTM;
	Context m_ct;
	
	String m_Mp3FileName ="";
	String m_FileMode ="";
	Handler m_handler=null;
	
	public YSPlayer(Context ct)
	{
		m_ct=ct;
	}
	
	/**
	 * Local files take precedence over an asset with the same name, because FileExist with
	 * isAssets false is tried first, and the external root is checked before /data/data/<package>.
	 * Returns false, with the earlier mode and path unchanged, when the name is found nowhere.
	 */
	public boolean Init(String FileName)
	{  
		boolean isOk=true;
			
		if(YSFile.FileExist(m_ct, FileName,false)==true)
		{
	        File file =new File(Environment.getExternalStorageDirectory().getPath() + "/"+ m_ct.getPackageName() + "/"+FileName);
	        		 
	        if(file.exists()) 
	        {
	        	this.m_Mp3FileName=Environment.getExternalStorageDirectory().getPath() + "/"+ m_ct.getPackageName() + "/"+FileName;
	        }
	        else 
	        {
	       	 	// FileExist has already found the file, so when the external copy is missing the
	       	 	// internal path is used without a second check.
	       	 	file =new File("/data/data/" + m_ct.getPackageName() + "/" + FileName); 
	       	 	
	       	    this.m_Mp3FileName="/data/data/" + m_ct.getPackageName() + "/" + FileName;	        			
			}
			 
			m_FileMode="Local";
		}
		else if(YSFile.FileExist(m_ct, FileName,true)==true)
		{
			this.m_FileMode="Asset" ; 	
			this.m_Mp3FileName=FileName;
		}
		else
		{
			isOk=false;
		}
		
		return isOk;
	}
	
	public void Play(long StartTM,long EndTM,Handler handler)
	{	

		if (mplayer.isPlaying())
		{
			mplayer.stop();
		}
 
		m_handler=handler;
		
		// reset returns the player to Idle so that a new data source can be set on a player that
		// has already played.
		mplayer.reset();

		

		try 
		{
			
			if(m_FileMode.equals("Asset"))
			{
    	            AssetFileDescriptor afd = m_ct.getAssets().openFd(m_Mp3FileName);
    	         
    	            mplayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
    	            afd.close();
			}
			else if (m_FileMode.equals("Local"))
			{ 
				File file=new File(m_Mp3FileName);

				if(file.exists()==false)
				{
					 handler.sendEmptyMessage(m_HandleMsg_Err);
		             ZrdCommon.ZrdLog.Log("Error file is not exists!file="+m_Mp3FileName);
		             return;
				}
				else
				{
					 FileInputStream in = new FileInputStream(file);  
					 mplayer.setDataSource(in.getFD());
					 in.close();
				}
		    }	  
			mplayer.prepare();
			// StartTM is cast to int milliseconds for seekTo.
			mplayer.seekTo((int)StartTM);
			mplayer.start();
			
			handler.sendEmptyMessage(m_HandleMsg_Start);
    	}
		catch (IllegalStateException e) 
    	{ 
			 e.printStackTrace();
			 ZrdCommon.ZrdLog.Log("Error log="+e.getMessage());
			 handler.sendEmptyMessage(m_HandleMsg_Err);
			 return;
		} catch (IOException e) {
			e.printStackTrace();
			 ZrdCommon.ZrdLog.Log("Error log="+e.getMessage());
			 handler.sendEmptyMessage(m_HandleMsg_Err);
			 return;
		} 
		

		// An EndTM of 0 means play to the end. For example, a 180000 ms track with EndTM 0 stops
		// at 180000, while EndTM 30000 stops at the first 50 ms poll past 30 s.
		if(EndTM==0)
		{
			m_endTM=mplayer.getDuration();
		}
		else
		{
			m_endTM=EndTM;
		}
		 
		// Polls every 50 ms and posts Playing on each tick, at least once, until playback stops or
		// passes m_endTM; then stops the player and posts End. A later Play ends this thread silently.
		m_thread= new Thread(){ 
            @Override
            public void run()
            {
            	 do
            	 {
            		 try {
        					sleep(50);
        					handler.sendEmptyMessage(m_HandleMsg_Playing);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        					 ZrdCommon.ZrdLog.Log("mp3player handler error log="+e.getMessage());
        				}		
        			 	}while(m_thread == this && mplayer.isPlaying() && mplayer.getCurrentPosition() < (int) m_endTM);
        			 	if(m_thread != this) return;
        			 	mplayer.stop();
        			 	handler.sendEmptyMessage(m_HandleMsg_End);
                super.run();
            }
            };

            m_thread.start();
 
	}
	 
	public MediaPlayer  getMedialPlayer()
	{
		return mplayer;
	}
	
	/**
	 * Posts Stop only if the player was playing. The monitor thread then sees isPlaying false,
	 * leaves its loop, and posts End as well.
	 */
	public void stop() 
	{
		if(mplayer.isPlaying())
		{
			mplayer.stop();
			
			if(m_handler!=null)
			{
				m_handler.sendEmptyMessage(m_HandleMsg_Stop);
			}
		}
	}
	
	/**
	 * Leaves the player reset to Idle rather than released, so Init and Play can still be called
	 * afterwards.
	 */
	public void destroy()
	{
		stop();
	    mplayer.reset();
	}
}
