/*
 * Connects native game code to Google Play in-app billing through a lazily created singleton
 * wrapping an IabHelper. Native calls enter through static methods that move work to the UI thread
 * or a worker thread, run billing setup on demand, and send results back through two native
 * callbacks on the GL thread. One mCurrentPurchase is shared by the purchase, restore and finish
 * paths. It is set by a successful purchase or a found owned item, it blocks new purchases while
 * set, and finishPurchase consumes and clears it after native code has handled the result.
 */
package com.obterex.whatafarm.googleInapp;

import android.util.Log;

import com.obterex.whatafarm.WhatAFarm;

import java.util.ArrayList;

public class GoogleInAppHandler {
	private  static final String TAG = "google-iap";
	/**
	 * Request code passed to launchPurchaseFlow with every purchase.
	 */
	static final int RC_REQUEST = 10001;
	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	static GoogleInAppHandler ins = null;
	private Purchase mCurrentPurchase = null;
	public IabHelper mHelper = null;
	private String mPayloadContents = null;
	/**
	 * Type codes sent to native code through onPurchaseFinished; successful results send 0
	 * instead.
	 */
	public static final int kTypeInAppError             = 2;
	public static final int kTypeInAppPurchaseAlreadyRunning             = 3;
	public static final int kTypeInAppSetupError             = 4;
	public static final int kTypeInAppAccountConfiguredError             = 5;
	
	public static GoogleInAppHandler instance() {
		if (ins == null) {
			ins = new GoogleInAppHandler();
		}
		return ins;
	}

	/**
	 * Only builds the helper; billing setup is started later, on demand, by loadIAPInfo or
	 * checkForPendingTransactions.
	 */
	public GoogleInAppHandler() {
		mHelper = new IabHelper(WhatAFarm.sharedInstance(), base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
	}

	public boolean isIapSetupDone() {
		// Setup counts as done only when the helper exists, its setup flag is set and its service
		// is bound.
		return (instance().mHelper != null && instance().mHelper.mSetupDone && instance().mHelper.mService != null);
	}

	public static void loadIAPInfoJNI(String iapIds)
    {
		instance().loadIAPInfo(iapIds);
    }

	public void loadIAPInfo(String iapIds)
	{
		// When setup is not done yet, setup runs first and the query follows from its callback; a
		// setup failure or exception replies to native code with an empty string instead.
		if (isIapSetupDone()) {
			loadIAPInfoSync(iapIds);
		} else {
			try {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.d(TAG, "Failed to setup google iap: " + result);
							GoogleInAppHandler.instance().onLoadIAPInfo("");
						} else {
							// Hooray, IAB is fully set up.
							Log.d(TAG, "Google iap setup successfully.");
							GoogleInAppHandler.loadIAPInfoSync(iapIds);
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				onLoadIAPInfo("");
			}
		}
	}

	public static void loadIAPInfoSync(final String ids)
	{
		new Thread(new Runnable() {
			public void run() {
				// Splitting is plain, with no trimming: "gold,gems" gives two SKUs, while "" gives
				// one empty SKU.
				String[] skus = ids.split(",");
				ArrayList<String> skuArray = new ArrayList<String>();
				String json = "";
				for (int i = 0; i < skus.length; i++)
					skuArray.add(skus[i]);
				try {
					json = GoogleInAppHandler.instance().mHelper.getSkuDetails(skuArray);
					// A null JSON result becomes "", so native code receives a string on success,
					// on null and on exception.
					GoogleInAppHandler.instance().onLoadIAPInfo(json == null ? "" : json);
				} catch (Exception e) {
					GoogleInAppHandler.instance().onLoadIAPInfo("");
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void onLoadIAPInfo(String msg) {
		// The native callback is posted to the GL thread rather than called on the calling thread.
		WhatAFarm.sharedInstance().runOnGLThread(new Runnable() {
			public void run() {
				onLoadIAPInfoJNI(msg);
			}
		});
    }
	public native void onLoadIAPInfoJNI(String msg);

	public static void purchaseWithId(String iapId) {
		Log.i(TAG, "Purchase iap id=" + iapId);
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable() {
			public void run() {
				GoogleInAppHandler.instance().doPurchase(iapId);
			}
		});
	}
	public  void doPurchase(String iapId) {
		// A purchase still held blocks a new one before setup is even checked; each rejection
		// reports at once with success false and null data.
		if (mCurrentPurchase != null) {
			Log.e(TAG, "purchase " + iapId +" failed, another purchase is performance " + mCurrentPurchase.getSku());
			onPurchaseFinished(iapId, kTypeInAppPurchaseAlreadyRunning, false, null, null);
		} else if (!isIapSetupDone()) {
			onPurchaseFinished(iapId, kTypeInAppSetupError, false, null, null);
		} else {
			try {
				// The outcome arrives later in mPurchaseFinishedListener, not as a return value.
				mHelper.launchPurchaseFlow(WhatAFarm.sharedInstance(), iapId, RC_REQUEST,
						mPurchaseFinishedListener, mPayloadContents);
			} catch (Exception e) {
				e.printStackTrace();
				onPurchaseFinished(iapId, kTypeInAppError, false, null, null);
			}
		}
	}
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				// Without a purchase object the SKU is reported as "Unknown sku"; mCurrentPurchase
				// is left as it was.
				onPurchaseFinished((purchase!=null)?purchase.getSku():"Unknown sku", kTypeInAppError, false, null, null);
			} else {
				// The purchase is held until finishPurchase consumes it; null JSON and signature
				// become "" before being reported with type 0.
				mCurrentPurchase = purchase;
				String orginalJson = purchase.getOriginalJson();
				if (orginalJson == null) {
					orginalJson = "";
				}
				String signature = purchase.getSignature();
				if (signature == null) {
					signature = "";
				}
				onPurchaseFinished(purchase.getSku(), 0, true, orginalJson, signature);
			}
		}
	};

	/**
	 * The first parameter carries the SKU.
	 */
	public void onPurchaseFinished(String data, int type, boolean isSuccess, String signedData, String originalSignature)
	{
		WhatAFarm.sharedInstance().runOnGLThread(new Runnable() {
			public void run() {
				GoogleInAppHandler.onPurchaseFinishedJNI(data, type, isSuccess, signedData, originalSignature);
			}
		});
	}
	public static native void onPurchaseFinishedJNI(String data, int type, boolean isSuccess, String signedData, String originalSignature);

	public static void finishPurchaseJni()
	{
		Log.i(TAG, "finishPurchaseJni");
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable() {
			public void run() {
				GoogleInAppHandler.instance().finishPurchase();
			}
		});
    }

	public void finishPurchase() {
		Log.d(TAG, "finishPurchase " + mCurrentPurchase);
		// The consume result is only logged, and mCurrentPurchase is cleared without waiting for
		// it, so a new purchase can start at once.
		mHelper.consumeAsync(mCurrentPurchase, new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			}
		});
		mCurrentPurchase = null;
	}

	public static void checkForPendingTransactionsJNI()
	{
		Log.d(TAG, "checkForPendingTransactionsJNI");
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable() {
			public void run() {
				GoogleInAppHandler.instance().checkForPendingTransactions();
			}
		});
    }

	public void checkForPendingTransactions() {
		// Here a setup failure is only logged; nothing is reported to native code.
		if (isIapSetupDone())
		{
			Log.d(TAG, "checkForPendingTransactionsJNI 1");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
		else
		{
			Log.d(TAG, "checkForPendingTransactionsJNI 2");
			try {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished.");

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.d(TAG, "Problem setting up in-app billing: " + result);
							return;
						}
						else
						{
							Log.d(TAG, "Setup successful. Querying inventory.");
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			if( inventory.getAllPurchases().size() > 0 )
			{
				// Only the first owned purchase is taken, and it replaces any purchase already
				// held; the rest remain for a later check.
				mCurrentPurchase = inventory.getAllPurchases().get(0);
			}
			else
			{
				return;
			}
			if ( mCurrentPurchase != null )
			{
				Log.d(TAG, "We have unfinished purchase, send it to payment server. id=" + mCurrentPurchase.getSku());
				String orginalJson = mCurrentPurchase.getOriginalJson();
				if (orginalJson == null) {
					orginalJson = "";
				}
				String signature = mCurrentPurchase.getSignature();
				if (signature == null) {
					signature = "";
				}

				// Reported exactly like a fresh purchase, so native code treats it the same and
				// must call finishPurchaseJni to consume it.
				onPurchaseFinished(mCurrentPurchase.getSku(), 0, true, orginalJson, signature);
			}
		}
	};


}
