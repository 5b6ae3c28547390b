/*
 * Stand-in for the outside help-desk (Zendesk) SDK's AuthenticationType: each constant's name
 * maps back to it.
 */
package com.zendesk.sdk.model;

public enum AuthenticationType {
    JWT("jwt"),
    ANONYMOUS("anonymous");

    private final String authenticationType;

    AuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public static AuthenticationType getAuthType(String authenticationType) {
        for (AuthenticationType type : values()) {
            if (type.authenticationType.equals(authenticationType)) {
                return type;
            }
        }
        return null;
    }
}
