package com.galvano.platform.account.model;

import java.util.List;

/**
 * A user search reply: {"users": [...]}.
 */
public class JoypleUsers {
    /**
     * Search results reuse the entry type of friends replies.
     */
    private List<JoypleFriendsInfo> users;

    public List<JoypleFriendsInfo> getUsers() {
        return users;
    }
}
