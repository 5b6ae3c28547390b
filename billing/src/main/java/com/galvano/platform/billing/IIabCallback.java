/*
 * Listener types through which a store's billing service reports back: init, inventory query and
 * purchase have success and failure methods, purchase adds cancelled and already-owned, and
 * consume reports lists of purchases and results.
 */
package com.galvano.platform.billing;

import java.util.List;

/**
 * Callbacks from a store's billing service to GalvanoIabService.
 */
public interface IIabCallback {
	interface OnInitListener {
		void success(IabResult result);

		void fail(IabResult result);
	}

	interface OnQueryInventoryListener {
		void success(IabInventory inventory);

		void fail(IabResult result);
	}

	interface OnPurchaseListener {
		void success(IabPurchase purchase);

		void fail(IabResult result);

		void cancelled(IabPurchase purchase);

		void alreadyOwned(IabPurchase purchase);
	}

	interface OnConsumeListener {
		void OnConsumeFinishedListener(List<IabPurchase> purchases, List<IabResult> results);
	}
}
