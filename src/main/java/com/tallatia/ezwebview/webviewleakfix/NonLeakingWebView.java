package com.tallatia.ezwebview.webviewleakfix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView built on the application context, so that it keeps no activity alive, and that leaves
 * its parent when it is destroyed.
 */
public class NonLeakingWebView extends WebView {
    public NonLeakingWebView(Context context, AttributeSet attrs) {
        // Only the application context is passed on, whatever context inflates the view.
        super(context.getApplicationContext(), attrs);
    }

    @Override
    public void destroy() {
        // The view leaves its parent before it is destroyed, so no layout keeps holding a
        // destroyed view.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        super.destroy();
    }
}
