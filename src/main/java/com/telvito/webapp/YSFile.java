/*
 * Static helpers for files under the app's folder on external storage, with /data/data/<package>
 * as a second root, and for files in the APK assets, plus a background HTTP download. DownloadFile
 * builds the target path with FileFullPath_InSDCard and creates its parent folders with
 * CreateDirectory. A new thread then streams the response body into a .tmp file, which MoveFile
 * copies over the target. Progress and the outcome reach the caller only as Handler messages whose
 * what codes are the Handler_Msg_Download_ fields, while the size getters read KB counters that
 * the thread updates. DownloadFileStop clears a volatile flag that the thread checks after each
 * chunk.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Handler;

import com.cynolix.common.ZrdCommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class YSFile 
{
		/**
		 * What codes that DownloadFile's thread posts to the caller's Handler. Downing carries the
		 * int byte count read so far as obj. Start is declared per instance with the value 0 and
		 * carries the Content-Length as a Long.
		 */
		public static int Handler_Msg_Download_Downing=1;
		public static int Handler_Msg_Download_Suc =2;
		public static int Handler_Msg_Download_Err =3;
		public static int Handler_Msg_Download_Stop =4;
	 	public int Handler_Msg_Download_Start=0;

		private Context m_ct;
		
		/**
		 * Volatile so the download thread sees the write made by DownloadFileStop; every download
		 * started on this instance polls this same flag, so one stop call ends them all.
		 */
		private volatile boolean  m_ThreadIsRun=false;
		
		/**
		 * Sizes in KB by integer division, written by the download thread; Total is 0 when the
		 * server sends no Content-Length, because -1/1024 is 0, and Done is refreshed only when a
		 * Downing message is sent.
		 */
		private long	m_downloadFileSizeTotal=0;
		private long	m_downloadFileSizeDone =0;

		public  long	GetDownloadSizeTotal()
		{
			return  m_downloadFileSizeTotal;  
		}
		public  long    GetDownloadSizeDone()
		{
			return  m_downloadFileSizeDone;  
		}
		private String  m_downFilePathName;
			 
		/**
		 * Uses the external storage root when it is mounted, otherwise the app's internal data
		 * folder; for example FileName a.mp3 gives <external>/<package>/a.mp3. The file itself is
		 * neither created nor checked.
		 */
		public static String FileFullPath_InSDCard(Context ct,String FileName)
		{
	        String	sPath;
	        
	        if(SDCardExist()==true) 
            	sPath = Environment.getExternalStorageDirectory().getPath() + "/"	+ ct.getPackageName() + "/"+FileName;
            else 
            	 sPath = "/data/data/" + ct.getPackageName() + "/"+FileName;       
	        
	        return sPath;
 		}
		
		public YSFile(Context ct)
		{
			m_ct=ct;
		}
		
	    public void DownloadFile(final String url_path,final String FileName,final Handler handler)
	    {
	    	m_ThreadIsRun=true;
	    	
	    	m_downFilePathName=FileFullPath_InSDCard(m_ct,FileName);
	    	
	    	// Creates the folders above the target; the name after the last slash is not turned
	    	// into a folder.
	    	YSFile.CreateDirectory(m_downFilePathName);
	    	
	    	final String downFilePathName=m_downFilePathName;
	    	// Bytes go to this .tmp sibling and are copied to the target name only after the whole
	    	// body has been read.
	    	final String tmpFileName=m_downFilePathName+".tmp";
		  
		    new Thread( ) {				
				
			
				 @Override
		          public void run() 
				 {
					 try
					 {
						  
						  URL url= new URL(url_path);
						    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						    conn.setRequestMethod("GET");
						    conn.setDoInput(true);
						    conn.setDoOutput(false); 
						    conn.setConnectTimeout(10000);
                 		    // A stall of more than one second between reads throws a timeout
                 		    // exception, which the catch below turns into an Err message.
                 		    conn.setReadTimeout(1000);    
                 		  
                 		    conn.connect();
                 		    
                 		    int code =conn.getResponseCode();
                 		    
 						    long fileSize=0;
 						    
 						    if(code!=HttpURLConnection.HTTP_OK) 
				            {
				            	handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Err, null));		                         
 						    }
 						    else
 						    {
                 		    fileSize = conn.getContentLength();
                 		    
                 		    InputStream is = conn.getInputStream();
                 		    
                 		    
                 		    BufferedInputStream bis=new BufferedInputStream(is);
                 		    
                 		    FileOutputStream tmpfos=null;
                 		    
 						    m_downloadFileSizeTotal=fileSize/1024;
 						    
                 		    if(bis!=null)
                 		    {
                 		       tmpfos=new FileOutputStream(new File(tmpFileName));
                 		 
 						       // Posted only after the .tmp file has been opened, so a failure to
 						       // create it yields Err without any Start.
 						       handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Start,fileSize));	
                 		       
                 		      
                 		        // Chunks are 512 bytes. The show counter runs from 0 up to 101
                 		        // before firing, so a Downing message goes out on every 102nd
                 		        // chunk, about 51 KB when each read fills the buffer.
                 		        byte buf[] = new byte[1024/2];
                 		       
                 		        
                 		        int len = 0;
                 		       
                 		        // An int counter, so totals beyond Integer.MAX_VALUE bytes wrap
                 		        // around.
                 		        int  totaldownsize=0;
                 		        int show=0;
                 		        while (bis!=null && (len = bis.read(buf)) >= 0)
                 		        {
                 		            tmpfos.write(buf, 0, len);
                 		            totaldownsize=totaldownsize+len;
                 		                   		            
                 		            if(show>100)
                 		            {
                 		            	m_downloadFileSizeDone =totaldownsize/1024;
                 		            	
                 		            	handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Downing,totaldownsize));	
                 		            	show=0;
                 		            }
                 		            else
                 		            {
                 		            	show++;
                 		            }
                 		            
                 		           // The stop flag is checked only after a chunk arrives; on stop
                 		           // the thread posts Stop and returns, leaving the partial .tmp
                 		           // file in place and skipping the move.
                 		           if(m_ThreadIsRun==false)
                 		           {
                 		        	  
                 		        	   handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Stop, null));
                 		        	   
                 		        	   bis.close(); 
                 		               bis = null;
                 		               tmpfos.close();
                 		               conn.disconnect();
                 		               
                 		            	return;
                 		           }
                 		        }
                 		        
                 			    bis.close(); 
                 		        bis = null;
                 		       conn.disconnect();
                 		      }
                 		     
                 		      if(tmpfos!=null)
                 		      {
                 				  tmpfos.flush();
                 				  tmpfos.close();
                 		      }
                 		    
                 		     // Runs after the temp stream is flushed and closed, so the copy reads
                 		     // the complete body.
                 		     YSFile.MoveFile(tmpFileName, downFilePathName);
 
 	   				         // MoveFile keeps the .tmp file when the copy fails
 	   				         handler.sendMessage(handler.obtainMessage(new File(tmpFileName).exists() ? Handler_Msg_Download_Err : Handler_Msg_Download_Suc, null));		                         
                 		}
					 }
					 catch(Exception e)
					 {
						 // Any exception ends the download with Err, including a malformed URL, a
						 // connect or read timeout, or a write failure.
						 handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Err, null));
						 ZrdCommon.ZrdLog.Log("file err="+e.getMessage());
					 }
				 }
		     }.start();		    
	    }
	    
		public void DownloadFileStop()
		{
			m_ThreadIsRun=false;
		}
	 
		/**
		 * Splits the path on '/' and creates each prefix folder from the root down, skipping empty
		 * segments. The last segment counts as a file name, so /a/b/c.txt creates /a and then
		 * /a/b. Every prefix is rebuilt from '/', so a relative a/b/c becomes /a and /a/b. The
		 * mkdir results are not checked, and true is returned for any non-empty input.
		 */
		public static boolean CreateDirectory(String filePathDir)
	    {
	    	boolean isSuc=true;
	    	
	    	ArrayList<String> DirectoryAry = new ArrayList<String>();  
	         if(filePathDir==null || filePathDir.length()==0)  
	             return false;  
	         int index = filePathDir.indexOf("/");  
	         while(index>=0)  
	         {  
	        	 String strTemp="";  
	             if(index==0)  
	             {  
	                 filePathDir = filePathDir.substring(index+1);  
	                 index = filePathDir.indexOf("/");  
	             }  
	             else  
	             {  
	               strTemp = filePathDir.substring(0, index);  
	               DirectoryAry.add(strTemp);  
	               filePathDir = filePathDir.substring(index);  
	               index = filePathDir.indexOf("/");  
	             }  
	           }  
	         String strPath = "";  
	         for(int i=0;i<DirectoryAry.size();i++)  
	         {  
	        	 
	             strPath = strPath+"/"+DirectoryAry.get(i);  
	             File myFilePath = new File(strPath);  
	             if(!myFilePath.exists())  
	             {  
	                 myFilePath.mkdir();  
	                 ZrdCommon.ZrdLog.Log("CreateDirectory path="+strPath);
	             }  
	         }  
	         
	         
	         return isSuc;
	    }

		
	    /**
	     * Returns bare names, not paths, of entries whose name contains file, or of all entries
	     * when file is "*". path must be non-empty, and one trailing slash is dropped. Assets are
	     * listed through AssetManager. Otherwise the folder is scanned under the external root and
	     * then under /data/data/<package>, keeping only regular files, so a name present in both
	     * places appears twice.
	     */
	    public static ArrayList<String> GetFileList(Context context,String path, String file,boolean isAssets)
	    {
	    	ArrayList<String> fileNames= new ArrayList<String>( ); 
	    	
	    	if(path.substring(path.length()-1).equals("/"))
	    	{
	    		path=path.substring(0,path.length()-1);
	    	}
	    	
	    	if(isAssets==true)
	    	{
	    		String[] filelist=null ;
	        	try 
	        	{
	        		filelist = context.getAssets().list(path);
				} catch (IOException e) 
				{
					// A listing error is only logged and leaves the asset result empty.
					e.printStackTrace();
		         	ZrdCommon.ZrdLog.Log("GetAssetFileList err!log="+e.getMessage());
					filelist=null;
				} 
	        	
	        	if(filelist!=null)
	        	for(int i=0;i<filelist.length;i++)
	        	{
	            	String fileName=filelist[i];
	        		if(fileName.indexOf(file)>=0 || file.equals("*"))
	            	{
	            		fileNames.add(fileName);
	            	}
	        	}
	    	}
	    	else
	    	{
	    	// The external root is used here without checking SDCardExist.
	    	File f = new File(Environment.getExternalStorageDirectory().getPath() + "/"	+ context.getPackageName() + "/"+path);
	    	  
	    	   if((!f.exists()) || (!f.isDirectory())) 
	    	   {
	    		  
	    	   }
	    	   else
	    	   { 
	    		 File[] files =f.listFiles();
	    	
	    		 // A null listing returns at once, so the internal folder below is not scanned.
	    		 if(files==null)
	    		 {
	    			 
	    			 ZrdCommon.ZrdLog.Log("f.listFiles() is null");
	    			 return fileNames;
	    		 }
	    		 
	    		 for(int i = 0; i < files.length; i++)
					{
						if(files[i].isFile())
						{ 
							String fileName=files[i].getName();
						
							if(fileName.indexOf(file)>=0 || file.equals("*"))
							{
								fileNames.add(fileName);
							}
						}
					}
	    	   }
	    		 
	    	   // The internal folder is scanned even when the external one already matched.
	    	   f = new File("/data/data/" + context.getPackageName() + "/" + path); 
	    	   if((!f.exists()) || (!f.isDirectory())) 
	    	   {
	    		 
	    	   }
	    	   else
	    	   { 

	    		 File[] files =f.listFiles();
	    		 for(int i = 0; i < files.length; i++)
					{
						if(files[i].isFile())
						{ 
							String fileName=files[i].getName();
						
							if(fileName.indexOf(file)>=0 || file.equals("*"))
							{
								fileNames.add(fileName);
							}
						}
						 
						
					}
	    	    }
			}
	    	
	    	return fileNames; 
	    }
	    
	    public static boolean  SDCardExist()
	    {
	    	 return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	    }
	    /**
	     * Gives the external storage path only while it is mounted, and null otherwise.
	     */
	    public static String getSDPath()
	    {
	    	File sdDir =null;
	    	    boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   
	    	    if (sdCardExist)     
	    	    {                               
	    	        sdDir =Environment.getExternalStorageDirectory(); 
	    	    } 
	    	    if(sdDir==null) return null;
	    	    return sdDir.toString(); 	    	    
	    }
	 
	    /**
	     * Returns the size in bytes, or 0 when nothing is found. Assets are opened by file
	     * descriptor, so one that cannot be opened that way counts as 0. Local paths try the
	     * external root first and then /data/data/<package>.
	     */
	    public static long FileLength(Context context, String path,boolean isAssets) 
	    {
	    	long fileSize=0;
	    	 
	    		if(isAssets==true)
		    	{	
	    	    		AssetFileDescriptor afd;
						try 
						{
							afd = context.getAssets().openFd(path);
							fileSize=afd.getLength();
							afd.close();
						} catch (IOException e) 
						{
							e.printStackTrace();
						}

		    	}
		    	else
		    	{
		    	
	    	            File file=new File(Environment.getExternalStorageDirectory().getPath() + "/"+ context.getPackageName() + "/"+path);
	    	            
	    	            if(file.exists()) 
	    	            {
	    	                fileSize =file.length();
	    		    } 
	    	            else
	    	            {
	    	             file =new File("/data/data/" + context.getPackageName() + "/" + path);
		    		 
		    		    if(file.exists()) 
		    		  	 fileSize=file.length(); 
	    	            }
		    	}
	    		 
	    	    return fileSize;
		    } 
	    
	    /**
	     * Uses the same lookup order as FileLength; an asset counts as existing only if openFd
	     * succeeds on it.
	     */
	    public static boolean FileExist(Context context, String path,boolean isAssets) 
	    {
	    	boolean isExist=false;
	    	 
	    	if(isAssets==true)
	    	{	
    	    		AssetFileDescriptor afd;
					try 
					{
						afd = context.getAssets().openFd(path);
						isExist=true;
						afd.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}

	    	}
	    	else
	    	{
	    	
    	            File file=new File(Environment.getExternalStorageDirectory().getPath() + "/"+ context.getPackageName() + "/"+path);
    	            
    	            if(file.exists()) 
    	            {
				   isExist=true;
    	            } 
    	            else
    	            {
			         file=new File("/data/data/" + context.getPackageName() + "/" + path);
		    		 
				  if(file.exists()) 
				  	 isExist=true; 
    	            }
	    	}
	    	return isExist;
	    } 
	    
	/**
	 * Copies oldPath over newPath, then deletes oldPath. Does nothing if oldPath is missing;
	 * errors are only logged, so the caller tells a failed copy only by oldPath still being there.
	 */
	public static void MoveFile(String oldPath, String newPath) 
	{
		try 
		{
		    int  bytesum = 0; 
		    int  byteread = 0; 
		    File oldfile = new File(oldPath);
		    if(oldfile.exists())
		    {
		        InputStream inStream = new FileInputStream(oldPath);
		        FileOutputStream fs = new FileOutputStream(newPath);
		        // Copies rather than renames, so the move works from any readable source path to
		        // any writable target path.
		        byte[] buffer = new byte[1444];
		        while ( (byteread = inStream.read(buffer)) != -1) 
		        {
		            bytesum += byteread;
		            fs.write(buffer, 0, byteread);
		        }
		        inStream.close();
		        fs.close();
		        // Reached only when the copy finished without an exception; DownloadFile's check
		        // on the .tmp file relies on this delete.
		        oldfile.delete();
		    }
		} 
		catch (Exception e) 
		{
			ZrdCommon.ZrdLog.Log("复制单个文件操作出错");
		    e.printStackTrace();
		}
	}

	/**
	 * Reads the asset named assetName and writes it to the file path targetPath, overwriting it.
	 * Returns true only after a complete copy; an IOException yields false.
	 */
	public static boolean CopyAssetFile(Context ct,String assetName,String targetPath) throws IOException
	{
		boolean isok=false;
		ZrdCommon.ZrdLog.Log("CopyAssetFile :"+assetName+"==>"+targetPath);
		        try 
		        {
		        	
		        	// FileOutputStream does not create missing parent folders, so the folder of
		        	// targetPath must already exist. The declared IOException never propagates,
		        	// because the catch below handles every one.
		        	OutputStream myOutput = new FileOutputStream(targetPath);
					
		        	InputStream myInput = ct.getAssets().open(assetName); 
		        	
					byte[] buffer = new byte[1024]; 
				    int length; 
				    while ((length = myInput.read(buffer))>0)
				    {
				      myOutput.write(buffer, 0, length);  
				    }
				 
				    myOutput.flush(); 
				    myInput.close(); 
				  
				    myOutput.close();        
				    
				    isok=true;
				} 
		        catch (IOException e) 
		        {
					e.printStackTrace();
					ZrdCommon.ZrdLog.Log("CopyAssetFile Err:"+e.getMessage()+";*****FileName="+assetName);
					
				}
		     
		      return isok;
		        	
	}
  
	public static void DeletePath(String pathFile)
	{
		File path=new File(pathFile);
		DeletePath(path);
	}
	
	/**
	 * Recursively deletes every regular file in the tree under path but leaves all folders, path
	 * included; a null or missing path, or a plain file, is left untouched.
	 */
	public static void DeletePath(File path)
	{
		if(path==null)
			return;

		if (path.exists() == false)
			return;

		if (path.isDirectory() == false)
			return;
			File[] files = path.listFiles();

			for ( int i = 0; i < files.length; i++)
			{
				if(files[i].isFile())
				{
					files[i].delete();
				}
				else
				{
					DeletePath(files[i]);
				}
			}
		}
	
	 /**
	  * Deletes only the regular files directly inside DirPath and leaves subfolders and their
	  * contents; DirPath must be non-empty. The result is false on every path.
	  */
	 public static boolean DelPath(String DirPath)
	    {
	    	boolean isSuc=false;
	        	if(!DirPath.substring(DirPath.length()-1).equals("/"))
	        		DirPath=DirPath+"/";
	            ZrdCommon.ZrdLog.Log("delete path="+DirPath);
	            File fp = new File(DirPath);
	            if((fp.exists()) && (fp.isDirectory())) 
	            {
	                File[] files =fp.listFiles();
				    for(int i = 0; i < files.length; i++)
				    { 
						if(files[i].isFile())
						{
							
							String fileName=files[i].getAbsolutePath();
							
							fp=new File(fileName);
							fp.delete();
							
						}
				    }
	            }
	           
	        
	        return isSuc;
	
	    }
}
