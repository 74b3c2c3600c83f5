/*
 * Wraps clipboard access in static helpers that branch on SDK level. From Honeycomb on they use
 * ClipData and ClipDescription; below it they fall back to the older text-only clipboard calls.
 */
package com.fenroro.webviewer.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {

    /**
     * The private constructor keeps the class from being instantiated, so it is reached only
     * through its static methods.
     */
    private ClipboardUtils() {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyText(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The clip label is left empty because only the text content matters here.
            ClipData clip = ClipData.newPlainText("", content);
            clipboard.setPrimaryClip(clip);
        } else {
            clipboard.setText(content);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean hasText(Context context) {
        boolean hasText;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            ClipData data = clipboard.getPrimaryClip();
            // A clip counts only when both the clip and its description exist and it carries plain
            // text; a clip without a plain-text MIME type gives false.
            hasText = (data != null && description != null) && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
        } else {
            hasText = clipboard.hasText();
        }

        return hasText;
    }

    @SuppressWarnings("deprecation")
    public static CharSequence getText(Context context) {
        CharSequence text;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            ClipData data = clipboard.getPrimaryClip();
            // Only the first item is read, and an empty string is returned instead of null when
            // there is no plain-text clip.
            text = (data != null && description != null) && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ? data.getItemAt(0).getText() : "";
        } else {
            // On older platforms the clipboard's result is passed back as is, without the
            // empty-string fallback.
            text = clipboard.getText();
        }

        return text;
    }

}
