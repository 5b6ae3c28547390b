/*
 * Stand-in for Google Play services' Events (play-services-games), not the real library.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Events {
    void increment(GoogleApiClient client, String eventId, int incrementAmount);
}
