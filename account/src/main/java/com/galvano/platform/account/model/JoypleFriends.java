/*
 * Holder that Gson fills from a friends reply; getFriends returns null when the reply has no
 * "friends" array.
 */
package com.galvano.platform.account.model;

import java.util.List;

/**
 * A friends reply: {"friends": [...]}.
 */
public class JoypleFriends {
    private List<JoypleFriendsInfo> friends;

    public List<JoypleFriendsInfo> getFriends() {
        return friends;
    }
}
