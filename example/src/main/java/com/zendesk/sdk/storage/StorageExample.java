/*
 * Writes sample values into three storages built on the Robolectric application context, then
 * reads each one back and prints it. The settings and the access token are parsed from JSON with
 * the SDK's Gson, so they arrive in the shape the server would send. The identity is stored before
 * getIdentity is called, and the request ids are stored before their comment counts are set and
 * listed.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A help-desk caller's use of the storages: settings, an anonymous identity with its access token,
 * and request ids with their comment counts. Runs under Robolectric and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The same configured Gson builds the models from JSON and turns the settings read back
        // into JSON for printing.
        Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
        SdkSettingsStorage settingsStorage = new SdkSettingsStorage(context);
        IdentityStorage identityStorage = new IdentityStorage(context);
        RequestStorage requestStorage = new RequestStorage(context);

        // settings and the access token as the help-desk server would send them
        settingsStorage.setStoredSettings(gson.fromJson("{\"locale\":\"en\",\"conversationsEnabled\":true}", MobileSettings.class));
        // The storage has just been written, so hasStoredSdkSettings is read right after
        // setStoredSettings.
        System.out.println("settings stored: " + settingsStorage.hasStoredSdkSettings()
                + ", read back: " + gson.toJson(settingsStorage.getStoredSettings()));

        identityStorage.storeIdentity(new AnonymousIdentity.Builder().withExternalIdentifier("player-42").build());
        identityStorage.storeAccessToken(gson.fromJson("{\"accessToken\":\"token-abc\"}", AccessToken.class));
        // The cast holds because the identity stored two lines above is an AnonymousIdentity.
        AnonymousIdentity identity = (AnonymousIdentity) identityStorage.getIdentity();
        System.out.println("identity: " + identity.getExternalId() + ", uuid: " + identityStorage.getUUID());
        // Prints the stored token in bearer form, as it would go into an Authorization header.
        System.out.println("Authorization: " + identityStorage.getStoredAccessTokenAsBearerToken());

        requestStorage.storeRequestId("101");
        requestStorage.storeRequestId("102");
        // The counts are keyed by the same id strings stored above, so request 101 should print 2
        // and request 102 should print 5.
        requestStorage.setCommentCount("101", 2);
        requestStorage.setCommentCount("102", 5);
        // Prints the ids in the order getStoredRequestIds returns them.
        for (String id : requestStorage.getStoredRequestIds()) {
            System.out.println("request " + id + ": " + requestStorage.getCommentCount(id) + " comments");
        }
    }
}
