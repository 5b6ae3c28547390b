/*
 * Stand-in for Google Play services' GoogleSignInAccount (play-services-auth), not the real library: the id token
 * names the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String account;

    GoogleSignInAccount(String account) {
        this.account = account;
    }

    public String getIdToken() {
        return "google-id-token:" + account;
    }
}
