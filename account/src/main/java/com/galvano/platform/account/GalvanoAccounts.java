/*
 * Gathers the account server endpoints, each made of the contents server address and a fixed path.
 * AuthClientJoyple posts logins to AUTHENTICATION_URI, AuthClient posts withdrawals to
 * WITHDRAW_URI, and AuthClientFacebook links accounts through THIRD_PARTY_ACCOUNT_LINK_URI.
 */
package com.galvano.platform.account;

import com.galvano.platform.GalvanoConfig;

/**
 * 계정 서버 API URI 모음 (login, sign-up, token reissue, link, check, merge, withdraw)
 */
public class GalvanoAccounts {
    /**
     * Each value is computed once, when the class is first initialized, so a contents server set
     * later does not change these URIs.
     */
    public static final String AUTHENTICATION_URI = GalvanoConfig.getContentsServer() + "/auth/token";
    public static final String JOIN_URI = GalvanoConfig.getContentsServer() + "/auth/join";
    public static final String REISSUED_URI = GalvanoConfig.getContentsServer() + "/auth/reissue";
    public static final String THIRD_PARTY_ACCOUNT_LINK_URI = GalvanoConfig.getContentsServer() + "/users/sns/link";
    public static final String ACCOUNT_CHECK_URI = GalvanoConfig.getContentsServer() + "/users/account/check";
    public static final String VERIFY_ACCOUNT_SEARCH_URI = GalvanoConfig.getContentsServer() + "/users/account/verify";
    public static final String MERGE_ACCOUNT_URI = GalvanoConfig.getContentsServer() + "/users/account/merge";
    public static final String ADVERTISINGID_COLLECT_URI = GalvanoConfig.getContentsServer() + "/users/adid/collect";
    public static final String WITHDRAW_URI = GalvanoConfig.getContentsServer() + "/users/withdraw";
}
