/*
 * Produces a device ID that stays the same across launches by caching it in a static field and in
 * sysinfo.dat under sys.ant.ys, written through YSHtml. GetDeviceID tries the cached value first,
 * then the saved file. Next it tries the telephony device ID, used only when READ_PHONE_STATE is
 * granted and the ID passes a validity check. Otherwise it generates an ID with CalDevID. New IDs
 * are written by SaveDevID, and m_hasSave stops repeat writes. MD5 supplies the uppercase hex
 * hashes CalDevID uses.
 */
package com.telvito.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.cynolix.common.ZrdCommon.ZrdLog;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	
	/**
	 * 1 once the ID is known to be on file (read from it or written successfully), and 0 makes the
	 * next GetDeviceID try the save again.
	 */
	private static int m_hasSave = 0;
	
	public static String GetModel(){
		return Build.MODEL;
	}
	
	public static String GetNetworkStateWifi(Activity ac) {
		
		String netWorkType = "";
		return netWorkType;
	}
	
	public static String GetNetworkStateMobile(Activity ac) {
		String netType="";
		return netType;
	}
	
	private static String m_devID=null;
	public static String GetDeviceID(Context ct){
		ZrdLog.SetLevel(1);
		String devID="";
		ZrdLog.Log("GetDeviceID");
		//如果当前值非空
       	if(m_devID!=null){
       		ZrdLog.Log("DevID:"+m_devID);
       		// A save that failed earlier is retried on each call while the cached ID exists.
       		if(m_hasSave==0){
       			SaveDevID();
       		}
       		devID=m_devID;
       	}else{
       		m_hasSave=0;
       		ZrdLog.Log("GetDeviceID");
       		devID="";
       		//判断文件是否存在无文件表示第一次安装-生成一个设备id
       		//否则直接从文件中加载
			String strSysInfo=YSHtml.TextFile_Read("sys.ant.ys","sysinfo.dat");
			String devIdSave=null;
			ZrdLog.Log("GetDeviceID");
			//如果无文件或没有值
			try {
				if(strSysInfo!=""){
					// A file without a "DevID" key throws here, which leaves devIdSave null so a
					// new ID is made.
					JSONObject objJson=new JSONObject(strSysInfo);
					//读出保存设备id
					if(objJson!=null){
						devIdSave=objJson.getString("DevID");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ZrdLog.Log("GetDeviceID");
			//已经生成过就直接返回
			if(devIdSave!=null){
				m_hasSave=1;
				m_devID=devIdSave;
				devID=m_devID;
				ZrdLog.Log("devIdSave",m_devID);
			}else{//没保存过表示第一次
				ZrdLog.Log("GetDeviceID");
				//获取IMEI
				String strIMEI="";
				if (ContextCompat.checkSelfPermission(ct, 
			        		  Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED) {
					TelephonyManager tm=(TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE); 
			        strIMEI=tm.getDeviceId();
			    }
				ZrdLog.Log("GetDeviceID");
				//如果有问题就通过其它信息生成一个id;
				if(strIMEI==null)
				{
					strIMEI="";
				}
				ZrdLog.Log("Real DevID",strIMEI);
				//IMEI长度不足或前5位全为0视为非法
				int imeiValid=0;
				// Valid means longer than 6 characters with a first five other than "00000". For
				// example, a 15-character value starting with 00000 is rejected.
				if(strIMEI.length()>6){
					String subStrTemp=strIMEI.substring(0,5);
					ZrdLog.Log("Return Real DevID SubStr",subStrTemp);
					if(!subStrTemp.equals("00000")){
						imeiValid=1;
					}
				}
				ZrdLog.Log("GetDeviceID");
				//IMEI合法就用IMEI-否则生成一个
				if(imeiValid==1){
					m_devID=strIMEI;
					ZrdLog.Log("Return Real DevID",m_devID);
				}else{
					ZrdLog.Log("GetDeviceID");
					//生成设备id
					m_devID=CalDevID();
				}
				//生成(读出)id后保存
				SaveDevID();
				//记录日志
				ZrdLog.Log("New DevID",m_devID);
				//返回
				devID=m_devID;
			}
       	}
       	return devID;
	}

	/**保存设备ID到内置存储器：文件无则新建否则值更新*/
	public static void SaveDevID(){
		ZrdLog.Log("SaveDevID");
		// Skips the write once the ID is already on file.
		if(m_hasSave!=1){
			try {
				//保存
				JSONObject objNew=new JSONObject();
				objNew.put("DevID", m_devID);
			    String strDevID=objNew.toString();
			    ZrdLog.Log("SaveDevID:",strDevID);
				// m_hasSave becomes 1 only when the write reports 1. Otherwise it stays 0 and
				// GetDeviceID retries later.
				if(YSHtml.TextFile_Write("sys.ant.ys","sysinfo.dat",strDevID)==1){
					ZrdLog.Log("SaveDevID成功:",strDevID);
					m_hasSave=1;
				}
			} catch (JSONException e) {
				ZrdLog.Log("SaveDevID.Error="+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**计算设备ID*/
    public static String CalDevID()
    {
    	String strDevInfo="",szbyMD5="";
	    // The values are read with get(null), so the static fields are the ones that supply
	    // values. An exception replaces the collected text with "NoDevInfo", and any later fields
	    // are appended after it.
	    Field[] fields = Build.class.getDeclaredFields();
		//拼接Build的所有字段值
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				strDevInfo+=field.get(null);  
			} catch (Exception e) {
				//如果获取设备信息失败则使用固定字符串
				strDevInfo="NoDevInfo";
				ZrdLog.Log("Error while collect crash info",e.getMessage());
			}  
		}
		szbyMD5=MD5(strDevInfo);
		ZrdLog.Log("DevInfo",strDevInfo);
		ZrdLog.Log("md5",szbyMD5);
		//计算当前时间的MD5值
		String strTime=Long.toString((new Date()).getTime());
		String szbyMD5Time=MD5(strTime);
		ZrdLog.Log("Time",strTime);
		ZrdLog.Log("mdTm",szbyMD5Time);
		//得到设备ID组成前缀+设备信息MD5前6位+时间MD5前6位
		String strDevIDNew="YS"+szbyMD5.substring(0,6)+szbyMD5Time.substring(0,6);
		ZrdLog.Log("DevID",strDevIDNew);
		return strDevIDNew;
    }

	/**
	 * 计算MD5散列
	 * 
	 * @param o
	 *            需要做散列处理的字符串
	 * @return 返回计算后字符串,出错返回null
	 */
	public static final String MD5(String o) {
		// 十六进制下数字到字符的映射数组
		final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// Converts the text with the platform default charset before hashing.
			byte[] btInput = o.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			// Each digest byte yields two hex characters, so the 16-byte MD5 gives 32 characters.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// The byte is sign-extended when promoted to int, so the mask is needed. For
				// example, 0xA7 (-89) >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 10, which maps to
				// 'A'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
