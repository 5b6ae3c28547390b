/*
 * Stand-in for Google Play services' Quests (com.google.android.gms.games.quest). Not the real
 * library: the game's quests (all, filled by a test), loaded by id; a claim succeeds once for a
 * completed milestone (8000: claimed before, 8001: not claimable).
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Quests {

    /** Every quest state. */
    public static final int[] SELECT_ALL_QUESTS = {1, 2, 3, 4, 5, 6};

    private static final int STATUS_MILESTONE_CLAIMED_PREVIOUSLY = 8000;
    private static final int STATUS_MILESTONE_CLAIM_FAILED = 8001;

    /** The game's quests by id. */
    public final Map<String, Quest> all = new LinkedHashMap<>();

    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("selectors", questSelectors);
    }

    public PendingResult<LoadQuestsResult> loadByIds(GoogleApiClient client, boolean forceReload, String... questIds) {
        client.checkConnected();
        List<Quest> found = new ArrayList<>();
        for (String id : questIds) {
            if (all.containsKey(id)) {
                found.add(all.get(id));
            }
        }
        return new PendingResult<>(new LoadQuestsResult(new QuestBuffer(found)));
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
        client.checkConnected();
        Quest quest = all.get(questId);
        Milestone m = quest == null ? null : quest.getCurrentMilestone();
        int code = STATUS_MILESTONE_CLAIM_FAILED;
        if (m != null && m.getMilestoneId().equals(milestoneId) && m.getState() != Milestone.STATE_NOT_COMPLETED) {
            code = m.claimed ? STATUS_MILESTONE_CLAIMED_PREVIOUSLY : CommonStatusCodes.SUCCESS;
            m.claimed = true;
        }
        return new PendingResult<>(new ClaimMilestoneResult(new Status(code), quest, m));
    }

    public static final class LoadQuestsResult {
        private final QuestBuffer quests;

        LoadQuestsResult(QuestBuffer quests) {
            this.quests = quests;
        }

        public Status getStatus() {
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public QuestBuffer getQuests() {
            return quests;
        }
    }

    public static final class ClaimMilestoneResult {
        private final Status status;
        private final Quest quest;
        private final Milestone milestone;

        ClaimMilestoneResult(Status status, Quest quest, Milestone milestone) {
            this.status = status;
            this.quest = quest;
            this.milestone = milestone;
        }

        public Status getStatus() {
            return status;
        }

        public Quest getQuest() {
            return quest;
        }

        public Milestone getMilestone() {
            return milestone;
        }
    }
}
