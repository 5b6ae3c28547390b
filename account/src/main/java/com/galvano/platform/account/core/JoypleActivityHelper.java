/*
 * Singleton to which a hosting activity forwards its lifecycle, activity-result and permission
 * callbacks. The three-argument onActivityResult first runs the receiver variant with no receiver,
 * then the permission helper. It then runs Joyple's onActivityResult for each enabled provider in
 * a fixed order: Facebook, Google, Naver, Twitter. onPause clears the welcome UI status and marks
 * third-party pause on Joyple. The constants split into result codes and request codes; the
 * 15000-range values are request codes except 15004 and 15005, which are result codes.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.permission.JoyplePermissionHelper;

public class JoypleActivityHelper {

    private static final String TAG = "JoypleActivityHelper";


    public static final int AUTHORIZATION_FAILED_CODE = -1;
    public static final int AUTHORIZATION_SUCCESS_CODE = 1;
    /**
     * Derived from the success code, so it is 1 + 1 = 2.
     */
    public static final int JOIN_COMPLETE_CODE = AUTHORIZATION_SUCCESS_CODE + 1;
    public static final int QUIT_COMPLETE_CODE = 15004;
    public static final int PROFILE_IMG_CHANGE_CODE = 15005;

    public static final int AUTHORIZATION_REQUEST_CODE = 15001;
    public static final int UI_MAIN_REQUEST_CODE = 15002;
    public static final int UI_WEBVIEW_FILEUPLOAD_REQUEST_CODE = 15003;
    public static final int UI_LOGIN_REQUEST_CODE = 15006;
    public static final int UI_SIMPLE_LOGIN_REQUEST_CODE = 15007;
    public static final int JOYPLE_PROFILE_EMAIL_PASSWORD_CHANGED = 15008;
    public static final int JOYPLE_DUPLICATION_ACCOUNT = 15009;

    public void onResume(Activity activity) {
        Logger.d("JoypleActivityHelper, %s", "onResume()");
    }

    public void onPause() {
        // Both Joyple flags are changed on every pause, before the log line.
        Joyple.getInstance().setWelcomeUIStatus(false);
        Joyple.getInstance().set3rdPartyPause(true);
        Logger.d("JoypleActivityHelper, %s", "onPause()");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With a null receiver the MAIN_CLOSED event is never sent; for UI_MAIN_REQUEST_CODE only
        // Application.mainFlag is reset.
        this.onActivityResult(requestCode, resultCode, data, null);
        Joyple joyple = Joyple.getInstance();
        Logger.d("JoypleActivityHelper, joyple.joypleActivity:::::" + joyple.joypleActivity);
        JoyplePermissionHelper.OnActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, is offered to each enabled provider. Several
        // providers can therefore see the same result.
        if (joyple.getUseFacebook())
            joyple.onActivityResult(joyple.joypleActivity, AuthType.FACEBOOK, requestCode, resultCode, data);
        if (joyple.getUseGooglePlus())
            joyple.onActivityResult(joyple.joypleActivity, AuthType.GOOGLE, requestCode, resultCode, data);
        if (joyple.getUseNaver())
            joyple.onActivityResult(joyple.joypleActivity, AuthType.NAVER, requestCode, resultCode, data);
        if (joyple.getUseTwitter())
            joyple.onActivityResult(joyple.joypleActivity, AuthType.TWITTER, requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, JoypleEventReceiver receiver) {

        // Only the main UI request code is handled. The flag is cleared before the receiver hears
        // MAIN_CLOSED.
        if (requestCode == UI_MAIN_REQUEST_CODE) {
            Application.mainFlag = false;

            if (receiver != null) {
                receiver.onSuccessEvent(JoypleEvent.MAIN_CLOSED, null);
            }
        }

        Logger.d("JoypleActivityHelper, onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed straight to the permission helper; this class keeps no permission state.
        JoyplePermissionHelper.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean inFocus) {

        Logger.d("JoypleActivityHelper, %s", "onWindowFocusChanged()");
    }

    public static JoypleActivityHelper getInstance() {
        return JoypleActivityHelperHolder.instance;
    }

    private static final class JoypleActivityHelperHolder {
        /**
         * Created once, on the first getInstance call, by class initialization of the holder.
         * Unlike the other holders, this field is not final.
         */
        public static JoypleActivityHelper instance = new JoypleActivityHelper();
    }
}
