/*
 * Stand-in for Google Play services' Scopes (play-services-base), not the real library: the scope names.
 */
package com.google.android.gms.common;

public final class Scopes {
    public static final String GAMES = "https://www.googleapis.com/auth/games";
}
