package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Audience Network SDK native ad: the ad service can't be had here. A load answers
 * no fill unless AdSettings.testFill is set, which gives plain placeholder texts and images.
 */
public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    /** An ad image; here a plain bitmap of one colour. */
    public static class Image {
        private final Bitmap bitmap;

        Image(int color) {
            bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }

        Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored here, while the SDK uses it to choose which media to cache before
     * reporting the load.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = AdSettings.testFill;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(NativeAd.this);
                else listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return loaded ? "Sponsored " + placementId : null;
    }

    public String getAdSubtitle() {
        return loaded ? "Placeholder ad" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Placeholder" : null;
    }

    public String getAdBody() {
        return loaded ? "Placeholder ad text" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(Color.rgb(59, 89, 152)) : null;
    }

    /**
     * This stub sets the bitmap at once on the calling thread; the SDK downloads the image from
     * its address and shows it later.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) imageView.setImageBitmap(image.getBitmap());
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    /**
     * This is empty here, unlike the SDK, which detaches the ad from its views, so click listeners
     * set by registerViewForInteraction stay in place.
     */
    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
