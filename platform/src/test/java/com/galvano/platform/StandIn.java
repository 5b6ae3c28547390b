package com.galvano.platform;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.galvano.stubs.GalvanoServerStub;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper: starts the platform and the server stand-in, and waits for background work. */
public class StandIn {

    /** Galvano.initialize with the test app, then the stand-in on the port of the server setting. */
    public static GalvanoServerStub start() throws IOException {
        Galvano.initialize(RuntimeEnvironment.getApplication());
        return GalvanoServerStub.start(Uri.parse(GalvanoConfig.getContentsServer()).getPort());
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs tasks posted to the main looper, such as callbacks delivered there, and
            // yield gives background threads a turn before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
