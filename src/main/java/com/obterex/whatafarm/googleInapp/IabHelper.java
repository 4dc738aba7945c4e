/*
 * Wraps the Play Store billing service for one-time "inapp" products. startSetup binds the service
 * and checks v3 support, and only then sets mService, which every later call uses. getSkuDetails
 * blocks its caller, while consumeAsync and queryInventoryAsync run on a new thread and post their
 * listener to the main looper. launchPurchaseFlow stores its listener and request code until
 * handleActivityResult gets the matching result. Purchases are checked against the app's public
 * key through Security before they count as successful or enter an inventory, and failures come
 * back as IabResult values.
 */
package com.obterex.whatafarm.googleInapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * In-app billing v3 over the Play Store's billing service, "inapp" items only. Setup binds the
 * service; the listeners of the asynchronous calls are told on the main looper, the purchase
 * listener from handleActivityResult (the activity's onActivityResult).
 */
public class IabHelper {
	private static final String TAG = "google-iap-helper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String UNAVAILABLE = "Billing service unavailable on device.";

	// Response codes of the billing service, then this helper's own failures.
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * This helper's own failure codes are negative; IabResult treats every code other than 0 as a
	 * failure, these included.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SETUP_NOT_DONE = -1008;
	public static final int IABHELPER_FLOW_IN_PROGRESS = -1009;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * The listeners of the async calls are posted here, so they run on the main thread whatever
	 * thread did the work.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	volatile boolean mSetupDone = false;
	/**
	 * Null until setup succeeds and again after a disconnect; volatile because the service
	 * callbacks set it on the main thread while worker threads read it.
	 */
	volatile IInAppBillingService mService = null;
	private int mRequestCode;
	/**
	 * Non-null only while a purchase flow waits for its activity result, which also limits flows
	 * to one at a time.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service; the listener learns whether v3 "inapp" billing is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface gives null for a null binder, which is how onNullBinding below ends
				// up reporting billing as unavailable.
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE));
					return;
				}
				try {
					// Only an OK answer counts; any other service code, for example 3, becomes the
					// response of the result the listener gets.
					int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Billing v3 for in-app items not supported."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup."));
					return;
				}
				// mService is published only after the support check passes, so the other calls
				// see a service only once v3 inapp billing is confirmed.
				mService = service;
				mSetupDone = true;
				logDebug("Billing service connected, v3 supported.");
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onNullBinding(ComponentName name) {
				onServiceConnected(name, null);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, so only the Play Store app can answer the
		// bind.
		intent.setPackage("com.android.vending");
		// false means nothing could be bound; the listener then hears code 3 at once, on the
		// caller's thread.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE));
		}
	}

	/**
	 * Blocking, so it is called off the main thread. Returns the details of the products as one
	 * JSON array text, or null when the service reports an error.
	 */
	public String getSkuDetails(ArrayList<String> skus) throws RemoteException, JSONException {
		// The service takes the product ids under ITEM_ID_LIST and answers with one JSON text per
		// product under DETAILS_LIST.
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		// A missing list is treated like an error code, so the caller gets null rather than an
		// empty array.
		if (getResponseCode(details) != BILLING_RESPONSE_RESULT_OK || list == null) {
			Log.e(TAG, "getSkuDetails failed, response " + getResponseCode(details));
			return null;
		}
		// Each detail text is parsed and re-joined, so products {a} and {b} come back as the
		// single text [{a},{b}]; a malformed entry throws JSONException to the caller.
		JSONArray all = new JSONArray();
		for (String entry : list) {
			all.put(new JSONObject(entry));
		}
		logDebug("Sku details: " + all);
		return all.toString();
	}

	/**
	 * Starts the Play Store's buy screen; its result comes back through handleActivityResult.
	 */
	@SuppressWarnings("deprecation")
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String payload) {
		// A second call while a flow waits is refused at once with code -1009 and no purchase.
		if (mPurchaseListener != null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_FLOW_IN_PROGRESS, "Another purchase flow is running."), null);
			return;
		}
		IabResult failure;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = getResponseCode(buy);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				failure = new IabResult(response, "Unable to buy item " + sku + ".");
			} else {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored so that handleActivityResult can match the returning result by request
				// code and hand it to this listener.
				mPurchaseListener = listener;
				mRequestCode = requestCode;
				// The three zeros are the flag mask, flag values and extra flags of
				// startIntentSenderForResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener lets a new flow start after a buy screen that could not be
			// launched.
			mPurchaseListener = null;
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow.");
		}
		// Every failure path ends here, so the listener is called once, with a null purchase.
		Log.e(TAG, "Purchase flow failed: " + failure);
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Takes the activity result of a running purchase flow; false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one with no flow waiting, is left to the caller;
		// WhatAFarm then passes it to the base class.
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The flow is ended before the listener runs, so the listener can start the next purchase
		// right away.
		mPurchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		// Cases in order: the user backing out gives -1005; any other non-OK result, missing data
		// or a service code other than 0 gives -1002; otherwise the signed data is parsed and
		// verified.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null || getResponseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// The Purchase is built before verifying, so on a failed signature the listener
				// still gets it, along with code -1003.
				purchase = new Purchase(json, signature);
				result = Security.verifyPurchase(mSignatureBase64, json, signature)
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
						: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku() + ".");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data.");
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes the purchase on a worker thread; the listener is told on the main looper.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// consume makes a blocking service call, hence the worker thread; the listener
				// then runs on the main looper.
				final IabResult result = consume(purchase);
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		// With no service or no purchase token there is nothing to send, so -1002 is returned
		// before any call.
		if (mService == null || purchase == null || purchase.getToken() == null) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "No purchase to consume, or billing is not set up.");
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error consuming sku " + purchase.getSku() + ".");
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku() + ".");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
		}
	}

	/**
	 * Lists the owned items on a worker thread; only purchases whose signature verifies enter the
	 * inventory. The listener is told on the main looper.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				// The inventory is filled on the worker thread and handed over through the posted
				// runnable; the listener gets it even on failure, when it may be partly filled or
				// empty.
				final IabResult result = queryPurchases(inventory);
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inventory) {
		try {
			// A null continuation token asks for the first page of owned items.
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			boolean verificationFailed = false;
			// The two lists run in parallel: signature i belongs to data i. A bad signature skips
			// only its own item, so with three items where the second fails, the inventory gets
			// the first and third and the result is -1003.
			for (int i = 0; i < data.size(); i++) {
				if (Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
					inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				} else {
					Log.e(TAG, "Owned item failed signature verification: " + data.get(i));
					verificationFailed = true;
				}
			}
			if (verificationFailed) {
				return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable owned item data.");
		}
	}

	/**
	 * The response code of a billing answer; an absent code means OK.
	 */
	private static int getResponseCode(Bundle b) {
		// Any Number form of the code is accepted; a null bundle, a missing key or a non-number
		// value all count as 0.
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		return (o instanceof Number) ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
