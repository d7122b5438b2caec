/*
 * Keeps crash reports for later sending. init installs the singleton as the process-wide default
 * handler, and uncaughtException writes the build fields and the stack trace to a crash-*.log in
 * the files dir before passing the exception on. On a later run, sendPreviousReportsToServer
 * uploads each such file and deletes it. init must run first, because both paths use the context
 * it stores.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Build;

import com.cynolix.common.ZrdCommon.ZrdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * Saves a report of each uncaught exception to a file in the app's files dir, then hands the
 * exception on to the handler that was there before; saved reports are sent on the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String REPORT_PREFIX = "crash-";
	private static final String REPORT_SUFFIX = ".log";
	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		mContext = ctx;
		// Skipping this when the handler is already installed keeps a second init from storing
		// itself as the previous handler, which would make uncaughtException call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before chaining, since the previous handler may end the process.
		saveCrashInfoToFile(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	//保存错误信息（设备信息及调用栈）到文件
	private void saveCrashInfoToFile(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Build's fields are static, hence get(null); a field that cannot be read is logged and
		// skipped, so one failure does not lose the report.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				pw.println(field.getName() + "=" + field.get(null));
			} catch (Exception e) {
				ZrdLog.Log("Error while collect crash info", e.getMessage());
			}
		}
		ex.printStackTrace(pw);
		pw.close();
		try {
			File f = new File(mContext.getFilesDir(), REPORT_PREFIX + System.currentTimeMillis() + REPORT_SUFFIX);
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			ZrdLog.Log("Error while writing crash report", e.getMessage());
		}
	}

	//发送以前保存的错误报告，发出后删除
	public void sendPreviousReportsToServer() {
		File[] files = mContext.getFilesDir().listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().startsWith(REPORT_PREFIX) || !f.getName().endsWith(REPORT_SUFFIX)) {
				continue;
			}
			try {
				FileInputStream fis = new FileInputStream(f);
				byte[] buffer = new byte[(int) f.length()];
				fis.read(buffer);
				fis.close();
				YSHtml.SendErrLog(mContext, "CrashHandler", new String(buffer, "UTF-8"));
				// A file is deleted only after sending returns without an exception; a failed file
				// stays and is tried again on the next call.
				f.delete();
			} catch (Exception e) {
				ZrdLog.Log("Error while sending crash report", e.getMessage());
			}
		}
	}
}
