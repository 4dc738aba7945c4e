package com.obterex.whatafarm.googleInapp;

import java.util.ArrayList;
import java.util.List;

/**
 * The verified purchases the user owns, in the order the billing service listed them.
 */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		// Returns the live list, not a copy; changes to it change the inventory.
		return mPurchases;
	}

	void addPurchase(Purchase p) {
		mPurchases.add(p);
	}
}
