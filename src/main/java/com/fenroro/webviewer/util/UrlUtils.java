/*
 * Extracts the host part of a URL string, throwing MalformedURLException when it cannot be parsed.
 */
package com.fenroro.webviewer.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    public static String getHost(String url) throws MalformedURLException {
        return new URL(url).getHost();
    }
}
