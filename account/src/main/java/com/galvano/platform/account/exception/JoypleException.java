/*
 * Carries a message and, when set, a JoypleAPIError. getJoypleExceptionTemplate builds both from a
 * JoypleExceptionType, so a client-side error reads like a server one.
 */
package com.galvano.platform.account.exception;

import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.common.JoypleAPIError;

/**
 * A failed request or login. It carries the API error: the server's code and type, or the
 * template of a client-side JoypleExceptionType.
 */
public class JoypleException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Null for an exception made with the constructor alone until setAPIError is called;
     * getErrorCode then throws NullPointerException.
     */
    private JoypleAPIError apiError;

    public JoypleException(String message) {
        super(message);
    }

    public static JoypleException getJoypleExceptionTemplate(JoypleExceptionType type) {
        JoypleException exception = new JoypleException(type.getMessage());
        exception.setAPIError(getApiErrorTemplateJoypleObject(type));
        return exception;
    }

    public static JoypleAPIError getApiErrorTemplateJoypleObject(JoypleExceptionType type) {
        // The error type is the enum constant's name: BAD_REQUEST gives code -300 and type
        // "BAD_REQUEST".
        return new JoypleAPIError(type.getErrorCode(), type.name());
    }

    public JoypleAPIError getAPIError() {
        return apiError;
    }

    public void setAPIError(JoypleAPIError apiError) {
        this.apiError = apiError;
    }

    public int getErrorCode() {
        return apiError.getErrorCode();
    }
}
