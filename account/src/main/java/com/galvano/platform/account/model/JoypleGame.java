package com.galvano.platform.account.model;

/**
 * A game of the user's profile.
 */
public class JoypleGame {
    /**
     * Stays 0 when the reply does not fill it.
     */
    private int gameCode;

    public int getGameCode() {
        return gameCode;
    }
}
