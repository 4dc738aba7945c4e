package com.obterex.whatafarm.googleInapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The verified purchases the user owns, by sku, in the order the billing service listed them. */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}

	void addPurchase(Purchase p) {
		mPurchases.put(p.getSku(), p);
	}
}
