/*
 * Holds compile-time constants: the billing library version string and flags marking which stores
 * are supported.
 */
package com.galvano.platform.billing;

public class BuildOptions {
	/** I / A Library version */
	public static final String IN_APP_VERSION = "0.9.5";

	public static final boolean SUPPORT_GOOGLE_STORE = true;
	static final boolean SUPPORT_ONESTORE = true;
	static final boolean SUPPORT_NSTORE = true;
}
