package com.galvano.platform.account.model;

/**
 * The "user" of a profile reply.
 */
public class JoypleUser {
    private String userKey;
    private String nickname;
    private String email;
    private boolean emailCert;
    private String birthday;

    public String getUserKey() {
        return userKey;
    }

    public boolean isEmailCert() {
        return emailCert;
    }

    public String getBirthday() {
        return birthday;
    }
}
