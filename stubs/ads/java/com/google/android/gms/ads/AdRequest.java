package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK class: the ad service can't be had here. Every load answers that no
 * ad is available, unless a test sets testFill, which makes loads succeed with placeholder content.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static boolean testFill = false;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
