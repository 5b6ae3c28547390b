/*
 * Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin).
 * Not the real library: it plays the device's Google sign-in. The sign-in intent carries what the
 * client asked for and the account the user picks there (deviceAccount, set by a test; null: the
 * user picks none). Reading a result signs that account in to the app (signedIn) with an id token
 * made from the account and the server client id (the server knows the account by its sub);
 * signOut and revokeAccess sign it out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.UUID;

public class GoogleSignInApi {

    /** The Google account (email) the user picks on the sign-in screen; null: none, the sign-in is cancelled. */
    public static String deviceAccount;
    /** The account signed in to the app, null when signed out. */
    public static GoogleSignInAccount signedIn;

    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope scope : options.scopes) {
            scopes[i++] = scope.getScopeUri();
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("scopes", scopes)
                .putExtra("account", deviceAccount);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra("account");
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        LinkedHashSet<Scope> granted = new LinkedHashSet<>();
        for (String uri : data.getStringArrayExtra("scopes")) {
            granted.add(new Scope(uri));
        }
        String audience = data.getStringExtra("serverClientId");
        signedIn = new GoogleSignInAccount(audience == null ? null : idToken(email, audience), granted);
        return new GoogleSignInResult(signedIn, new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        client.checkConnected();
        signedIn = null;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }

    /** An unsigned JWT naming the account (sub, email) for the server client id (aud), issued at iat. */
    private static String idToken(String email, String audience) {
        long sub = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
        String payload = "{\"iss\":\"https://accounts.google.com\",\"aud\":\"" + audience + "\",\"sub\":\"" + sub
                + "\",\"email\":\"" + email + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
