/*
 * Registers the device with GCM and reports its push token and push on/off choice to the push
 * server. init reads the sender id from manifest meta-data and, when Play Services is available,
 * reuses a registration id cached in shared preferences or requests one on a background task, then
 * marks the service ready. Each request method builds a POST to one GalvanoPushAPI endpoint and
 * gives a GalvanoNotificationResponseHandler a success/failure event pair for the caller's
 * receiver. One process-wide instance holds the context, registration id and ready flag that these
 * calls share, so the unregister and status requests do nothing until init has succeeded.
 */
package com.galvano.platform.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.RequestRunner;
import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.Logger;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.GalvanoService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Galvano platform서비스에서 푸시서비스를 처리하는 구현 클래스
 * 
 * GCM을 초기화하고 푸시 토큰을 GALVANO SERVER에 등록한다.
 * 또한, 사용자가 푸시를 ON/OFF 설정하면 GALVANO SERVER로 변경된 정보를 전달한다. 
 */
public class GalvanoNotificationService implements GalvanoService {
    private static final String TAG = "[" + GalvanoNotificationService.class.getSimpleName() + "]";
    /**
     * Manifest meta-data key that getGcmSenderId reads the sender id from.
     */
    private static final String GCM_SENDER_ID_META_INFO_KEY = "com.galvano.platform.push.gcm_id";

    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Stored next to the registration id so that getRegistrationId(Context) can drop a cached id
     * once the app's versionCode changes.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Error code given to the receiver when no registration id exists yet.
     */
    private static final int API_ERROR = -1;

    /**
     * PUSH_ON and PUSH_OFF are the only values requestUpdatePushStatus accepts.
     */
    public static final int PUSH_ON = 1;
    public static final int PUSH_OFF = 0;

    private Context context;

    /**
     * Empty until init loads a cached id or the background registration stores a new one, and null
     * if that registration failed.
     */
    private String regId;
    private String senderId;
    private GoogleCloudMessaging gcm;

    /**
     * init sets this before the background registration finishes, so the service can be ready
     * while regId is still empty.
     */
    private boolean isReady = false;

    public static GalvanoNotificationService getInstance() {
        return GalvanoNotificationHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first initialized, which
     * happens on the first getInstance call and is thread-safe.
     */
    private static final class GalvanoNotificationHolder {
        public static final GalvanoNotificationService instance = new GalvanoNotificationService();
    }

    public static boolean isAvailableService() {
        return getInstance().isReady();
    }

    @Override
    public void receiveEvent(GalvanoEvent event, JSONObject response) {
        Logger.d(TAG + " event = %s, response = %s", event.name(), response);
    }

    /**
     * context has to be assigned first, because getGcmSenderId and checkPlayServices both read it.
     */
    public void init(Context context) {
        this.context = context;
        this.senderId = getGcmSenderId();
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regId = getRegistrationId(context);
            if (ObjectUtils.isEmpty(regId)) {
                // Runs asynchronously, so right after init returns getRegistrationId() may still
                // be empty.
                registerInBackground();
            }

            isReady = true;
        } else {
            Logger.d(TAG + "%s", "Google play service has been not installed.");
        }
    }

    /**
     * Only stores the context and sender id. It does not check Play Services, load or request a
     * registration id, or set isReady.
     */
    public void init(Context context, String senderId) {
        this.context = context;
        this.senderId = senderId;
    }

    /**
     * Does not check isReady; instead a missing token is reported to the receiver synchronously
     * and also clears isReady.
     */
    public void requestRegisterPushToken(String userKey, final GalvanoEventReceiver receiver) {
        if (ObjectUtils.isEmpty(getRegistrationId())) {
            receiver.onFailedEvent(GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED, API_ERROR, "GCM regId is NULL.");

            Logger.d(TAG + "%s", "GCM RegId is NULL!");
            isReady = false;
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("uid", userKey);
                params.put("gcode", Galvano.getGameCode());
                params.put("device", 1);
                params.put("token", getRegistrationId());
                params.put("mcc", DeviceUtilsManager.getMcc(context));
                params.put("lan", DeviceUtilsManager.getLanguage(context));
            } catch (JSONException e) {

            }
            // Forwards each callback unchanged to the caller's receiver.
            GalvanoEventReceiver wrappedCallback = new GalvanoEventReceiver() {
                @Override
                public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
                    receiver.onSuccessEvent(event, response);
                }

                @Override
                public void onFailedEvent(GalvanoEvent event, int errorType, String errorMessage) {
                    receiver.onFailedEvent(event, errorType, errorMessage);
                }
            };

            AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoPushAPI.GALVANO_PUSH_SETTING_API).method(HttpMethod.POST)
                    .params(params);

            RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
            // Success event first and failure event second, matching the indices
            // GalvanoNotificationResponseHandler reads.
            runner.call(new GalvanoNotificationResponseHandler(new GalvanoEvent[] { GalvanoEvent.REGISTER_PUSH_TOKEN,
                    GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED }, wrappedCallback));
        }
    }

    public void requestUnregisterPushToken(String userKey, GalvanoEventReceiver receiver) {
        // Returns without ever calling the receiver, so the caller gets no event while push is not
        // ready.
        if (!isReady) {
            Logger.d(TAG + "Push is not ready!!!");
            return;
        }
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoPushAPI.GALVANO_PUSH_LOGOUT_API).method(HttpMethod.POST)
                .addParameters("uid", userKey).addParameters("gcode", Galvano.getGameCode()).addParameters("token", getRegistrationId());

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
        runner.call(new GalvanoNotificationResponseHandler(new GalvanoEvent[] { GalvanoEvent.UNREGISTER_PUSH_TOKEN,
                GalvanoEvent.UNREGISTER_PUSH_TOKEN_FAILED }, receiver));
    }

    public void requestUpdatePushStatus(String userKey, int pushStatus, GalvanoEventReceiver receiver) {
        if (!isReady) {
            Logger.d(TAG + "Push is not ready!!!");
            return;
        }

        // Any value other than 1 or 0 is reported as UPDATE_PUSH_STATUS_FAILED with code 0, before
        // any request is sent.
        if (pushStatus != PUSH_ON && pushStatus != PUSH_OFF) {
            receiver.onFailedEvent(GalvanoEvent.UPDATE_PUSH_STATUS_FAILED, 0, pushStatus + " status values is not valid.");
            return;
        }

        // For example, pushStatus 1 posts to the alarmOn endpoint and 0 posts to the alarmOff one;
        // both send the user, game code and current token.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(pushStatus == PUSH_ON ? GalvanoPushAPI.GALVANO_PUSH_ON_API
                : GalvanoPushAPI.GALVANO_PUSH_OFF_API).method(HttpMethod.POST).addParameters("uid", userKey)
                .addParameters("gcode", Galvano.getGameCode()).addParameters("token", getRegistrationId());

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
        runner.call(new GalvanoNotificationResponseHandler(new GalvanoEvent[] { GalvanoEvent.UPDATE_PUSH_STATUS,
                GalvanoEvent.UPDATE_PUSH_STATUS_FAILED }, receiver));

    }

    /**
     * Unlike the other requests, this neither checks isReady nor sends the device token; the
     * server receives only the user key, game code, title and message.
     */
    public void requestSendMessage(String userKey, String title, String message, GalvanoEventReceiver receiver) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userKey);
            params.put("gcode", Galvano.getGameCode());
            params.put("title", title);
            params.put("msg", message);
        } catch (JSONException e) {

        }
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoPushAPI.GALVANO_PUSH_EACH_SEND_API).method(HttpMethod.POST)
                .params(params);

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
        runner.call(new GalvanoNotificationResponseHandler(new GalvanoEvent[] { GalvanoEvent.SEND_PUSH_MESSAGE,
                GalvanoEvent.SEND_PUSH_MESSAGE_FAILED }, receiver));

    }

    public boolean isReady() {
        return isReady;
    }

    public String getRegistrationId() {
        return this.regId;
    }

    private boolean checkPlayServices() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private boolean isGooglePlayServicesAvailableState() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Returns "" when no id is stored or when the stored app version differs from the current one.
     * For example, an id saved under versionCode 3 and read under 4 gives "", which makes init
     * register again. An id saved without a version reads as Integer.MIN_VALUE and is also
     * dropped.
     */
    private String getRegistrationId(Context context) {
        SharedPreferences prefs = Galvano.getCommonPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (ObjectUtils.isEmpty(registrationId)) {
            Logger.d(TAG + "%s", "Registration not found in prefences.");
            registrationId = "";
        } else {
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
                Logger.d(TAG + "%s", "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * gcm.register blocks on the network, so it runs in doInBackground. onPostExecute then stores
     * the result on the main thread, passing null if an IOException occurred.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String regId = null;
                // Covers a gcm that init has not set.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                try {
                    // A missing meta-data entry leaves senderId null, which is replaced by ""
                    // before register is called.
                    if (senderId == null) {
                        senderId = "";
                    }
                    regId = gcm.register(senderId);
                    Logger.d(TAG + "registerInBackground() = %s", regId);
                } catch (IOException e) {
                    Logger.e(e, TAG + ", %s", e.getMessage());
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String regId) {
                storeRegistrationId(context, regId);
            }
        }.execute(null, null, null);
    }

    /**
     * Saves the id together with the current versionCode so that getRegistrationId(Context)
     * accepts it until the app version changes; commit writes synchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        this.regId = regId;
        final SharedPreferences prefs = Galvano.getCommonPreferences(context);
        int appVersion = getAppVersion();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();

        Logger.d(TAG + "storeRegistrationId(), regId = %s", this.regId);
    }

    /**
     * Throws RuntimeException if the app's own package cannot be found, and this propagates out of
     * getRegistrationId(Context) and storeRegistrationId.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns "" when the application has no meta-data bundle, and null when the bundle lacks the
     * key.
     */
    private String getGcmSenderId() {
        String gcmId = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                gcmId = ai.metaData.getString(GCM_SENDER_ID_META_INFO_KEY);
                Logger.i(TAG + " getGcmSenderId in meta-data = %s", gcmId);
            }
            return gcmId;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
