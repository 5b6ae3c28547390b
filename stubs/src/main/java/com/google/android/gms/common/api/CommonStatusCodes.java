/*
 * Stand-in for Google Play services' CommonStatusCodes (com.google.android.gms.common.api).
 * Not the real library.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
}
