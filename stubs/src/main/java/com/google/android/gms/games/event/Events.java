/*
 * Stand-in for Google Play services' Events (com.google.android.gms.games.event). Not the real
 * library: the player's count of each event, in memory; quest milestones count from it.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Events {

    /** Event id to the player's count. */
    public final Map<String, Long> counts = new HashMap<>();

    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        client.checkConnected();
        Long count = counts.get(eventId);
        counts.put(eventId, (count == null ? 0 : count) + incrementAmount);
    }
}
