package com.galvano.platform.permission;

/** One asked permission and whether it was granted. */
public class RuntimePermissions {
    public final String permission;
    public final boolean granted;

    RuntimePermissions(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
