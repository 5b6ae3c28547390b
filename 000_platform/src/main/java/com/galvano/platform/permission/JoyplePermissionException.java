package com.galvano.platform.permission;

public class JoyplePermissionException extends Exception {
    public JoyplePermissionException(String message) {
        super(message);
    }
}
