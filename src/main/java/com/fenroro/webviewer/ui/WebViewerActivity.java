/*
 * Hosts the in-app browser screen. onCreate finds the views and wires clicks, pull to refresh, and
 * the page and chrome callbacks to the presenter, then asks the presenter to check and load the
 * "url" extra. The presenter answers through the public methods at the bottom, so the activity
 * holds the views and the presenter holds the decisions. The storage permission result is passed
 * on only when it is granted, which releases any download the presenter held back.
 */
package com.fenroro.webviewer.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenroro.webviewer.presenter.WebViewPresenter;
import com.fenroro.webviewer.util.PermissionUtils;

import kr.talrero.zyraqw.R;

/**
 * In-app browser for the "url" extra: title and host on top, back, forward and a menu, pull to
 * refresh. WebViewPresenter decides what each event does.
 */
public class WebViewerActivity extends AppCompatActivity implements View.OnClickListener {
    private WebViewPresenter presenter;
    private WebView webView;
    private SwipeRefreshLayout srlRefresh;
    private TextView tvTitle;
    private TextView tvUrl;
    private View btnBack;
    private View btnForward;
    private View btnMore;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        // The presenter is made before any listener that calls it, since the page callbacks and
        // validateUrl use it.
        presenter = new WebViewPresenter(this);
        webView = (WebView) findViewById(R.id.webView);
        srlRefresh = (SwipeRefreshLayout) findViewById(R.id.srlRefresh);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvUrl = (TextView) findViewById(R.id.tvUrl);
        btnBack = findViewById(R.id.btnBack);
        btnForward = findViewById(R.id.btnForward);
        btnMore = findViewById(R.id.btnMore);
        // Close, back, forward and more share this activity's onClick, which tells them apart by
        // view id.
        findViewById(R.id.btnClose).setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        // The popup layout is inflated with no parent; its four items go through the same onClick
        // and fall through to the presenter.
        View menu = getLayoutInflater().inflate(R.layout.popup_web_viewer, null);
        for (int id : new int[]{R.id.popupRefresh, R.id.popupCopyLink, R.id.popupOpenWith, R.id.popupShare}) {
            menu.findViewById(id).setOnClickListener(this);
        }
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // JavaScript is on for every page this browser loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // History is read after each finished page, so the back and forward buttons match
                // it.
                presenter.setEnabledGoBackAndGoFoward(view.canGoBack(), view.canGoForward());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress drives the pull-to-refresh spinner, so it also shows for loads the user
                // did not start by pulling.
                presenter.onProgressChanged(srlRefresh, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title arrives with the web view's current address, from which the presenter
                // takes the host.
                presenter.onReceivedTitle(title, view.getUrl());
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                presenter.onLongClick(webView.getHitTestResult());
                // Returning false leaves the long press unconsumed, so the web view's own handling
                // still runs.
                return false;
            }
        });
        // Runs last, after all clients are set, so the first load already reports to them.
        presenter.validateUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not matched here are the popup items, passed to the presenter with the current page
        // address.
        if (id == R.id.btnClose) finish();
        else if (id == R.id.btnBack) webView.goBack();
        else if (id == R.id.btnForward) webView.goForward();
        else if (id == R.id.btnMore) popupWindow.showAsDropDown(btnMore);
        else presenter.onClick(id, webView.getUrl(), popupWindow);
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed(popupWindow, webView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the write-storage request code with a granted first result goes on; an empty result
        // array, as for a cancelled request, is skipped.
        if (requestCode == PermissionUtils.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.onPermissionGranted();
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the window goes, and the web view is destroyed before
        // super.onDestroy.
        popupWindow.dismiss();
        webView.destroy();
        super.onDestroy();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public void showTitle(String title, String host) {
        tvTitle.setText(title);
        tvUrl.setText(host);
    }

    /**
     * visible shows or hides both buttons together, while enabled is set for each direction
     * separately.
     */
    public void showBackForward(boolean visible, boolean canGoBack, boolean canGoForward) {
        btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnForward.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnBack.setEnabled(canGoBack);
        btnForward.setEnabled(canGoForward);
    }
}
