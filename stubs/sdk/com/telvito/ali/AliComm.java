/*
 * Stand-in for the Alipay billing module: no payment service is reached, every purchase answers
 * unpaid (message 1). Not the real module.
 */
package com.telvito.ali;

import android.content.Context;
import android.os.Handler;

public class AliComm {
	public static void AliBuy(Context context, String productName, String price, Handler handler) {
		handler.sendEmptyMessage(1);
	}
}
