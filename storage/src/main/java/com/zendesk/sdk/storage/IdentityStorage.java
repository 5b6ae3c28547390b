package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.AuthenticationType;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.AnonymousIdentity;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.model.network.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;
import com.zendesk.util.StringUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * This stores a user identity locally
 */
public class IdentityStorage {

    /**
     * Every public method checks mStorage for null first, so a null context yields an object that
     * stores nothing and returns null, or a fresh UUID, rather than throwing.
     */
    private static final String LOG_TAG = IdentityStorage.class.getSimpleName();
    private static final String PREFS_NAME = "zendesk-token";
    private static final String TOKEN_KEY = "stored_token";
    private static final String IDENTITY_TYPE_KEY = "zendesk-identity-type";
    private static final String IDENTITY_KEY = "zendesk-identity";
    private static final String UUID_KEY = "uuid";

    private final Gson mGson;
    private final SharedPreferences mStorage;
    private final String BEARER_FORMAT = "Bearer %s";

    IdentityStorage(Context context) {
        // The token, the identity, its type and the UUID all live in this one file, so
        // deleteUserData() removes them together.
        mStorage = (context == null) ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, user token will not be stored.");
        }

        mGson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
    }

    /**
     * Anonymises and stores the currently stored identity if the identity is an {@link com.zendesk.sdk.model.network.AnonymousIdentity}.
     * <p>
     * If the identity is not an {@link com.zendesk.sdk.model.network.AnonymousIdentity} then nothing is done, the stored identity will be returned.
     * <p>
     * If the identity is an {@link com.zendesk.sdk.model.network.AnonymousIdentity} and it's already anonymous, then nothing is done, the stored identity will be returned.
     *
     * @return The identity that was stored before this call, or null if there was none.
     */
    @Nullable
    public Identity anonymiseIdentity(){

        // Callers receive the identity as it was before anonymising, with any email and name still
        // present, even though the stored copy no longer has them.
        Identity identity = null;

        if (mStorage == null){
            Logger.e(LOG_TAG, "Cannot anonymise identity as the storage is null");
        } else {
            identity = getIdentity();

            if (identity == null){
                Logger.w(LOG_TAG, "Cannot anonymise a null identity.");
            } else if (identity instanceof AnonymousIdentity){
                AnonymousIdentity anonymousIdentity = (AnonymousIdentity) identity;

                // An anonymous identity with no email and no name is already anonymous, so nothing
                // is rewritten.
                boolean needsAnonymising = StringUtils.hasLength(anonymousIdentity.getEmail()) || StringUtils.hasLength(anonymousIdentity.getName());
                if (needsAnonymising){
                    // Only the external identifier is carried over; the SDK GUID is dropped from
                    // the stored JSON, but the UUID stored under its own key is left untouched.
                    storeIdentity(new AnonymousIdentity.Builder()
                            .withExternalIdentifier(anonymousIdentity.getExternalId())
                            .build());
                }

            } else {
                Logger.d(LOG_TAG, "Identity is not anonymous, no anonymisation is required");
            }
        }

        return identity;
    }

    /**
     * Delete all user data stored locally.
     */
    public void deleteUserData() {
        if (mStorage != null) {
            // This also clears the UUID, so the next getUUID() call generates and stores a new
            // one.
            mStorage.edit().clear().apply();
        }
    }

    /**
     * Get the currently stored identity.
     *
     * @return The currently stored identity.
     */
    @Nullable
    public Identity getIdentity() {
        Identity identity = null;

        if (mStorage != null) {

            final String storedIdentity = mStorage.getString(IDENTITY_KEY, null);
            final String storedAuthType = mStorage.getString(IDENTITY_TYPE_KEY, null);

            // If we have valid information then re-create the identity, based off the authentication type
            if (StringUtils.hasLength(storedIdentity) && StringUtils.hasLength(storedAuthType)) {

                final AuthenticationType authType = AuthenticationType.getAuthType(storedAuthType);
                // The type string chooses the concrete class, and it must match the value
                // storeIdentity() wrote for that class, or the identity reads back as null.
                if (AuthenticationType.JWT == authType) {

                    Logger.d(LOG_TAG, "Loading Jwt identity");
                    identity = mGson.fromJson(storedIdentity, JwtIdentity.class);

                } else if (AuthenticationType.ANONYMOUS == authType) {

                    Logger.d(LOG_TAG, "Loading Anonymous identity");
                    identity = mGson.fromJson(storedIdentity, AnonymousIdentity.class);

                } else {
                    Logger.e(LOG_TAG, "Unknown identity type, identity will be null");
                }

            }
        }

        return identity;
    }

    /**
     * Get the currently stored {@link com.zendesk.sdk.model.network.AccessToken} that might
     * have been retrieved during the initialisation of a {@link Identity}
     *
     * @return The currently stored {@link com.zendesk.sdk.model.network.AccessToken} or null
     */
    public AccessToken getStoredAccessToken() {
        AccessToken storedToken = null;
        if (mStorage != null) {
            final String storedTokenData = mStorage.getString(TOKEN_KEY, null);
            if (StringUtils.hasLength(storedTokenData)) {
                // A JSON syntax error here is not caught and reaches the caller.
                storedToken = mGson.fromJson(storedTokenData, AccessToken.class);
            }
        }
        return storedToken;
    }

    /**
     * Get the currently stored {@link com.zendesk.sdk.model.network.AccessToken} that might
     * have been retrieved during the initialisation of a {@link Identity} as a Bearer token.
     *
     * @return The currently stored {@link com.zendesk.sdk.model.network.AccessToken} or null
     */
    @Nullable
    public String getStoredAccessTokenAsBearerToken() {
        final AccessToken storedToken = getStoredAccessToken();
        if (storedToken == null){
            Logger.w(LOG_TAG, "There is no stored access token, have you initialised an identity and requested an access token?");
        }

        // Locale.US keeps the format independent of the device locale; a token "abc" gives "Bearer
        // abc".
        return storedToken == null ? null : String.format(Locale.US, BEARER_FORMAT, storedToken.getAccessToken());
    }

    /**
     * Get the currently assigned UUID for this application instance, or create one if it is not
     * already present
     *
     * @return The UUID
     */
    public String getUUID() {
        final String ret;
        // contains() is checked rather than the value, so a stored empty string is returned as it
        // is and not replaced.
        if (mStorage != null && mStorage.contains(UUID_KEY)) {
            Logger.d(LOG_TAG, "Fetching UUID from preferences store");
            ret = mStorage.getString(UUID_KEY, "");
        } else {
            Logger.d(LOG_TAG, "Generating new UUID");
            // Without storage a new UUID is generated on every call, so it only stays stable
            // across calls when storage exists.
            ret = UUID.randomUUID().toString();

            if (mStorage != null) {
                Logger.d(LOG_TAG, "Storing new UUID in preference store");
                mStorage.edit().putString(UUID_KEY, ret).apply();
            }
        }
        return ret;
    }

    /**
     * Add the accessToken to be stored locally
     *
     * @param accessToken The {@link com.zendesk.sdk.model.network.AccessToken}
     */
    public void storeAccessToken(AccessToken accessToken) {
        if (mStorage != null && accessToken != null) {
            final String jsonToken = mGson.toJson(accessToken);
            mStorage.edit()
                    .putString(TOKEN_KEY, jsonToken)
                    .apply();
        }
    }

    /**
     * Store the {@link Identity} locally. If the {@link com.zendesk.sdk.model.network.AnonymousIdentity#getSdkGuid()}
     * is valid then the UUID is updated locally also.
     *
     * @param identity The {@link Identity}
     */
    public void storeIdentity(Identity identity) {
        if (mStorage == null) {
            Logger.e(LOG_TAG, "Storage is not initialised, will not store the identity");
        } else if (identity == null) {
            Logger.e(LOG_TAG, "identity is null, will not store the identity");
        } else {
            // These stay null for identity types other than anonymous and JWT, and the write below
            // is then skipped.
            String json = null;
            String authType = null;
            String newUuid = null;

            if (identity instanceof AnonymousIdentity) {
                Logger.d(LOG_TAG, "Storing anonymous identity");
                json = mGson.toJson(identity, AnonymousIdentity.class);
                authType = AuthenticationType.ANONYMOUS.getAuthenticationType();
                // Only anonymous identities can replace the stored UUID, and a JWT identity leaves
                // it as it was.
                newUuid = ((AnonymousIdentity) identity).getSdkGuid();
            } else if (identity instanceof JwtIdentity) {
                Logger.d(LOG_TAG, "Storing jwt identity");
                json = mGson.toJson(identity, JwtIdentity.class);
                authType = AuthenticationType.JWT.getAuthenticationType();
            } else {
                Logger.e(LOG_TAG, "Unknown authentication type, identity will not be stored");
            }

            // The identity, its type and any new UUID go into one editor, so they are applied
            // together and a reader never sees the JSON without its type.
            if (StringUtils.hasLength(json) && authType != null) {
                final SharedPreferences.Editor editor = mStorage.edit();
                editor
                        .putString(IDENTITY_KEY, json)
                        .putString(IDENTITY_TYPE_KEY, authType);
                if (StringUtils.hasLength(newUuid)) {
                    editor.putString(UUID_KEY, newUuid);
                }
                editor.apply();
            }
        }
    }
}
