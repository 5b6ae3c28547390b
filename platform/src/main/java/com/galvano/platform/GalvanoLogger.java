package com.galvano.platform;

public class GalvanoLogger {

    /** DEBUG for a debuggable app, RELEASE otherwise. */
    public static LogLevel getLogLevel() {
        // isReleaseMode is true until Galvano.initialize runs, so the level is RELEASE before
        // then.
        return GalvanoConfig.isReleaseMode ? LogLevel.RELEASE : LogLevel.DEBUG;
    }
}
