/*
 * Turns the web viewer screen's events into actions on that screen. The activity forwards clicks,
 * long presses, page progress, titles, history changes and back presses, and each handler calls
 * back into the activity's public methods (reload, loadUrl, showTitle, showBackForward, finish) or
 * starts a system intent. Saving a link or image needs the storage permission. When it is missing,
 * the address is held in pendingDownload until the activity reports the grant through
 * onPermissionGranted, which then enqueues the download with DownloadManager.
 */
package com.fenroro.webviewer.presenter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenroro.webviewer.ui.WebViewerActivity;
import com.fenroro.webviewer.util.ClipboardUtils;
import com.fenroro.webviewer.util.PermissionUtils;
import com.fenroro.webviewer.util.UrlUtils;

import java.net.MalformedURLException;

import kr.talrero.zyraqw.R;

/**
 * Decides what the web viewer screen does with each of its events.
 */
public class WebViewPresenter implements IWebViewPresenter {
    /**
     * The screen this presenter drives; it is also the Context for toasts, dialogs, strings and
     * the download service.
     */
    private final WebViewerActivity view;
    /** The address that waits for the storage permission before it is saved. */
    private String pendingDownload;

    public WebViewPresenter(WebViewerActivity view) {
        this.view = view;
    }

    /**
     * Handles the popup menu's items for the current page address path. The popup is dismissed
     * first whatever the id, and an id that matches no item does nothing more.
     */
    @Override
    public void onClick(int id, String path, PopupWindow popupWindow) {
        popupWindow.dismiss();
        if (id == R.id.popupRefresh) {
            view.reload();
        } else if (id == R.id.popupCopyLink) {
            copyLink(path);
        } else if (id == R.id.popupOpenWith) {
            // Open with wraps an ACTION_VIEW intent in a chooser, so the user picks the app even
            // when a default handler exists.
            view.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(path)),
                    view.getString(R.string.open_with)));
        } else if (id == R.id.popupShare) {
            // Share sends the address as plain text, also through a chooser.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, path);
            view.startActivity(Intent.createChooser(share, view.getString(R.string.share)));
        }
    }

    /** An empty address closes the screen; one without a scheme is taken as http. */
    @Override
    public void validateUrl(String value) {
        // Null, empty or blank input, such as a screen started without a "url" extra, shows a
        // toast and ends the screen; the return keeps loadUrl from running.
        if (value == null || value.trim().isEmpty()) {
            Toast.makeText(view, R.string.invalid_url, Toast.LENGTH_SHORT).show();
            view.finish();
            return;
        }
        String url = value.trim();
        if (!url.contains("://")) url = "http://" + url;
        view.loadUrl(url);
    }

    /** A link or an image offers Copy link and Save. */
    @Override
    public void onLongClick(WebView.HitTestResult clickedLink) {
        // Any other hit type, for example UNKNOWN_TYPE, returns without a dialog.
        int type = clickedLink.getType();
        if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE && type != WebView.HitTestResult.IMAGE_TYPE
                && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) return;
        // getExtra holds the link or image address; it is final so the dialog listener can use it,
        // and it also becomes the dialog title.
        final String url = clickedLink.getExtra();
        new AlertDialog.Builder(view)
                .setTitle(url)
                .setItems(new String[]{view.getString(R.string.copy_link), view.getString(R.string.save)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into the items array above: 0 is Copy link
                                // and 1 is Save.
                                if (which == 0) copyLink(url);
                                else save(url);
                            }
                        })
                .show();
    }

    @Override
    public void onProgressChanged(SwipeRefreshLayout srlRefresh, int progress) {
        // The refresh spinner follows loading: progress 40 keeps it on and 100 turns it off.
        srlRefresh.setRefreshing(progress < 100);
    }

    @Override
    public void onBackPressed(PopupWindow popupWindow, WebView webView) {
        // Back closes an open menu first, then walks the page history, and ends the screen only
        // when neither applies.
        if (popupWindow.isShowing()) popupWindow.dismiss();
        else if (webView.canGoBack()) webView.goBack();
        else view.finish();
    }

    /** The buttons show only when history allows one of them, each enabled when it can act. */
    @Override
    public void setEnabledGoBackAndGoFoward(boolean goBack, boolean goFoward) {
        // For example, goBack true and goFoward false shows both buttons with forward disabled;
        // both false hides them.
        view.showBackForward(goBack || goFoward, goBack, goFoward);
    }

    @Override
    public void onReceivedTitle(String title, String path) {
        String host;
        // The header shows only the host when the address parses; an address that UrlUtils can't
        // parse is shown whole.
        try {
            host = UrlUtils.getHost(path);
        } catch (MalformedURLException e) {
            host = path;
        }
        view.showTitle(title, host);
    }

    /** Called by the screen when the storage permission has been granted. */
    public void onPermissionGranted() {
        // Only the last waiting address is kept, since save overwrites it; clearing it afterwards
        // stops a later grant from downloading it again.
        if (pendingDownload != null) download(pendingDownload);
        pendingDownload = null;
    }

    private void copyLink(String url) {
        ClipboardUtils.copyText(view, url);
        Toast.makeText(view, R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * With the permission present the download starts now; otherwise the address waits for
     * onPermissionGranted.
     */
    private void save(String url) {
        if (PermissionUtils.hasPermission(view, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PermissionUtils.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            download(url);
        } else {
            pendingDownload = url;
        }
    }

    private void download(String url) {
        // The file goes to the public Downloads folder, named by URLUtil from the address alone
        // (no content disposition or MIME type is passed), and its notification stays after
        // completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, null, null));
        ((DownloadManager) view.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
