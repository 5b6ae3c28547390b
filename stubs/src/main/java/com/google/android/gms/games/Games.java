/*
 * Stand-in for Google Play services' Games (com.google.android.gms.games). Not the real library:
 * Play Games for the player signed in on this device, kept in memory (achievements, events,
 * quests, leaderboards). Its calls need a connected client, as the real ones do.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;

public final class Games {

    public static final Api<GamesOptions> API = new Api<>();
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);

    public static final Achievements Achievements = new Achievements();
    public static final Events Events = new Events();
    public static final Quests Quests = new Quests();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /** Signs the player out of Play Games: the signed-in account loses the games scope. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        client.checkConnected();
        if (GoogleSignInApi.signedIn != null) {
            GoogleSignInApi.signedIn.getGrantedScopes().remove(SCOPE_GAMES);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public static final class GamesOptions {

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
