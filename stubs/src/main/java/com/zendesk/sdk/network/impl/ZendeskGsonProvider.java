/*
 * Stand-in for the outside help-desk (Zendesk) SDK's ZendeskGsonProvider: one shared Gson.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;

public enum ZendeskGsonProvider {
    INSTANCE;

    private final Gson gson = new Gson();

    public Gson getZendeskGson() {
        return gson;
    }
}
