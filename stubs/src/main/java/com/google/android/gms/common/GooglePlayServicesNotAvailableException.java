/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-base), not the real library.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
