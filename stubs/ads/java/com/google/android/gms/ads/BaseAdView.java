package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's common view class: the ad service can't be had here. A load answers
 * on the main thread, as the SDK does: no fill, or a plain placeholder when AdRequest.testFill is set.
 */
public class BaseAdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdRequest.testFill) {
                    removeAllViews();
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Ad " + adUnitId);
                    placeholder.setGravity(Gravity.CENTER);
                    placeholder.setTextColor(Color.WHITE);
                    placeholder.setBackgroundColor(Color.rgb(0, 121, 107));
                    // Falls back to 50 when no size is set or the height is not positive
                    // (SMART_BANNER's -2 gives 50); the SDK instead throws if the size or ad unit
                    // id is unset before loadAd.
                    placeholder.setMinHeight(adSize != null && adSize.getHeight() > 0 ? adSize.getHeight() : 50);
                    addView(placeholder);
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
