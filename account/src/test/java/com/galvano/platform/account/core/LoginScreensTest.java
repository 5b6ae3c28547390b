/*
 * Runs the login screens on screen as a game opens them, taps their views by resource name and
 * checks texts, dialogs, session states and the result the game gets back. login() draws its views
 * on the game's own activity. loginByUI() starts an activity for a result, which openLoginScreen()
 * runs as LoginScreen, so the result code given at finish is kept. The view helpers read from
 * whichever screen is current. click() runs the main looper after each tap so that animations and
 * posted work finish before the next check.
 */
package com.galvano.platform.account.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession.State;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.ui.JoypleActivity;
import com.galvano.platform.account.ui.JoypleLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The login screens as a game opens them, on screen under Robolectric, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends AccountTestBase {

    private Activity screen;
    private ActivityController<LoginScreen> controller;

    /** The login screen, keeping the result it had when it finished: what the game receives. */
    public static class LoginScreen extends JoypleLoginActivity {
        /**
         * A value of -1 means the screen has not finished yet.
         */
        int result = -1;

        @Override
        public void finish() {
            // Only the first finish records a result, so the code the screen held when it first
            // closed is the one kept.
            if (result == -1) result = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    @Test
    public void loginShowsTheAgreementThenQuickLoginAndTheGuestAreaLogsIn() {
        // outside Korea the agreement counts as given
        RuntimeEnvironment.setQualifiers("+ko");
        // login() shows its views on the game's activity, so the view helpers look there.
        screen = activity;
        Recorder login = new Recorder();
        joyple.login(activity, login);
        assertTrue(shown("private_terms_ly"));

        // the privacy transfer detail opens in place of the agreement and closing it returns there
        click("privacy_move_terms_add_ly");
        assertNull(view("private_terms_ly"));
        assertTrue(shown("privacy_agreement_wv"));
        click("privacy_agreement_close_ly");
        assertNull(view("privacy_agreement_wv"));
        assertTrue(shown("mobile_terms_ly"));

        // Both terms must be ticked before the agreement gives way to quick login and its guest
        // area.
        click("private_terms_ly");
        click("mobile_terms_ly");
        assertNull(view("private_terms_ly"));
        assertEquals("Play as guest", text("joyple_login_guest_tv"));
        assertTrue(shown("joyple_login_account_area"));

        click("joyple_login_guest_area");
        // The wait also needs the guest area to be gone, so the view has been torn down as well as
        // the session opened.
        await(() -> login.states.contains(State.OPEN) && !shown("joyple_login_guest_area"));
        assertTrue(!joyple.mProgressDialog.isShowing());
        assertEquals(AuthType.GUEST, JoypleSession.getLoginType());
    }

    @Test
    public void loginByUiChecksTheInputLogsInAndReportsAClose() {
        // An account exists but no session is open, so the screen must ask for the email and
        // password.
        String email = signUp("secret12");
        JoypleSession.expires();
        Recorder login = new Recorder();
        openLoginScreen(login);
        assertEquals("Log in", text("login_account_top_title_tv"));
        click("login_email_ly");
        assertTrue(shown("login_account_galvano_email_et"));

        // Empty fields and an address that is not an email are refused by the screen and shown
        // under the email field.
        logIn("", "");
        assertEquals("Please enter your email.", text("login_account_galvano_email_err_text"));
        logIn("someone", "secret12");
        assertEquals("This email address is not valid.", text("login_account_galvano_email_err_text"));

        // A wrong password goes to the server, so the error dialog appears later and has to be
        // awaited. The password field is cleared for the next try.
        logIn(email, "wrong123");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The email or password is wrong.", shadowOf(dialog).getMessage().toString());
        assertEquals("", text("login_account_galvano_password_et"));

        logIn(email, "secret12");
        await(() -> login.states.contains(State.OPEN));
        // A login from the screen finishes it with result 1 for the game.
        assertEquals(1, ((LoginScreen) screen).result);
        assertTrue(screen.isFinishing());

        JoypleSession.expires();
        Recorder closed = new Recorder();
        openLoginScreen(closed);
        // The close button reports ACCESS_FAILED with the code the test expects and finishes with
        // RESULT_CANCELED, both before click() returns.
        click("login_account_close_btn");
        assertEquals(State.ACCESS_FAILED, closed.states.get(0));
        assertEquals(-302, closed.exception.getErrorCode());
        assertEquals(Activity.RESULT_CANCELED, ((LoginScreen) screen).result);
    }

    @Test
    public void signUpFromTheLoginScreenSendsTheAdditionalInfoAndStartsTheGame() {
        Recorder login = new Recorder();
        openLoginScreen(login);
        click("login_email_ly");
        click("login_account_enroll_btn");
        assertEquals("Sign up", text("account_enroll_top_title_tv"));

        String email = newEmail();
        // Passwords that differ are refused before anything is sent. With matching passwords the
        // account is created, JOIN is reported and the additional info page opens.
        enroll(email, "secret12", "secret21");
        assertEquals("The passwords do not match.", text("account_enroll_password_repeat_err_text"));
        enroll(email, "secret12", "secret12");
        await(() -> shown("account_enroll_add_content_sv"));
        assertEquals("Additional information", text("account_enroll_top_title_tv"));
        assertTrue(login.states.contains(State.JOIN));

        click("account_enroll_add_birth_ly");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // the picker is a fragment the system can re-create, as after a rotation
        Fragment pickerFragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("datePicker");
        // Fragment.instantiate throws if the picker fragment cannot be built again from its class
        // name, which a re-created fragment needs.
        Fragment.instantiate(screen, pickerFragment.getClass().getName());
        // The DatePicker month is zero-based, so 2 is March. It is shown as "1990 . 3 . 7" and
        // stored as the birthday "19900307".
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990 . 3 . 7", text("account_enroll_birth_value_tv"));
        // The women radio button is expected to come back as gender 2 in the profile.
        click("account_enroll_add_women_radio");
        click("account_enroll_confirm_btn");
        await(() -> shown("account_enroll_complete_game_start_btn"));

        final JSONObject[] profile = new JSONObject[1];
        // The profile is read back from the server to check that the additional info was saved.
        Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                profile[0] = json;
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int responseCode) {
            }
        });
        await(() -> profile[0] != null);
        assertEquals("19900307", profile[0].optJSONObject("user").optString("birthday"));
        assertEquals(2, profile[0].optJSONObject("user").optInt("gender"));

        // old login flow: the game's callback was told JOIN at sign-up; game start reports OPEN to
        // the login screen's callback, which returns 1 to the game and closes
        assertTrue(!screen.isFinishing());
        click("account_enroll_complete_game_start_btn");
        assertEquals(1, ((LoginScreen) screen).result);
        assertTrue(screen.isFinishing());
        // OPEN went to the screen's own callback, so the game's callback holds only the JOIN it
        // got at sign-up.
        assertEquals(Arrays.asList(State.JOIN), login.states);
    }

    @Test
    public void findPasswordSendsTheEmail() throws Exception {
        String email = signUp("secret12");
        JoypleSession.expires();
        Recorder login = new Recorder();
        openLoginScreen(login);
        click("login_email_ly");
        click("login_account_find_password_btn");

        // Sending with no email shows the error and keeps the page open.
        click("password_find_send_btn");
        assertEquals("Please enter your email.", text("password_find_email_err_text"));
        assertTrue(shown("password_find_email_err_text"));

        ((TextView) view("password_find_email_et")).setText(email);
        click("password_find_send_btn");
        await(() -> shown("password_find_sent_tv"));
        assertTrue(!shown("password_find_email_err_text"));

        // back closes the page, and a later pause is no cancel; back again closes the screen
        screen.onBackPressed();
        // Pausing and resuming the screen after the page closes must not count as a cancel, and
        // the game's callback stays empty.
        controller.pause().resume();
        assertTrue(!screen.isFinishing() && login.states.isEmpty());
        screen.onBackPressed();
        // Destroying the screen after the second back reports the login-canceled code to the
        // game's callback.
        controller.pause().stop().destroy();
        assertEquals(JoypleExceptionType.USER_LOGIN_CANCELED.getErrorCode(), login.exception.getErrorCode());
        // the closed screen no longer listens to session broadcasts
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        Field receiver = JoypleActivity.class.getDeclaredField("joypleReceiver");
        receivers.setAccessible(true);
        receiver.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(screen));
        assertTrue(!registered.containsKey(receiver.get(screen)));
    }

    /** loginByUI starts the login activity for a result; it runs here with the intent it got. */
    private void openLoginScreen(Recorder callback) {
        joyple.loginByUI(activity, callback);
        // The main looper is run first, so the activity start has been made before it is read.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JoypleLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is built as LoginScreen, so finish() keeps the result. The controller is kept
        // so a test can step through the screen's lifecycle later.
        controller = Robolectric.buildActivity(LoginScreen.class, intent).setup();
        screen = controller.get();
    }

    private void logIn(String email, String password) {
        ((TextView) view("login_account_galvano_email_et")).setText(email);
        ((TextView) view("login_account_galvano_password_et")).setText(password);
        click("login_account_galvano_login_btn");
    }

    private void enroll(String email, String password, String repeat) {
        ((TextView) view("account_enroll_email_et")).setText(email);
        ((TextView) view("account_enroll_password_et")).setText(password);
        ((TextView) view("account_enroll_password_repeat_et")).setText(repeat);
        click("account_enroll_next_confirm_ly");
    }

    private View view(String id) {
        // This returns null when the current screen has no such view, which tests use to check
        // that a page was removed.
        return screen.findViewById(JR.id(id));
    }

    private boolean shown(String id) {
        View view = view(id);
        // isShown is true only when the view and all of its parents are visible, so a view on a
        // hidden page counts as not shown.
        return view != null && view.isShown();
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view and lets the screen run its animations and posted work. */
    private void click(String id) {
        // The tap fails the test at once if the view is not shown, so a missing page does not go
        // unnoticed.
        assertTrue(id + " shown", shown(id));
        view(id).performClick();
        idle();
    }

    private static void idle() {
        // One second of main-looper time runs posted tasks and animations due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
