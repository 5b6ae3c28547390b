package com.galvano.platform.account.core;

/**
 * The page Joyple.showProfile opens in the main screen.
 */
public enum JoypleProfileViewType {
    /**
     * Adding or reordering constants changes the ordinal of every constant after them.
     */
    JoypleProfileEULA,
    JoypleProfileManageAccount,
    JoypleProfileSettings,
    JoypleProfileSupportCenter,
    JoypleProfileAdGames,
    JoypleProfileUserInfo
}
