package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK class: the ad service can't be had here. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
