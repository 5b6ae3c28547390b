/*
 * Stand-in for Google Play services' Achievement (play-services-games), not the real library.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();
}
