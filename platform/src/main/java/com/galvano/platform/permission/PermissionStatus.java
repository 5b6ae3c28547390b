/*
 * Statuses a permission request reports: granted, denied, or view closed.
 */
package com.galvano.platform.permission;

public enum PermissionStatus {
    USER_ALLOWED, USER_DENIED, PERMISSION_VIEW_CLOSE
}
