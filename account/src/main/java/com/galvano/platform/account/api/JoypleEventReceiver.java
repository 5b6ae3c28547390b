package com.galvano.platform.account.api;

import org.json.JSONObject;

/**
 * Result of a profile or friends call: the reply on success; the server's error code and type and
 * the HTTP response code on failure.
 */
public interface JoypleEventReceiver {
    /**
     * The event names the call that succeeded, so one receiver can serve several calls.
     */
    void onSuccessEvent(JoypleEvent event, JSONObject json);

    void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int responseCode);
}
