/*
 * Shows a single-choice dialog of the three services in item and passes text to the matching
 * sender class, together with a Handler for its result. Recommend uses promotional texts from
 * CloudVar and shows a toast for each service's outcome. Send shares the caller's text, cut to 110
 * characters, with a per-service suffix from CloudVar appended. The three Handler_ codes are the
 * what values senders post back; YSWeChat.Send also posts Handler_WBSend_ERR.
 */
package com.telvito.webapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telvito.childrenstudy.R;

public class YSWeibo {
	/**
	 * Message what codes posted back by the sender classes.
	 */
	public static final int Handler_WBSend_SUC = 0;	// 微博发送成功
	public static final int Handler_WBSend_ERR = 1;	// 发送报错
	public static final int Handler_WBAuth_ERR = 2;	// 验证报错

	/**
	 * Static so the click listener can read the trimmed text; each Send call overwrites it.
	 */
	private static String m_Msg = "";
	/**
	 * The order here sets the which index used by both listeners: 0, 1 or 2.
	 */
	private static String[] item = { "新浪微博", "腾讯微博", "Twitter" };
	
	/**
	 * 推荐
	 * 
	 * @param ct
	 */
	public static void Recommend(final Context ct) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(ct.getString(R.string.MsgChoiceShareMode));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CloudVar.GetVar(CloudVar.VarName.Points_Add_WeiboRecommend, "0");
				dialog.dismiss();
				String shareText = "";
				Handler handler = null;
				// which is the index of the tapped item. The Cancel button shares this listener
				// and passes DialogInterface.BUTTON_POSITIVE (-1), which matches no case, so
				// Cancel only dismisses.
				switch (which) {
				case 0:
					shareText = CloudVar.GetVar(CloudVar.VarName.Weibo_Recommend_Msg_Sina, "");
					// Created without a Looper, so it binds to the thread running onClick, the UI
					// thread, which lets the toasts show.
					handler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case Handler_WBSend_ERR:
								Toast.makeText(ct, ct.getString(R.string.MsgSinaWeiboSendErr), Toast.LENGTH_SHORT).show();
								break;
							case Handler_WBAuth_ERR:
								Toast.makeText(ct, ct.getString(R.string.MsgSinaWeiboAuthErr), Toast.LENGTH_SHORT).show();
								break;
							case Handler_WBSend_SUC:
								Toast.makeText(ct, ct.getString(R.string.MsgSinaWeiboSendSuc), Toast.LENGTH_SHORT).show();
								CloudVar.GetVar(CloudVar.VarName.Points_Add_WeiboRecommend, "0");
								break;

							}
						}
					};
					YSSinaWeibo.Send(ct, shareText, "", handler);
					break;
				case 1:
					shareText = CloudVar.GetVar(CloudVar.VarName.Weibo_Recommend_Msg_Tencent, "");
					handler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case Handler_WBSend_ERR:
								Toast.makeText(ct, ct.getString(R.string.MsgTencentWeiboSendErr), Toast.LENGTH_SHORT).show();
								break;
							case Handler_WBAuth_ERR:
								Toast.makeText(ct, ct.getString(R.string.MsgTencentWeiboAuthErr), Toast.LENGTH_SHORT).show();
								break;
							case Handler_WBSend_SUC:
								Toast.makeText(ct,ct.getString(R.string.MsgTencentWeiboSendSuc), Toast.LENGTH_SHORT).show();
								CloudVar.GetVar(CloudVar.VarName.Points_Add_WeiboRecommend, "0");
								break;

							}
						}
					};
					YSTencentWeibo.Send(ct, shareText, "", handler);
					break;
				case 2:
					shareText = CloudVar.GetVar(CloudVar.VarName.Weibo_Recommend_Msg_Twitter, "");
					handler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case Handler_WBSend_ERR:
								Toast.makeText(ct,ct.getString(R.string.MsgTwitterSendErr), Toast.LENGTH_SHORT).show();
								break;
							case Handler_WBAuth_ERR:
								Toast.makeText(ct,ct.getString(R.string.MsgTwitterAuthErr), Toast.LENGTH_SHORT).show();
								break;
							case Handler_WBSend_SUC:
								Toast.makeText(ct, ct.getString(R.string.MsgTwitterSendSuc), Toast.LENGTH_SHORT).show();
								CloudVar.GetVar(CloudVar.VarName.Points_Add_WeiboRecommend, "0");
								break;
							}
						}
					};
					// This sender takes no second text argument.
					YSTwitter.Send(ct, shareText, handler);
					break;
				}
			}
		};
		builder.setSingleChoiceItems(item, -1, listener);
		builder.setPositiveButton(ct.getString(R.string.Cancel), listener);
		builder.show();
	}

	/**
	 * 询问分享方式
	 * 
	 * @param ct
	 * @param msg
	 */
	public static void Send(final Context ct, String msg) {
		// Text longer than 110 characters keeps its first 110, so 150 characters become 110. The
		// suffix is added after the cut, so the shared text can run past 110.
		m_Msg = msg;
		if (msg.length() > 110)
			m_Msg = msg.substring(0, 110);
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(ct.getString(R.string.MsgChoiceShareMode));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String shareText = "";
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case Handler_WBSend_ERR:

							break;
						case Handler_WBAuth_ERR:

							break;
						case Handler_WBSend_SUC:

							break;

						}
					}
				};

				// Same index mapping as in Recommend; Cancel's -1 again falls through every case.
				switch (which) {
				case 0:
					shareText = m_Msg
							+ CloudVar.GetVar(CloudVar.VarName.Weibo_Msg_Sina,
									"");
					YSSinaWeibo.Send(ct, shareText, "", handler);
					break;
				case 1:
					shareText = m_Msg
							+ CloudVar.GetVar(CloudVar.VarName.Weibo_Msg_Tencent, "");											
					YSTencentWeibo.Send(ct, shareText, "", handler);
					break;
				case 2:
					shareText = m_Msg
							+ CloudVar.GetVar(CloudVar.VarName.Weibo_Msg_Twitter,
									"");
					YSTwitter.Send(ct, shareText, handler);
					break;
				}
			}
		};
		// -1 means no item starts out selected, so the first tap triggers a send.
		builder.setSingleChoiceItems(item, -1, listener);
		builder.setPositiveButton(ct.getString(R.string.Cancel), listener);
		builder.show();
	}
}
