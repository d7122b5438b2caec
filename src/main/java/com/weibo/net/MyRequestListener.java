/*
 * Shows a long Toast on the UI thread of the Activity it was built with. A completed request shows
 * the success text, and an error shows the failure text followed by the exception message. IO
 * exceptions show nothing.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.weibo.android.R;

import java.io.IOException;

/** 
* Class function： 发送结果提示 
*/
class MyRequestListener implements AsyncWeiboRunner.RequestListener {
	/**
	 * The field is static, so every instance uses the context passed to the most recent
	 * constructor.
	 */
	private static Context m_ct = null;

	MyRequestListener(Context ct) {
		m_ct = ct;
	}

	@Override
	public void onComplete(final String response) {
		Activity ct = (Activity)m_ct;
		ct.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(m_ct, 
						R.string.send_sucess,
						Toast.LENGTH_LONG).show();
			}});
	}
	@Override
	public void onIOException(IOException e) {
		
	}
	@Override
	public void onError(final WeiboException e) {
		Activity ct = (Activity)m_ct;
		ct.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(m_ct, 
						String.format(m_ct.getString(R.string.send_failed) + ":%s",
								e.getMessage()),
						Toast.LENGTH_LONG).show();
			}});
	}
}
