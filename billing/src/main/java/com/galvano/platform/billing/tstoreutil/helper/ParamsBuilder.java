/*
 * Joins put pairs into one string, with each key and value appended without encoding.
 */
package com.galvano.platform.billing.tstoreutil.helper;

/**
 * Builds "key=value&key=value" request parameters.
 */
public class ParamsBuilder {
	private final StringBuilder mParams = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		// An '&' goes only between pairs, so put("a","1").put("b","2") builds "a=1&b=2".
		if (mParams.length() > 0)
			mParams.append('&');
		mParams.append(key).append('=').append(value);
		return this;
	}

	public String build() {
		return mParams.toString();
	}
}
