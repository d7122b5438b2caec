/*
 * Groups small static helpers: an HTTP-to-file downloader, current date and time strings, space
 * padding and delimited list building, a logger that tags each message with its caller's file and
 * line, and a bitmap viewer that fits, crops and zooms an image in an ImageView. FileEx and
 * BitmapEx report through ZrdLog, which prints nothing until SetLevel gives a positive level.
 * BitmapEx keeps its image, view and visible window in static fields, so every instance shares one
 * image. The constructor must run first because it stores the view and its size. OpenImageFile
 * then resets the window to the whole bitmap, and Scroll and ResizeImage later move and shrink
 * that window.
 */
package com.cynolix.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class ZrdCommon {
	public static class FileEx {
		/**
		 * Streams the HTTP response body into fileName in 256-byte chunks and returns true only
		 * when the status is below 400 and the copy finishes. The file is opened, and so created
		 * or emptied, before the URL is parsed. A bad URL, an error status or a read failure
		 * therefore leaves an empty or partial file and returns false. A failed close also returns
		 * false, even after a full copy.
		 */
		public static boolean DownLoadFileFromHttp(String httpUrl, String fileName){
			URL url = null;
			InputStream is;
			HttpURLConnection conn = null;
			FileOutputStream fos;
			boolean bRet = false;
			File file = new File(fileName);
			try
			{
				fos = new FileOutputStream(file);
			}
			catch (IOException e){
		 		ZrdLog.Log(e.getMessage());
		 		return bRet;
			}
			try
			{
				url = new URL(httpUrl);
				try
				{					
					conn = (HttpURLConnection)url.openConnection();
			        is = conn.getInputStream();
			        int numRead;
			        byte buf[] = new byte[256];
			        conn.connect();
			        // A status of 400 or above is logged, nothing is written and bRet stays false.
			        if(conn.getResponseCode() >= 400){
			        	ZrdLog.Log("连接超时:"+httpUrl);
			        }else{
			        	// Stops when read returns -1 at end of stream; only the bytes read in each
			        	// pass are written.
			        	while(is != null){
			        		numRead = is.read(buf);
			        		if(numRead <=0)
			        			break;
			        		fos.write(buf, 0, numRead);
			        	}
			        	bRet = true;
			        }
			        conn.disconnect();
			        is.close();
				}
				catch (IOException e){
			 		ZrdLog.Log(e.getMessage());
			 		e.printStackTrace();
			 		if(conn != null) conn.disconnect();
				}
			}
			catch (MalformedURLException e)
			{
		 		ZrdLog.Log(e.getMessage());
		 		e.printStackTrace();
			}
			try
			{
				if(fos != null)
					fos.close();
			}
			catch (IOException e){
			 	ZrdLog.Log(e.getMessage());
			 	return false;
			}
			return bRet;
		} 
	}
	public static class TM {
		/**
		 * Current local date as a four-digit year, two-digit month and two-digit day joined by
		 * hyphens; the bare %td takes the first ordinary argument, which is the same Date.
		 */
		public static String GetY_M_D(){
			Date d = new Date();
			return String.format("%1$tY-%1$tm-%td", d);
		}
		public static String GetYMD(){
			Date d = new Date();
			return String.format("%1$tY%1$tm%td", d);
		}		
		/**
		 * Same layout as GetY_M_D, but %ty gives only the last two digits of the year.
		 */
		public static String Gety_M_D(){
			Date d = new Date();
			return String.format("%1$ty-%1$tm-%td", d);
		}		
		public static String GetyMD(){
			Date d = new Date();
			return String.format("%1$ty%1$tm%td", d);
		}		
		/**
		 * Returns only the 24-hour time as six digits, hours then minutes then seconds, with no
		 * date part.
		 */
		public static String GetYDMhhmmss(){
			Date d = new Date();
			return String.format("%1$tH%1$tM%1$tS", d);
		}
		public static String GetYDMhh_mm_ss(){
			Date d = new Date();
			return String.format("%1$tH:%1$tM:%1$tS", d);
		}
    }		
	public static class StrEx {		
		/**
		 * Pads on the right by formatting an empty string with width nDiff, e.g. "ab" with width 5
		 * gives nDiff 3 and "ab   ". Strings already at or beyond nWidth come back unchanged and
		 * are never truncated.
		 */
		public static String RightSpace(String str, int nWidth){
			int nDiff = nWidth - str.length();
			if(nDiff > 0) {
				return (str + String.format("%"+nDiff+"s", "")); // 右补空格
			}
			return str;
		}
		public static String LeftSpace(String str, int nWidth){
			int nDiff = nWidth - str.length();
			if(nDiff > 0) {
				return (String.format("%"+nDiff+"s", "") + str); // 左补空格
			}
			return str;
		}
		public static String ToStr(int n){
			return Integer.toString(n);
	    }
		public static String ToStr(boolean n){
			return Boolean.toString(n);
	    }
		public static String ToStr(double n){
			return Double.toString(n);
	    }
		/**
		 * Only an exactly empty strList skips the delimiter, so "" plus "a" gives "a", then "a"
		 * plus "b" with "," gives "a,b".
		 */
		public static String AddListItem(String strList, String strItem, String strDelimit){
			String strRet;
	    	if("".equals(strList)){
	    		strRet = strItem;
	    	} else {
	    		strRet = strList + strDelimit + strItem;
	    	}
	    	return strRet;
    	}
    }
	public static class ZrdLog {
		/**
		 * Log calls print nothing while this is 0 or below, which is the default; ObjNew ignores
		 * it.
		 */
		static int m_level = 0;
		/**
		 * 1 sends output to Android's Log at info level with tag ZRD; any other value uses
		 * System.out.
		 */
		static int m_platform = 1;
		public static void SetPlatform(int platform){
			m_platform = platform;
		}
		public static void SetLevel(int level){
			m_level = level;
		}
		public static String getLineInfo() {
		    // Frame 0 is this method, so index 1 is its caller, whose file name and line are
		    // returned.
		    StackTraceElement ste = new Throwable().getStackTrace()[1];
		    return "["+ste.getFileName()+"("+ste.getLineNumber()+")]";
		}
		public static void ObjNew(Object obj) {
			if(m_platform == 1){
			    Log.i("ZRD", "["+obj.getClass().getName()+"]"+"Instance");
			}else{
			    System.out.println("["+obj.getClass().getName()+"]"+"Instance");
			}
		}
		public static final void Log(String strMsg) {
			if(m_level > 0) {
			    // Index 1 is the frame that called Log, so the prefix names the caller's position,
			    // not this class.
			    StackTraceElement ste = new Throwable().getStackTrace()[1];
			    String strPos = "["+ste.getFileName()+"("+ste.getLineNumber()+")]";
				if(m_platform == 1){
				    Log.i("ZRD", strPos+" "+strMsg);
				}else{
				    System.out.println(strPos+" "+strMsg);
				}
			}
		}	
		public static final void Log(String strMsg, int nVal) {
			if(m_level > 0) {
			    StackTraceElement ste = new Throwable().getStackTrace()[1];
			    String strPos = "["+ste.getFileName()+"("+ste.getLineNumber()+")]";
				if(m_platform == 1){
				    Log.i("ZRD", strPos+" "+strMsg+" : "+Integer.toString(nVal));
				}else{
				    System.out.println(strPos+" "+strMsg+" : " + Integer.toString(nVal));
				}
			}
		}
		public static final void Log(String title, String value) {
			if(m_level > 0) {
			    StackTraceElement ste = new Throwable().getStackTrace()[1];
			    String strPos = "["+ste.getFileName()+"("+ste.getLineNumber()+")]";
				if(m_platform == 1){
					Log.i("ZRD", strPos+" "+title+" : "+value);
				}else{
				    System.out.println(strPos+" "+title+" : "+value);
				}
			}
		}
	}
	public static class BitmapEx {
		/**
		 * m_x, m_y, m_w and m_h form the visible window in bitmap pixels.
		 */
		public static ImageView m_img = null;
		public static String m_strImgFile = null;
		public static Bitmap  m_bmOrg = null;
		public static float m_nScale;
		private static int    m_nImgViewW, m_nImgViewH;
		public  static int    m_x, m_y, m_w, m_h;
		public         int    m_nDegree; // 旋转角度
		/**
		 * OpenImageFile runs after the view size is stored, so the fit step can use it; afterwards
		 * the window covers the whole bitmap at scale 1.
		 */
		public BitmapEx(ImageView img, int nImgViewW, int nImgViewH, String strImgFile, boolean bFitScreen){
			m_bmOrg = null;
	    	m_img = img;
	    	m_nImgViewW = nImgViewW;
	    	m_nImgViewH = nImgViewH;
	    	OpenImageFile(strImgFile, bFitScreen);
	    	m_x = 0;
	    	m_y = 0;
	    	m_nScale = 1;
	    }
		/**
		 * Shows the image through m_img, which must already be set. m_w and m_h are read after the
		 * optional fit step, so they match a rotated bitmap. Returns false when the file is absent
		 * or cannot be decoded, leaving m_bmOrg null.
		 */
		public static boolean OpenImageFile(String strImgFile, boolean bFitScreen){
			boolean bRet = false;
			// The previous bitmap is freed before loading; if the file is missing, m_bmOrg stays null.
			if(m_bmOrg!=null) m_bmOrg.recycle();
			m_bmOrg = null;
	    	
			m_strImgFile = strImgFile;

	    	ZrdLog.Log("OpenImageFile"+strImgFile);
			File f = new File(m_strImgFile);
	        if (f.exists()){
	            m_bmOrg = BitmapFactory.decodeFile(m_strImgFile);            	 
	        }	        
	        if (m_bmOrg!=null){
	        	ZrdLog.Log("ShowImage");
	        	if(bFitScreen){
	        		ShowImageFitScreen();
	        	} else {
	        		m_img.setImageBitmap(m_bmOrg);
	        	}
	    		m_x = 0;
		    	m_y = 0;
		        m_w = m_bmOrg.getWidth();
		        m_h = m_bmOrg.getHeight();
	            bRet = true;
	        }
	        return bRet;
		}
		/**
		 * A zero angle or a null bitmap returns the input. When a new bitmap is made, the input is
		 * recycled; on OutOfMemoryError the input comes back unrotated. A 90-degree turn of a W×H
		 * bitmap yields H×W.
		 */
		private static Bitmap rotate(Bitmap b, float degrees, float nCenterX, float nCenterY) {        
	        if (degrees != 0 && b != null) {         
	            Matrix m = new Matrix();        
	            m.setRotate(degrees, nCenterX, nCenterY);   // 旋转 degrees 度, 中点坐标 nCenterX,nCenterY     
	            try {
	            	// 生成新的矩阵图像
	                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);           
	                if (b != b2) {     
	                    b.recycle();     
	                    b = b2;     
	                }  
	            } catch (OutOfMemoryError ex) {     
	                // 内存不足时返回原始的bitmap     
	            }     
	        }        
	        return b;         		
		}
		public static boolean ShowImageFitScreen(){
			boolean bRet = false;
			if (m_bmOrg!=null){
	        	ZrdLog.Log(String.format("img size = %d * %d", m_nImgViewW, m_nImgViewH));
	        	ZrdLog.Log(String.format("bm size = %d * %d", m_bmOrg.getWidth(), m_bmOrg.getHeight()));
	             // Rotates 90 degrees when the view and the bitmap differ in orientation, e.g. an
	             // 800×480 view and a 600×900 bitmap give a 900×600 bitmap. A square view or
	             // square bitmap is never rotated.
	             if ( ( m_nImgViewW>m_nImgViewH && m_bmOrg.getWidth()<m_bmOrg.getHeight() ) 
	            	|| ( m_nImgViewW<m_nImgViewH && m_bmOrg.getWidth()>m_bmOrg.getHeight() ) ){
	            	 ZrdLog.Log("ShowImageFitScreen Rotate");
	            	 m_bmOrg = rotate(m_bmOrg, 90, m_bmOrg.getWidth()/2, m_bmOrg.getHeight()/2);
	            	 m_img.setImageBitmap(m_bmOrg);
	             } else {
            		 m_img.setImageBitmap(m_bmOrg);
	             }
	           	 ZrdLog.Log(String.format("img size = %d * %d", m_nImgViewW, m_nImgViewH));
	        	 ZrdLog.Log(String.format("bm size = %d * %d", m_bmOrg.getWidth(), m_bmOrg.getHeight()));
	             bRet = true;
			}
			return bRet;
		}
		public boolean Scroll(float fDistX, float fDistY) {
        	if(m_bmOrg==null) return false;
        	ZrdLog.Log("####################");
        	ShowInfo();           		

        	//可见区域在图象中的位置。
        	m_x += fDistX;
        	m_y += fDistY;
        	// The compound assignments cast the float sums back to int and drop the fraction: m_x
        	// 10 plus 2.7 becomes 12. The clamps then keep the window within [0, width - m_w] so
        	// the crop stays inside the bitmap.
        	if(m_x<0) m_x = 0;
        	if(m_y<0) m_y = 0;
        	if(m_x>(m_bmOrg.getWidth()-m_w)) m_x = (m_bmOrg.getWidth()-m_w);
        	if(m_y>(m_bmOrg.getHeight()-m_h)) m_y = (m_bmOrg.getHeight()-m_h);
 
        	ShowInfo();
        	// The crop is shown at its own pixel size and, unlike in ResizeImage, is not scaled
        	// back up.
        	Bitmap newB = Bitmap.createBitmap(m_bmOrg, m_x, m_y, m_w, m_h);
        	m_img.setImageBitmap(newB);
        	return true;
		}
		
		public boolean ResizeImage(float nScale) {
        	
        	boolean bRet = false;
            if (m_bmOrg!=null){
	        	ZrdLog.Log("################################");
	        	bRet = true;
	
	        	ShowInfo();
	        	 
	        	// The scale accumulates across calls, so two calls with 2 give 4.
	        	m_nScale *= nScale;
	        	 
	        	// 不小于原始大小
	        	if(m_nScale<1) m_nScale = 1;
	        	 
	        	// 可见区域不小于10像素
	        	int w = m_bmOrg.getWidth();
	        	int h = m_bmOrg.getHeight();
	        	// Caps the scale so each side keeps at least 10 pixels, using integer division:
	        	// with h 600 and a scale of 80, 600/80 is 7.5, so the scale becomes 60.
	        	if ( (w)/m_nScale < 10){
	        		m_nScale = w / 10;
	        	}
	        	if ( (h)/m_nScale < 10){
	        		m_nScale = h / 10;
	        	}
	    		//当前图象的中心
	        	int x = m_x + m_w/2; 
	        	int y = m_y + m_h/2; 
	    		    		
	        	// Keeps the old window centre: with w 1000, m_x 0 and m_w 1000 the centre is 500,
	        	// and scale 2 gives m_w 500 and m_x 250. The clamps then pull the right and bottom
	        	// edges back inside first, then the left and top.
	        	m_w = (int)(w/m_nScale);
	        	m_h = (int)(h/m_nScale);
	        	m_x = (int)( x - (w/m_nScale)/2 );	
	        	m_y = (int)( y - (h/m_nScale)/2 );
	        	 
	        	if(m_x+m_w>w) m_x = w - m_w;	        	
	        	if(m_y+m_h>h) m_y = h - m_h;
	        	if(m_x<0) m_x = 0;
	        	if(m_y<0) m_y = 0;
	        	 
	        	ShowInfo();
	
	        	Matrix matrix = new Matrix();
	        	// Scaling the crop by m_nScale restores roughly the bitmap's full size, e.g. a
	        	// 500-pixel window at scale 2 becomes 1000 pixels.
	        	matrix.setScale(m_nScale,m_nScale);
	        	Bitmap bmDest = Bitmap.createBitmap(m_bmOrg, m_x, m_y, m_w, m_h, matrix, true);
	        	m_img.setImageBitmap(bmDest);
	        	 
            }
        	return bRet;
        }
		public void ShowInfo(){
	        // The format arguments are evaluated even when logging is off, so m_bmOrg and m_img
	        // must be non-null; Scroll and ResizeImage check m_bmOrg before calling this.
	        ZrdLog.Log(String.format("Bmp=%d*%d, Img=%d*%d, Top=%d*%d, Scale=%f | (%d*%d)", m_bmOrg.getWidth(), m_bmOrg.getHeight(), m_w, m_h, m_x, m_y, m_nScale, m_img.getWidth(), m_img.getHeight()));                		
		}
    }

}
