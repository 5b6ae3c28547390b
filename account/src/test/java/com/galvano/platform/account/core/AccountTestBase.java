package com.galvano.platform.account.core;

import android.app.Activity;

import com.galvano.platform.StandIn;
import com.galvano.platform.account.exception.JoypleException;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Starts the SDK as a game does, against the server stand-in, with no session left from before. */
public abstract class AccountTestBase {
    protected Activity activity;
    /**
     * One shared singleton serves every test, which is why startSdk expires the session.
     */
    protected final Joyple joyple = Joyple.getInstance();

    /** Records what a status callback is told. */
    protected static class Recorder implements JoypleSession.JoypleStatusCallback {
        final List<JoypleSession.State> states = new ArrayList<>();
        JoypleException exception;

        @Override
        public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
            states.add(state);
            // Only a non-null exception is stored, so a later success state does not clear an
            // earlier failure.
            if (exception != null) this.exception = exception;
        }
    }

    @Before
    public void startSdk() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        joyple.initialize(activity);
        // Runs after initialize so no session carries over from an earlier test.
        JoypleSession.expires();
    }

    protected static void await(BooleanSupplier done) {
        StandIn.waitFor(done);
    }

    protected static String newEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs up a new email account through loginWithType(JOIN) and waits for the session. */
    protected String signUp(String password) {
        String email = newEmail();
        Recorder joined = new Recorder();
        joyple.loginWithType(activity, AuthType.JOIN, email, password, joined);
        // A sign-up ends in the JOIN state, not OPEN.
        await(() -> joined.states.contains(JoypleSession.State.JOIN));
        return email;
    }
}
