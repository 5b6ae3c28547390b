/*
 * The user object of a profile reply, filled by Gson and exposed through read-only getters.
 */
package com.galvano.platform.account.model;

/**
 * The "user" of a profile reply.
 */
public class JoypleUser {
    /**
     * This is a String here, while JoypleFriendsInfo keeps its userKey as an int.
     */
    private String userKey;
    /**
     * Gson matches on field names, so the JSON key is "nickname" even though the getter is named
     * getNickName.
     */
    private String nickname;
    private boolean emailCert;
    private String birthday;
    private int gender;
    private int deviceCollectState;

    public String getUserKey() {
        return userKey;
    }

    public String getNickName() {
        return nickname;
    }

    public boolean isEmailCert() {
        return emailCert;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public int getDeviceCollectState() {
        return deviceCollectState;
    }
}
