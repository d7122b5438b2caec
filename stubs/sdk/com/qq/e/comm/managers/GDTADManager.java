/* Stand-in for the GDT (Tencent ads) SDK: process-wide manager; initWith always succeeds.
 * Not the real SDK. */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        return true;
    }
}
