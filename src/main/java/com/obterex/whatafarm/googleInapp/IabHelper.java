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
import java.util.List;

/**
 * In-app billing v3 over the Play Store's billing service (IInAppBillingService), "inapp" items only.
 * Setup binds the service; listeners of the asynchronous calls are told on the main looper, the purchase
 * listener from handleActivityResult (the activity's onActivityResult).
 */
public class IabHelper {
	private static final String TAG = "google-iap-helper";

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String BILLING_PACKAGE = "com.android.vending";
	private static final int SKU_DETAILS_BATCH = 20;
	private static final String UNAVAILABLE = "Billing service unavailable on device.";

	// Response codes of the billing service (0..8), then this helper's own failures (-1001..).
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final String[] BILLING_DESC = {"OK", "User canceled", "Service unavailable", "Billing unavailable",
			"Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_SETUP_NOT_DONE = -1008;
	public static final int IABHELPER_FLOW_IN_PROGRESS = -1009;
	private static final String[] HELPER_DESC = {"Remote exception", "Bad response", "Purchase signature verification failed",
			"Send intent failed", "User cancelled", "Unknown purchase response", "Missing token", "Setup not done",
			"Purchase flow in progress"};

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	volatile boolean mSetupDone = false;
	volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private final List<OnIabSetupFinishedListener> mSetupListeners = new ArrayList<>();
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private boolean mPurchasing = false;

	public IabHelper(Context ctx, String base64PublicKey) {
		Context app = (ctx == null) ? null : ctx.getApplicationContext();
		mContext = (app != null) ? app : ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

	/** Binds the billing service; the listener learns whether v3 "inapp" billing is supported. */
	public void startSetup(OnIabSetupFinishedListener listener) {
		boolean ready, bind = false;
		synchronized (this) {
			ready = mSetupDone && mService != null;
			if (!ready) {
				if (listener != null) mSetupListeners.add(listener);
				if (mServiceConn == null) {
					mServiceConn = newServiceConnection();
					bind = true;
				}
			}
		}
		if (ready) {
			if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			return;
		}
		if (!bind) {
			logDebug("Setup already running, listener queued.");
			return;
		}
		if (mContext == null) {
			failSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No context to bind the billing service."));
			return;
		}
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(BILLING_PACKAGE);
		boolean bound = false;
		try {
			logDebug("Binding the billing service.");
			bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (RuntimeException e) {
			logError("bindService failed: " + e);
		}
		if (!bound) {
			failSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE));
		}
	}

	private ServiceConnection newServiceConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = (service == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					failSetup(new IabResult(response, (service == null) ? UNAVAILABLE : "Billing v3 for in-app items not supported."));
					return;
				}
				mService = service;
				mSetupDone = true;
				logDebug("Billing service connected, v3 supported.");
				finishSetup(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onNullBinding(ComponentName name) {
				failSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE));
			}
		};
	}

	private void failSetup(IabResult result) {
		ServiceConnection conn;
		synchronized (this) {
			conn = mServiceConn;
			mServiceConn = null;
			mService = null;
			mSetupDone = false;
		}
		if (conn != null && mContext != null) {
			try { mContext.unbindService(conn); } catch (RuntimeException e) { /* was never bound */ }
		}
		logError("Setup failed: " + result);
		finishSetup(result);
	}

	private void finishSetup(IabResult result) {
		List<OnIabSetupFinishedListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<>(mSetupListeners);
			mSetupListeners.clear();
		}
		for (OnIabSetupFinishedListener l : listeners) l.onIabSetupFinished(result);
	}

	/** Blocking; call it off the main thread. The DETAILS_LIST entries as one JSON array text, null on an error. */
	public String getSkuDetails(ArrayList<String> skus) {
		IInAppBillingService service = mService;
		if (service == null || skus == null) {
			logError("getSkuDetails: billing not set up.");
			return null;
		}
		JSONArray all = new JSONArray();
		try {
			for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
				Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				ArrayList<String> list = (details == null) ? null : details.getStringArrayList("DETAILS_LIST");
				if (response != BILLING_RESPONSE_RESULT_OK || list == null) {
					logError("getSkuDetails failed: " + getResponseDesc(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response));
					return null;
				}
				for (String entry : list) {
					try {
						all.put(new JSONObject(entry));
					} catch (JSONException e) {
						logError("Skipping unreadable sku details: " + entry);
					}
				}
			}
		} catch (RemoteException e) {
			logError("getSkuDetails: remote exception " + e);
			return null;
		}
		logDebug("Sku details: " + all);
		return all.toString();
	}

	/** Starts the Play Store's buy screen; the result comes back through handleActivityResult. */
	@SuppressWarnings("deprecation") // Bundle.getParcelable(String): the typed one needs API 33
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		IInAppBillingService service = mService;
		if (service == null || !mSetupDone) {
			tellPurchase(listener, new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up."), null);
			return;
		}
		boolean busy;
		synchronized (this) {
			busy = mPurchasing;
			if (!busy) {
				mPurchasing = true;
				mPurchaseListener = listener;
				mRequestCode = requestCode;
			}
		}
		if (busy) {
			logError("Purchase of " + sku + " refused, another purchase flow is running.");
			tellPurchase(listener, new IabResult(IABHELPER_FLOW_IN_PROGRESS, "Another purchase flow is running."), null);
			return;
		}
		IabResult failure;
		try {
			logDebug("Buy intent for " + sku);
			Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = getResponseCode(buy);
			PendingIntent pending = (buy == null) ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				failure = new IabResult(response, "Unable to buy item " + sku + ".");
			} else if (pending == null) {
				failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for " + sku + ".");
			} else {
				act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow.");
		}
		OnIabPurchaseFinishedListener l = takePurchaseListener();
		logError("Purchase flow failed: " + failure);
		tellPurchase(l, failure, null);
	}

	private synchronized OnIabPurchaseFinishedListener takePurchaseListener() {
		OnIabPurchaseFinishedListener l = mPurchaseListener;
		mPurchaseListener = null;
		mPurchasing = false;
		return l;
	}

	private static void tellPurchase(OnIabPurchaseFinishedListener l, IabResult result, Purchase purchase) {
		if (l != null) l.onIabPurchaseFinished(result, purchase);
	}

	/** Hands a purchase flow's activity result over; true when it belonged to the running flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener l;
		synchronized (this) {
			if (!mPurchasing || requestCode != mRequestCode) return false;
			l = takePurchaseListener();
		}
		Purchase purchase = null;
		IabResult result;
		int response = (data == null) ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result code " + resultCode + ".");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				purchase = new Purchase(json, signature);
				result = Security.verifyPurchase(mSignatureBase64, json, signature)
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
						: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku() + ".");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data.");
			}
		}
		if (result.isFailure()) logError("Purchase failed: " + result); else logDebug("Purchase verified: " + purchase);
		tellPurchase(l, result, purchase);
		return true;
	}

	/** Consumes the purchase on a worker thread; the listener is told on the main looper. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(() -> {
			IabResult result = consume(purchase);
			if (listener != null) mMainHandler.post(() -> listener.onConsumeFinished(purchase, result));
		}, "iab-consume").start();
	}

	private IabResult consume(Purchase purchase) {
		IInAppBillingService service = mService;
		if (purchase == null) return new IabResult(IABHELPER_BAD_RESPONSE, "No purchase to consume.");
		if (service == null) return new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up.");
		String token = purchase.getToken();
		if (token == null || token.length() == 0) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase of " + purchase.getSku() + " has no token.");
		}
		try {
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error consuming sku " + purchase.getSku() + ".");
			}
			logDebug("Consumed " + purchase.getSku());
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku() + ".");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
		}
	}

	/** Lists the owned items on a worker thread; only verified purchases enter the inventory. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			Inventory inventory = new Inventory();
			IabResult result = queryPurchases(inventory);
			if (listener != null) mMainHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
		}, "iab-inventory").start();
	}

	private IabResult queryPurchases(Inventory inventory) {
		IInAppBillingService service = mService;
		if (service == null) return new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up.");
		boolean unverified = false;
		String continuation = null;
		try {
			do {
				Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuation);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (data == null || signatures == null || signatures.size() != data.size()) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items lists missing or uneven.");
				}
				for (int i = 0; i < data.size(); i++) {
					if (!Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
						logError("Owned item failed signature verification: " + data.get(i));
						unverified = true;
						continue;
					}
					try {
						inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					} catch (JSONException e) {
						return new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable owned item data.");
					}
				}
				continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuation != null && continuation.length() > 0);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		}
		if (unverified) return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
	}

	@SuppressWarnings("deprecation") // Bundle.get: the code may come as an int or a long
	static int getResponseCode(Bundle b) {
		if (b == null) return IABHELPER_BAD_RESPONSE;
		Object o = b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK; // an absent code means OK
		if (o instanceof Number) return ((Number) o).intValue();
		return IABHELPER_BAD_RESPONSE;
	}

	static String getResponseDesc(int code) {
		if (code >= 0 && code < BILLING_DESC.length) return BILLING_DESC[code];
		if (code <= IABHELPER_REMOTE_EXCEPTION && code > IABHELPER_REMOTE_EXCEPTION - HELPER_DESC.length) return HELPER_DESC[IABHELPER_REMOTE_EXCEPTION - code];
		return "Unknown response " + code;
	}

	private void logDebug(String msg) { if (mDebugLog) Log.d(TAG, msg); }
	private void logError(String msg) { Log.e(TAG, msg); }
}
