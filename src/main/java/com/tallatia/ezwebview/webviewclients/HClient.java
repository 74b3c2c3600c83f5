package com.tallatia.ezwebview.webviewclients;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each link to the callback first: the web view loads it only when the callback does not
 * take it. When a page has loaded, its cookies go to the callback and the loaded action runs.
 */
public class HClient extends WebViewClient {
    private final Activity activity;
    private final Callback callback;
    private final Runnable loaded;

    public interface Callback {
        void retrieveCookie(String cookie_string);

        /** Returns true when it handled the url itself, so the web view must not load it. */
        boolean overridedefaultlogic(String url, Activity activity);
    }

    public HClient(Activity activity, Callback callback, Runnable loaded) {
        this.activity = activity;
        this.callback = callback;
        this.loaded = loaded;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true means the callback took the url and the web view does not load it. false lets the
        // web view load it.
        return callback.overridedefaultlogic(url, activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // CookieManager returns null when the url has no cookies, and that null goes to the
        // callback as it is.
        callback.retrieveCookie(CookieManager.getInstance().getCookie(url));
        // loaded is optional. It runs after the cookies are handed over, on every finished page.
        if (loaded != null) loaded.run();
    }
}
