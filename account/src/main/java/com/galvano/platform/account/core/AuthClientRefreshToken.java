package com.galvano.platform.account.core;

import com.galvano.platform.account.net.Response;

/**
 * Automatic re-login: the server takes the refresh token of the session (sent in the header) and
 * hands out new tokens, reported as TOKEN_REISSUED. A refused refresh token ends the session.
 */
class AuthClientRefreshToken extends AuthClientJoyple {

    public static AuthClientRefreshToken getInstance() {
        return AuthClientHolder.instance;
    }

    /**
     * Overrides the inherited authType, so this client always reports REFRESH_TOKEN.
     */
    @Override
    AuthType getAuthType() {
        return AuthType.REFRESH_TOKEN;
    }

    /**
     * The stored login type stays the one the user logged in with.
     */
    @Override
    void notifySessionStatus() {
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.TOKEN_REISSUED, null);
    }

    /**
     * The usual error handling runs first, and only then is the session expired, so every refused
     * refresh ends the session.
     */
    @Override
    void handleException(Response response) {
        super.handleException(response);
        doExpiresSession();
    }

    /**
     * Own holder: this getInstance hides the parent's, so callers get the refresh client, not the
     * JOYPLE one.
     */
    private static final class AuthClientHolder {
        public static final AuthClientRefreshToken instance = new AuthClientRefreshToken();
    }
}
