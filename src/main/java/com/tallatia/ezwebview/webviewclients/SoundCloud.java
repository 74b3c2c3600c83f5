/*
 * Intercepts WebView console messages, takes the text after a fixed prefix when present, and
 * reports every message as handled.
 */
package com.tallatia.ezwebview.webviewclients;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

    public class SoundCloud extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            String data = "JSON Data: ";
            String json = cm.message().startsWith(data) ? cm.message().substring(data.length()) : null;
            // Returning true marks the console message as consumed.
            return true;
        }
    }
