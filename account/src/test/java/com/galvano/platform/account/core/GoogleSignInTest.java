/*
 * Drives Google sign-in and Play Games calls through the SDK the way a game does. Each screen the
 * SDK starts for a result is answered by finish(), which hands the result back through
 * JoypleActivityHelper just as a game's onActivityResult forwards it. googleLogin() picks the
 * device account, runs a Google login to an open session and returns the Joyple user key, so tests
 * can compare which user a login reached. Results collects every listener answer in arrival order,
 * and its next(n) waits for the n-th one.
 */
package com.galvano.platform.account.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.LogLevel;
import com.galvano.platform.account.core.JoypleSession.State;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleLogger;
import com.galvano.platform.account.model.JoypleService;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest extends AccountTestBase {

    private final JoypleGPGHelper gpg = JoypleGPGHelper.getInstance();

    /** What the Play Games listeners are told, in order. */
    private static class Results implements JoypleGPGHelper.JoypleGPGSignListener,
            JoypleGPGHelper.JoypleGPGStatusListener, JoypleGPGHelper.JoypleGPGResponseListener {
        /**
         * Shared by every listener interface, so one instance gives a single ordered log of
         * sign-in, sign-out, boolean and JSON answers.
         */
        final List<Object> results = new ArrayList<>();

        public void onSignInResult(boolean result, JoypleException error) {
            results.add("in " + result);
        }

        public void onSignOutResult(boolean result, JoypleException error) {
            results.add("out " + result);
        }

        public void onResult(boolean result) {
            results.add(result);
        }

        public void onResponse(JSONObject response) {
            results.add(response);
        }

        /**
         * The count is 1-based and keeps growing across calls on one instance, so a test asks for
         * 1, 2, 3 and so on as its calls go. It waits until that many answers exist and then
         * returns the last of them.
         */
        Object next(int count) {
            await(() -> results.size() >= count);
            return results.get(count - 1);
        }
    }

    /** The user leaves the screen the SDK started; the game forwards its result. */
    private void finish(int requestCode, int resultCode) {
        // This fails if the SDK started nothing, or started a screen with another request code, so
        // the check also proves which screen was opened.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        JoypleActivityHelper.getInstance().onActivityResult(requestCode, resultCode, started.intent);
    }

    private String key() throws Exception {
        return joyple.getProfileSync().getUser().getUserKey();
    }

    /** Google login of the account the user picks on the sign-in screen; the Joyple user key. */
    private String googleLogin(String account) throws Exception {
        // The session is ended first so that the login below has to go through Google, not a
        // stored session.
        JoypleSession.expires();
        // This is the account the Google sign-in screen hands back when finish() answers it with
        // RESULT_OK.
        GoogleSignInApi.deviceAccount = account;
        Recorder login = new Recorder();
        joyple.loginWithType(activity, AuthType.GOOGLE, login);
        finish(JoypleGPGHelper.REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN, Activity.RESULT_OK);
        await(() -> login.states.contains(State.OPEN));
        assertEquals(AuthType.GOOGLE, JoypleSession.getLoginType());
        return key();
    }

    @Test
    public void googleLoginOpensTheSessionOfTheGoogleAccount() throws Exception {
        String account = newEmail();
        // GalvanoConfig.isReleaseMode and the log level are set statically. Both are put back at
        // the end of this block, so the steps after it run in release mode as before.
        GalvanoConfig.isReleaseMode = false; // a game's debug build, which logs
        JoypleLogger.setLogLevel(LogLevel.DEBUG);
        String key = googleLogin(account);
        assertTrue(joyple.hasToken());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the sign-in's own log leaves out the id token
            assertFalse(item.msg, item.msg.startsWith("[AuthClientGoogle]") && item.msg.contains(gpg.getIdToken()));
        }
        JoypleLogger.setLogLevel(LogLevel.RELEASE);
        GalvanoConfig.isReleaseMode = true;

        JoypleSession.expires();
        Recorder cancelled = new Recorder();
        joyple.loginWithType(activity, AuthType.GOOGLE, cancelled);
        finish(JoypleGPGHelper.REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN, Activity.RESULT_CANCELED);
        await(() -> cancelled.states.contains(State.ACCESS_FAILED));
        // Closing the sign-in screen with RESULT_CANCELED must end in ACCESS_FAILED with the
        // login-canceled code, and it must leave no token.
        assertEquals(JoypleExceptionType.USER_LOGIN_CANCELED.getErrorCode(), cancelled.exception.getErrorCode());
        assertFalse(joyple.hasToken());
        // after the cancel the helper is signed out, and its own sign-in starts again
        assertFalse(gpg.isSignIn());
        Results retry = new Results();
        gpg.googleSignIn(activity, retry);
        finish(JoypleGPGHelper.REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN, Activity.RESULT_OK);
        // The string "in true" is onSignInResult(true, ...) as Results records it.
        assertEquals("in true", retry.next(1));

        // a game whose joyple_use_old_login is false logs in with Google through login()
        Field oldLogin = Joyple.class.getDeclaredField("isOldLogin");
        oldLogin.setAccessible(true);
        oldLogin.set(joyple, false);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Recorder login = new Recorder();
        joyple.login(activity, login);
        finish(JoypleGPGHelper.REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN, Activity.RESULT_OK);
        await(() -> login.states.contains(State.OPEN));
        // GoogleSignInApi.deviceAccount still holds the account from the first Google login, so
        // login() must reach that same Joyple user.
        assertEquals(key, key());
    }

    @Test
    public void linkedGoogleAccountIsListedAndLogsIn() throws Exception {
        // The email account made here is the user the Google account gets linked to; its key is
        // checked again at the end.
        signUp("secret12");
        String key = key();
        String account = newEmail();
        GoogleSignInApi.deviceAccount = account;
        JSONObject[] linked = new JSONObject[1];
        joyple.linkServiceWithAuthType(AuthType.GOOGLE, new AuthClient.ThirdConnectServiceCallback() {
            public void success(JSONObject result) {
                linked[0] = result;
            }

            public void failed(int errorCode, String errorType) {
            }
        });
        // Linking opens the same id-token sign-in screen as a login, and the screen hands back the
        // account set just above.
        finish(JoypleGPGHelper.REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN, Activity.RESULT_OK);
        await(() -> linked[0] != null);

        JoypleService google = null;
        for (JoypleService service : joyple.getProfileSync().getServices()) {
            if (service.getServiceType().equals("google")) google = service;
        }
        // The profile's "google" service must report 1 for isConnected once the link has
        // succeeded.
        assertEquals(1, google.isConnected());
        // A later Google login with the linked account must open the email user, not make a new
        // one.
        assertEquals(key, googleLogin(account));
    }

    @Test
    public void playGamesKeepsAchievementsEventsQuestsAndScores() throws Exception {
        googleLogin(newEmail());
        // The achievements and the quest are put in place before any Play Games call. The quest's
        // milestone waits for 3 of the "kills" event.
        Games.Achievements.all.put("std", new Achievement("std", Achievement.TYPE_STANDARD, 0, Achievement.STATE_REVEALED));
        Games.Achievements.all.put("inc", new Achievement("inc", Achievement.TYPE_INCREMENTAL, 20, Achievement.STATE_REVEALED));
        Games.Quests.all.put("q1", new Quest("q1", "Hunt", "Hunt 3", 1000L, 9000L,
                new Milestone("m1", "kills", 3, "gem".getBytes())));
        Results r = new Results();
        // submitting a score as the first Play Games call connects Games first
        Field games = JoypleGPGHelper.class.getDeclaredField("mGamesGoogleApiClient");
        games.setAccessible(true);
        games.set(gpg, null);
        gpg.submitScore(1234L, "lb", r);
        assertEquals(true, r.next(1));
        assertEquals(Long.valueOf(1234L), Games.Leaderboards.scores.get("lb"));

        gpg.reportProgress("std", 99, r);
        // Progress below 100 on a standard achievement is answered false and does not unlock it.
        // At 100 the answer is true and the state becomes unlocked.
        assertEquals(false, r.next(2));
        gpg.reportProgress("std", 100, r);
        assertEquals(true, r.next(3));
        assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.all.get("std").getState());
        gpg.reportProgress("inc", 50, r);
        assertEquals(true, r.next(4));
        // The incremental achievement was made with 20, and 50 percent progress is expected to
        // come out as 10 current steps.
        assertEquals(10, Games.Achievements.all.get("inc").getCurrentSteps());

        // Three "kills" reach the milestone's count of 3, so the quest fetched next reports
        // currentcount 3 and a completed state.
        gpg.incrementEvent("kills", 3);
        gpg.fetchQuestById("q1", r);
        JSONObject quest = (JSONObject) r.next(5);
        assertEquals("Hunt", quest.getString("name"));
        assertEquals(3, quest.getJSONObject("milestone").getInt("currentcount"));
        assertEquals(Quest.STATE_COMPLETED, quest.getInt("state"));
        gpg.claimMilestone("q1", "m1", r);
        assertEquals(Milestone.STATE_CLAIMED, ((JSONObject) r.next(6)).getJSONObject("milestone").getInt("milestonestatus"));
        gpg.claimMilestone("q1", "m1", r);
        assertEquals(5, ((JSONObject) r.next(7)).getInt("status")); // claimed before

        gpg.showAchievements(activity, r);
        finish(JoypleGPGHelper.REQUEST_CODE_GPGHELPER_ACHIEVEMENT, Activity.RESULT_OK);
        gpg.showLeaderBoardById(activity, "lb", r);
        finish(JoypleGPGHelper.REQUEST_CODE_GPGHELPER_LEADERBOARD, Activity.RESULT_OK);
        gpg.showAllQuestsUI(activity, r);
        finish(JoypleGPGHelper.REQUEST_CODE_GPGHELPER_QUEST, Activity.RESULT_CANCELED);
        // Seven answers came before the three screens, and each show call adds one more, so 7 + 3
        // gives 10. Even the quest screen closed with RESULT_CANCELED counts.
        assertEquals(10, r.results.size());
    }

    @Test
    public void signOutsEndTheGoogleSession() throws Exception {
        googleLogin(newEmail());
        Results r = new Results();
        // Only the call is needed, so Games is in use before the sign-out; its answer is read but
        // not checked.
        gpg.reportProgress("none", 100, r);
        r.next(1);

        gpg.signOut(activity, r);
        assertEquals("out true", r.next(2));
        assertFalse(gpg.hasGamesScope());
        gpg.revokeAccess();
        // revokeAccess answers through no listener, so the test waits until the Google API reports
        // no signed-in account.
        await(() -> GoogleSignInApi.signedIn == null);
        // a client that is not connected is connected first, then signed out
        gpg.mGoogleApiClient.disconnect();
        gpg.googleSignOut(activity, r);
        assertEquals("out true", r.next(3));
        assertFalse(gpg.isSignIn());
        gpg.revokeAccess(); // signed out: nothing to revoke
    }
}
