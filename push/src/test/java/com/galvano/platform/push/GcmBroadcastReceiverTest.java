/*
 * Robolectric tests that push messages travel from the RECEIVE broadcast through
 * GcmBroadcastReceiver to GcmIntentService and end as notifications. receive sends the broadcast
 * and checks that the receiver started GcmIntentService. It then builds and starts that service
 * from the started intent, and waits until a new notification appears and the wake lock is
 * released. A text message is expected in big-text style. One with an img URL is expected in
 * big-picture style with the downloaded bitmap, falling back to text when the image cannot be
 * fetched.
 */
package com.galvano.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Delivers a GCM message as the system does and runs the service the receiver started, a new
     * instance for each message; the notification it added.
     */
    private Notification receive(Intent message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The action the receiver listens for; idling the main looper runs its onReceive.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counted first, so the wait below needs one more notification rather than any existing
        // one.
        int shown = shadowOf(nm).getAllNotifications().size();
        // Robolectric records services started by startWakefulService without running them, so the
        // test builds one from the recorded intent, flags 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Only messages with an image take this delayed path.
        if (message.hasExtra("img")) {
            Thread.sleep(300); // the image is loaded on the main thread, which has not run yet
            // While the image is pending, the receiver's wake lock must still be held.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        }

        // shown beside the earlier ones, and the receiver's wake lock released by the service
        StandIn.waitFor(() -> shadowOf(nm).getAllNotifications().size() > shown && !ShadowPowerManager.getLatestWakeLock().isHeld());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Matched by message text, so even an image notification must carry msg as EXTRA_TEXT.
            if (message.getStringExtra("msg").equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return n;
            }
        }
        throw new AssertionError("not shown");
    }

    @Test
    public void textMessageIsShownWithBigTextStyle() throws Exception {
        Notification n = receive(new Intent().putExtra("title", "Event").putExtra("msg", "Double gold today"));
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gold today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A second message must add a notification beside the first; receive fails if the count
        // does not grow.
        receive(new Intent().putExtra("title", "Event").putExtra("msg", "Boss at noon"));
    }

    @Test
    public void messageWithImageCarriesTheDownloadedPicture() throws Exception {
        // The expected bitmap size follows the w and h query parameters: 40 by 24.
        Notification n = receive(new Intent().putExtra("title", "Sale").putExtra("msg", "See the picture")
                .putExtra("img", GalvanoConfig.getPushServer() + "/image.png?w=40&h=24"));
        assertEquals("See the picture", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, picture.getWidth());
        assertEquals(24, picture.getHeight());

        // An image URL that cannot be loaded still yields a notification with the message as its
        // text.
        Notification broken = receive(new Intent().putExtra("title", "Sale").putExtra("msg", "No picture")
                .putExtra("img", GalvanoConfig.getPushServer() + "/missing.png"));
        assertEquals("No picture", broken.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
