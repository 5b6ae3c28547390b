package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This stores request IDs and their comment counts locally.
 */
public class RequestStorage {
    private static final String LOG_TAG = RequestStorage.class.getSimpleName();
    private static final String PREFS_NAME = "zendesk-authorization";
    /**
     * This prefix and the deprecated one share the "request-id" start, but the "-" separator keeps
     * them apart: "request-id-cc-5" against "request-id-5".
     */
    private static final String PREFS_COMMENT_COUNT_KEY_PREFIX = "request-id-cc";
    @Deprecated
    private static final String PREFS_LAST_READ_TIME_KEY_PREFIX = "request-id";

    private static final String REQUEST_KEY = "stored_requests";

    private final SharedPreferences mStorage;

    RequestStorage(Context context) {
        mStorage = (context == null) ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, requests will not be stored.");
        }
    }

    /**
     * Delete all data stored for requests.
     */
    void delete() {
        if (mStorage != null) {
            mStorage.edit().clear().apply();
        }
    }

    /**
     * Return the list of stored request ids
     *
     * @return A list of request IDs that are stored locally
     */
    public List<String> getStoredRequestIds() {

        // A fresh list is returned on every call, so callers may change it without affecting what
        // is stored.
        List<String> requestIds = new ArrayList<>();

        if (mStorage != null) {
            final String requestIdCsv = mStorage.getString(REQUEST_KEY, "");
            if (StringUtils.hasLength(requestIdCsv)) {
                requestIds.addAll(StringUtils.fromCsv(requestIdCsv));
            }
        }

        return requestIds;
    }

    /**
     * Add a request id to the list of known request ids that are known locally.
     *
     * @param requestId The request to add
     */
    public void storeRequestId(String requestId) {

        if (mStorage != null && StringUtils.hasLength(requestId)) {

            final List<String> requestIdList = getStoredRequestIds();

            // Request ids are kept in the order they were first added, and a duplicate is never
            // written twice.
            final boolean requestDoesNotExist = !requestIdList.contains(requestId);
            if (requestDoesNotExist) {
                // This reads, changes and writes the whole CSV in separate steps, so two
                // concurrent calls can lose one of the ids.
                requestIdList.add(requestId);

                final String requestIdCsvString = StringUtils.toCsvString(requestIdList);
                mStorage.edit()
                        .putString(REQUEST_KEY, requestIdCsvString)
                        .apply();
            }
        }

    }

    /**
     * Get the comment count that was last stored for a given ticket.
     * @param requestId The request to search for the comment count for.
     * @return The comment count for the request. Null if no comment count was stored, or the requestId is empty
     */
    public Integer getCommentCount(String requestId) {

        Integer storedCommentCount = null;

        if (!StringUtils.hasLength(requestId)){
            Logger.d(LOG_TAG, "Invalid requestId provided");
        } else if (mStorage != null) {

            final String key = getCommentCountKey(requestId);
            // -1 marks an absent value, which works because setCommentCount() never stores a
            // negative count.
            final int commentCount =  mStorage.getInt(key, -1);

            storedCommentCount = commentCount != -1 ? commentCount : null;
        }

        return storedCommentCount;
    }

    /**
     * Get the timestamp of the latest comment that was read for a request ID
     *
     * @param requestId The ID to get the timestamp of
     * @return null if not found, or the last timestamp of the last comment retrieved
     * @deprecated Use {@link #getCommentCount(String)} instead.
     */
    @Deprecated
    public Long getLastReadTimestamp(String requestId) {
        Long value = null;

        if (requestId != null && mStorage != null) {
            final String key = getKey(requestId);
            // A real timestamp of -1 cannot be told apart from a missing one and reads back as
            // null.
            final long timeStamp = mStorage.getLong(key, -1);
            value = timeStamp != -1 ? timeStamp : null;
        }

        return value;
    }

    /**
     * Store the comment count for a given request ID.
     *
     * @param requestId    The ID which to store the count for
     * @param commentCount The count for the comments, must not be negative
     */
    public void setCommentCount(String requestId, int commentCount) {

        // A negative count would clash with the -1 that getCommentCount() treats as absent, so it
        // is rejected.
        if (!StringUtils.hasLength(requestId) || commentCount < 0){
            Logger.d(LOG_TAG, "Invalid requestId or commentCount provided");
        } else if (mStorage != null) {
            final String key = getCommentCountKey(requestId);
            mStorage.edit().putInt(key, commentCount).apply();
        }
    }

    /**
     * Store the timestamp of the last comment that is read for a request ID
     *
     * @param requestId The request ID to store the timestamp for
     * @param ts The timestamp of the comment that has been read
     * @deprecated Use {@link #setCommentCount(String, int)} instead.
     */
    @Deprecated
    public void setLastReadTimestamp(String requestId, long ts) {
        // A null requestId is not checked here and produces the key "request-id-null".
        if (mStorage != null) {
            final String key = getKey(requestId);
            mStorage.edit().putLong(key, ts).apply();
        }
    }

    /**
     * Get the key that can be used to access the stored comment count for a request ID.
     *
     * @param requestId The request to find the comment count for
     * @return The key used to access the comment count in the preference store.
     */
    private String getCommentCountKey(String requestId) {
        // A request id of "42" gives the key "request-id-cc-42".
        return String.format(Locale.US, "%s-%s", PREFS_COMMENT_COUNT_KEY_PREFIX, requestId);
    }

    /**
     * Returns the key to be used in the preference store
     *
     * @param requestId The ID that you want to store data for
     * @return The key
     * @deprecated This used the timestamp of last read comment, use the comment count instead now
     */
    @Deprecated
    private String getKey(String requestId) {
        return PREFS_LAST_READ_TIME_KEY_PREFIX + "-" + requestId;
    }

}
