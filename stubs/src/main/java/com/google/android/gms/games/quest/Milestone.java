/*
 * Stand-in for Google Play services' Milestone (play-services-games), not the real library.
 */
package com.google.android.gms.games.quest;

public interface Milestone {
    String getMilestoneId();

    String getEventId();

    long getCurrentProgress();

    long getTargetProgress();

    byte[] getCompletionRewardData();

    int getState();
}
