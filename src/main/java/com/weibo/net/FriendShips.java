/*
 * Sends friendship requests to the Weibo API and keeps small text files in the app's private
 * storage. Create and GetAllFriends each build a parameter bundle and pass it to an
 * AsyncWeiboRunner, so results arrive only through the listener. createfriend wraps Create with a
 * listener that only logs. ReadCreateFriend reads token.txt through ReadTextFile and checks one
 * JSON key in it.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** 
* Class function： 加好友 
*/
public class FriendShips {
	//好友创建
	private final static String URL_CREATE = "https://api.weibo.com/2/friendships/create.json";
	//查看所有好友
	private final static String URL_GETALLFRIENDS = "https://api.weibo.com/2/friendships/friends.json";
    /** 
    * @Description: 加好友  
    * @param[in] g_wb 			微博授权信息 
    * @param[in] szUid 			加好友时使用 
    * @param[in] szName			加好友时使用 
    * @param[in] listener		回调函数  
    */ 
	public static void Create(Context context,final Weibo g_wb,String szUid,String szName,AsyncWeiboRunner.RequestListener listener)throws MalformedURLException, IOException, WeiboException{
		// The bundle and the listener go to a new AsyncWeiboRunner bound to g_wb, and the method
		// returns before any reply arrives.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("uid",szUid);
		bundle.add("screen_name",szName);
		// createfriend passes "" as szName, so on that path only uid carries a value.
		new AsyncWeiboRunner(g_wb).request(context, URL_CREATE, bundle, "POST", listener);
	}
    /** 
    * @Description: 查看所有好友  
    * @param[in] g_wb 			微博授权信息 
    * @param[in] szUid 			要查询的用户uid 
    * @param[in] szName			未使用 
    * @param[in] listener		回调函数  
    */ 
	public static void GetAllFriends(Context context,final Weibo g_wb,String szUid,String szName,AsyncWeiboRunner.RequestListener listener)throws MalformedURLException, IOException, WeiboException{
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("uid",szUid);
		new AsyncWeiboRunner(g_wb).request(context, URL_GETALLFRIENDS, bundle, "POST", listener);
	}	
    /** 
    * @Description: 读TXT文件  
    * @param[in] context                                                                             
    * @param[in] fileName 文件名而已                                                                                   
    * @return   读取到的字符串
    */  
    public static  String ReadTextFile(Context context,String fileName) 
    { 
        String res = ""; 
    	// The cast requires context to be an Activity. It runs before the try, so a
    	// ClassCastException here is not caught.
    	Activity ct = (Activity)context;
        try (FileInputStream fin = ct.openFileInput(fileName)) {
            // available() is taken as the file size, and a single read fills the buffer. On any
            // exception, a missing file included, the method returns the empty string set above.
            int length = fin.available(); 
            byte [] buffer = new byte[length]; 
            fin.read(buffer);     
            res = EncodingUtils.getString(buffer, "UTF-8");    

        } 
        catch(Exception e){ 
            e.printStackTrace(); 
        } 
        return res; 
    } 
    /** 
    * @Description: 写TXT文件  
    * @param[in] context                                                                             
    * @param[in] fileName 文件名而已              
    * @param[in] str      写入内容                                                                                           
    * @return   是否成功 
    */  
    public static  boolean WriteTextFile(Context context,String fileName,String str) 
    { 
    	Log.d("ZRD","CreateFriends WriteTextFile!fileName="+fileName+";str="+str);
    	boolean bFlag = true;
    	Activity ct = (Activity)context;
    	File f = new File(fileName);	
    	if(!f.exists()){
    		try {
    			f.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
        // openFileOutput opens fileName in the app's private files directory, and MODE_PRIVATE
        // replaces any earlier content.
        try (FileOutputStream os = ct.openFileOutput(fileName,Context.MODE_PRIVATE)) {
        	os.write(str.getBytes());
        } 
        catch(Exception e){ 
        	// Only a failure to open or write makes the result false. A failure in createNewFile
        	// above does not.
        	bFlag = false;
            e.printStackTrace(); 
        } 
        return bFlag; 
    }  
    /** 
    * @Description: 读是否加好友成功与否                                                                           
    */  
    public static boolean ReadCreateFriend(Context context,String key)
    {
    	boolean bFlag = false;    	
        String lineStr="";       
        // A missing or unreadable token.txt yields "". nextValue then throws JSONException, and
        // the method returns false.
        JSONTokener jsonParser = new JSONTokener(ReadTextFile(context,"token.txt"));  
        JSONObject person;
		try {
			person = (JSONObject)jsonParser.nextValue();
			// getString throws JSONException when key is absent, which also gives false. The
			// result is true only when the stored value reads exactly "1".
			lineStr=person.getString(key);
			if(lineStr.equals("1")){
				return true;
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}  
    	return bFlag;
    }    
    /** 
    * @Description: 加好友                                                                             
    * @param[in] g_wb 微博授权信息                                                                                           
    * @param[in] uid   uid                                                                                   
    */    
    public static boolean createfriend(Context context,Weibo g_wb,String uid)throws  WeiboException, MalformedURLException, IOException {    	
    	boolean bFlag = true;
    	// The listener only logs and bFlag is never changed, so the method returns true once the
    	// request is handed off, whatever the server answers.
    	FriendShips.Create(context,g_wb,uid,"",new AsyncWeiboRunner.RequestListener(){
			@Override
			public void onComplete(String response) {
				Log.d("ZRD","CreateFriends onComplete!");
			}
			@Override
			public void onIOException(IOException e) {
			}
			@Override
			public void onError(WeiboException e) {
				Log.d("ZRD","CreateFriends onError!Log="+e.getMessage());
				if(e.getMessage().equals("already followed")){
					
				}
			}});
    	return bFlag;
    }    
}
