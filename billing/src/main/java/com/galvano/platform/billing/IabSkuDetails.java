/*
 * An immutable product record built from a store's listing. Only the SKU, which IabInventory keys
 * on, and the price string can be read, while toString joins all six fields with '/'.
 */
package com.galvano.platform.billing;

/**
 * Product details as the store lists them.
 */
public class IabSkuDetails {
	private final String mType;
	private final String mSku;
	private final String mTitle;
	private final String mKind;
	private final String mPrice;
	private final int mValidity;

	public IabSkuDetails(String type, String sku, String title, String kind, String price, int validity) {
		mType = type;
		mSku = sku;
		mTitle = title;
		mKind = kind;
		mPrice = price;
		mValidity = validity;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "IabSkuDetails:" + mType + "/" + mSku + "/" + mTitle + "/" + mKind + "/" + mPrice + "/" + mValidity;
	}
}
