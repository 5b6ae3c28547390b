package com.galvano.example;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.Galvano;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;

/**
 * A game's start: the platform and Joyple are initialized, the player logs in as a guest and then
 * logs out. Each callback's state and whether the tokens are there is printed.
 */
public class ExampleGameActivity extends Activity {

    /** The last state a callback reported. */
    public JoypleSession.State lastState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Galvano.initialize(this);
        Joyple.getInstance().initialize(this);

        Joyple.getInstance().loginWithType(this, AuthType.GUEST, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                print("login", state, exception);
                if (state == JoypleSession.State.OPEN || state == JoypleSession.State.TOKEN_REISSUED) {
                    Joyple.getInstance().logout(new JoypleSession.JoypleStatusCallback() {
                        @Override
                        public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
                            print("logout", state, exception);
                        }
                    });
                }
            }
        });
    }

    private void print(String call, JoypleSession.State state, JoypleException exception) {
        lastState = state;
        Joyple joyple = Joyple.getInstance();
        System.out.println("[game] " + call + ": " + state
                + ", access token " + (joyple.getAccessToken() != null ? "present" : "absent")
                + ", refresh token " + (joyple.getRefreshToken() != null ? "present" : "absent")
                + (exception != null ? ", error " + exception.getErrorCode() : ""));
    }
}
