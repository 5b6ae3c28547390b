/*
 * Stand-in for Google Play services' Result (play-services-base), not the real library: what a PendingResult gives.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
