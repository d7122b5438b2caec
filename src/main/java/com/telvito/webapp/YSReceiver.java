/*
 * Forwards every broadcast it receives, with the same context and intent, to YSWall.onReceive.
 */
package com.telvito.webapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		YSWall.onReceive(context, intent);
	}
}
