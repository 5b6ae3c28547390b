package com.galvano.platform.account.exception.type;

/**
 * Errors the client raises itself, each with the error code and message its template carries.
 * CONNECTION_ERROR is -400, the code JoypleLogger keeps from being reported to the server.
 */
public enum JoypleExceptionType {
    /**
     * Client codes are negative, -300 to -306 and -400, so they never match a positive HTTP
     * status.
     */
    BAD_REQUEST(-300, "The request could not be completed."),
    GOOGLE_ERROR(-301, "Google sign-in failed."),
    USER_LOGIN_CANCELED(-302, "The user canceled the login."),
    PERMISSION_USER_DENIED(-303, "The user denied the permission."),
    PERMISSION_VIEW_CLOSE(-304, "The permission view was closed."),
    PERMISSION_NOT_EXIST(-305, "The permission does not exist."),
    SESSION_INVALID(-306, "The session is not open."),
    /**
     * If -400 changes, JoypleLogger's NETWORK_ERROR_CODE must change too, or network failures get
     * reported.
     */
    CONNECTION_ERROR(-400, "The server could not be reached.");

    private final int errorCode;
    private final String message;

    JoypleExceptionType(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
