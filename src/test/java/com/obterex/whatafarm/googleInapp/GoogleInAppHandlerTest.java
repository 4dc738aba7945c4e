/*
 * Robolectric tests of GoogleInAppHandler against a billing service bound through Robolectric that
 * knows the products gems and seeds. Results reach the game as onLoadIAPInfoJNI and
 * onPurchaseFinishedJNI calls, which the tests read with GameRun.await. A purchase flow is
 * launched as an intent sender request with code 10001, and the store's answer is fed back through
 * the activity's onActivityResult. The expected result codes are 4 with no billing service, 2 for
 * a cancelled flow or a refused signature, and 3 while an earlier purchase is still unfinished.
 */
package com.obterex.whatafarm.googleInapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.obterex.whatafarm.GameRun;
import com.obterex.whatafarm.WhatAFarm;

import nativegame.NativeGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GoogleInAppHandlerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts owned-item queries so that awaitQuery can wait for a given number of them.
	 */
	private final AtomicInteger queries = new AtomicInteger();
	/**
	 * Wraps getPurchases only to count calls; its answers are those of the base class.
	 */
	private final BillingServiceStandIn standIn = new BillingServiceStandIn(app) {
		@Override
		public Bundle getPurchases(int api, String pkg, String type, String token) {
			queries.incrementAndGet();
			return super.getPurchases(api, pkg, type, token);
		}
	};
	private WhatAFarm game;

	/** Starts the game; with billing, the Play Store's service answers the bind intent and knows two products. */
	private void start(boolean billing) {
		// Without billing nothing answers the bind intent, so the handler finds no service.
		if (billing) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "BillingService"), standIn);
		}
		// Products are registered either way; they matter only when the service is bound.
		standIn.addProduct("gems", "Gems", "0.99 EUR");
		standIn.addProduct("seeds", "Seeds", "1.99 EUR");
		game = GameRun.start(true).get();
	}

	private void setUpBilling() throws Exception {
		// Waits for one load answer, so purchases below start after billing has replied at least
		// once.
		GoogleInAppHandler.loadIAPInfoJNI("gems");
		GameRun.await("onLoadIAPInfoJNI", 1);
	}

	/** The Play Store's answer to the purchase flow, as Android delivers it. */
	private void storeAnswers(int resultCode, Intent data) {
		// Calls the activity's onActivityResult by reflection with request code 10001, the same
		// code the launched purchase used.
		ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, 10001),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
	}

	@Test
	public void loadIAPInfoHandsTheKnownProductsToTheGameOnTheGlThread() throws Exception {
		start(true);
		// The unknown id is dropped, and the remaining products keep their requested order.
		GoogleInAppHandler.loadIAPInfoJNI("gems,unknown,seeds");
		NativeGame.Call call = GameRun.await("onLoadIAPInfoJNI", 1).get(0);
		JSONArray details = new JSONArray((String) call.args.get(0));
		assertEquals(2, details.length());
		assertEquals("gems", details.getJSONObject(0).getString("productId"));
		assertEquals("seeds", details.getJSONObject(1).getString("productId"));
		// The answer must reach the game on the GL thread.
		assertEquals("GLThread", call.thread);
	}

	@Test
	public void withoutABillingServiceLoadGivesEmptyAndPurchaseASetupError() throws Exception {
		start(false);
		GoogleInAppHandler.loadIAPInfoJNI("gems");
		assertEquals("", GameRun.await("onLoadIAPInfoJNI", 1).get(0).args.get(0));
		GoogleInAppHandler.purchaseWithId("gems");
		// Product id, code 4, false, then two nulls.
		assertEquals(Arrays.asList("gems", 4, false, null, null), GameRun.await("onPurchaseFinishedJNI", 1).get(0).args);
	}

	@Test
	public void aPurchaseFlowEndsCancelledOrRefusedByTheSignatureCheck() throws Exception {
		start(true);
		setUpBilling();
		GoogleInAppHandler.purchaseWithId("gems");
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		storeAnswers(Activity.RESULT_CANCELED, null);
		// Only the code and the flag are checked: 2 and false for a cancelled flow.
		assertEquals(Arrays.asList(2, false), GameRun.await("onPurchaseFinishedJNI", 1).get(0).args.subList(1, 3));

		GoogleInAppHandler.purchaseWithId("gems");
		String json = new JSONObject().put("orderId", "GPA.1").put("productId", "gems").put("purchaseToken", "t").toString();
		// A successful answer whose signature fails the check is reported like a cancel, with code
		// 2.
		storeAnswers(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals(Arrays.asList("gems", 2, false, null, null), GameRun.await("onPurchaseFinishedJNI", 2).get(1).args);
	}

	@Test
	public void aRunningPurchaseIsRefusedUntilFinishPurchaseConsumesIt() throws Exception {
		start(true);
		setUpBilling();
		String owned = standIn.markOwned("gems");
		// Puts an unfinished purchase in place by reflection, so the next purchase must be
		// refused.
		ReflectionHelpers.setField(GoogleInAppHandler.instance(), "mCurrentPurchase", new Purchase(owned, ""));
		GoogleInAppHandler.purchaseWithId("seeds");
		assertEquals(Arrays.asList("seeds", 3, false, null, null), GameRun.await("onPurchaseFinishedJNI", 1).get(0).args);
		// A refused purchase launches no flow.
		assertNull(shadowOf(game).getLastIntentSenderRequest());

		GoogleInAppHandler.finishPurchaseJni();
		// The consumption completes asynchronously; the test polls up to 5 seconds until the
		// service no longer owns gems.
		for (int i = 0; i < 500 && standIn.isOwned("gems"); i++) {
			Thread.sleep(10);
		}
		assertFalse(standIn.isOwned("gems"));
		GoogleInAppHandler.purchaseWithId("gems");
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
	}

	/** Waits for the n-th query of owned items, then lets its answer reach the game. */
	private void awaitQuery(int n) throws Exception {
		// Idles the main looper while polling, so work posted there can reach the service.
		for (int i = 0; i < 500 && queries.get() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(n, queries.get());
		// Fixed waits and one more idle let the query's answer pass through background and main
		// threads before the test checks.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
	}

	@Test
	public void pendingTransactionsReportNothingUnownedOrUnverified() throws Exception {
		start(true);
		GoogleInAppHandler.checkForPendingTransactionsJNI();
		awaitQuery(1);
		standIn.markOwned("gems");
		GoogleInAppHandler.checkForPendingTransactionsJNI();
		awaitQuery(2);
		// Neither an empty inventory nor an owned gems purchase may report a finished purchase to
		// the game.
		assertTrue(NativeGame.calls("onPurchaseFinishedJNI").isEmpty());
	}

	@Test
	public void aRecordedOrderExistsAndAnotherDoesNot() {
		start(true);
		GoogleInAppDataManager orders = new GoogleInAppDataManager();
		orders.insertGoogleInappOrder("GPA.1", "gems", 0, 1L);
		assertTrue(orders.isOrderExists("GPA.1"));
		// An order counts as existing only if its id was inserted.
		assertFalse(orders.isOrderExists("GPA.2"));
	}
}
