/*
 * Stand-in for Google Play services' Achievements (com.google.android.gms.games.achievement).
 * Not the real library: the game's achievements (all, filled by a test) and the player's progress
 * on them, in memory.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps achievements in an in-memory map that a test fills; in Play Games services this is an
 * interface whose calls go to the server, while here reveal, increment and unlock change the map
 * at once.
 */
public class Achievements {

    /** The game's achievements by id. */
    public final Map<String, Achievement> all = new LinkedHashMap<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        client.checkConnected();
        return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(new ArrayList<>(all.values()))));
    }

    public void reveal(GoogleApiClient client, String id) {
        client.checkConnected();
        Achievement a = all.get(id);
        if (a != null && a.state == Achievement.STATE_HIDDEN) {
            a.state = Achievement.STATE_REVEALED;
        }
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.checkConnected();
        Achievement a = all.get(id);
        if (a != null && a.getType() == Achievement.TYPE_INCREMENTAL) {
            a.currentSteps = Math.min(a.getTotalSteps(), a.currentSteps + numSteps);
            if (a.currentSteps == a.getTotalSteps()) {
                a.state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public void unlock(GoogleApiClient client, String id) {
        client.checkConnected();
        Achievement a = all.get(id);
        if (a != null) {
            a.state = Achievement.STATE_UNLOCKED;
        }
    }

    public static final class LoadAchievementsResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public Status getStatus() {
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }
}
