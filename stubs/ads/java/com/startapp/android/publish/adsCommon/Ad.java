package com.startapp.android.publish.adsCommon;

/** Stand-in for the StartApp SDK base ad class: the ad service can't be had here. */
public class Ad {
}
