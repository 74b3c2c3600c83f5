/*
 * Tests SplashActivity's startup: it fetches the config, applies it through MyHelper, optionally
 * loads an interstitial, and then starts MainActivity. Other tests cover the mirror fallback, the
 * error and no-connection dialogs, and how malformed or wrongly typed config values are handled.
 * Servers run on ContentServer.PORT because the splash's addresses point there. Tests poll with
 * waitFor because the work runs on background threads and the main looper.
 */
package kr.talrero.zyraqw;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import server.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {
    /**
     * Answers the config path with success or a 500 according to first, and every other path,
     * including the mirror query, according to second.
     */
    private MockWebServer serve(final boolean first, final boolean second) throws Exception {
        final String config = new String(Files.readAllBytes(new File("stubs/server/data/config.json").toPath()), "UTF-8");
        MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean ok = request.getPath().equals("/config.json") ? first : second;
                return ok ? new MockResponse().setBody(config) : new MockResponse().setResponseCode(500);
            }
        });
        s.start(ContentServer.PORT);
        return s;
    }

    /**
     * Waits for the splash to finish and runs its lifecycle through to destroy before reading
     * which activity it started.
     */
    private void assertStartsMain(ActivityController<SplashActivity> controller) throws Exception {
        final SplashActivity splash = controller.get();
        waitFor(() -> splash.isFinishing());
        controller.pause().stop().destroy();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void appliesTheServedConfigAndStartsMain() throws Exception {
        server = ContentServer.start();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertStartsMain(controller);
        assertTrue(MyHelper.getIsList());
        assertEquals("feedback@example.com", MyHelper.getMail());
        // The home address is derived from the package name and resolves to the served home file.
        assertEquals(BASE + "home.json", MyHelper.getHome1(controller.get().getPackageName()));
    }

    @Test
    public void theInInterstitialLoadedDuringTheSplashShowsAsMainStarts() throws Exception {
        server = ContentServer.start();
        // Makes the ad library's interstitial loads fill.
        com.google.android.gms.ads.AdRequest.testFill = true;
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        waitFor(() -> splash.isFinishing());
        // The interstitial is loaded while the splash finishes. Once the splash is torn down, the
        // loaded flag drops.
        assertTrue(IHelper.isLoadedAdm());
        controller.pause().stop().destroy();
        assertFalse(IHelper.isLoadedAdm());
    }

    @Test
    public void aRotationOrBackDuringTheWaitOpensNoMain() throws Exception {
        server = ContentServer.start();
        String config = new String(Files.readAllBytes(new File("stubs/server/data/config.json").toPath()), "UTF-8");
        // Without a splash ad the splash waits two seconds after the config.
        serveReplacing("/config.json", config.replace("\"adm_in\",\"value\":true", "\"adm_in\",\"value\":false"), new boolean[]{true});
        // Sets the flag to true so that seeing it turn false shows the served config has been
        // applied.
        MyHelper.setAdm_in(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !MyHelper.getAdm_in());
        MyHelper.setAdm_in(true);
        // Recreates the activity in the middle of the wait, then waits for the new instance to
        // apply the config again before pressing back.
        controller.recreate();
        waitFor(() -> !MyHelper.getAdm_in());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Neither the recreated instance nor the back press may lead to MainActivity being
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailingXurlFallsBackToXurl2() throws Exception {
        // The primary config request fails with 500, and the mirror succeeds.
        server = serve(false, true);
        assertStartsMain(Robolectric.buildActivity(SplashActivity.class).setup());
        // The requests arrive in order: first the plain path, then the same path with the mirror
        // query.
        assertEquals("/config.json", server.takeRequest().getPath());
        assertEquals("/config.json?mirror=2", server.takeRequest().getPath());
    }

    @Test
    public void bothFailingShowsErrorWhoseOkClosesTheSplash() throws Exception {
        server = serve(false, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Error Occurred"));
        // Exactly two requests, one per address, are made before the error dialog shows.
        assertEquals(2, server.getRequestCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so the finish triggered by the dialog button takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNoConnectionDialog() throws Exception {
        String port = System.getProperty("check.port");
        // With check.port set to 9, the connection check fails, so the no-connection dialog shows.
        // The previous value is restored afterwards.
        System.setProperty("check.port", "9");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            AlertDialog dialog = waitForDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("No internet connection"));
        } finally {
            System.setProperty("check.port", port);
        }
    }

    @Test
    public void aWrongTypedValueStopsTheLoopAndReportsFailure() throws Exception {
        // Sets more to false first, so that the later true value can be seen not to apply.
        applyItems("more", false);
        // Items are applied in order, and the loop stops at the wrongly typed list value. The
        // email before it is applied; more after it is not.
        ConfigListener result = applyItems("feedback_email", "first@example.com", "list", "not a boolean", "more", true);
        assertFalse(result.status);
        assertEquals("Error Occurred", result.message);
        assertEquals("first@example.com", MyHelper.getMail());
        assertFalse(MyHelper.getIsMore());
    }

    @Test
    public void bannerPositionsAreTopOrBottomAndAnythingElseKeepsThePrevious() throws Exception {
        // Positions are matched ignoring surrounding spaces and letter case, so " Bottom " counts
        // as bottom.
        applyItems("adm_bnr_pos", "top", "stapp_bnr_pos", " Bottom ", "fb_bnr_pos", "top");
        assertEquals(MyHelper.ADM_TOP, MyHelper.getAdmBnrPos());
        assertEquals(MyHelper.STAP_BOTTOM, MyHelper.getStapBnrPos());
        assertEquals(MyHelper.FB_TOP, MyHelper.getFbBnrPos());
        // "middle" is neither top nor bottom, so the earlier ADM_TOP stays. "BOTTOM" is accepted.
        applyItems("adm_bnr_pos", "middle", "fb_bnr_pos", "BOTTOM");
        assertEquals(MyHelper.ADM_TOP, MyHelper.getAdmBnrPos());
        assertEquals(MyHelper.FB_BOTTOM, MyHelper.getFbBnrPos());
    }

    @Test
    public void nativePositionListsAndTheRandomIntersRange() throws Exception {
        // Comma lists with or without spaces become int arrays, and "3-5" is an inclusive range.
        applyItems("stapp_native_pos", "1, 3", "fb_native_more_pos", "2", "random_inters_value", "3-5");
        assertArrayEquals(new int[]{1, 3}, MyHelper.getStapNatPos());
        assertArrayEquals(new int[]{2}, MyHelper.getFbNatMorePos());
        for (int i = 0; i < 30; i++) {
            int value = MyHelper.getIntersRandomValue();
            assertTrue(value >= 3 && value <= 5);
        }
        // A single number is used as it stands, so "0" gives 0 and "4" gives 4.
        applyItems("random_inters_value", "0");
        assertEquals(0, MyHelper.getIntersRandomValue());
        applyItems("random_inters_value", "4");
        assertEquals(4, MyHelper.getIntersRandomValue());
        // A non-number inside a list or a range reports failure through the listener's message.
        assertEquals("Error Occurred", applyItems("fb_native_more_pos", "2,x").message);
        assertEquals("Error Occurred", applyItems("random_inters_value", "a-b").message);
    }
}
