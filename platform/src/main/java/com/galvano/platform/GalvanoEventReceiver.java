/*
 * Receives the outcome of a platform server call as a success event or a failure event.
 */
package com.galvano.platform;

import org.json.JSONObject;

public interface GalvanoEventReceiver {
    void onSuccessEvent(GalvanoEvent event, JSONObject response);

    void onFailedEvent(GalvanoEvent event, int errorCode, String errorType);
}
