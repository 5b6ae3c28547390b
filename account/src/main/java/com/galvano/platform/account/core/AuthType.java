/*
 * Enumerates the sign-in methods, each with a numeric login type from 1 to 12 and a notifyExternal
 * flag that is true only for REFRESH_TOKEN and RETRY_API. valueOf(int) maps a number back to its
 * constant.
 */
package com.galvano.platform.account.core;

public enum AuthType {

    GUEST(1, false),
    NEST(2, false),
    JOYPLE(3, false),
    FACEBOOK(4, false),
    GOOGLE(5, false),
    TWITTER(6, false),
    NAVER(7, false),
    GOOGLE_PLAY(8, false),
    REFRESH_TOKEN(9, true),
    JOIN(10, false),
    RETRY_API(11, true),
    CHINA_360(12, false);

    private int loginType;
    private boolean notifyExternal;

    AuthType(int id, boolean notifyExternal) {

        this.loginType = id;
        this.notifyExternal = notifyExternal;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isNotifyExternal() {
        return notifyExternal;
    }

    /**
     * Overloads the built-in valueOf(String). The switch must be extended whenever a constant is
     * added. Example: valueOf(5) returns GOOGLE, while 0 or 13 fall to the default and return
     * GUEST.
     */
    public static AuthType valueOf(int type) {

        AuthType authType;
        switch (type) {
            case 1:
                authType = GUEST;
                break;
            case 2:
                authType = NEST;
                break;
            case 3:
                authType = JOYPLE;
                break;
            case 4:
                authType = FACEBOOK;
                break;
            case 5:
                authType = GOOGLE;
                break;
            case 6:
                authType = TWITTER;
                break;
            case 7:
                authType = NAVER;
                break;
            case 8:
                authType = GOOGLE_PLAY;
                break;
            case 9:
                authType = REFRESH_TOKEN;
                break;
            case 10:
                authType = JOIN;
                break;
            case 11:
                authType = RETRY_API;
                break;
            case 12:
                authType = CHINA_360;
                break;
            default:
                authType = GUEST;
                break;
        }

        return authType;
    }
}
