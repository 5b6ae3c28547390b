package com.galvano.platform.account.ui.common;

/**
 * Events of the SDK's overlay views (agreements, quick login, duplicate account alert).
 */
public interface GalvanoViewEventListener {
    enum GalvanoViewEvent {
        SUCCESS_AGREEMENT,
        QUICK_LOGIN,
        ACCOUNT_LOGIN,
        DETAIL_PRIVACY_MOVE_AGREEMENT,
        CLOSE_VIEW,
        DUPLICATION_ACCOUNT_SELECT,
        DUPLICATION_ACCOUNT_CANCEL
    }

    /**
     * Every overlay reports through this one method, so implementations tell events apart by the
     * enum value.
     */
    void onReceiveEvent(GalvanoViewEvent event);
}
