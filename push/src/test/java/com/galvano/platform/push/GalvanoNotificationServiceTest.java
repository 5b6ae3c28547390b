package com.galvano.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalvanoNotificationServiceTest {
    private final List<Object[]> events = new ArrayList<>();
    private final GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
        @Override
        public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
            events.add(new Object[] { event, response });
        }

        @Override
        public void onFailedEvent(GalvanoEvent event, int code, String message) {
            events.add(new Object[] { event, code, message });
        }
    };
    /**
     * Comes from getInstance and is not reset by setUp; only the preferences are.
     */
    private final GalvanoNotificationService push = GalvanoNotificationService.getInstance();
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        prefs = Galvano.getCommonPreferences(app);
        prefs.edit().clear().commit();
    }

    /** Initializes with a fresh registration and waits until the background register stored it. */
    private String initRegistered() {
        push.init(app);
        // Waits until the registration id is set and non-empty, idling the main looper so the
        // background result is delivered.
        StandIn.waitFor(() -> push.getRegistrationId() != null && !push.getRegistrationId().isEmpty());
        return push.getRegistrationId();
    }

    private Object[] next() {
        StandIn.waitFor(() -> !events.isEmpty());
        return events.remove(0);
    }

    @Test
    public void initRegistersInBackgroundAndLaterInitReadsTheStoredId() throws Exception {
        // A paused executor holds AsyncTask work until runAll, so the test sees init return,
        // already reporting ready, before registration has run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        push.init(app);
        assertTrue(push.isReady());
        // Exactly one background task was queued; idling then delivers its result on the main
        // thread.
        assertEquals(1, background.runAll());
        shadowOf(Looper.getMainLooper()).idle();
        String regId = push.getRegistrationId();
        assertTrue(regId, regId.contains("123456789012"));
        // The id is stored under registration_id together with the app's versionCode under
        // appVersion.
        assertEquals(regId, prefs.getString("registration_id", null));
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(version, prefs.getInt("appVersion", -1));

        // With an id stored for the current version, a second init queues no background work and
        // reads the stored id.
        push.init(app);
        assertFalse(background.hasQueuedTasks());
        assertEquals(regId, push.getRegistrationId());
    }

    @Test
    public void registerPushTokenFailsBeforeTheTokenAndSendsItAfter() {
        // Asked right after init, before any wait for the registration, the request is expected to
        // fail with code -1.
        push.init(app);
        push.requestRegisterPushToken("push-user-1", receiver);
        Object[] failed = next();
        assertEquals(GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED, failed[0]);
        assertEquals(-1, failed[1]);

        // Once the id is stored, the same request succeeds and the server's reply carries the
        // token it received.
        String regId = initRegistered();
        push.requestRegisterPushToken("push-user-1", receiver);
        Object[] done = next();
        assertEquals(GalvanoEvent.REGISTER_PUSH_TOKEN, done[0]);
        assertEquals(regId, ((JSONObject) done[1]).optString("token"));
    }

    @Test
    public void updatePushStatusSwitchesTheServerState() {
        initRegistered();
        push.requestRegisterPushToken("push-user-2", receiver);
        assertEquals(GalvanoEvent.REGISTER_PUSH_TOKEN, next()[0]);

        // The server's reply carries the push state it now holds: 0 after PUSH_OFF, 1 after
        // PUSH_ON.
        push.requestUpdatePushStatus("push-user-2", GalvanoNotificationService.PUSH_OFF, receiver);
        assertEquals(0, ((JSONObject) next()[1]).optInt("push", -1));
        push.requestUpdatePushStatus("push-user-2", GalvanoNotificationService.PUSH_ON, receiver);
        Object[] on = next();
        assertEquals(GalvanoEvent.UPDATE_PUSH_STATUS, on[0]);
        assertEquals(1, ((JSONObject) on[1]).optInt("push", -1));

        // 2 is neither constant; events is read without waiting, so the failure is expected to be
        // reported during the call itself.
        push.requestUpdatePushStatus("push-user-2", 2, receiver);
        assertEquals(GalvanoEvent.UPDATE_PUSH_STATUS_FAILED, events.remove(0)[0]);
    }

    @Test
    public void sendMessageAndUnregisterReachTheServerAndReportItsErrors() {
        initRegistered();
        push.requestRegisterPushToken("push-user-3", receiver);
        assertEquals(GalvanoEvent.REGISTER_PUSH_TOKEN, next()[0]);

        push.requestSendMessage("push-user-3", "title", "hello", receiver);
        Object[] sent = next();
        assertEquals(GalvanoEvent.SEND_PUSH_MESSAGE, sent[0]);
        // The message reached one receiver, the user registered above.
        assertEquals(1, ((JSONObject) sent[1]).optInt("receivers"));
        push.requestUnregisterPushToken("push-user-3", receiver);
        assertEquals(GalvanoEvent.UNREGISTER_PUSH_TOKEN, next()[0]);

        // A second unregister of the same user is expected to fail with 404, and a message to the
        // now unregistered user with 410.
        push.requestUnregisterPushToken("push-user-3", receiver);
        Object[] unknown = next();
        assertEquals(GalvanoEvent.UNREGISTER_PUSH_TOKEN_FAILED, unknown[0]);
        assertEquals(404, unknown[1]);
        push.requestSendMessage("push-user-3", "title", "hello", receiver);
        Object[] noUser = next();
        assertEquals(GalvanoEvent.SEND_PUSH_MESSAGE_FAILED, noUser[0]);
        assertEquals(410, noUser[1]);
    }
}
