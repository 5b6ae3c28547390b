/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException
 * (com.google.android.gms.common). Not the real library.
 */
package com.google.android.gms.common;

/**
 * Carries no status code or intent, unlike Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
