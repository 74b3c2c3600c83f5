/*
 * Tests WebViewerActivity, the in-app browser, by opening it with a url extra and driving its
 * WebView shadow. The shadow loads no pages, so the tests call the WebChromeClient and
 * WebViewClient callbacks themselves and set canGoBack by hand. They then check the title and
 * host, the refresh indicator, the history buttons, the order of back presses, the popup menu's
 * actions, and image saving with the storage permission.
 */
package kr.talrero.zyraqw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenroro.webviewer.ui.WebViewerActivity;
import com.fenroro.webviewer.util.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser: WebViewerActivity and its WebViewPresenter. */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest extends TestSupport {
    private static final String PAGE = "https://example.com/a/page.html";

    /**
     * The address travels in the "url" extra. setup runs the activity through create, start and
     * resume, so the first load has happened by the time it returns.
     */
    private static WebViewerActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewerActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
    }

    private static WebView web(WebViewerActivity browser) {
        return (WebView) browser.findViewById(R.id.webView);
    }

    /**
     * The latest popup window the app showed, which is the more-menu popup.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(WebViewerActivity browser, int id) {
        return ((TextView) browser.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheAddressAndShowsTitleHostAndProgress() {
        WebViewerActivity browser = open("example.com/a");
        WebView web = web(browser);
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Example");
        assertEquals("Example", text(browser, R.id.tvTitle));
        // The address line shows only the host, not the full address.
        assertEquals("example.com", text(browser, R.id.tvUrl));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) browser.findViewById(R.id.srlRefresh);
        // Progress below 100 keeps the refresh indicator spinning, and reaching 100 stops it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertTrue(refresh.isRefreshing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aSchemedAddressLoadsAsGivenAndAnEmptyOneCloses() {
        assertEquals(PAGE, shadowOf(web(open(PAGE))).getLastLoadedUrl());
        // A blank address shows a toast, finishes the activity and loads nothing.
        WebViewerActivity empty = open("  ");
        assertEquals("Invalid address", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(web(empty)).getLastLoadedUrl());
    }

    @Test
    public void backAndForwardShowOnlyWhenHistoryAllowsAndEnableWhenTheyCanAct() {
        WebViewerActivity browser = open(PAGE);
        WebView web = web(browser);
        View back = browser.findViewById(R.id.btnBack);
        View forward = browser.findViewById(R.id.btnForward);
        // Both history buttons are hidden until a finished page reports that it can go back.
        assertEquals(View.GONE, back.getVisibility());
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertTrue(back.isEnabled());
        // Forward stays disabled, because the shadow's canGoForward has not been set.
        assertFalse(forward.isEnabled());
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void backClosesThePopupThenGoesBackThenCloses() {
        WebViewerActivity browser = open(PAGE);
        WebView web = web(browser);
        browser.findViewById(R.id.btnMore).performClick();
        assertTrue(popup().isShowing());
        // The first back press only dismisses the popup. Later presses go back in history while
        // that is possible, and then finish the activity.
        browser.onBackPressed();
        assertFalse(popup().isShowing());
        assertFalse(browser.isFinishing());
        shadowOf(web).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    /**
     * Opens the more menu, clicks one item, and checks that the popup has closed.
     */
    private static void menu(WebViewerActivity browser, int item) {
        browser.findViewById(R.id.btnMore).performClick();
        popup().getContentView().findViewById(item).performClick();
        assertFalse(popup().isShowing());
    }

    /**
     * The app wraps its intents in a chooser. This returns the wrapped intent.
     */
    private static Intent chosen(WebViewerActivity browser) {
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuRefreshesCopiesOpensElsewhereAndShares() {
        WebViewerActivity browser = open(PAGE);
        WebView web = web(browser);
        menu(browser, R.id.popupRefresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu(browser, R.id.popupCopyLink);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        menu(browser, R.id.popupOpenWith);
        Intent view = chosen(browser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGE, view.getDataString());
        menu(browser, R.id.popupShare);
        Intent share = chosen(browser);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Makes a long press report an image hit at url. The dialog that opens is titled with the url,
     * and item 1 is the save action.
     */
    private static void longPressSave(WebViewerActivity browser, String url) {
        WebView web = web(browser);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(url, shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(1);
    }

    /**
     * Counts the downloads enqueued with the DownloadManager shadow.
     */
    private static int downloads(WebViewerActivity browser) {
        return shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void saveAsksForStoragePermissionAndDownloadsOnceGranted() {
        WebViewerActivity browser = open(PAGE);
        longPressSave(browser, "https://example.com/cat.png");
        // Without the permission, nothing is enqueued and a storage permission request is made
        // instead.
        assertEquals(0, downloads(browser));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers a granted result with the app's request code, so the save that was held back
        // proceeds.
        browser.onRequestPermissionsResult(PermissionUtils.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads(browser));

        // With the permission already granted, a second save downloads at once.
        longPressSave(browser, "https://example.com/dog.png");
        assertEquals(2, downloads(browser));
    }
}
