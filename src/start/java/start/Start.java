package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;
import server.ContentServer;

/**
 * The start command's host: brings the stand-in content server up on this machine, points the
 * network check at it, runs the app under Robolectric (StartRun) and exits with its result.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Set before the server and the app start, so CheckNetworkConnection reaches the local
        // server.
        System.setProperty("check.host", "localhost");
        System.setProperty("check.port", String.valueOf(ContentServer.PORT));
        // Only severe log lines from the server are printed.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.SEVERE);
        MockWebServer server = ContentServer.start();
        Result result = new JUnitCore().run(StartRun.class);
        // JUnitCore.run prints nothing by itself, so the failures are printed here before exiting.
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        server.shutdown();
        // Robolectric's and AsyncTask's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
