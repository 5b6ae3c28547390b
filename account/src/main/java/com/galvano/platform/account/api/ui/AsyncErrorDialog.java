package com.galvano.platform.account.api.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.galvano.platform.JR;

/**
 * An error alert with an OK button: the message of a server error code, or a given string.
 */
public class AsyncErrorDialog {
    private final Activity activity;
    /**
     * This is zero unless it is given to the constructor or set by show(int). show() uses it as a
     * string resource id, so it has to be set first.
     */
    private int messageRes;

    public AsyncErrorDialog(Activity activity) {
        this.activity = activity;
    }

    public AsyncErrorDialog(Activity activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
    }

    /**
     * -400 is a network failure; -102/-103 an unknown email or a wrong password; -113 an email in
     * use; -121/-122 a third-party account that another account has; anything else a server error.
     */
    public void show(int errorCode) {
        // show(int) overwrites any message given to the constructor, and every code maps to some
        // message.
        if (errorCode == -400) {
            messageRes = JR.string("joyple_alert_network_status");
        } else if (errorCode == -102 || errorCode == -103) {
            messageRes = JR.string("errorui_login_wrongaccount_label_title");
        } else if (errorCode == -113) {
            messageRes = JR.string("errorui_common_duplemail_label_title");
        } else if (errorCode == -121 || errorCode == -122) {
            messageRes = JR.string("errorui_account_connected_label_title");
        } else {
            messageRes = JR.string("joyple_alert_server_status");
        }
        show();
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
