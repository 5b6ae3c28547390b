package com.galvano.platform.account.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.stubs.GalvanoServerStub;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Starts the SDK as a game does, against the server stand-in, with no session left from before. */
public abstract class AccountTestBase {
    protected Activity activity;
    protected final Joyple joyple = Joyple.getInstance();

    /** Records what a status callback is told. */
    protected static class Recorder implements JoypleSession.JoypleStatusCallback {
        final List<JoypleSession.State> states = new ArrayList<>();
        JoypleException exception;

        @Override
        public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception) {
            states.add(state);
            if (exception != null) this.exception = exception;
        }
    }

    @Before
    public void startSdk() throws Exception {
        Galvano.initialize(RuntimeEnvironment.getApplication());
        GalvanoServerStub.start(URI.create(GalvanoConfig.getContentsServer()).getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        joyple.initialize(activity);
        JoypleSession.expires();
    }

    /** Idles the main looper until the condition holds (background HTTP included), at most 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    protected static String newEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs up a new email account through loginWithType(JOIN) and waits for the session. */
    protected String signUp(String password) throws Exception {
        String email = newEmail();
        Recorder joined = new Recorder();
        joyple.loginWithType(activity, AuthType.JOIN, email, password, joined);
        await(() -> joined.states.contains(JoypleSession.State.JOIN));
        return email;
    }
}
