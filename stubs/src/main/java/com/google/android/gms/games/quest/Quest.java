/*
 * Stand-in for Google Play services' Quest (play-services-games), not the real library.
 */
package com.google.android.gms.games.quest;

public interface Quest {
    String getQuestId();

    String getName();

    String getDescription();

    String getBannerImageUrl();

    String getIconImageUrl();

    long getStartTimestamp();

    long getEndTimestamp();

    long getAcceptedTimestamp();

    int getState();

    Milestone getCurrentMilestone();
}
