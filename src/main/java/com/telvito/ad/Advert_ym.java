/*
 * An ad platform stub: IsValid is false, Init has an empty body, and Interstitial_Show returns
 * false.
 */
package com.telvito.ad;

import android.content.Context;

public class Advert_ym extends YSAdvert implements interfaceYSAdvert {
    @Override
    public boolean IsValid(){
        return false;
    }

    @Override
    public void Init(Context ct,int advertLayout){

    }

    @Override
    public boolean Interstitial_Show(){
        return false;
    }
}
