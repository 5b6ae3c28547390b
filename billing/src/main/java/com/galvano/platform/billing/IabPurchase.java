package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as a store reports it. The payment key is the one the Galvano server issued for it:
 * the developer payload (Google), the tid (ONE store) or the trade number (MyCard).
 */
public class IabPurchase {
	private final String mItemType; // "inapp" or "subs"
	private String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mReceipt;
	private String mPaymentKey;

	/** Google Play: the signed purchase data. */
	IabPurchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// Prefers "token" and falls back to "purchaseToken"; with neither present optString yields
		// an empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mReceipt = jsonPurchaseInfo;
		mPaymentKey = mDeveloperPayload;
	}

	/** ONE store: the payment reply. */
	public IabPurchase(String kind, String productId, String identifier, String txid, String receipt, String tid) {
		// Only the ONE store kind "subscription" maps to "subs"; any other kind, null included,
		// becomes "inapp".
		mItemType = "subscription".equals(kind) ? "subs" : "inapp";
		mSku = productId;
		mOrderId = txid;
		mToken = txid;
		mReceipt = receipt;
		mDeveloperPayload = tid;
		// The ONE store tid serves as both developer payload and payment key.
		mPaymentKey = tid;
	}

	/** MyCard: the pay activity's result. */
	public IabPurchase(JSONObject payResult, String sku, String authCode, int quantity) {
		// Every MyCard purchase is "inapp"; quantity is accepted but not stored.
		mItemType = "inapp";
		mSku = sku;
		mOrderId = payResult.optString("myCardTradeNo");
		mToken = authCode;
		mReceipt = payResult.toString();
		mDeveloperPayload = payResult.optString("facTradeSeq");
		mPaymentKey = mDeveloperPayload;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getReceipt() {
		return mReceipt;
	}

	public String getPaymentKey() {
		return mPaymentKey;
	}

	/**
	 * Replaces only the payment key; the developer payload keeps its constructor value.
	 */
	public void setPaymentKey(String paymentKey) {
		mPaymentKey = paymentKey;
	}

	public void setCustomOrderId(String orderId) {
		mOrderId = orderId;
	}

	public boolean isSubscription() {
		return "subs".equals(mItemType);
	}
}
