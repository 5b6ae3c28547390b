/*
 * Robolectric tests for three SharedPreferences-backed stores: SDK settings, identity with access
 * token and UUID, and request ids with per-request comment counts and read timestamps. Values are
 * read back through a new store built on the same context, which shows they were persisted rather
 * than only held by the first object. Test objects are built from JSON with the SDK's own Gson.
 */
package com.zendesk.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.model.network.JwtIdentity;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();

    @Test
    public void settingsRoundTripAndMalformedValueIsRemoved() {
        SdkSettingsStorage storage = new SdkSettingsStorage(context);
        assertFalse(storage.hasStoredSdkSettings());
        MobileSettings settings = gson.fromJson("{\"locale\":\"ko\",\"conversationsEnabled\":true}", MobileSettings.class);
        storage.setStoredSettings(settings);
        assertTrue(storage.hasStoredSdkSettings());
        // A fresh store reads back settings equal to the ones stored.
        assertEquals(settings, new SdkSettingsStorage(context).getStoredSettings());

        storage.deleteStoredSettings();
        assertFalse(storage.hasStoredSdkSettings());
        assertNull(storage.getStoredSettings());

        // Writes text that is not JSON where the settings are kept; reading it is expected to give
        // null and remove it, so hasStoredSdkSettings turns false.
        context.getSharedPreferences("ZendeskConfigStorage", Context.MODE_PRIVATE).edit()
                .putString("mobileconfiguration", "not json").apply();
        assertNull(storage.getStoredSettings());
        assertFalse(storage.hasStoredSdkSettings());
    }

    @Test
    public void identityTokenAndUuid() {
        IdentityStorage storage = new IdentityStorage(context);
        // The UUID is stable between calls and survives storing a JWT identity.
        String uuid = storage.getUUID();
        assertEquals(uuid, storage.getUUID());
        storage.storeIdentity(new JwtIdentity("jwt-user"));
        assertTrue(new IdentityStorage(context).getIdentity() instanceof JwtIdentity);
        assertEquals(uuid, storage.getUUID());

        // An anonymous identity with an sdkGuid makes getUUID return that guid.
        storage.storeIdentity(gson.fromJson(
                "{\"email\":\"a@b.c\",\"name\":\"Ann\",\"externalId\":\"ext-1\",\"sdkGuid\":\"guid-1\"}", AnonymousIdentity.class));
        assertEquals("guid-1", storage.getUUID());
        // anonymiseIdentity returns the previous identity intact and stores one keeping only the
        // external id; the UUID stays guid-1 though the stored sdkGuid is now null.
        Identity old = storage.anonymiseIdentity();
        assertEquals("a@b.c", ((AnonymousIdentity) old).getEmail());
        AnonymousIdentity stored = (AnonymousIdentity) storage.getIdentity();
        assertEquals("ext-1", stored.getExternalId());
        assertNull(stored.getEmail());
        assertNull(stored.getName());
        assertNull(stored.getSdkGuid());
        assertEquals("guid-1", storage.getUUID());

        // No token yet gives null; a stored token is read back with the Bearer prefix.
        assertNull(storage.getStoredAccessTokenAsBearerToken());
        storage.storeAccessToken(gson.fromJson("{\"accessToken\":\"tok-9\"}", AccessToken.class));
        assertEquals("Bearer tok-9", new IdentityStorage(context).getStoredAccessTokenAsBearerToken());

        // deleteUserData drops identity and token, and the UUID changes to a new value.
        storage.deleteUserData();
        assertNull(storage.getIdentity());
        assertNull(storage.getStoredAccessToken());
        assertNotEquals("guid-1", storage.getUUID());
    }

    @Test
    public void requestIdsCommentCountsAndReadTimestamps() {
        RequestStorage storage = new RequestStorage(context);
        // A repeated id and an empty id are not stored again; ids keep the order they were first
        // stored in.
        storage.storeRequestId("12");
        storage.storeRequestId("7");
        storage.storeRequestId("12");
        storage.storeRequestId("");
        assertEquals(Arrays.asList("12", "7"), new RequestStorage(context).getStoredRequestIds());

        // No count stored yet gives null.
        assertNull(storage.getCommentCount("12"));
        storage.setCommentCount("12", 3);
        // A negative count and an empty id are expected to read back as null, as is a timestamp
        // never set.
        storage.setCommentCount("7", -1);
        storage.setCommentCount("", 4);
        storage.setLastReadTimestamp("12", 1500000000000L);
        RequestStorage again = new RequestStorage(context);
        assertEquals(Integer.valueOf(3), again.getCommentCount("12"));
        assertNull(again.getCommentCount("7"));
        assertNull(again.getCommentCount(""));
        // The timestamp is read back as the same long.
        assertEquals(Long.valueOf(1500000000000L), again.getLastReadTimestamp("12"));
        assertNull(again.getLastReadTimestamp("7"));
    }
}
