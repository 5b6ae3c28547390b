/*
 * Error code and type of a failed reply. Response builds one from the reply's "error" object and
 * attaches it to the JoypleException it creates.
 */
package com.galvano.platform.account.model.common;

/**
 * The "error" object of a failed reply: errorCode and errorType.
 */
public class JoypleAPIError {
    private int errorCode;
    private String errorType;

    public JoypleAPIError(int errorCode, String errorType) {
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        // Used for logging; a null errorType prints as the text null.
        return "{errorCode:" + errorCode + ", errorType:" + errorType + "}";
    }
}
