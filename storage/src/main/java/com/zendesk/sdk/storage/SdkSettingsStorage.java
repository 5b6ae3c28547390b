/*
 * Saves the SDK's MobileSettings as one Gson-serialised JSON string in a private SharedPreferences
 * file and reads it back with the shared Zendesk Gson instance. getStoredSettings returns null
 * when nothing is stored or when the stored text cannot be parsed; in the parse-failure case it
 * also deletes the stored settings. hasStoredSdkSettings checks only that the key exists, not that
 * its value parses. setStoredSettings ignores null, so removing settings requires
 * deleteStoredSettings.
 */
package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

/**
 * This stores the SDK settings locally.
 */
public class SdkSettingsStorage {

    private static final String LOG_TAG = SdkSettingsStorage.class.getSimpleName();

    private static final String PREFERENCES_FILE = "ZendeskConfigStorage";
    private static final String MOBILE_SETTINGS_KEY = "mobileconfiguration";

    private final SharedPreferences mSharedPreferences;

    SdkSettingsStorage(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Gets stored MobileSettings
     *
     * @return stored MobileSettings
     */
    @Nullable
    public MobileSettings getStoredSettings() {

        MobileSettings settings = null;

        // A null default separates an absent key from a stored value, so only a missing entry
        // skips deserialisation.
        String serialisedSettings = mSharedPreferences.getString(MOBILE_SETTINGS_KEY, null);

        if (serialisedSettings != null) {

            Logger.d(LOG_TAG, "Found stored settings");

            Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();

            try {
                settings = gson.fromJson(serialisedSettings, MobileSettings.class);
                Logger.d(LOG_TAG, "Successfully deserialised settings from storage");
            } catch (JsonSyntaxException e) {
                Logger.e(LOG_TAG, "Error deserialising MobileSettings from storage, going to remove stored settings");
                // Removing the unparseable entry means the next call takes the missing-key branch
                // and returns null, instead of failing to parse the same text again.
                deleteStoredSettings();
            }

        } else {
            Logger.w(LOG_TAG, "No stored configuration was found, returning null settings");
        }

        return settings;
    }

    /**
     * Checks if we have stored SDK settings
     * @return true if we have SDK settings stored
     */
    public boolean hasStoredSdkSettings() {
        return mSharedPreferences.contains(MOBILE_SETTINGS_KEY);
    }

    /**
     * Stores MobileSettings
     *
     * @param settings - the settings to store
     */
    public void setStoredSettings(MobileSettings settings) {
        if (settings == null) {
            Logger.e(LOG_TAG, "Not going to save null MobileSettings, use deleteStoredSettings()");
        } else {
            final Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
            String settingsJson = gson.toJson(settings);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following getStoredSettings already sees the new JSON.
            mSharedPreferences.edit().putString(MOBILE_SETTINGS_KEY, settingsJson).apply();

            Logger.d(LOG_TAG, "Successfully saved settings to storage");
        }

    }

    public void deleteStoredSettings() {
        Logger.d(LOG_TAG, "Deleting stored settings");
        // clear() empties the whole preferences file; the shown code keeps only
        // MOBILE_SETTINGS_KEY there.
        mSharedPreferences.edit().clear().apply();
    }
}
