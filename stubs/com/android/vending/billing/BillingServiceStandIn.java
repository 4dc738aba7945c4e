// Stand-in for the Play Store's billing service (in-app billing v3): answers unpaid, a buy intent leads to no payment, it cannot sign.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Products come from the run or test (addProduct); nothing is owned unless a test calls markOwned.
 * Register it for the bind intent, e.g. with Robolectric's setComponentNameAndServiceForBindServiceForIntent.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private static final String TAG = "billing-stand-in";
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context mContext;
	private final Map<String, String> mProducts = new LinkedHashMap<>(); // sku -> details JSON
	private final Map<String, String> mOwnedJson = new LinkedHashMap<>(); // sku -> purchase JSON
	private final Map<String, String> mOwnedToken = new LinkedHashMap<>(); // sku -> purchase token
	private int mOrders = 0;

	public BillingServiceStandIn(Context context) {
		mContext = context;
	}

	/** Makes a product known: details JSON with productId, type "inapp", price and title. */
	public synchronized void addProduct(String sku, String title, String price) {
		try {
			// Details carry only productId, type, price and title; the Play Store also gives
			// description, price_amount_micros and price_currency_code.
			mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price).put("title", title).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A test's own call: the sku becomes owned (unsigned); returns the purchase JSON with a fresh purchaseToken. */
	public synchronized String markOwned(String sku) {
		String token = "standin-token-" + UUID.randomUUID();
		try {
			// developerPayload is always empty here; the Play Store puts the payload given to
			// getBuyIntent into the purchase data.
			String json = new JSONObject().put("orderId", "STANDIN." + (++mOrders)).put("packageName", mContext.getPackageName())
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", "").put("purchaseToken", token).toString();
			mOwnedJson.put(sku, json);
			mOwnedToken.put(sku, token);
			return json;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized boolean isOwned(String sku) {
		return mOwnedJson.containsKey(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle out = new Bundle();
		ArrayList<String> asked = (skusBundle == null) ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (asked == null) {
			out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return out;
		}
		ArrayList<String> details = new ArrayList<>();
		for (String sku : asked) {
			if ("inapp".equals(type) && mProducts.containsKey(sku)) details.add(mProducts.get(sku));
		}
		out.putInt("RESPONSE_CODE", RESULT_OK);
		out.putStringArrayList("DETAILS_LIST", details);
		return out;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle out = new Bundle();
		if (!"inapp".equals(type) || !mProducts.containsKey(sku)) {
			out.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		} else if (mOwnedJson.containsKey(sku)) {
			out.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		} else {
			// The buy screen of the Play Store is not here: the intent opens nothing and nothing becomes owned.
			Intent buy = new Intent(PURCHASE_ACTION).setPackage("com.android.vending").putExtra("sku", sku);
			out.putInt("RESPONSE_CODE", RESULT_OK);
			out.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, sku.hashCode(), buy,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			Log.d(TAG, "Buy intent for " + sku + " (unpaid stand-in)");
		}
		return out;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// continuationToken is ignored and everything owned comes in one bundle; the Play Store
		// can page with INAPP_CONTINUATION_TOKEN.
		ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		if ("inapp".equals(type)) {
			for (Map.Entry<String, String> e : mOwnedJson.entrySet()) {
				items.add(e.getKey());
				data.add(e.getValue());
				signatures.add(""); // the stand-in holds no signing key
			}
		}
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", RESULT_OK);
		out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return out;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> e : mOwnedToken.entrySet()) {
			if (e.getValue().equals(purchaseToken)) {
				mOwnedJson.remove(e.getKey());
				mOwnedToken.remove(e.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
