package com.galvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandInService;

import com.galvano.platform.JR;
import com.galvano.platform.StandIn;
import com.galvano.platform.account.core.JoypleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric against the server stand-in (started on the port of the
 * server setting) until the game has logged out. It plays the device's part: Google Play's billing
 * service and purchase screen are the stand-ins, which answer unpaid; the player closes the
 * profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        // The billing service and purchase screen answer unpaid, so the purchase result below is a
        // failure.
        StandIn.start();
        // the device's Google Play billing service (the stand-in, which answers unpaid) and its product
        InAppBillingStandInService.addProduct("gem_10", "inapp", "10 gems", "$0.99");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"),
                Robolectric.setupService(InAppBillingStandInService.class).onBind(null));
        // setup() runs onCreate, which initializes the SDK and opens the login screen.
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // the player taps the guest button of the login screen the game opened
        game.findViewById(JR.id("joyple_login_guest_area")).performClick();
        // the store's purchase screen that the game opened runs, and its result goes back to the game
        StandIn.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent screen = shadowOf(game).peekNextStartedActivityForResult().intent;
        // Only create() runs, so the store screen's result must be set by then; it is read right
        // after.
        Activity store = Robolectric.buildActivity(
                Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).create().get();
        // Hands the store's result back as the system would, through the game's onActivityResult.
        shadowOf(game).receiveResult(screen, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // the profile screen the game opened shows the player's profile; the player closes it
        StandIn.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        screen = shadowOf(game).getNextStartedActivityForResult().intent;
        Activity profile = Robolectric.buildActivity(
                Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
        // Runs pending main-thread work so the profile views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[device] " + profile.getClass().getSimpleName() + ": "
                + ((TextView) profile.findViewById(JR.id("galvano_main_top_title_tv"))).getText() + ", user key "
                + ((TextView) profile.findViewById(JR.id("profile_userkey_tv"))).getText());
        // Closing sets the profile screen's result, which goes back to the game and starts logout.
        profile.findViewById(JR.id("galvano_main_close_btn")).performClick();
        shadowOf(game).receiveResult(screen, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // Ends only once the logout callback has reported CLOSED.
        StandIn.waitFor(() -> game.lastState == JoypleSession.State.CLOSED);
    }
}
