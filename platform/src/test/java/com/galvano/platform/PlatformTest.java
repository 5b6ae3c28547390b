package com.galvano.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.ResponseListener;
import com.galvano.android.utils.CryptUtil;
import com.galvano.platform.permission.JoyplePermissionHelper;
import com.galvano.platform.permission.PermissionStatus;
import com.galvano.stubs.PlatformPaths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** Records what a GalvanoEventReceiver is told. */
    static class Recorder implements GalvanoEventReceiver {
        /**
         * Last event reported; null until a callback arrives, which is what the wait loops poll.
         */
        GalvanoEvent event;
        /**
         * Set only by onFailedEvent, so after a success code and type keep their defaults, 0 and
         * null.
         */
        int code;
        String type;

        @Override
        public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
            this.event = event;
        }

        @Override
        public void onFailedEvent(GalvanoEvent event, int errorCode, String errorType) {
            this.event = event;
            code = errorCode;
            type = errorType;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private static JSONObject run(AbstractRequest.Builder builder) {
        final List<JSONObject> replies = new ArrayList<>();
        new JSONRequestRunner(builder).call(new ResponseListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                // The listener must be called on the main thread; this checks that the runner
                // posts its result there.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                replies.add(result);
            }

            @Override
            public void onException(OkHttpException exception) {
                // A transport failure ends the test at once instead of leaving the wait to time
                // out.
                throw new AssertionError(exception);
            }
        });
        // Idles the main looper until the posted reply is recorded, giving up after 10 seconds.
        StandIn.waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    private static Recorder handle(String url, String secret) {
        Recorder recorder = new Recorder();
        // The first event of the array is the one expected on success and the second on failure,
        // as the asserts below show.
        new JSONRequestRunner(new AbstractRequest.Builder(url).addParameters("client_secret", secret))
                .call(new GalvanoResponseHandler(new GalvanoEvent[] {
                        GalvanoEvent.MARKET_INFO_IAB, GalvanoEvent.MARKET_INFO_IAB_FAILED }, recorder));
        StandIn.waitFor(() -> recorder.event != null);
        return recorder;
    }

    @Test
    public void requestReachesStandInAndJsonComesBack() throws Exception {
        String url = GalvanoConfig.getContentsServer() + "/platform/key/info";
        JSONObject form = run(new AbstractRequest.Builder(url).method(HttpMethod.POST)
                .addParameters("client_secret", "runner-secret"));
        assertEquals(1, form.getInt("status"));
    }

    @Test
    public void responseHandlerReportsSuccessServerErrorAndRefusedConnection() throws Exception {
        String url = GalvanoConfig.getContentsServer() + "/platform/key/info";
        assertEquals(GalvanoEvent.MARKET_INFO_IAB, handle(url, "handler-secret").event);

        // An empty secret is expected to come back as the failure event with an error code and
        // type.
        Recorder failed = handle(url, "");
        assertEquals(GalvanoEvent.MARKET_INFO_IAB_FAILED, failed.event);
        assertEquals(-101, failed.code);
        assertEquals("EMPTY_CLIENT_SECRET", failed.type);

        // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
        // there, so the next request is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = handle("http://127.0.0.1:" + closedPort + "/platform/key/info", "x");
        assertEquals(GalvanoEvent.MARKET_INFO_IAB_FAILED, refused.event);
        // A refused connection carries no server error code, so the expected code is 0.
        assertEquals(0, refused.code);
    }

    @Test
    public void requestKeyInfoGivesTheKeyTheServerDecryptsWith() throws Exception {
        // Clears the stored key so the key used below can only have come from requestKeyInfo.
        CryptUtil.gKey = null;
        Recorder recorder = new Recorder();
        Galvano.requestKeyInfo(Galvano.getClientSecret(), recorder);
        StandIn.waitFor(() -> recorder.event != null);
        assertEquals(GalvanoEvent.KEY_INFO_SUCCESS, recorder.event);

        String encrypted = CryptUtil.aes_encrypt("user-42", CryptUtil.gKey, CryptUtil.encryptType);
        assertNotEquals("user-42", encrypted);
        assertEquals("user-42", PlatformPaths.decrypt(Galvano.getClientSecret(), encrypted));
        assertEquals("user-42", CryptUtil.deCrypt(encrypted, CryptUtil.gKey));
    }

    @Test
    public void jrFindsResourceByName() {
        // JR.string looks the id up by name at run time; it must match the generated R constant
        // and resolve to the app name string.
        assertEquals(R.string.galvano_app_name, JR.string("galvano_app_name"));
        assertEquals("Galvano SDK", RuntimeEnvironment.getApplication().getString(JR.string("galvano_app_name")));
    }

    @Test
    public void permissionRequestReportsAllowedAndDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<PermissionStatus> results = new ArrayList<>();

        // One round per answer: the helper asks the system, and the test plays the Activity's part
        // by forwarding the recorded request code and permissions with the answer.
        for (int answer : new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED }) {
            JoyplePermissionHelper.RequestPermission(activity, Manifest.permission.CAMERA,
                    (result, permissions, exception) -> results.add(result));
            // the user answers; the game's Activity forwards onRequestPermissionsResult
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            JoyplePermissionHelper.OnRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] { answer });
        }
        // With the permission already granted, the helper is expected to report USER_ALLOWED
        // during the call itself, with no result forwarded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JoyplePermissionHelper.RequestPermission(activity, Manifest.permission.CAMERA,
                (result, permissions, exception) -> results.add(result));

        // Three callbacks in order: granted, denied, then the already-granted case.
        assertEquals(3, results.size());
        assertEquals(PermissionStatus.USER_ALLOWED, results.get(0));
        assertEquals(PermissionStatus.USER_DENIED, results.get(1));
        assertEquals(PermissionStatus.USER_ALLOWED, results.get(2));
    }
}
