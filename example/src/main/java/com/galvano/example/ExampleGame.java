package com.galvano.example;

import com.galvano.platform.StandIn;
import com.galvano.platform.account.core.JoypleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the server stand-in (started on the port of the
 * server setting) until the game has logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        StandIn.start();
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        StandIn.waitFor(() -> game.lastState == JoypleSession.State.CLOSED);
    }
}
