package com.galvano.platform;

/** Declared from most to least verbose: the loggers compare ordinals. */
public enum LogLevel {
    /**
     * Logger logs at TEST_MODE and DEBUG, so any new level must be placed in this order on
     * purpose.
     */
    TEST_MODE, DEBUG, RELEASE
}
