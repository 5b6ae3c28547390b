/*
 * Stand-in for Google Play services' Achievement (com.google.android.gms.games.achievement).
 * Not the real library: one of the game's achievements (a test defines it) with the player's
 * steps and state.
 */
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final int type;
    private final int totalSteps;
    int currentSteps;
    int state;

    public Achievement(String achievementId, int type, int totalSteps, int state) {
        this.achievementId = achievementId;
        this.type = type;
        this.totalSteps = totalSteps;
        this.state = state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getState() {
        return state;
    }
}
