/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api). Not the real
 * library: a status code, success at 0 or below.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= CommonStatusCodes.SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
