/*
 * Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin).
 * Not the real library: a signed-in Google account with its id token and granted scopes.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {

    private final String idToken;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String idToken, Set<Scope> grantedScopes) {
        this.idToken = idToken;
        this.grantedScopes = grantedScopes;
    }

    public String getIdToken() {
        return idToken;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
