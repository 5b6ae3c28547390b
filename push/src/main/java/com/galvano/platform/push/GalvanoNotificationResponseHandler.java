/*
 * Turns the outcome of one push request into one of two events for a GalvanoEventReceiver. A
 * response with status 1 yields the success event along with the whole response. Any other status,
 * including a missing one, yields the failure event with the code and type from the "error"
 * object. A transport exception yields the failure event with code 0 and the exception message.
 */
package com.galvano.platform.push;

import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.ResponseListener;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;

import org.json.JSONObject;

public class GalvanoNotificationResponseHandler implements ResponseListener<JSONObject> {
    /**
     * Index 0 is the success event and index 1 the failure event, so the array needs at least two
     * entries.
     */
    private GalvanoEvent[] pairEvent;
    private GalvanoEventReceiver receiver;

    /* package */GalvanoNotificationResponseHandler(GalvanoEvent[] pairEvent, GalvanoEventReceiver receiver) {
        this.pairEvent = pairEvent;
        this.receiver = receiver;
    }

    @Override
    public void onComplete(JSONObject result) {
        int returnCode = result.optInt("status");
        // optInt returns 0 when "status" is absent, so a response without a status takes the
        // failure branch.
        if (returnCode == 1) {
            receiver.onSuccessEvent(pairEvent[0], result);
        } else {
            JSONObject errorJSON = result.optJSONObject("error");
            int errorCode = errorJSON.optInt("errorCode");
            String errorType = errorJSON.optString("errorType");
            receiver.onFailedEvent(pairEvent[1], errorCode, errorType);
        }
    }

    @Override
    public void onException(OkHttpException exception) {
        receiver.onFailedEvent(pairEvent[1], 0, exception.getMessage());
    }
}
