package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK entry point: the ad service can't be had here. Every load of this
 * network answers no ad, unless a test sets testFill, which makes loads succeed with placeholders.
 */
public class StartAppSDK {
    public static boolean testFill = false;

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
