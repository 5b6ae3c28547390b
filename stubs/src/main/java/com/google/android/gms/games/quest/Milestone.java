/*
 * Stand-in for Google Play services' Milestone (com.google.android.gms.games.quest). Not the real
 * library: a quest's milestone (a test defines it); its progress is the player's count of its
 * event (Games.Events), and a claim marks it claimed.
 */
package com.google.android.gms.games.quest;

import com.google.android.gms.games.Games;

public class Milestone {

    public static final int STATE_COMPLETED_NOT_CLAIMED = 2;
    public static final int STATE_NOT_COMPLETED = 3;
    public static final int STATE_CLAIMED = 4;

    private final String milestoneId;
    private final String eventId;
    private final long targetProgress;
    private final byte[] completionRewardData;
    boolean claimed;

    public Milestone(String milestoneId, String eventId, long targetProgress, byte[] completionRewardData) {
        this.milestoneId = milestoneId;
        this.eventId = eventId;
        this.targetProgress = targetProgress;
        this.completionRewardData = completionRewardData;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getCurrentProgress() {
        Long count = Games.Events.counts.get(eventId);
        return Math.min(targetProgress, count == null ? 0 : count);
    }

    public long getTargetProgress() {
        return targetProgress;
    }

    public byte[] getCompletionRewardData() {
        return completionRewardData;
    }

    public int getState() {
        if (claimed) {
            return STATE_CLAIMED;
        }
        return getCurrentProgress() >= targetProgress ? STATE_COMPLETED_NOT_CLAIMED : STATE_NOT_COMPLETED;
    }
}
