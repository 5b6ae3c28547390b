/*
 * Stand-in for the outside help-desk (Zendesk) SDK's AccessToken: the token the help-desk server
 * hands out, written and read by gson.
 */
package com.zendesk.sdk.model.network;

public class AccessToken {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
