package com.galvano.platform.account.core;

import com.galvano.platform.account.exception.JoypleException;

/**
 * Result of Joyple.checkExistAccount: whether the server has the account, or the error.
 */
public interface JoypleCheckedCallback {
    /**
     * Reports either the server's answer in exists or the error in exception.
     */
    void callback(boolean exists, JoypleException exception);
}
