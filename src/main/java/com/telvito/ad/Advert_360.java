/*
 * Reports itself invalid, so Advert's validity checks skip it. Init does nothing, and
 * Interstitial_Show always returns false without showing anything.
 */
package com.telvito.ad;

import android.content.Context;

public class Advert_360 extends YSAdvert implements interfaceYSAdvert {

    /**
     * 检测应用是否有效
     *
     * @return true为有效，false为无效
     */
    public boolean IsValid() {
        return false;
    }


    public void Init(Context ct, int advertLayout) {
    }

    public boolean Interstitial_Show() {
        return false;
    }
}
