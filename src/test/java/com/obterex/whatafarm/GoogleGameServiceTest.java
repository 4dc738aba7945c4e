/*
 * Robolectric tests of GoogleGameService as the native game drives it through its _jni entry
 * points, with GameRun starting the activity and NativeGame recording the calls back into the
 * game. They check connect and disconnect reports, failure dialogs and sign-in resolution, how
 * activity results are split between sign-in and billing, and that achievement calls reach the
 * Games API only while connected.
 */
package com.obterex.whatafarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameServiceTest {

	/**
	 * Waits for the count-th connect report, then checks its success flag and that it was
	 * delivered on the GL thread.
	 */
	private static void connects(int count, Object succ) throws Exception {
		List<NativeGame.Call> calls = GameRun.await("onGoogleGameServerConnect", count);
		assertEquals(count, calls.size());
		assertEquals(succ, calls.get(count - 1).args.get(0));
		assertEquals("GLThread", calls.get(count - 1).thread);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startSignsInAndTheGameDisconnectsAndReconnects() throws Exception {
		GameRun.start(true);
		connects(1, true);
		assertTrue(GoogleGameService.isConnected_jni());
		// settle runs the main looper and waits on the GL thread, so the disconnect has taken
		// effect before the check.
		GoogleGameService.disconnect_jni();
		GameRun.settle();
		assertFalse(GoogleGameService.isConnected_jni());
		GoogleGameService.connect_jni();
		connects(2, true);
		assertTrue(GoogleGameService.isConnected_jni());
	}

	@Test
	public void failuresAfterTheStartAreReportedOrResolved() throws Exception {
		// Without the Play services package, the start produces neither a call into the game nor a
		// dialog.
		WhatAFarm game = GameRun.start(false).get();
		GameRun.settle();
		assertTrue(NativeGame.calls().isEmpty());
		assertNull(ShadowDialog.getLatestDialog());

		GoogleGameService.connect_jni();
		connects(1, false);
		assertTrue(dialogMessage().contains("Google Play services"));

		PendingIntent signIn = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
				PendingIntent.FLAG_IMMUTABLE);
		// A failure that has a resolution launches it with request code 9001 and tells the game on
		// the GL thread, with no further connect report.
		GoogleGameService.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
		assertEquals(9001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		assertEquals("GLThread", GameRun.await("onResolveGoogleGameServerConnect", 1).get(0).thread);
		assertEquals(1, NativeGame.calls("onGoogleGameServerConnect").size());
	}

	@Test
	public void firstFailureAfterASuccessfulStartIsReported() throws Exception {
		GameRun.start(true);
		connects(1, true);
		// Removing the package after a good start makes the next connect fail, and that first
		// failure is still reported with a dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		GoogleGameService.disconnect_jni();
		GameRun.settle();
		GoogleGameService.connect_jni();
		connects(2, false);
		assertTrue(dialogMessage().contains("Google Play services"));
	}

	@Test
	public void signInActivityResultConnectsOrReportsOtherCodesGoToBilling() throws Exception {
		WhatAFarm game = GameRun.start(true).get();
		connects(1, true);
		GoogleGameService.disconnect_jni();
		GameRun.settle();
		// 10001 is not the sign-in code, so it goes on to billing and no connect report follows.
		game.onActivityResult(10001, Activity.RESULT_OK, null);
		GameRun.settle();
		assertEquals(1, NativeGame.calls("onGoogleGameServerConnect").size());

		// 9001 with OK connects; 9001 with a cancel reports false and shows the sign-in failure
		// message.
		game.onActivityResult(9001, Activity.RESULT_OK, null);
		connects(2, true);
		assertNull(ShadowDialog.getLatestDialog());
		game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		connects(3, false);
		assertEquals("Failed to sign in Google Game Service", dialogMessage());
	}

	@Test
	public void achievementsReachTheGamesServiceOnlyWhenConnected() throws Exception {
		WhatAFarm game = GameRun.start(true).get();
		connects(1, true);
		GoogleApiClient client = ReflectionHelpers.getField(GoogleGameService.getInstance(), "mGoogleApiClient");
		GoogleGameService.unlockAchievement_jni("first-harvest");
		GoogleGameService.increamentAchievement_jni("plant-100", 5);
		GoogleGameService.showAchievement_jni();
		GameRun.settle();
		assertTrue(Games.Achievements.getUnlocked(client).contains("first-harvest"));
		assertEquals(5, Games.Achievements.getSteps(client, "plant-100"));
		Intent shown = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.getAction());

		// After the disconnect, the same calls must leave the unlocked set, the step count of 5
		// and the started activities unchanged.
		GoogleGameService.disconnect_jni();
		GoogleGameService.unlockAchievement_jni("second-harvest");
		GoogleGameService.increamentAchievement_jni("plant-100", 1);
		GoogleGameService.showAchievement_jni();
		GameRun.settle();
		assertFalse(Games.Achievements.getUnlocked(client).contains("second-harvest"));
		assertEquals(5, Games.Achievements.getSteps(client, "plant-100"));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}
}
