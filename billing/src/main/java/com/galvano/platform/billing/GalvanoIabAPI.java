package com.galvano.platform.billing;

import com.galvano.platform.GalvanoConfig;

/**
 * Endpoint URLs are built once, when the class loads, from the contents server configured at that
 * time.
 */
class GalvanoIabAPI {
	/**
	 * These are static final but not compile-time constants, so they are never inlined into
	 * callers and always read from this class.
	 */
	static final String GALVANO_BILL_MARKETINFO_API = GalvanoConfig.getContentsServer() + "/bill/market_info.json";
	static final String GALVANO_BILL_TOKEN_API = GalvanoConfig.getContentsServer() + "/bill/token.json";
	static final String GALVANO_BILL_RECEIPT_API = GalvanoConfig.getContentsServer() + "/bill/receipt.json";
	static final String GALVANO_BILL_SUBSCRIPTION_CHECK_API = GalvanoConfig.getContentsServer() + "/bill/subscription_check.json";
	static final String GALVANO_BILL_RESTORE_API = GalvanoConfig.getContentsServer() + "/bill/restore.json";
}
