package kr.talrero.zyraqw.util;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Checks that a known host answers. The host and port come from the "check.host" and "check.port"
 * settings (system properties), so a run can point the check at this machine.
 */
public class CheckNetworkConnection {

    /**
     * Connects on a worker thread, so the caller's thread never does network work, and waits at most
     * timeoutMs for the answer. Any failure or a timeout counts as no connection.
     */
    public static boolean isConnectionAvailable(final int timeoutMs) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> future = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(System.getProperty("check.host", "www.google.com"),
                                Integer.getInteger("check.port", 80)), timeoutMs);
                        return true;
                    } finally {
                        // The socket is closed whether the connect succeeds or fails.
                        socket.close();
                    }
                }
            });
            // The wait has the same limit as the connect, so a slow thread start can also end in
            // false.
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        } finally {
            // shutdownNow interrupts a connect that is still running, and each call gets its own
            // executor.
            executor.shutdownNow();
        }
    }
}
