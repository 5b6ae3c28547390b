/*
 * The contract each store's billing service implements for GalvanoIabService. startIabService and
 * stopIabService report through an init listener, and isIabServiceInitialized reports the state.
 * The query, purchase and consume calls report through IIabCallback listeners, while
 * handleActivityResult takes the activity result that a purchase screen returns.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * One store's billing service (Google Play, ONE store, MyCard).
 */
public interface IIabService {
	boolean isIabServiceInitialized();

	void startIabService(IIabCallback.OnInitListener initListener);

	void stopIabService(IIabCallback.OnInitListener initListener);

	void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			IIabCallback.OnQueryInventoryListener queryInventoryListener);

	void launchPurchaseFlow(Activity activity, String sku, int price, String itemType,
			IIabCallback.OnPurchaseListener purchaseListener, String extraData);

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void consume(List<IabPurchase> purchaseList, IIabCallback.OnConsumeListener consumeListener);

	void callThirdpartyAPI(Activity activity);
}
