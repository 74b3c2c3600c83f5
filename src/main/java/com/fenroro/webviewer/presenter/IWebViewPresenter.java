/*
 * Declares the callbacks a web-view screen hands to its presenter: option clicks with a popup, URL
 * validation, long presses on hit-test results, load progress for a refresh layout, back presses,
 * navigation-button state and received page titles.
 */
package com.fenroro.webviewer.presenter;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.PopupWindow;

public interface IWebViewPresenter {

    public void onClick(int id, String path, PopupWindow popupWindow);

    public void validateUrl(String value);
    public void onLongClick(WebView.HitTestResult clickedLink);
    public void onProgressChanged(SwipeRefreshLayout srlRefresh, int progress);
    public void onBackPressed(PopupWindow popupWindow, WebView webView);
    public void setEnabledGoBackAndGoFoward(boolean goBack, boolean goFoward);
    public void onReceivedTitle(String title, String path);
}
