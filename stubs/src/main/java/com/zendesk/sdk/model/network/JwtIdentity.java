/*
 * Stand-in for the outside help-desk (Zendesk) SDK's JwtIdentity: the user's JWT identifier,
 * written and read by gson.
 */
package com.zendesk.sdk.model.network;

public class JwtIdentity implements Identity {

    private String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }
}
