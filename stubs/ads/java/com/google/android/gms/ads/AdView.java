package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the AdMob SDK banner view: the ad service can't be had here. */
public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
