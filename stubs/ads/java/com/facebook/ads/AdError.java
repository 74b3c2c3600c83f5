package com.facebook.ads;

/** Stand-in for the Audience Network SDK class: the ad service can't be had here. */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
