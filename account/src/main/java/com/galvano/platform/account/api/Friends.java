/*
 * Sends a friend request through Profile.post, reporting ADD_FRIEND or ADD_FRIEND_FAILED to the
 * receiver.
 */
package com.galvano.platform.account.api;

import com.galvano.platform.account.JoypleAPI;

/**
 * Friend requests of the logged-in user.
 */
public class Friends {
    public static void requestAddFriends(int userKey, JoypleEventReceiver receiver) {
        // The target user key goes as f_userkey.
        Profile.post(JoypleAPI.ADD_FRIENDS_URI, receiver, JoypleEvent.ADD_FRIEND, JoypleEvent.ADD_FRIEND_FAILED,
                "f_userkey", userKey);
    }
}
