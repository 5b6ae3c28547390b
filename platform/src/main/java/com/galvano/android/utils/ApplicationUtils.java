package com.galvano.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

public class ApplicationUtils {

    /** Base64 SHA-1 of the app's signing certificate (the key hash sign-in providers ask for), or null. */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // "SHA" names SHA-1 in the Java security providers, which is the digest a key hash
            // uses.
            MessageDigest md = MessageDigest.getInstance("SHA");
            // Only the first signing certificate is hashed.
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e(e, "getKeyHash");
        }
        return null;
    }
}
