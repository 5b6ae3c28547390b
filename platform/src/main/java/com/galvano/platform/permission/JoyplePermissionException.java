/*
 * Checked exception type that a permission callback may receive.
 */
package com.galvano.platform.permission;

public class JoyplePermissionException extends Exception {
}
