/*
 * Verifies Play billing data: the base64 X.509 RSA public key is decoded, and the base64 signature
 * is checked with SHA1withRSA over the UTF-8 bytes of the data.
 */
package com.obterex.whatafarm.googleInapp;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the key of this app's Play Console entry. Nothing passes
 * without a real key and a matching signature.
 */
public class Security {
	private static final String TAG = "google-iap-security";
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Empty or null inputs fail before any decoding, so a purchase without a signature is
		// refused.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: key, data or signature missing.");
			return false;
		}
		PublicKey key = generatePublicKey(base64PublicKey);
		// A key that cannot be decoded counts as a failed check, the same as a wrong signature.
		return key != null && verify(key, signedData, signature);
	}

	static PublicKey generatePublicKey(String base64PublicKey) {
		try {
			byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
			return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			Log.e(TAG, "Invalid public key: " + e);
			return null;
		}
	}

	static boolean verify(PublicKey key, String signedData, String signature) {
		try {
			byte[] sig = Base64.decode(signature, Base64.DEFAULT);
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			// The data must be the exact text that was signed; a JSON text rewritten with the same
			// content would not verify.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			if (verifier.verify(sig)) {
				return true;
			}
			Log.e(TAG, "Signature verification failed.");
		} catch (Exception e) {
			Log.e(TAG, "Signature could not be checked: " + e);
		}
		return false;
	}
}
