/*
 * Stand-in for Google Play services' GoogleSignInApi (play-services-auth), not the real library. The sign-in intent is
 * answered by the test playing the account picker: a result intent with the extra "account"
 * (the chosen account) signs in; the id token is made from that account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "account";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        return new GoogleSignInResult(account == null ? null : new GoogleSignInAccount(account));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        client.disconnect();
        return new PendingResult<Status>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        client.disconnect();
        return new PendingResult<Status>(new Status(0));
    }
}
