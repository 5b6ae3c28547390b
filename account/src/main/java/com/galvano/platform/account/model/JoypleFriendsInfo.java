/*
 * One friend or search hit, as Gson maps it from a reply's JSON. Every field is read-only except
 * status, which setStatus can replace locally.
 */
package com.galvano.platform.account.model;

/**
 * A friend, or a user a search found.
 */
public class JoypleFriendsInfo {
    /**
     * Any field whose key is missing from the JSON stays at its default, 0 or null.
     */
    private int userKey;
    private String nickName;
    private String greetingMessage;
    private String profileImagePath;
    private String status;

    public int getUserKey() {
        return userKey;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGreetingMessage() {
        return greetingMessage;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
