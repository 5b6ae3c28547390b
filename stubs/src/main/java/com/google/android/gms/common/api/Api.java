/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api). Not the real
 * library: stands for an API that a GoogleApiClient is built with, O being its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
