/*
 * Stand-in for Google Play services' Quests (play-services-games), not the real library.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Quests {
    int[] SELECT_ALL_QUESTS = new int[]{1, 2, 3, 4, 101, 5, 102, 6, 103};

    interface LoadQuestsResult extends Result {
        QuestBuffer getQuests();
    }

    interface ClaimMilestoneResult extends Result {
        Quest getQuest();

        Milestone getMilestone();
    }

    Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors);

    PendingResult<LoadQuestsResult> loadByIds(GoogleApiClient client, boolean forceReload, String... questIds);

    PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId);
}
