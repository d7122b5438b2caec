package com.telvito.childrenstudy.wxapi;

import com.telvito.webapp.YSWeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Started by WeChat with the answer to a payment; hands it on to YSWeChat.
 */
public class WXPayEntryActivity extends WXEntryActivity {
	@Override
	public void onResp(BaseResp resp) {
		YSWeChat.onAppPoints_WXPay(resp);
		finish();
	}
}
