/*
 * An ad platform whose IsValid returns false, whose Init does nothing and whose Interstitial_Show
 * shows nothing.
 */
package com.telvito.ad;

import android.content.Context;

public class Advert_vivo extends YSAdvert implements interfaceYSAdvert {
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
