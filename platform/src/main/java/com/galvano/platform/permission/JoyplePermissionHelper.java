package com.galvano.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks one runtime permission from an Activity. The Activity forwards its onRequestPermissionsResult
 * and onActivityResult here (JoypleActivityHelper does), and the answer goes to the callback given
 * to RequestPermission.
 */
public class JoyplePermissionHelper {

    /**
     * Marks this helper's request among the Activity's results. Both forwarders ignore any other
     * code.
     */
    public static final int PERMISSION_REQUEST_CODE = 15010;

    /** A game's own callback, told of every result (Joyple calls it after its own handling). */
    public static IPermissionCallback mPermissionCallback;

    /**
     * Holds the callback of the one pending request; a new request replaces it.
     */
    private static IPermissionCallback pendingCallback;

    public static void RequestPermission(Activity activity, String permission, IPermissionCallback callback) {
        // Below Android M, permissions are granted at install, so the callback is answered
        // synchronously with no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.callback(PermissionStatus.USER_ALLOWED,
                    new RuntimePermissions[] { new RuntimePermissions() }, null);
            return;
        }
        // Kept before asking, so the forwarded result can find it.
        pendingCallback = callback;
        activity.requestPermissions(new String[] { permission }, PERMISSION_REQUEST_CODE);
    }

    public static void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || pendingCallback == null) {
            return;
        }
        // An empty result array, as with an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        report(granted ? PermissionStatus.USER_ALLOWED : PermissionStatus.USER_DENIED);
    }

    /** The permission view closed without an answer. */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PERMISSION_REQUEST_CODE || pendingCallback == null) {
            return;
        }
        report(PermissionStatus.PERMISSION_VIEW_CLOSE);
    }

    private static void report(PermissionStatus status) {
        // Cleared before the call, so a late or repeated forward finds nothing, and a callback
        // that asks again can set a new one.
        IPermissionCallback callback = pendingCallback;
        pendingCallback = null;
        callback.callback(status, new RuntimePermissions[] { new RuntimePermissions() }, null);
    }
}
