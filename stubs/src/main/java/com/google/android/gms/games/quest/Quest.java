/*
 * Stand-in for Google Play services' Quest (com.google.android.gms.games.quest). Not the real
 * library: a quest the player has accepted (a test defines it) with one milestone; it is completed
 * once the milestone is.
 */
package com.google.android.gms.games.quest;

public class Quest {

    public static final int STATE_ACCEPTED = 3;
    public static final int STATE_COMPLETED = 4;

    private final String questId;
    private final String name;
    private final String description;
    private final long startTimestamp;
    private final long endTimestamp;
    private final Milestone milestone;

    public Quest(String questId, String name, String description, long startTimestamp, long endTimestamp, Milestone milestone) {
        this.questId = questId;
        this.name = name;
        this.description = description;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.milestone = milestone;
    }

    public String getQuestId() {
        return questId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBannerImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public long getAcceptedTimestamp() {
        return startTimestamp;
    }

    public int getState() {
        return milestone.getState() == Milestone.STATE_NOT_COMPLETED ? STATE_ACCEPTED : STATE_COMPLETED;
    }

    public Milestone getCurrentMilestone() {
        return milestone;
    }
}
