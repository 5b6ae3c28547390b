package com.galvano.platform.billing;

import android.content.Context;

/**
 * Result of a billing operation: 0 is success, any other code tells what failed.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	/**
	 * context is not kept; only the code and message are stored.
	 */
	public IabResult(int response, String message, Context context) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
