package com.galvano.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvano.platform.Galvano;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts the servers ask for (mcc, language, ip, device id). The instance methods use the
 * context that Galvano.initialize keeps.
 */
public class DeviceUtilsManager {

    public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Created eagerly. deviceId stays null until initialize runs.
     */
    private static final DeviceUtilsManager instance = new DeviceUtilsManager();
    private String deviceId;

    public static DeviceUtilsManager getInstance() {
        return instance;
    }

    /** Reads the device id (ANDROID_ID, or an id kept in the common preferences when there is none). */
    public void initialize(Activity activity) {
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an ANDROID_ID, the stored id is reused. A random UUID is made only when none is
        // stored, and it is written back so later runs get the same one.
        if (ObjectUtils.isEmpty(deviceId)) {
            deviceId = Galvano.getCommonPreferences(activity).getString("device_id", UUID.randomUUID().toString());
            Galvano.getCommonPreferences(activity).edit().putString("device_id", deviceId).apply();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Needs Galvano.initialize first, because the context comes from there.
     */
    public String getMcc() {
        return getMcc(Galvano.getStaticContext());
    }

    public String getLanguage() {
        return getLanguage(Galvano.getStaticContext());
    }

    /**
     * Decided by the language of the UI locale, not by the network's country.
     */
    public boolean isServiceLocaleKorea() {
        return "ko".equals(getLanguage());
    }

    /** The first non-loopback IPv4 address of this device, or "". */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Four address bytes means IPv4, so IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure to list the interfaces ends in the empty result, not in an exception.
            Logger.e(e, "getLocalIpAddress");
        }
        return "";
    }

    /** The mobile country code of the network, or "" without one. */
    public static String getMcc(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // The operator text starts with the three-digit MCC, so "31026" gives "310". Null text, or
        // text shorter than three characters, gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** Whether the app's manifest asks for the permission. */
    public static boolean isValidPermission(Context context, String permission) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Only the manifest is checked, not whether the permission was granted. An app that
            // requests no permissions gives false.
            return requested != null && Arrays.asList(requested).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
