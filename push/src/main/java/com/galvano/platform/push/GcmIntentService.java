/*
 * Turns each received GCM data message into a system notification. onHandleIntent reads the title,
 * message and optional image URL from the intent extras. With an image URL it posts a big-picture
 * notification once the bitmap loads; otherwise it posts a big-text notification that uses the app
 * icon as its large icon. Tapping either notification opens a VIEW intent on a custom scheme built
 * from the game code.
 */
package com.galvano.platform.push;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.android.image.ImageWorker;
import com.galvano.android.utils.Logger;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.ImageLoader;
import com.galvano.platform.Galvano;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Intent service which is called when a push notification message is received.
 */
@SuppressLint("DefaultLocale")
public class GcmIntentService extends IntentService {
    private static final String TAG = "[" + GcmIntentService.class.getSimpleName() + "]";

    private static final String TITLE_TAG = "title";
    private static final String MESSAGE_TAG = "msg";
    private static final String CAPTION_TAG = "img";

    private NotificationManager mNotificationManager;
    /**
     * Starts at 1 and is incremented before each use, so the first notification id is 2; distinct
     * ids keep later pushes from replacing earlier ones. It is shared by every service instance, as
     * each push may be handled by a new one.
     */
    private static AtomicInteger notificationIdentifier = new AtomicInteger(1);

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        Logger.d(TAG + "onHandleIntent(), Extras = %s, messageType = %s", extras.toString(), messageType);

        // Empty extras or any message type other than a regular message produce no notification,
        // but the wakeful intent is still completed below.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            final String title = extras.getString(TITLE_TAG);
            final String message = extras.getString(MESSAGE_TAG);
            final String captionUrl = extras.getString(CAPTION_TAG);

            // With an image URL the notification is posted from the load callback on the main
            // thread; this worker thread waits for it, so the wakeful intent is released and the
            // service ends only after the notification is posted.
            if (!ObjectUtils.isEmpty(captionUrl)) {
                Logger.d(TAG + "Request Image load = %s", captionUrl);

                // The latch has a count of one, and only the load callback counts it down once the
                // notification has been posted.
                final CountDownLatch posted = new CountDownLatch(1);
                ImageLoader.getInstance(this).loadBitmap(captionUrl, new ImageWorker.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        sendNotification(title, message, bitmap);

                        Logger.d(TAG + "%s", "Completed load image");
                        posted.countDown();
                    }
                });
                try {
                    posted.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and falls through, so the wakeful intent is
                    // still completed.
                    Thread.currentThread().interrupt();
                }

            } else {
                sendNotification(title, message);
            }
        }
        // Runs for every intent, whatever branch was taken above.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Text-only variant: BigTextStyle shows the full message when the notification is expanded,
     * with a fixed summary line.
     */
    private void sendNotification(String title, String message) {
        final int iconResId = getIconResId();
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), iconResId);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; since the launch intent carries no extras, all of them open the same
        // target.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(iconResId).setLargeIcon(largeIcon)
                .setTicker(title).setContentTitle(title).setContentText(message).setAutoCancel(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setSummaryText("Galvano");
        style.setBigContentTitle(title);
        style.bigText(message);
        mBuilder.setStyle(style);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationIdentifier.incrementAndGet(), mBuilder.build());
    }

    /**
     * Image variant: the message becomes the summary under the picture, and no large icon is set.
     */
    private void sendNotification(String title, String message, Bitmap captionImage) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getIconResId()).setTicker(title)
                .setContentTitle(title).setContentText(message).setAutoCancel(true);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(message);
        style.bigPicture(captionImage);
        mBuilder.setStyle(style);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationIdentifier.incrementAndGet(), mBuilder.build());
        Logger.d(TAG + "Notification = #%d title = %s  messsage = %s image = %s", notificationIdentifier.intValue(), title, message,
                captionImage);
    }

    private Intent getLaunchIntent() {
        String customScheme = String.format("com.galvano.app.%d://?", Galvano.getGameCode());
        Logger.d(TAG + "Intent Custom scheme = %s", customScheme);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(customScheme));
        return intent;
    }

    /**
     * Uses the application's own launcher icon resource as the small icon for both notification
     * kinds.
     */
    private int getIconResId() {
        return getApplication().getApplicationInfo().icon;
    }
}
