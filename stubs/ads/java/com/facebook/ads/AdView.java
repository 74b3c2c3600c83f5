package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Audience Network SDK banner: the ad service can't be had here. A load answers on
 * the main thread: no fill, or a plain placeholder when AdSettings.testFill is set.
 */
public class AdView extends FrameLayout implements Ad {
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the SDK, which loads whether or not a listener is set, this stub adds no
                // placeholder when no listener is set.
                if (listener == null) return;
                if (AdSettings.testFill) {
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Ad");
                    placeholder.setGravity(Gravity.CENTER);
                    placeholder.setTextColor(Color.WHITE);
                    placeholder.setBackgroundColor(Color.rgb(59, 89, 152));
                    placeholder.setMinHeight(adSize.getHeight());
                    addView(placeholder);
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
