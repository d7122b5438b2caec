/*
 * Wraps native text routines behind static JNI* methods and decodes line-based files in Java. Most
 * wrappers pass their argument straight through, but the four word helpers swap the order so the
 * option goes first. DecodeFile reads a source file line by line and runs each line through
 * testbase64, which strips a 7-character prefix, Base64-decodes the rest and strips 7 more
 * characters. It writes the lines to the target joined with CRLF, and JNIDecodeFile turns an
 * IOException into a 0 return.
 */
package com.telvito.webapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class AppJNI {
	/**
	 * These native signatures fix the parameter order that the JNI* wrappers below must follow.
	 */
	public static native String WSEncode(String code);
	public static native String EncodeSimple(String code); 
	public static native String Encode(String code); 
	public static native String WSGetStart(String code,String spell);
	public static native String WSGetLength(String code,String spell);
	public static native String WSGetSpell(String code,String spell);
	public static native String WSGetWord(String code,String spell);
	public static native String DecodeSimple(String code);
    public static native String Decode(String code);
    public static native String GetWebActionCode();
    public static native int EncodeInreversible(String code);
    public static native String EncryptStringInreversible(String code);
    
	public static String JNIGetWebKey()
	{
		// Returns an empty string without calling any native routine.
		String sJNI="";
		return sJNI;
	}

	/*--------------------------------------------------
	 * 函数:JNIEncodeSimple
	 * 功能:JNI简单编码
	 * 参数:
	 *     IN code-被编码字符串
	 * 返回: 编码后字符串   
	 * -------------------------------------------------*/
	public static String JNIEncodeSimple(String code)
	{
		String sJNI="";
		sJNI=EncodeSimple(code);
		return sJNI;
	}
	/*--------------------------------------------------
	 * 函数:JNIDecodeSimple
	 * 功能:JNI简单解码
	 * 参数:
	 *     IN code-被解码字符串
	 * 返回: 解码后字符串   
	 * -------------------------------------------------*/
	public static String JNIDecodeSimple(String code)
	{
		String sJNI="";
		sJNI=DecodeSimple(code);
		return sJNI;
	}
	public static String JNIEncodeInfo(String code)
	{
		String sJNI="";
		sJNI=WSEncode(code);
		return sJNI;
	}
	public static String JNIEncode(String code)
	{
		String sJNI="";
		//非可逆加密
		sJNI=EncryptStringInreversible(code);
		return sJNI;
	}
	public static String JNIGetSpell(String code,String option)
	{
		String sJNI="";
		// The arguments are swapped: the wrapper's option becomes the native code parameter and
		// its code becomes spell. JNIGetWord, JNIGetStart and JNIGetLength do the same.
		sJNI=WSGetSpell(option,code);
		return sJNI;
	}
	public static String JNIGetWord(String code,String option)
	{
		String sJNI="";
		sJNI=WSGetWord(option,code);
		return sJNI;
	}
	public static String JNIGetStart(String code,String option)
	{
		String sJNI="";
		sJNI=WSGetStart(option,code);
		return sJNI;
	}
	public static String JNIGetLength(String code,String option)
	{
		String sJNI="";
		sJNI=WSGetLength(option,code);
		return sJNI;
	}
	
	/*--------------------------------------------------
     * 函数:testbase64
     * 功能:解码一行文本
     * 参数:
     *     IN scrCode-被解码字符串
     * 返回: 解码后字符串,出错返回空串   
     * -------------------------------------------------*/
	@TargetApi(Build.VERSION_CODES.O)
    public static String testbase64(String scrCode){
  		// Overwritten with the decoded text on success, or with an empty string if the encoding
  		// exception is caught.
  		String destCode = scrCode;
		//用UTF-8把String转换为字节
        byte[] bytes;
		try {
			//字符串去掉头部7个字符
			String deCode=scrCode.substring(7);

			bytes = deCode.getBytes("UTF-8");
            // Only the text after the first 7 characters is decoded. The decoded bytes become a
            // String in the platform default charset, and the first 7 characters of that are
            // dropped as well.
            destCode = new String(Base64.decode(bytes, Base64.DEFAULT));
            //解码结果再去掉头部7个字符
            deCode = destCode.substring(7);
			destCode=deCode;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is always available on Android, but an empty string is returned if this branch
			// is reached.
			destCode="";
		}
        return destCode;
    }
	/*--------------------------------------------------
     * 函数:DecodeFile
     * 功能:逐行解码源文件并写入目标文件
     * 参数:
     *     IN srcFileName-源文件名
     *     IN tagFileName-目标文件名
     * 返回: 1   
     * -------------------------------------------------*/
	public static int DecodeFile(String srcFileName,String tagFileName) throws IOException
	{
		//目标文件存在则删除
		File tagFile = new File(tagFileName);
		// Deleting first guarantees the target starts empty. Opening a FileOutputStream on it
		// would also truncate it.
		if(tagFile.exists())
		{
			ZrdLog.Log("文件存在:"+tagFileName);
			tagFile.delete();
		}
		//打开源文件
		File tarFile = new File(srcFileName);
		FileOutputStream fileTagOutput=new FileOutputStream(tagFileName);
		OutputStreamWriter writerTagOutput = new OutputStreamWriter(fileTagOutput, "UTF-8");
		//打开源文件读取
		FileInputStream fileTarInput=new FileInputStream(srcFileName);
		InputStreamReader readerTarInput = new InputStreamReader(fileTarInput, "UTF-8");
		BufferedReader strReaderTar = new BufferedReader(readerTarInput);
		//重新打开
		fileTarInput=new FileInputStream(srcFileName);
        readerTarInput = new InputStreamReader(fileTarInput, "UTF-8");
        strReaderTar = new BufferedReader(readerTarInput);
		String strTarLine="";
		String strTemp="";
		int j=0;
		//循环读取一个文件的所有代码
		while((strTarLine = strReaderTar.readLine())!= null) {
            strTemp = strTarLine;
            //解码
			strTemp=testbase64(strTemp);
			// j records whether a line has been written, so "\r\n" goes before every line but the
			// first. Three input lines a, b and c give "a\r\nb\r\nc", with no trailing line break.
			if(j==0)
			{
				writerTagOutput.write(strTemp);
				j=j+1;
				continue;
			}
			writerTagOutput.write("\r\n"+strTemp);
		}
		//result
		fileTarInput.close();
		writerTagOutput.flush();
		// The writer is flushed first because closing only the underlying stream would drop the
		// characters still buffered in the OutputStreamWriter.
		fileTagOutput.close();
		//重新打开目标文件
		tagFile = new File(tagFileName);
		// Returns 1 whenever no exception leaves the method.
		return 1;	
	}
	/*--------------------------------------------------
     * 函数:JNIDecodeFile
     * 功能:解码文件
     * 参数:
     *     IN srcFileName-源文件名
     *     IN tagFileName-目标文件名
     * 返回: 成功为1,出错为0   
     * -------------------------------------------------*/
	public static int JNIDecodeFile(String srcFileName,String tagFileName)
	{
		// Stays 0 when DecodeFile throws an IOException, which is how callers tell failure from
		// the 1 of success.
		int iJNI=0;
		try {
			iJNI=DecodeFile(srcFileName,tagFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iJNI;
	}

}
