/*
 * Holds an inventory query's product details and owned purchases, each keyed by SKU in insertion
 * order. Package code fills it, and callers read details by SKU or take a copy of all purchases.
 */
package com.galvano.platform.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products and owned purchases returned by an inventory query.
 */
public class IabInventory {
	private final Map<String, IabSkuDetails> mSkuMap = new LinkedHashMap<String, IabSkuDetails>();
	private final Map<String, IabPurchase> mPurchaseMap = new LinkedHashMap<String, IabPurchase>();

	public IabSkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public List<IabPurchase> getAllPurchases() {
		return new ArrayList<IabPurchase>(mPurchaseMap.values());
	}

	void addSkuDetails(IabSkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(IabPurchase p) {
		// A second purchase with the same SKU replaces the first, so getAllPurchases returns at
		// most one purchase per SKU.
		mPurchaseMap.put(p.getSku(), p);
	}
}
