/* Stand-in for the GDT (Tencent ads) SDK: a splash ad that shows nothing; fetchAndShowIn reports
 * onADLoaded, onADPresent and onADExposure on the main looper, then onADDismissed 5000 ms later.
 * No network, nothing added to the container. Not the real SDK. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    /** How long the blank splash stays "shown" before it is dismissed. */
    private static final long SHOW_MILLIS = 5000;
    /** How long a fetched ad would stay valid. */
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(System.currentTimeMillis() + EXPIRE_MILLIS);
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, SHOW_MILLIS);
    }
}
