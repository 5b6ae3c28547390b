/*
 * Tests the account calls a game makes on Joyple without any screen: initialize, guest, id and
 * password, and sign-up logins, token refresh, account lookup, logout and withdraw. Each test
 * waits on Recorder states or on answer arrays filled by callbacks, because the server calls
 * finish off the calling thread. signUp() and JoypleSession.expires() from the base class set up a
 * known account with no open session before a login is tried.
 */
package com.galvano.platform.account.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.account.core.JoypleSession.State;
import com.galvano.platform.account.exception.JoypleRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoypleLoginTest extends AccountTestBase {

    @Test
    public void initializeTakesTheSecretAndApiOnlyModeShowsNoLoginView() {
        // The initialize run in the base setup has already taken the client secret Galvano
        // reports.
        assertEquals(Galvano.getClientSecret(), joyple.getClientSecret());
        // Calling initialize with an empty client secret must throw JoypleRuntimeException before
        // anything else happens.
        try {
            joyple.initialize(activity, "", GalvanoConfig.ServerInfo.SERVICE);
            fail("an empty client secret must be refused");
        } catch (JoypleRuntimeException expected) {
        }

        // The child count of the content view is taken before login() and compared after it. If
        // the counts are equal, login() in this mode added no login view to the activity.
        joyple.initialize(activity, true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        joyple.login(activity, new Recorder());
        assertEquals(views, content.getChildCount());
        // Initializing again in this mode keeps the same client secret.
        assertEquals(Galvano.getClientSecret(), joyple.getClientSecret());
    }

    @Test
    public void guestLoginOpensTheSessionWithStoredTokens() {
        final List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before the login, so it cannot miss the session-open
        // broadcast.
        LocalBroadcastManager.getInstance(Joyple.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(JoypleSession.SESSION_OPEN_ACTION));
        Recorder login = new Recorder();

        joyple.loginWithType(activity, AuthType.GUEST, login);
        await(() -> login.states.contains(State.OPEN));

        assertTrue(joyple.hasToken());
        assertTrue(joyple.hasPreferencesToken());
        // The access and refresh tokens must be two different values.
        assertNotEquals(joyple.getAccessToken(), joyple.getRefreshToken());
        assertEquals(AuthType.GUEST, JoypleSession.getLoginType());
        // The broadcast is awaited apart from the OPEN callback state, so the test needs no order
        // between the two.
        await(() -> broadcasts.contains(JoypleSession.SESSION_OPEN_ACTION));
    }

    @Test
    public void idPasswordLoginOpensAKnownAccountAndRefusesAWrongPassword() {
        // The account is made by signing up, and the session is then ended, so the login below has
        // to send the email and password.
        String email = signUp("secret12");
        JoypleSession.expires();

        Recorder login = new Recorder();
        joyple.loginWithType(activity, AuthType.JOYPLE, email, "secret12", login);
        await(() -> login.states.contains(State.OPEN));
        assertTrue(joyple.hasToken());

        // without stored tokens a JOYPLE login without id and password uses the last account
        JoypleSession.expires();
        Recorder again = new Recorder();
        joyple.loginWithType(activity, AuthType.JOYPLE, again);
        await(() -> again.states.contains(State.OPEN));

        JoypleSession.expires();
        Recorder wrong = new Recorder();
        joyple.loginWithType(activity, AuthType.JOYPLE, email, "wrong123", wrong);
        await(() -> wrong.states.contains(State.ACCESS_FAILED));
        // A wrong password fails with the code the test expects and keeps no token.
        assertEquals(-103, wrong.exception.getErrorCode());
        assertFalse(joyple.hasToken());
    }

    @Test
    public void signUpCreatesTheAccountAndRefusesTheSameEmail() {
        String email = newEmail();
        Recorder join = new Recorder();
        joyple.join(activity, join, email, "secret12");
        await(() -> join.states.contains(State.JOIN));
        assertTrue(joyple.hasToken());

        Recorder again = new Recorder();
        // A second sign-up with an email that is already used fails with the code the test
        // expects.
        joyple.join(activity, again, email, "other123");
        await(() -> again.states.contains(State.ACCESS_FAILED));
        assertEquals(-113, again.exception.getErrorCode());
        // the error dialog opens on the activity that asked
        Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(activity, owner);

        Recorder other = new Recorder();
        joyple.loginWithType(activity, AuthType.JOIN, newEmail(), "secret12", other);
        await(() -> other.states.contains(State.JOIN));
        // Signing up through loginWithType(JOIN) reports exactly one state, JOIN, with no OPEN
        // after it.
        assertEquals(Collections.singletonList(State.JOIN), other.states);
    }

    @Test
    public void storedTokensAreRefreshedOnLoginAndByRetryApi() {
        Recorder guest = new Recorder();
        joyple.loginWithType(activity, AuthType.GUEST, guest);
        await(() -> guest.states.contains(State.OPEN));
        String oldAccess = joyple.getAccessToken();
        String oldRefresh = joyple.getRefreshToken();

        Recorder relogin = new Recorder();
        // Tokens stored by the guest login make login() reissue them, so the refresh token changes
        // while the login type stays GUEST.
        joyple.login(activity, relogin);
        await(() -> relogin.states.contains(State.TOKEN_REISSUED));
        assertNotEquals(oldRefresh, joyple.getRefreshToken());
        assertEquals(AuthType.GUEST, JoypleSession.getLoginType());

        String refreshed = joyple.getRefreshToken();
        Recorder retry = new Recorder();
        // RETRY_API reissues the tokens once more, so the refresh token changes again.
        joyple.authorize(AuthType.RETRY_API, retry);
        await(() -> retry.states.contains(State.TOKEN_REISSUED));
        assertNotEquals(refreshed, joyple.getRefreshToken());

        // an old refresh token is refused, and the session ends
        JoypleSession.restoreSessionByTokenInfo(oldAccess, oldRefresh);
        Recorder stale = new Recorder();
        joyple.authorize(AuthType.REFRESH_TOKEN, stale);
        await(() -> stale.states.contains(State.ACCESS_FAILED));
        assertEquals(-131, stale.exception.getErrorCode());
        assertFalse(joyple.hasPreferencesToken());
    }

    @Test
    public void checkExistAccountTellsKnownFromUnknownEmails() {
        String email = signUp("secret12");
        // A null slot means that lookup has not answered yet. Both lookups run at the same time,
        // and the wait ends only when both have answered.
        final Boolean[] exists = new Boolean[2];
        joyple.checkExistAccount(AuthType.JOYPLE, email, null, (found, e) -> exists[0] = found);
        joyple.checkExistAccount(AuthType.JOYPLE, newEmail(), null, (found, e) -> exists[1] = found);
        await(() -> exists[0] != null && exists[1] != null);
        assertTrue(exists[0]);
        assertFalse(exists[1]);
    }

    @Test
    public void logoutClosesTheSessionAndWithdrawRemovesTheAccount() {
        Recorder guest = new Recorder();
        joyple.loginWithType(activity, AuthType.GUEST, guest);
        await(() -> guest.states.contains(State.OPEN));
        Recorder logout = new Recorder();
        // CLOSED is checked without waiting, so logout(callback) reports it before it returns and
        // clears the stored tokens too.
        joyple.logout(logout);
        assertEquals(State.CLOSED, logout.states.get(0));
        assertFalse(joyple.hasToken());
        assertFalse(joyple.hasPreferencesToken());
        // logout() tells the login's callback, and the progress dialog it showed is gone
        Recorder again = new Recorder();
        joyple.loginWithType(activity, AuthType.GUEST, again);
        await(() -> again.states.contains(State.OPEN));
        // logout() without a callback tells the callback of the last login. The progress dialog
        // that the login showed is left hidden.
        joyple.logout();
        assertEquals(State.CLOSED, again.states.get(again.states.size() - 1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String email = signUp("secret12");
        Recorder withdraw = new Recorder();
        joyple.withdraw(withdraw);
        // Withdraw reports WITHDRAW first and CLOSED after it. Afterwards the access token is null
        // and the email is no longer found.
        await(() -> withdraw.states.contains(State.CLOSED));
        assertEquals(State.WITHDRAW, withdraw.states.get(0));
        assertNull(joyple.getAccessToken());
        final Boolean[] exists = new Boolean[1];
        joyple.checkExistAccount(AuthType.JOYPLE, email, null, (found, e) -> exists[0] = found);
        await(() -> exists[0] != null);
        assertFalse(exists[0]);
    }
}
