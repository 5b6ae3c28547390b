/*
 * Takes a platform event together with the server's JSON reply.
 */
package com.galvano.platform;

import org.json.JSONObject;

public interface GalvanoService {
    void receiveEvent(GalvanoEvent event, JSONObject response);
}
