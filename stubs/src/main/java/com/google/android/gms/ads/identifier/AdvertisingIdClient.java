/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier).
 * Not the real library: it plays the device, whose advertising id and limit-ad-tracking setting
 * a test may set. A device without an id has no Play services.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /** This device's advertising id; null: Play services are missing. */
    public static String deviceId = UUID.randomUUID().toString();
    /** This device's "opt out of ads personalisation" setting. */
    public static boolean deviceLimitAdTracking;

    /**
     * Unlike Play services, this stub does not throw IllegalStateException when called on the main
     * thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (deviceId == null) {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
        return new Info(deviceId, deviceLimitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
