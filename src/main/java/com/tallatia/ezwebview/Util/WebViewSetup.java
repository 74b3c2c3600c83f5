package com.tallatia.ezwebview.Util;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.tallatia.ezwebview.webviewclients.HClient;
import com.tallatia.ezwebview.webviewleakfix.NonLeakingWebView;

public class WebViewSetup {

    /**
     * Shows html in the web view with JavaScript on; links go through callback (HClient) and loaded
     * runs once the page has loaded. With video on, a page's full-screen video is shown in framer
     * in place of the web view, and taken down when it ends.
     */
    public static void setup_content_block_wb(Fragment fragment, final RelativeLayout framer,
                                              final NonLeakingWebView block, String html, boolean video,
                                              HClient.Callback callback, Runnable loaded) {
        WebSettings settings = block.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // HClient takes the fragment's activity, so the fragment must be attached when this is
        // called.
        block.setWebViewClient(new HClient(fragment.getActivity(), callback, loaded));
        if (video) {
            block.setWebChromeClient(new WebChromeClient() {
                // Kept so the page can be told when its full-screen view is gone.
                private CustomViewCallback videoCallback;

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    videoCallback = callback;
                    framer.addView(view, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // framer shows the video over the same area while the web view is hidden.
                    framer.setVisibility(View.VISIBLE);
                    block.setVisibility(View.GONE);
                }

                @Override
                public void onHideCustomView() {
                    framer.removeAllViews();
                    framer.setVisibility(View.GONE);
                    block.setVisibility(View.VISIBLE);
                    // The page is told only after the web view is back. The callback is then
                    // cleared, so it fires once per full-screen view.
                    if (videoCallback != null) videoCallback.onCustomViewHidden();
                    videoCallback = null;
                }
            });
        }
        // Loading comes last, after the clients are set, so the first page's events reach them.
        block.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
