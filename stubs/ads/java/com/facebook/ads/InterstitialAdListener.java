package com.facebook.ads;

/** Stand-in for the Audience Network SDK type: the ad service can't be had here. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
