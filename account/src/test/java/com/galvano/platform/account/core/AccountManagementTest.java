/*
 * End-to-end tests of account management, driving the inherited joyple instance and activity under
 * Robolectric. They cover the email account lifecycle, profile and friends, Facebook login and
 * linking, account verification and merging, and advertising id reporting. Each login helper
 * expires the current session first and then waits with await until its recorder holds the
 * expected state, so a test can chain logins in sequence. Events and Callback turn the library's
 * receiver and callback interfaces into recorded values that the tests poll for.
 */
package com.galvano.platform.account.core;

import static org.junit.Assert.assertEquals;

import com.galvano.android.utils.CryptUtil;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.GalvanoAsyncResultListener.GalvanoAsyncResultEvent;
import com.galvano.platform.account.core.JoypleSession.State;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleFriendsInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.stubs.AccountPaths;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Runs under Robolectric so the Android classes used by the account code work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest extends AccountTestBase {

    /** Records the events a JoypleEventReceiver or GalvanoEventReceiver is told. */
    private static class Events implements JoypleEventReceiver, GalvanoEventReceiver {
        /**
         * Every event in arrival order; await searches this list.
         */
        final List<Object> events = new ArrayList<>();
        /**
         * data and code keep only the last success payload and the last failure code.
         */
        JSONObject data;
        int code;

        public void onSuccessEvent(JoypleEvent event, JSONObject data) {
            this.data = data;
            events.add(event);
        }

        public void onFailedEvent(JoypleEvent event, int code, String type, int responseCode) {
            this.code = code;
            events.add(event);
        }

        public void onSuccessEvent(GalvanoEvent event, JSONObject data) {
            this.data = data;
            events.add(event);
        }

        public void onFailedEvent(GalvanoEvent event, int code, String message) {
            this.code = code;
            events.add(event);
        }

        /**
         * Waits until the event has been recorded at least once, then returns this object so the
         * caller can read data or code.
         */
        Events await(Object event) {
            AccountTestBase.await(() -> events.contains(event));
            return this;
        }
    }

    /**
     * Runs one email operation and returns once the expected event has arrived; a different event
     * does not satisfy the wait.
     */
    private Events email(EmailOperationType op, String email, String pw, JoypleEvent expected) {
        Events events = new Events();
        joyple.managementEmailAccount(op, email, pw, events);
        return events.await(expected);
    }

    private Recorder login(AuthType type, String email, String pw, State expected) {
        // Ends the current session first, so each login starts signed out.
        JoypleSession.expires();
        Recorder login = new Recorder();
        joyple.loginWithType(activity, type, email, pw, login);
        // Returns the recorder so the caller can read the exception of a failed login.
        await(() -> login.states.contains(expected));
        return login;
    }

    private void guest() {
        JoypleSession.expires();
        Recorder login = new Recorder();
        joyple.loginWithType(activity, AuthType.GUEST, login);
        await(() -> login.states.contains(State.OPEN));
    }

    private Recorder facebook(String token) {
        JoypleSession.expires();
        Recorder login = new Recorder();
        joyple.loginWithType(activity, AuthType.FACEBOOK, token, login);
        await(() -> login.states.contains(State.OPEN));
        return login;
    }

    /**
     * Finds the profile's service by type; a missing type fails the test at once.
     */
    private JoypleService service(JoypleProfile profile, String type) {
        for (JoypleService service : profile.getServices()) {
            if (service.getServiceType().equals(type)) return service;
        }
        throw new AssertionError("no service " + type);
    }

    @Test
    public void emailAccountIsRegisteredOnAGuestAndManaged() throws Exception {
        // Starts as a guest, so registering adds the email to that guest's user key.
        guest();
        String email = newEmail();
        email(EmailOperationType.EMAIL_REGISTER, email, "first123", JoypleEvent.ENROLL_ACCOUNT);
        String key = joyple.getProfileSync().getUser().getUserKey();
        // Logging in with the new email reaches the same user key the guest had.
        login(AuthType.JOYPLE, email, "first123", State.OPEN);
        assertEquals(key, joyple.getProfileSync().getUser().getUserKey());

        // The email is null, so the change applies to the signed-in account.
        email(EmailOperationType.EMAIL_CHANGE_PASSWORD, null, "second12", JoypleEvent.EDIT_PASSWORD);
        // The old password now fails with -103, and the new one opens the session.
        assertEquals(-103, login(AuthType.JOYPLE, email, "first123", State.ACCESS_FAILED).exception.getErrorCode());
        login(AuthType.JOYPLE, email, "second12", State.OPEN);

        // Duplicate check: a taken address fails with -113, and a fresh one passes.
        assertEquals(-113, email(EmailOperationType.EMAIL_DUPLICATE, email, null, JoypleEvent.UNIQUE_ACCOUNT_FAILED).code);
        email(EmailOperationType.EMAIL_DUPLICATE, newEmail(), null, JoypleEvent.UNIQUE_ACCOUNT);
        assertEquals(email, email(EmailOperationType.EMAIL_FIND_PASSWD, email, null, JoypleEvent.FIND_PASSWORD).data.getString("email"));
        // One verification mail sent gives certMails 1.
        assertEquals(1, email(EmailOperationType.EMAIL_CERT_SEND, null, null, JoypleEvent.SEND_AUTH_EMAIL).data.getInt("certMails"));
        assertEquals(-103, email(EmailOperationType.EMAIL_CHECK_PASSWORD, null, "first123", JoypleEvent.CHECK_PASSWORD_FAILED).code);
        email(EmailOperationType.EMAIL_CHECK_PASSWORD, null, "second12", JoypleEvent.CHECK_PASSWORD);
    }

    @Test
    public void profileAndFriendsShowTheChanges() throws Exception {
        // The first sign-up becomes the friend; the second leaves its own account signed in.
        signUp("secret12");
        String friendKey = joyple.getProfileSync().getUser().getUserKey();
        String email = signUp("secret12");

        JoypleProfile[] profile = new JoypleProfile[1];
        joyple.getProfile(JoypleSession.getActiveSession(), new Callback<JoypleProfile>(v -> profile[0] = v));
        await(() -> profile[0] != null);
        assertEquals(email, service(profile[0], "joyple").getServiceId());
        assertEquals(profile[0].getUser().getUserKey(), joyple.getProfileSync().getUser().getUserKey());

        List<JSONObject> results = new ArrayList<>();
        JoypleAppResponse recorder = new JoypleAppResponse() {
            public void onComplete(JSONObject result, Response response) {
                results.add(result);
            }

            public void onError(Response response) {
                throw new AssertionError(response.getResponseBody());
            }
        };
        // The friend key is numeric, so it parses as an int.
        joyple.addFriends(JoypleSession.getActiveSession(), Integer.parseInt(friendKey), recorder);
        await(() -> results.size() == 1);
        JoypleFriendsInfo friend = joyple.getFriendsSync().getFriends().get(0);
        assertEquals(Integer.parseInt(friendKey), friend.getUserKey());
        // A new request is listed as "REQUESTED"; after it is updated to status 2, the fetched
        // list shows "2".
        assertEquals("REQUESTED", friend.getStatus());

        joyple.updateFriendsStatus(JoypleSession.getActiveSession(), friend.getUserKey(), 2, recorder);
        await(() -> results.size() == 2);
        JoypleFriends[] friends = new JoypleFriends[1];
        joyple.getFriends(JoypleSession.getActiveSession(), new Callback<JoypleFriends>(v -> friends[0] = v));
        await(() -> friends[0] != null);
        assertEquals("2", friends[0].getFriends().get(0).getStatus());

        JoypleUsers[] users = new JoypleUsers[1];
        // Searching for "user" plus the key finds the friend, matched by nickname.
        joyple.getSearchedUsers(JoypleSession.getActiveSession(), "user" + friendKey, new Callback<JoypleUsers>(v -> users[0] = v));
        await(() -> users[0] != null);
        assertEquals(friend.getNickName(), users[0].getUsers().get(0).getNickName());
    }

    @Test
    public void facebookTokenLogsInAndLinksToTheCurrentAccount() throws Exception {
        // no Facebook token: the login fails through its callback
        AuthClient.do3rdPartyExpires(AuthType.FACEBOOK.getLoginType());
        // Without a stored token, both login and link fail before returning: the asserts read the
        // results right after the calls, with no wait.
        Recorder noToken = new Recorder();
        joyple.loginWithType(activity, AuthType.FACEBOOK, noToken);
        assertEquals(State.ACCESS_FAILED, noToken.states.get(0));
        // ... and a link fails through the link callback
        int[] linkError = new int[1];
        joyple.linkServiceWithAuthType(AuthType.FACEBOOK, new AuthClient.ThirdConnectServiceCallback() {
            public void success(JSONObject json) {
            }

            public void failed(int errorCode, String errorType) {
                linkError[0] = errorCode;
            }
        });
        // The link failure carries the BAD_REQUEST error code.
        assertEquals(JoypleExceptionType.BAD_REQUEST.getErrorCode(), linkError[0]);

        String token = UUID.randomUUID().toString();
        // A token login creates a Facebook account whose service id is the token.
        facebook(token);
        String fbKey = joyple.getProfileSync().getUser().getUserKey();
        assertEquals(token, service(joyple.getProfileSync(), "facebook").getServiceId());

        signUp("secret12");
        String key = joyple.getProfileSync().getUser().getUserKey();
        String linked = UUID.randomUUID().toString();
        JSONObject[] result = new JSONObject[1];
        // Links a second token to the email account that was just signed up.
        joyple.linkServiceWithAuthType(AuthType.FACEBOOK, linked, new AuthClient.ThirdConnectServiceCallback() {
            public void success(JSONObject json) {
                result[0] = json;
            }

            public void failed(int errorCode, String errorType) {
            }
        });
        await(() -> result[0] != null);
        JoypleService service = service(joyple.getProfileSync(), "facebook");
        assertEquals(1, service.isConnected());
        assertEquals(linked, service.getServiceId());

        // The linked token now leads to the email account, while the first token still leads to
        // the Facebook-only account.
        facebook(linked);
        assertEquals(key, joyple.getProfileSync().getUser().getUserKey());
        facebook(token);
        assertEquals(fbKey, joyple.getProfileSync().getUser().getUserKey());
    }

    @Test
    public void verifiedAccountIsMergedIntoTheSelectedOne() throws Exception {
        Joyple.verified_userkey = null; // nothing verified yet: the key check fails with its -500
        Events noKey = new Events();
        joyple.requestMergeAccount("10001", noKey);
        assertEquals(GalvanoEvent.MERGE_ACCOUNT_FAILED, noKey.events.get(0));
        assertEquals(-500, noKey.code);

        String email = signUp("secret12");
        String verifiedKey = joyple.getProfileSync().getUser().getUserKey();
        // The guest becomes the selected account, and the email account is then verified from it.
        guest();
        String selectedKey = joyple.getProfileSync().getUser().getUserKey();
        Events verify = new Events();
        joyple.requestVerityAccount(AuthType.JOYPLE, email, "secret12", verify);
        assertEquals(verifiedKey, verify.await(GalvanoEvent.VERIFY_SEARCH_ACCOUNT_SUCCESS).data.getString("userkey"));

        CryptUtil.gKey = null; // no key loaded yet, as on a fresh start
        Events merge = new Events();
        // The merge keeps selectedKey, so the email login afterwards opens that key.
        joyple.requestMergeAccount(selectedKey, merge);
        assertEquals(selectedKey, merge.await(GalvanoEvent.MERGE_ACCOUNT_SUCCESS).data.getString("userkey"));
        login(AuthType.JOYPLE, email, "secret12", State.OPEN);
        assertEquals(selectedKey, joyple.getProfileSync().getUser().getUserKey());

        // keeping the verified account instead: the current one is merged into it
        String otherEmail = signUp("secret34");
        String otherKey = joyple.getProfileSync().getUser().getUserKey();
        login(AuthType.JOYPLE, email, "secret12", State.OPEN);
        Events verifyOther = new Events();
        // Verifies the other account while signed in with the first email, then merges into the
        // verified key.
        joyple.requestVerityAccount(AuthType.JOYPLE, otherEmail, "secret34", verifyOther);
        verifyOther.await(GalvanoEvent.VERIFY_SEARCH_ACCOUNT_SUCCESS);
        Events keepVerified = new Events();
        joyple.requestMergeAccount(otherKey, keepVerified);
        assertEquals(otherKey, keepVerified.await(GalvanoEvent.MERGE_ACCOUNT_SUCCESS).data.getString("userkey"));
    }

    @Test
    public void advertisingIdChangesAreReportedAndCollected() throws Exception {
        AdvertisingIdClient.deviceId = UUID.randomUUID().toString();
        AdvertisingIdClient.deviceLimitAdTracking = false;
        // The first report of a new id gives YES and a repeat gives NO; changing the limit flag or
        // the id gives YES again.
        assertEquals(GalvanoAsyncResultEvent.UPDATED_ADVERTISING_INFO_YES, updated());
        assertEquals(GalvanoAsyncResultEvent.UPDATED_ADVERTISING_INFO_NO, updated());
        AdvertisingIdClient.deviceLimitAdTracking = true;
        assertEquals(GalvanoAsyncResultEvent.UPDATED_ADVERTISING_INFO_YES, updated());
        AdvertisingIdClient.deviceId = UUID.randomUUID().toString();
        assertEquals(GalvanoAsyncResultEvent.UPDATED_ADVERTISING_INFO_YES, updated());
        // Play services missing: the lookup fails and the last advertising info stays
        String id = AdvertisingIdClient.deviceId;
        AdvertisingIdClient.deviceId = null;
        assertEquals(GalvanoAsyncResultEvent.RESULT_FAIL, updated());
        // A failed lookup leaves the last id in place.
        assertEquals(id, joyple.advertisingInfo.getId());
        // Restored for the collection step below.
        AdvertisingIdClient.deviceId = id;

        signUp("secret12");
        Events profile = new Events();
        // Loads the profile, so getLocalUser returns the signed-in user.
        Profile.requestProfileUserInfoServices(profile);
        profile.await(JoypleEvent.PROFILE);
        CryptUtil.gKey = null; // no key loaded yet, as on a fresh start
        joyple.collectAdvertisingId();
        String key = Profile.getLocalUser().getUserKey();
        // Waits until AccountPaths records this device's id for that user key.
        await(() -> AdvertisingIdClient.deviceId.equals(AccountPaths.advertisingId(key)));
    }

    /**
     * Returns the first result of one isUpdatedAdvertisingId call.
     */
    private GalvanoAsyncResultEvent updated() {
        List<GalvanoAsyncResultEvent> events = new ArrayList<>();
        joyple.isUpdatedAdvertisingId(events::add);
        await(() -> !events.isEmpty());
        return events.get(0);
    }

    /** An ObjectCallback that hands the object on. */
    private static class Callback<T> implements ObjectCallback<T> {
        final Consumer<T> consumer;

        Callback(Consumer<T> consumer) {
            this.consumer = consumer;
        }

        /**
         * Passes the object on and ignores the response.
         */
        public void onComplete(T object, Response response) {
            consumer.accept(object);
        }

        /**
         * Turns an error response into an AssertionError carrying its body.
         */
        public void onError(Response response) {
            throw new AssertionError(response.getResponseBody());
        }
    }
}
