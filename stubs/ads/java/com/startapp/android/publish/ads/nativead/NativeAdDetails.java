package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/** Stand-in for the StartApp SDK native ad details: the ad service can't be had here. */
public class NativeAdDetails {
    private final int number;
    private final Bitmap image;

    NativeAdDetails(int number) {
        this.number = number;
        image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(230, 81, 0));
    }

    public String getTitle() {
        return "Sponsored app " + number;
    }

    public String getDescription() {
        return "Placeholder ad text";
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    /**
     * Both are empty here; the SDK's report the impression, and for a click open the ad's target.
     */
    public void sendImpression(Context context) {
    }

    public void sendClick(Context context) {
    }
}
