package com.galvano.platform.account.model;

/**
 * The tokens an authorization reply hands out: {"accessToken": ..., "refreshToken": ...}.
 */
public class JoypleToken {
    /**
     * Both stay null unless the reply supplied them.
     */
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
