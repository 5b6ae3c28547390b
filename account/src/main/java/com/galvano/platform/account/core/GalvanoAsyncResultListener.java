package com.galvano.platform.account.core;

/**
 * Result of a background task such as the advertising id lookup.
 */
public interface GalvanoAsyncResultListener {
    /**
     * GoogleAdvertisingInfoAsyncTask sends only RESULT_FAIL and RESULT_SUCCEEE. The
     * UPDATED_ADVERTISING_INFO events come from Joyple.isUpdatedAdvertisingId.
     */
    enum GalvanoAsyncResultEvent {
        RESULT_FAIL,
        RESULT_SUCCEEE,
        UPDATED_ADVERTISING_INFO_YES,
        UPDATED_ADVERTISING_INFO_NO
    }

    void onReceiveEvent(GalvanoAsyncResultEvent event);
}
