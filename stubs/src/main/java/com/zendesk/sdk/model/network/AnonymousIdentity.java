/*
 * Stand-in for the outside help-desk (Zendesk) SDK's AnonymousIdentity: plain fields that gson
 * writes and reads.
 */
package com.zendesk.sdk.model.network;

public class AnonymousIdentity implements Identity {

    private String email;
    private String name;
    private String externalId;
    private String sdkGuid;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSdkGuid() {
        return sdkGuid;
    }

    public static class Builder {
        private final AnonymousIdentity identity = new AnonymousIdentity();

        public Builder withExternalIdentifier(String externalId) {
            identity.externalId = externalId;
            return this;
        }

        public AnonymousIdentity build() {
            return identity;
        }
    }
}
