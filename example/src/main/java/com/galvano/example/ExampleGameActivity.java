/*
 * Drives one game session through the platform. onCreate initializes Galvano and Joyple and starts
 * the login. A login that reports OPEN or TOKEN_REISSUED fetches the user profile, and play then
 * uses its user key to request push registration and start billing, buying gem_10 once setup
 * reports and opening the profile screen after the purchase result. onActivityResult passes every
 * activity result to both GalvanoIabService and JoypleActivityHelper, and the helper's success
 * event starts logout. print records each login or logout state in lastState, which ExampleGame
 * polls until CLOSED.
 */
package com.galvano.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleProfileViewType;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.billing.GalvanoIabService;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.push.GalvanoNotificationService;

import org.json.JSONObject;

/**
 * A game's start: the platform and Joyple are initialized, the player logs in as a guest, registers
 * for push, buys an item, opens the profile screen and, once it is closed, logs out. Each
 * callback's state and whether the tokens are there is printed.
 */
public class ExampleGameActivity extends Activity {

    /** The last state a callback reported. */
    public JoypleSession.State lastState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Galvano.initialize(this);
        Joyple.getInstance().initialize(this);

        // the SDK's login screen: the player chooses the guest login there
        Joyple.getInstance().login(this, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                print("login", state, exception);
                // Any other state is only printed, and the game goes no further.
                if (state == JoypleSession.State.OPEN || state == JoypleSession.State.TOKEN_REISSUED) {
                    Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
                        @Override
                        public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                            // play runs only after the profile request succeeds, because the user
                            // key comes from the local user that request fills.
                            play(Profile.getLocalUser().getUserKey());
                        }

                        @Override
                        public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int responseCode) {
                            System.out.println("[game] profile: " + event + " " + errorCode);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase that play starts gets its result through this call. The same result then
        // also goes to the Joyple helper, which reports the closing of the profile screen.
        GalvanoIabService.getInstance().handleActivityResult(requestCode, resultCode, data);
        JoypleActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                System.out.println("[game] profile screen: " + event);
                // Closing the profile screen leads to logout, whose CLOSED state ends the session
                // that ExampleGame waits for.
                Joyple.getInstance().logout(new JoypleSession.JoypleStatusCallback() {
                    @Override
                    public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                        print("logout", state, exception);
                    }
                });
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int responseCode) {
            }
        });
    }

    /** The logged-in player registers for push, buys an item and opens the profile screen. */
    private void play(final String userKey) {
        // The push registration is not awaited, and billing starts right after it is requested.
        GalvanoNotificationService.getInstance().requestRegisterPushToken(userKey, new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
                System.out.println("[game] push: " + event);
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int code, String message) {
                System.out.println("[game] push: " + event + " " + code + " " + message);
            }
        });
        final GalvanoIabService billing = GalvanoIabService.getInstance();
        billing.startService(userKey, this, new GalvanoIabService.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                System.out.println("[game] billing setup: " + result);
                // buyItem is called only from the setup callback, and it runs whatever the setup
                // result was.
                billing.buyItem("gem_10", 1, "inapp", new GalvanoIabService.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, IabPurchase purchase) {
                        System.out.println("[game] purchase: " + result);
                        // The profile screen opens whatever the purchase result, so an unpaid
                        // purchase still continues to logout.
                        Joyple.getInstance().showProfile(ExampleGameActivity.this, JoypleProfileViewType.JoypleProfileUserInfo);
                    }
                });
            }
        });
    }

    private void print(String call, JoypleSession.State state, JoypleException exception) {
        // lastState is set before printing, whether login or logout made the call.
        lastState = state;
        Joyple joyple = Joyple.getInstance();
        // Only whether each token is present is printed, never the token's value.
        System.out.println("[game] " + call + ": " + state
                + ", access token " + (joyple.getAccessToken() != null ? "present" : "absent")
                + ", refresh token " + (joyple.getRefreshToken() != null ? "present" : "absent")
                + (exception != null ? ", error " + exception.getErrorCode() : ""));
    }
}
