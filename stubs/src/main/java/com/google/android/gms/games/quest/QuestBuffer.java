/*
 * Stand-in for Google Play services' QuestBuffer (com.google.android.gms.games.quest). Not the
 * real library: the quests a load returned.
 */
package com.google.android.gms.games.quest;

import java.util.List;

public final class QuestBuffer {

    private final List<Quest> quests;

    QuestBuffer(List<Quest> quests) {
        this.quests = quests;
    }

    public int getCount() {
        return quests.size();
    }

    public Quest get(int position) {
        return quests.get(position);
    }

    public void close() {
    }
}
