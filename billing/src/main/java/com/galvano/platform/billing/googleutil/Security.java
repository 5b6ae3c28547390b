package com.galvano.platform.billing.googleutil;

import android.text.TextUtils;
import android.util.Base64;

import com.galvano.android.utils.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Google Play's signature of purchase data with the market's public key (base64 X.509 RSA).
 */
public class Security {
	/**
	 * The prefix is joined straight onto each message, with no separator.
	 */
	private static final String TAG = "[IABUtil/Security]";

	/** The public key as the server sent it, before decryption. */
	public static String strPurchaseXOR;

	/**
	 * @return true when signature is Google Play's SHA1withRSA signature of signedData
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Any empty input fails at once, so a signature is never checked without a key, data and
		// signature all present.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Logger.d(TAG + "Purchase verification failed: missing data.");
			return false;
		}
		// Malformed base64, a key that is not X.509 RSA, or any other failure below gives false
		// instead of throwing.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers these exact UTF-8 bytes, so signedData must be passed exactly
			// as received.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.d(TAG + "Purchase verification failed: %s", e.toString());
			return false;
		}
	}
}
