package com.galvano.platform;

import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.ResponseListener;

import org.json.JSONObject;

/**
 * Maps a server reply to the event pair: index 0 is reported on success (status 1), index 1 on
 * failure with the reply's error.errorCode / error.errorType, or code 0 when the request failed.
 */
public class GalvanoResponseHandler implements ResponseListener<JSONObject> {
    /**
     * Exactly two events: the success event at index 0, the failure event at index 1.
     */
    private final GalvanoEvent[] pairEvent;
    private final GalvanoEventReceiver receiver;

    public GalvanoResponseHandler(GalvanoEvent[] pairEvent, GalvanoEventReceiver receiver) {
        this.pairEvent = pairEvent;
        this.receiver = receiver;
    }

    @Override
    public void onComplete(JSONObject result) {
        // A missing status reads as 0 and counts as a failure.
        if (result.optInt("status") == 1) {
            receiver.onSuccessEvent(pairEvent[0], result);
        } else {
            JSONObject errorJSON = result.optJSONObject("error");
            receiver.onFailedEvent(pairEvent[1], errorJSON.optInt("errorCode"), errorJSON.optString("errorType"));
        }
    }

    @Override
    public void onException(OkHttpException exception) {
        // A transport or parse failure has no server code, so 0 is reported and the cause's
        // message goes in errorType.
        receiver.onFailedEvent(pairEvent[1], 0, exception.getMessage());
    }
}
