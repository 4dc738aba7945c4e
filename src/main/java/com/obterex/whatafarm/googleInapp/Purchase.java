/*
 * Parses the purchase JSON once, keeping the raw text and signature for verification and the
 * product id and token for consuming.
 */
package com.obterex.whatafarm.googleInapp;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the billing service reports it: the signed JSON text and its signature. */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		if (jsonPurchaseInfo == null) {
			throw new JSONException("No purchase data");
		}
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.optString("productId", null);
		// The token comes from purchaseToken, and from token only when that key is absent; a
		// missing value gives null, which consume refuses.
		mToken = o.has("purchaseToken") ? o.optString("purchaseToken", null) : o.optString("token", null);
	}

	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "Purchase(" + mSku + "): " + mOriginalJson;
	}
}
