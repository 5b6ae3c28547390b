package com.galvano.android.utils;

import android.util.Log;

import com.galvano.platform.GalvanoLogger;
import com.galvano.platform.LogLevel;

/**
 * 로깅 처리 (the same API as the account part's Logger); logs only at GalvanoLogger's DEBUG level or
 * below. The format is applied only when arguments are given, so a plain message may hold a '%'.
 */
public class Logger {

    static final String TAG = "GalvanoLog";

    public static void d(String format, Object... args) {
        if (isDebug()) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void i(String format, Object... args) {
        if (isDebug()) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void e(Throwable e, String format, Object... args) {
        if (isDebug()) {
            Log.e(TAG, format(format, args), e);
        }
    }

    private static boolean isDebug() {
        // Logs at TEST_MODE and DEBUG only. The test relies on LogLevel's declaration order, so
        // reordering that enum changes what is logged.
        return GalvanoLogger.getLogLevel().ordinal() <= LogLevel.DEBUG.ordinal();
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is used as is, so a message such as "100%" cannot throw a
        // format error.
        return args.length == 0 ? format : String.format(format, args);
    }
}
