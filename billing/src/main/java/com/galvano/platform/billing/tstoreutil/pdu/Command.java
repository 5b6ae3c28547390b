package com.galvano.platform.billing.tstoreutil.pdu;

/**
 * Commands of the ONE store plugin; the method name is the constant's name.
 */
public enum Command {
	request_product_info,
	request_purchase_history,
	change_product_properties,
	check_purchasability;

	/**
	 * Renaming a constant changes the method name sent to the plugin.
	 */
	public String method() {
		return name();
	}
}
