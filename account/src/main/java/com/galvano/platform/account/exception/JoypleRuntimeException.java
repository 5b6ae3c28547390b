package com.galvano.platform.account.exception;

/**
 * Thrown for a misuse of the SDK, such as a missing client secret or callback.
 */
public class JoypleRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public JoypleRuntimeException(String message) {
        super(message);
    }
}
