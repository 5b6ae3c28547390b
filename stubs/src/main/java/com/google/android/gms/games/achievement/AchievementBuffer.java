/*
 * Stand-in for Google Play services' AchievementBuffer (com.google.android.gms.games.achievement).
 * Not the real library: the achievements a load returned.
 */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {

    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /**
     * Releases nothing, unlike Play services' buffers.
     */
    public void close() {
    }
}
