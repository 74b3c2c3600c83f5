package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the AdMob SDK native express view: the ad service can't be had here. */
public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
