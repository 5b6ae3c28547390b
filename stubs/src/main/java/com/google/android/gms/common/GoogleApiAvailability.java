/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common).
 * Not the real library: it reports that the device's Play services are available (SUCCESS).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Gives SUCCESS for any device and ignores the context, unlike Play services, which checks
     * what is installed.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * The dialog has only a message: it has no button and ignores requestCode, unlike Play
     * services, whose dialog starts the fix for that request code.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
