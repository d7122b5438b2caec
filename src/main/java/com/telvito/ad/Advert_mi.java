/*
 * IsValid is false, so Advert passes over it wherever validity is checked. Init is empty and
 * Interstitial_Show returns false.
 */
package com.telvito.ad;

import android.content.Context;

public class Advert_mi extends YSAdvert implements interfaceYSAdvert {
	/**
	 * 检测应用是否有效
	 * @return	true为有效，false为无效
	 */
    public boolean IsValid() {
        return false;
    }

	public void Init(Context ct,int advertLayout) {
	}

	public boolean Interstitial_Show() {
		return false;
	}
}
