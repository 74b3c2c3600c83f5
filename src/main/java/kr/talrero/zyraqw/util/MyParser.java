/*
 * Fetches a page's text over HTTP with one shared OkHttp client, whose timeouts are 10 seconds to
 * connect and 30 seconds to read.
 */
package kr.talrero.zyraqw.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyParser {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Returns the page text, or null on a non-2xx status or a network error, like
     * JSONParser.getJSONObject.
     */
    public static String getHTML(String url, String userAgent) {
        // Any exception, including an address that Request.Builder rejects, becomes null.
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // Without a user agent, OkHttp sends its own default one.
            if (userAgent != null) builder.header("User-Agent", userAgent);
            // execute blocks the calling thread until the answer arrives or a timeout ends it.
            Response response = client.newCall(builder.build()).execute();
            try {
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                // The response is closed whether or not it succeeded, so its connection is
                // released.
                response.close();
            }
        } catch (Exception ignored) {
            return null;
        }
    }
}
