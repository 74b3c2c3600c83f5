package com.facebook.ads;

/** Stand-in for the Audience Network SDK type: the ad service can't be had here. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
