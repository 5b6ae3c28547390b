package com.galvano.platform.account.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.account.core.JoypleActivityHelper;

/**
 * Opens the SDK's main screen (profile, games, account, settings). mainFlag is true while it is
 * open; JoypleActivityHelper clears it on the screen's result.
 */
public class Application {
    public static boolean mainFlag = false;

    public static void main(Activity activity, Bundle bundle) {
        try {
            // The activity is looked up by name at run time. If it is not in the build, the stack
            // trace is printed, nothing opens and mainFlag stays false.
            Class<?> cls = Class.forName("com.galvano.platform.account.ui.GalvanoMainNoFriendsActivity");
            Intent intent = new Intent(activity, cls);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, JoypleActivityHelper.UI_MAIN_REQUEST_CODE);
            mainFlag = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
