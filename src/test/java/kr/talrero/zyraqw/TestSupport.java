package kr.talrero.zyraqw;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.util.MyCrypt;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: applies configs through MyHelper's own request, waits for the app's threads,
 * and resets the ad stand-ins after each test.
 */
public abstract class TestSupport {
    /**
     * Matches the port ContentServer serves on.
     */
    static final String BASE = "http://localhost:8737/";

    MockWebServer server;

    @After
    public void resetAds() throws Exception {
        // Each test's server is shut down here so the fixed port is free for the next test.
        if (server != null) server.shutdown();
        // These flags are static and would otherwise carry into later tests.
        com.google.android.gms.ads.AdRequest.testFill = false;
        com.facebook.ads.AdSettings.testFill = false;
        com.startapp.android.publish.adsCommon.StartAppSDK.testFill = false;
    }

    /** Encrypts with the key MyHelper derives from the package name. */
    static String encrypt(String plain) throws Exception {
        return new MyCrypt().encrypt(plain, "kr.talrero.zyraq");
    }

    /**
     * status stays null until onReqComplete runs, which is what applyConfig polls for.
     */
    public static class ConfigListener extends Activity implements MyHelper.RequestTaskListener {
        Boolean status;
        String message;

        @Override
        public void onReqComplete(boolean status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    /** Fetches and applies the config at url through MyHelper.getSvr, as the splash does. */
    static ConfigListener applyConfig(String url) throws Exception {
        final ConfigListener listener = Robolectric.buildActivity(ConfigListener.class).setup().get();
        // getSvr takes the address in its encrypted form.
        MyHelper.getSvr(listener, encrypt(url));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.status != null;
            }
        });
        return listener;
    }

    /**
     * Serves stubs/server/data on this machine and applies its config as the splash does, with the
     * interstitials it sets up.
     */
    MockWebServer serveAndApplyConfig() throws Exception {
        server = ContentServer.start();
        ConfigListener listener = applyConfig(BASE + "config.json");
        // Sets up the interstitials after the config, as the splash does.
        IHelper.setInters(listener);
        IHelper.setIntersFB(listener);
        return server;
    }

    /** Serves stubs/server/data again, with body in place of the file at path while bad[0] holds. */
    void serveReplacing(final String path, final String body, final boolean[] bad) throws Exception {
        // Replaces the running server on the same port, so the app's addresses still reach it.
        server.shutdown();
        server = new MockWebServer();
        server.setDispatcher(new ContentServer(new File("stubs/server/data")) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // bad[0] is read on every request, so the test can switch the served body back.
                if (bad[0] && request.getPath().equals(path)) return new MockResponse().setBody(body);
                return super.dispatch(request);
            }
        });
        server.start(ContentServer.PORT);
    }

    /** Applies a config made of the given name/value pairs, served once by a server of its own. */
    static ConfigListener applyItems(Object... pairs) throws Exception {
        JSONArray items = new JSONArray();
        // Arguments alternate name and value. An odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            items.put(new JSONObject().put("name", pairs[i]).put("value", pairs[i + 1]));
        }
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(
                new JSONObject().put("data", new JSONObject().put("item", items)).toString()));
        // Takes any free port and is shut down in finally whether or not the apply succeeds.
        server.start();
        try {
            return applyConfig(server.url("/config").toString());
        } finally {
            server.shutdown();
        }
    }

    /** Runs the main looper until done holds; AsyncTasks and ad answers arrive meanwhile. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of about 50 ms each, roughly ten seconds, with posted main-thread
        // work run every round. It throws if done never holds.
        for (int i = 0; i < 200; i++) {
            if (done.call()) return;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
