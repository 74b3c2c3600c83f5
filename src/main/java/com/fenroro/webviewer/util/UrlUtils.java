package com.fenroro.webviewer.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Host extraction through java.net.URL.
 */
public class UrlUtils {

    public static String getHost(String url) throws MalformedURLException {
        URL uri = new URL(url);
        String host = uri.getHost();
        return host;
    }
}
