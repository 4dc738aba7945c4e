/*
 * Records in-app order IDs in a private SharedPreferences file and reports whether an order ID was
 * recorded before; both methods reopen that same file, which is their only shared state.
 */
package com.obterex.whatafarm.googleInapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.obterex.whatafarm.WhatAFarm;

public class GoogleInAppDataManager{
	private final static String KEY = "transactions";
	static SharedPreferences mPrefs;
	
	public boolean insertGoogleInappOrder(String orderId, String productId, int purchaseState, long purchaseTime ) {
		mPrefs = WhatAFarm.sharedInstance().getApplication().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		// Only the order ID is kept, as a key with a fixed marker value; product, state and time
		// are not stored.
		editor.putString(orderId, "exist");
		editor.commit();
		return true;
    }
    
	
	public boolean isOrderExists(String orderID) {
		//check if order ID has already been recorded in the stored transactions
		mPrefs = WhatAFarm.sharedInstance().getApplication().getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String exists = mPrefs.getString(orderID, null);
		if(exists ==null)
			return false;
		else
			return true;

	}

}
