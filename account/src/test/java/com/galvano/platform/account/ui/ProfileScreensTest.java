/*
 * Exercises the profile screens a game opens, under Robolectric, by driving their views through
 * resource names. Each test logs in a fresh Facebook-token account and reads its profile. It then
 * opens the main screen through showProfile, showEULA or main, and checks pager pages, titles, sub
 * pages over the pager, activity results and the local user's stored values. started() rebuilds
 * the launched screen from the intent the game activity recorded. After each click the main looper
 * is idled so posted work and fragment commits land before the next assertion. The joyple facade
 * and the game activity come from AccountTestBase and are shared by all steps.
 */
package com.galvano.platform.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.AccountTestBase;
import com.galvano.platform.account.core.AuthClientFacebook;
import com.galvano.platform.account.core.AuthType;
import com.galvano.platform.account.core.JoypleActivityHelper;
import com.galvano.platform.account.core.JoypleProfileViewType;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends AccountTestBase {

    /** Logs in with a new Facebook account (a fresh token) and reads its profile, as a game does. */
    private String loginNewAccount() {
        // A random UUID gives each call a token no earlier test has used, so the login gets an
        // account of its own.
        String token = "fb-" + UUID.randomUUID();
        // A one-element array lets the lambda change the flag, because Java lambdas can only
        // capture effectively final locals; |= keeps it true once OPEN has been seen, even if a
        // later callback reports another state.
        final boolean[] open = {false};
        joyple.loginWithType(activity, AuthType.FACEBOOK, token, (session, state, e) -> open[0] |= state == JoypleSession.State.OPEN);
        await(() -> open[0]);
        // The profile is read before returning because the tests then take the user key and linked
        // services from Profile.getLocalUser().
        readProfile();
        return token;
    }

    private static void readProfile() {
        final boolean[] read = {false};
        // Only the success handler sets the flag; the failure handler is empty, so a failed
        // request leaves the following await waiting.
        Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
            public void onSuccessEvent(JoypleEvent event, JSONObject json) { read[0] = true; }
            public void onFailedEvent(JoypleEvent event, int code, String type, int status) { }
        });
        await(() -> read[0]);
    }

    /** showProfile, then the screen it started. */
    private GalvanoMainNoFriendsActivity open(JoypleProfileViewType type) {
        joyple.showProfile(activity, type);
        return started();
    }

    /** The screen the game's activity started, with request code 15002. */
    private GalvanoMainNoFriendsActivity started() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The close step later hands this same request code to JoypleActivityHelper, so the screen
        // must have been launched with it.
        assertEquals(JoypleActivityHelper.UI_MAIN_REQUEST_CODE, started.requestCode);
        // Robolectric records started activities without running them, so the screen is built from
        // the recorded intent; setup() takes it through create, start and resume.
        GalvanoMainNoFriendsActivity main = Robolectric.buildActivity(GalvanoMainNoFriendsActivity.class, started.intent).setup().get();
        // Idling runs tasks the screen posted while starting, such as pending fragment
        // transactions, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int page(Activity main) {
        return ((ViewPager) main.findViewById(JR.id("galvano_main_pager"))).getCurrentItem();
    }

    private static String text(Activity main, String id) {
        return ((TextView) main.findViewById(JR.id(id))).getText().toString();
    }

    private static void click(Activity main, String id) {
        main.findViewById(JR.id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the pager holds at a tab's position. */
    private static Fragment tabPage(GalvanoMainNoFriendsActivity main, int position) {
        // The pager's adapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the live page instance without going through the adapter.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + JR.id("galvano_main_pager") + ":" + position);
    }

    /** The page shown over the pager, or null. */
    private static BaseFragment subPage(GalvanoMainNoFriendsActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(JR.id("galvano_main_sub_container"));
        // A fragment still in the manager but no longer added is reported as null, so a removed
        // sub page counts as none.
        return fragment != null && fragment.isAdded() ? (BaseFragment) fragment : null;
    }

    @Test
    public void showProfileOpensEachViewTypeOnItsTabAndCloses() throws Exception {
        loginNewAccount();
        String userKey = Profile.getLocalUser().getUserKey();

        // The UserInfo view type opens on page 0, the profile tab.
        GalvanoMainNoFriendsActivity main = open(JoypleProfileViewType.JoypleProfileUserInfo);
        assertTrue(Application.mainFlag);
        assertEquals(0, page(main));
        assertEquals("Profile", text(main, "galvano_main_top_title_tv"));
        assertEquals(userKey, text(main, "profile_userkey_tv"));
        assertEquals("facebook", text(main, "profile_services_tv"));

        // tabs switch the page and the title
        click(main, "galvano_main_tab_game_btn");
        assertEquals(1, page(main));
        assertEquals("Games", text(main, "galvano_main_top_title_tv"));
        // the games page asks for an image; the pick comes back to the page the tab shows
        WebView games = tabPage(main, 1).getView().findViewById(JR.id("joyple_wv"));
        WebChromeClient chrome = shadowOf(games).getWebChromeClient();
        Uri[] picked = {null};
        // openFileChooser(ValueCallback) is looked up by reflection on the client's own class;
        // setAccessible covers the case where that class is not public.
        Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        chooser.setAccessible(true);
        chooser.invoke(chrome, (ValueCallback<Uri>) uri -> picked[0] = uri);
        // Request code 15003 is the one the screen routes to the pending file-chooser callback, as
        // the assertion on the next line shows.
        main.onActivityResult(15003, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertEquals(Uri.parse("content://images/1"), picked[0]);
        click(main, "galvano_main_tab_setting_btn");
        assertEquals(3, page(main));
        assertEquals("Settings", text(main, "galvano_main_top_title_tv"));
        // The highlighted layout follows the selected tab: settings turns on and profile turns
        // off.
        assertEquals(View.VISIBLE, main.findViewById(JR.id("galvano_main_tab_setting_on_ly")).getVisibility());
        assertEquals(View.GONE, main.findViewById(JR.id("galvano_main_tab_profile_on_ly")).getVisibility());

        // close: the game's onActivityResult hands 15002 to JoypleActivityHelper
        click(main, "galvano_main_close_btn");
        assertTrue(main.isFinishing());
        final JoypleEvent[] closed = {null};
        // The screen's own result code is passed along, as a game's onActivityResult would do.
        JoypleActivityHelper.getInstance().onActivityResult(JoypleActivityHelper.UI_MAIN_REQUEST_CODE, shadowOf(main).getResultCode(), null, new JoypleEventReceiver() {
            public void onSuccessEvent(JoypleEvent event, JSONObject json) { closed[0] = event; }
            public void onFailedEvent(JoypleEvent event, int code, String type, int status) { }
        });
        assertEquals(JoypleEvent.MAIN_CLOSED, closed[0]);
        assertFalse(Application.mainFlag);

        // the deprecated Joyple.main opens the same screen
        joyple.main(activity, new Bundle());
        assertEquals(0, page(started()));

        // Each view type maps to a page: AdGames 1, ManageAccount 2, Settings 3.
        assertEquals(1, page(open(JoypleProfileViewType.JoypleProfileAdGames)));
        assertEquals(2, page(open(JoypleProfileViewType.JoypleProfileManageAccount)));
        main = open(JoypleProfileViewType.JoypleProfileSettings);
        assertEquals(3, page(main));
        // Settings opens on its tab page alone, with nothing over the pager.
        assertEquals(null, subPage(main));
        // back from a sub page, then back again: the screen closes with its tab page kept
        Fragment settings = tabPage(main, 3);
        click(main, "setting_myinfo_btn");
        main.onBackPressed();
        main.onBackPressed();
        // Back presses pop fragments through posted work, so the looper must be idled before
        // checking state.
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press removes the my-info sub page and the second finishes the screen,
        // while the settings page stays the same added instance.
        assertTrue(main.isFinishing() && tabPage(main, 3) == settings && settings.isAdded());

        main = open(JoypleProfileViewType.JoypleProfileSupportCenter);
        assertEquals(3, page(main));
        assertEquals(FragmentType.NOTICE_WEBVIEW, subPage(main).getFragmentType());
        String url = shadowOf((WebView) subPage(main).getView().findViewById(JR.id("joyple_wv"))).getLastLoadedUrl();
        // The support center URL carries the logged-in user's key as its appId parameter.
        assertTrue(url, url.startsWith("https://help.gameportal.example/") && url.contains("&appId=" + userKey));

        // showEULA opens on page 3 with the clickwrap web page over the pager.
        joyple.showEULA(activity);
        main = started();
        assertEquals(3, page(main));
        assertEquals(FragmentType.CLICKWRAP_WEBVIEW, subPage(main).getFragmentType());
        url = shadowOf((WebView) subPage(main).getView().findViewById(JR.id("joyple_wv"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://policy.gameportal.example/"));
    }

    @Test
    public void accountManagementLinksFacebookAndOffersTheAccountThatAlreadyHasTheToken() {
        // The first account owns otherToken; the account signed up next is the one the management
        // screen shows.
        String otherToken = loginNewAccount();
        String otherKey = Profile.getLocalUser().getUserKey();
        signUp("pass1234");
        readProfile();

        // a Facebook token another account uses: the duplicate-account alert, then its account
        GalvanoMainNoFriendsActivity main = open(JoypleProfileViewType.JoypleProfileManageAccount);
        assertEquals(View.VISIBLE, main.findViewById(JR.id("account_manage_connected_email_btn")).getVisibility());
        // As the next lines show, email is connected and Facebook is not.
        assertEquals(View.GONE, main.findViewById(JR.id("account_manage_connected_facebook_btn")).getVisibility());
        // only the logins this SDK provides are offered
        assertEquals(View.GONE, main.findViewById(JR.id("account_manage_connect_twitter_ly")).getVisibility());
        assertEquals(View.GONE, main.findViewById(JR.id("account_manage_connect_naver_ly")).getVisibility());
        // Setting the token on the Facebook client lets the connect click use it without a real
        // Facebook login.
        AuthClientFacebook.getInstance().SetFacebookTotken(otherToken);
        click(main, "account_manage_connect_facebook_ly");
        final Activity screen = main;
        // The duplicate alert only appears after the server answers, so the test waits for its
        // view.
        await(() -> screen.findViewById(JR.id("duplication_alert_confirm_ly")) != null);
        click(main, "duplication_alert_confirm_ly");
        await(screen::isFinishing);
        assertEquals(JoypleActivityHelper.JOYPLE_DUPLICATION_ACCOUNT, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        // The extras are given as the failure message, so a wrong status prints what the intent
        // actually carried.
        assertEquals(result.getExtras().toString(), 1, result.getIntExtra("status", 0));
        // The result names the account that already holds the token, not the current one.
        assertEquals(otherKey, result.getStringExtra("userkey"));

        // a new token: linked and shown as connected
        String token = "fb-" + UUID.randomUUID();
        main = open(JoypleProfileViewType.JoypleProfileManageAccount);
        AuthClientFacebook.getInstance().SetFacebookTotken(token);
        click(main, "account_manage_connect_facebook_ly");
        final Activity screen2 = main;
        await(() -> screen2.findViewById(JR.id("account_manage_connected_facebook_btn")).getVisibility() == View.VISIBLE);
        assertEquals(token, text(main, "account_manage_connected_facebook_value_tv"));
    }

    @Test
    public void myInfoSendsDeviceCollectStateAndBirthdayAndEmailGoesThroughTheServer() {
        loginNewAccount();
        final GalvanoMainNoFriendsActivity main = open(JoypleProfileViewType.JoypleProfileSettings);

        // device information consent: sent, then shown in my info
        click(main, "setting_myinfo_btn");
        // A fresh account starts with device collection "Not allowed" and additional info "Not
        // entered", drawn in PointOrange.
        assertEquals("Not allowed", text(main, "phoneinfo_collect_value_tv"));
        TextView addInfo = main.findViewById(JR.id("add_myinfo_value_tv"));
        assertEquals("Not entered", addInfo.getText().toString());
        assertEquals(main.getResources().getColor(JR.color("PointOrange")), addInfo.getCurrentTextColor());
        int black = main.getResources().getColor(JR.color("Black"));
        assertEquals(black, ((ColorDrawable) main.findViewById(JR.id("add_myinfo_btn")).getBackground()).getColor());
        click(main, "phoneinfo_collect_btn");
        click(main, "phonenum_collect_agree_btn");
        click(main, "phonenum_collect_confirm_btn");
        await(() -> subPage(main) == null);
        // Consent is stored on the local user as device collect state 1, and the screen drops back
        // to the settings page.
        assertEquals(1, Profile.getLocalUser().getDeviceCollectState());
        assertEquals(3, page(main));
        click(main, "setting_myinfo_btn");
        // Once consent is given, the collect value text is empty.
        assertEquals("", text(main, "phoneinfo_collect_value_tv"));

        // birthday and gender
        click(main, "add_myinfo_btn");
        click(main, "addinfo_women_radio");
        for (String gender : new String[] { "addinfo_men_radio", "addinfo_women_radio" }) {
            // After a selection, both radio labels are checked to be drawn in the Black color.
            assertEquals(black, ((TextView) ((ViewGroup) main.findViewById(JR.id(gender))).getChildAt(0)).getCurrentTextColor());
        }
        click(main, "addinfo_birth_btn");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 0, 2) is January 2: stored as "19900102" and
        // shown as "1990.01.02/Female".
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set listener update the screen before confirming.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "addinfo_confirm_btn");
        await(() -> subPage(main) == null);
        assertEquals("19900102", Profile.getLocalUser().getBirthday());
        click(main, "setting_myinfo_btn");
        assertEquals("1990.01.02/Female", text(main, "add_myinfo_value_tv"));

        // email account: enrolled, then the verification mail from its setup page
        click(main, "galvano_main_tab_help_btn");
        click(main, "account_manage_connect_email_ly");
        String email = newEmail();
        ((EditText) main.findViewById(JR.id("email_enroll_email_et"))).setText(email);
        ((EditText) main.findViewById(JR.id("email_enroll_password_et"))).setText("pass1234");
        ((EditText) main.findViewById(JR.id("email_enroll_password_repeat_et"))).setText("pass1234");
        click(main, "email_enroll_confirm_btn");
        // Enrolment finishes when the server reply removes the sub page, leaving the account
        // management page with the new email shown.
        await(() -> subPage(main) == null);
        assertEquals(2, page(main));
        assertEquals(email, text(main, "account_manage_connected_email_value_tv"));
        click(main, "account_manage_connected_email_btn");
        assertEquals("Not verified", text(main, "email_setup_cert_tv"));
        click(main, "email_setup_cert_send_btn");
        // The result text becomes visible only after the send request returns.
        await(() -> main.findViewById(JR.id("email_setup_result_tv")).getVisibility() == View.VISIBLE);
        assertEquals("The verification email was sent.", text(main, "email_setup_result_tv"));
    }
}
