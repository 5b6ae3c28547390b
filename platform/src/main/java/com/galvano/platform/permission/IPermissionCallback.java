/*
 * Receives the outcome of a runtime permission request, the permissions involved and any error.
 */
package com.galvano.platform.permission;

public interface IPermissionCallback {
    void callback(PermissionStatus result, RuntimePermissions[] permissions, JoyplePermissionException exception);
}
