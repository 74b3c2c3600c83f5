/*
 * Checks a runtime permission and, when it is not granted, requests it and returns false. The
 * user's answer arrives later through the activity's permission-result callback, matched by the
 * given request code.
 */
package com.fenroro.webviewer.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 0;

    public static boolean hasPermission(Activity activity, String permission, int requestCode) {
        boolean b = true;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            b = false;
        }
        return b;
    }
}
