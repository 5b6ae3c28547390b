/*
 * Stand-in for Google Play services' Scopes (com.google.android.gms.common). Not the real library.
 */
package com.google.android.gms.common;

public final class Scopes {

    public static final String GAMES = "https://www.googleapis.com/auth/games";
}
