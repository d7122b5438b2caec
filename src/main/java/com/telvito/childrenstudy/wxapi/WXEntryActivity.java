/*
 * Receives the callbacks that WeChat sends back to the app and forwards each one to YSWeChat. The
 * SDK instance made in onCreate parses every intent that arrives and calls onResp on this
 * activity, which passes the result on and then finishes. WXPayEntryActivity reuses this intent
 * handling and replaces only onResp.
 */
package com.telvito.childrenstudy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvito.app_package.R_App;
import com.telvito.webapp.YSWeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the answer to a sign-in or a share; hands it on to YSWeChat.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, R_App.ad_account_info.WeChatAppID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp auth = (SendAuth.Resp) resp;
			// The sign-in result text is the literal "ERR_OK" on success and otherwise the SDK's
			// error string, which the receiver must tell apart.
			String resMsg = resp.errCode == BaseResp.ErrCode.ERR_OK ? "ERR_OK" : resp.errStr;
			YSWeChat.onWXAuth(resMsg, auth.code, auth.url);
		} else {
			// Every other response type, such as a share, is reduced to 0 for success and 1 for
			// any error, cancel included.
			YSWeChat.ReturnResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1);
		}
		finish();
	}
}
