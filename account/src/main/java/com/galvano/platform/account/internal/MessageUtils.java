package com.galvano.platform.account.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Small alert dialogs of the account screens.
 */
public class MessageUtils {

    /**
     * Asks the question in messageRes with OK and Cancel; OK runs the listener, Cancel only closes.
     */
    public static void alertAvailableCancel(Activity activity, int messageRes, DialogInterface.OnClickListener okListener) {
        // show() must run on the main thread while the activity is still showing.
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
