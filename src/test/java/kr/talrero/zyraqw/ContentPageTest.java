/*
 * Exercises the content screen under Robolectric. Most tests start the activity with a URL and a
 * video flag through open. They then wait in shown until its web view has been handed HTML through
 * loadDataWithBaseURL. After that they drive the web view's client, its chrome client or the
 * activity's lifecycle, and check the views, dialogs or started intents that result. The shared
 * server field is started by most tests; the first test shuts it down part way through so that
 * only the cache can serve the page. The last test checks the console handler on its own, with no
 * activity.
 */
package kr.talrero.zyraqw;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenroro.webviewer.ui.WebViewerActivity;
import com.tallatia.ezwebview.webviewclients.SoundCloud;
import com.tallatia.ezwebview.webviewleakfix.NonLeakingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content page (WebResActivity, FragWebRes and the ezwebview classes). */
@RunWith(RobolectricTestRunner.class)
public class ContentPageTest extends TestSupport {

    /**
     * Puts the "URL" and "VID" extras on the intent and runs setup, so create, start and resume
     * have all happened before the controller is returned. Callers keep the controller when they
     * need later lifecycle steps such as recreate or destroy.
     */
    private static ActivityController<WebResActivity> open(String url, boolean video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebResActivity.class)
                .putExtra("URL", url).putExtra("VID", video);
        return Robolectric.buildActivity(WebResActivity.class, intent).setup();
    }

    /**
     * Loading is asynchronous, so this waits until the shadow web view has recorded a
     * loadDataWithBaseURL call. A non-null record means the page content has been handed to the
     * web view.
     */
    private static NonLeakingWebView shown(final WebResActivity page) throws Exception {
        final NonLeakingWebView web = (NonLeakingWebView) page.findViewById(R.id.videoplayer);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return web;
    }

    @Test
    public void downloadsShowsAndCachesThePageThenReadsTheCache() throws Exception {
        server = ContentServer.start();
        WebResActivity page = open(BASE + "page1.html", false).get();
        NonLeakingWebView web = shown(page);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Getting started</h1>"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The file stored under the page's name must not contain the heading text, so what is kept
        // on disk is not the plain HTML that was shown.
        String cached = new String(Files.readAllBytes(new File(page.getFilesDir(), "page1.html").toPath()), "UTF-8");
        assertFalse(cached.contains("Getting started"));

        // With the server shut down and the field cleared, the second open can only get its
        // content from the cache file. The equality check requires that path to give exactly the
        // same HTML string as the download did.
        server.shutdown();
        server = null;
        assertEquals(html, shadowOf(shown(open(BASE + "page1.html", false).get())).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theProgressCircleFadesOutWhenThePageHasLoaded() throws Exception {
        server = ContentServer.start();
        WebResActivity page = open(BASE + "page2.html", false).get();
        NonLeakingWebView web = shown(page);
        View circle = page.findViewById(R.id.progressloadingbarpx);
        // The circle is still visible after the content has been handed over; only onPageFinished
        // is expected to hide it.
        assertEquals(View.VISIBLE, circle.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "page2.html");
        // Advances the main looper two seconds, so any delayed hiding that onPageFinished posted
        // has run before the visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, circle.getVisibility());
    }

    @Test
    public void appLinksOpenTheInAppBrowserAndOtherLinksLoadHere() throws Exception {
        server = ContentServer.start();
        WebResActivity page = open(BASE + "page1.html", false).get();
        NonLeakingWebView web = shown(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL ending in "#app" is consumed (true) and opens the in-app browser with the fragment
        // removed, as the "url" extra shows. The same URL without the fragment returns false,
        // leaving the web view to load it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "page2.html#app"));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BASE + "page2.html", intent.getStringExtra("url"));
        assertFalse(client.shouldOverrideUrlLoading(web, BASE + "page2.html"));
    }

    @Test
    public void videoPagesShowFullScreenVideoInTheFrame() throws Exception {
        server = ContentServer.start();
        WebResActivity page = open(BASE + "page2.html", true).get();
        NonLeakingWebView web = shown(page);
        RelativeLayout frame = (RelativeLayout) page.findViewById(R.id.framevideoplayer);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(page);
        // A one-element array lets the lambda record the callback, since a lambda can only capture
        // effectively final locals.
        final boolean[] hidden = {false};
        // Showing a custom view must put it first in the frame, show the frame and hide the web
        // view. onHideCustomView must undo both and call the callback passed here.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertSame(video, frame.getChildAt(0));
        assertEquals(View.GONE, web.getVisibility());
        chrome.onHideCustomView();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void aFailedDownloadShowsContentNullWhoseOkClosesThePage() throws Exception {
        server = ContentServer.start();
        // missing.html is not served, so the download fails; the dialog appears later, hence the
        // wait.
        WebResActivity page = open(BASE + "missing.html", false).get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Content NULL", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the OK click posted to the main looper before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backClosesThePageAndCountsTowardTheInterstitial() throws Exception {
        server = ContentServer.start();
        // Threshold range 1-1 with random choice off and AdMob interstitials on, so a single
        // counted action should show the loaded AdMob ad.
        applyItems("random_inters_value", "1-1", "inters_set_random", false, "adm_inters", true);
        MyHelper.setIntersRand();
        // testFill makes the ad request succeed, so loadAdm ends with the loaded ad asserted after
        // the page is shown.
        com.google.android.gms.ads.AdRequest.testFill = true;
        IHelper.setInters(RuntimeEnvironment.getApplication());
        IHelper.loadAdm();
        ActivityController<WebResActivity> controller = open(BASE + "page1.html", false);
        shown(controller.get());
        assertTrue(IHelper.isLoadedAdm());
        // The back press counts toward the threshold of one. Loading is checked again only after
        // pause, stop and destroy, by which point the ad must no longer be reported as loaded.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(IHelper.isLoadedAdm());
    }

    @Test
    public void aRotatedPageShowsItsPageAgain() throws Exception {
        server = ContentServer.start();
        ActivityController<WebResActivity> controller = open(BASE + "page2.html", false);
        shown(controller.get());
        // recreate replaces the activity, and shown is called on the new instance from get(), so
        // the check proves the new instance shows page2 again.
        controller.recreate();
        assertTrue(shadowOf(shown(controller.get())).getLastLoadDataWithBaseURL().data.contains("Daily tips"));
    }

    @Test
    public void aPageClosedWhileItDownloadsLeavesItsAnswerUnused() throws Exception {
        // A bare MockWebServer on the content server's port answers 404 after a one-second header
        // delay, so the download is still in flight when the fragment is removed.
        server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(404).setHeadersDelay(1, TimeUnit.SECONDS));
        server.start(ContentServer.PORT);
        WebResActivity page = open(BASE + "slow.html", false).get();
        // Removes the fragment tagged "ClaTrans" and executes the transaction at once, so it is
        // gone before any answer arrives.
        page.getFragmentManager().beginTransaction().remove(page.getFragmentManager().findFragmentByTag("ClaTrans")).commit();
        page.getFragmentManager().executePendingTransactions();
        // takeRequest blocks until the request reaches the server, proving the download started.
        // The 1.5 second sleep outlasts the one-second delay, and idling then runs whatever the
        // answer posted.
        server.takeRequest();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // With the fragment attached, a failed download shows "Content NULL". Here no dialog at
        // all must appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theConsoleHandlerConsumesEveryMessage() {
        // Both a "JSON Data:" message and a plain one must return true, so every console message
        // is reported as handled whatever its text.
        SoundCloud console = new SoundCloud();
        assertTrue(console.onConsoleMessage(new ConsoleMessage("JSON Data: {\"a\":1}", "page", 1, ConsoleMessage.MessageLevel.LOG)));
        assertTrue(console.onConsoleMessage(new ConsoleMessage("hi", "page", 1, ConsoleMessage.MessageLevel.LOG)));
    }
}
