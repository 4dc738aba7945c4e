/*
 * Robolectric tests of push registration and notifications. Starting the game registers for GCM
 * and hands the id to the game as a "deviceToken" call; the id and the app version are stored in
 * the "WhatAFarm" preferences, and a stored id is reused only while the version still matches.
 * Incoming GCM broadcasts are delivered by hand to the manifest's receivers, whose started
 * GcmIntentService is run synchronously so its notifications and wake lock can be checked. Local
 * notifications go through AlarmManager, and the alarm's saved intent is delivered the same way.
 */
package com.obterex.whatafarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.obterex.whatafarm.Native.NFFUtils;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences gcmPrefs() {
		// Preferences where GcmController keeps the registration id next to an "appVersion" int.
		return app.getSharedPreferences("WhatAFarm", Context.MODE_PRIVATE);
	}

	@Test
	public void startRegistersAndStoresTheIdWithTheAppVersion() throws Exception {
		WhatAFarm game = GameRun.start(true).get();
		String id = (String) GameRun.await("deviceToken", 1).get(0).args.get(0);
		// The id is stored after the token reaches the game, so the test polls up to 100 × 10 ms =
		// 1 second for it to appear.
		for (int i = 0; i < 100 && !gcmPrefs().contains(GcmController.PROPERTY_REG_ID); i++) {
			Thread.sleep(10);
		}
		assertEquals(id, gcmPrefs().getString(GcmController.PROPERTY_REG_ID, null));
		assertEquals(1, gcmPrefs().getInt("appVersion", 0));

		GcmController.INSTANCE.init(game, GameConstants.GCM_SENDER_ID);
		// A second init with an id already stored must not send the game another token.
		assertEquals(1, NativeGame.calls("deviceToken").size());
	}

	@Test
	public void storedIdIsReusedUnlessTheAppVersionChanged() throws Exception {
		// commit writes synchronously, so the values are in place before the game starts.
		gcmPrefs().edit().putString(GcmController.PROPERTY_REG_ID, "stored-id").putInt("appVersion", 1).commit();
		GameRun.start(true);
		assertEquals("stored-id", GameRun.await("deviceToken", 1).get(0).args.get(0));
		// The wait gives a late fresh registration time to show up; there must still be only one
		// token.
		Thread.sleep(200);
		assertEquals(1, NativeGame.calls("deviceToken").size());

		// A stored version 0 differs from the current version 1, so the stored id is dropped and a
		// new one is obtained.
		gcmPrefs().edit().putInt("appVersion", 0).commit();
		GameRun.start(true);
		assertNotEquals("stored-id", GameRun.await("deviceToken", 1).get(0).args.get(0));
	}

	@Test
	public void withoutPlayServicesNothingIsRegistered() throws Exception {
		GameRun.start(false);
		Thread.sleep(300);
		assertTrue(GameRun.await("deviceToken", 0).isEmpty());
	}

	@Test
	public void aFailedRegistrationIsRetriedAfterABackoff() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Without an active network the first registration fails; the network is saved first so it
		// can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		GameRun.start(true);
		Thread.sleep(1500);
		assertTrue(NativeGame.calls("deviceToken").isEmpty());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, the retry must deliver exactly one token.
		assertEquals(1, GameRun.await("deviceToken", 1).size());
	}

	/** Delivers the broadcast to the manifest's receivers as Android would, then runs the service they started. */
	private List<Notification> deliver(Intent intent) throws Exception {
		// Receivers are resolved from the manifest and instantiated by class name, the way the
		// system would.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so its results are visible on
		// return.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// The service must release the wake lock its receiver acquired, whatever the message.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aGcmMessageIsPostedAndOtherTypesAreNot() throws Exception {
		// Setting the package limits the match to this app's receivers.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		List<Notification> posted = deliver(new Intent(message).putExtra("message", "Your crops are ready"));
		assertEquals(1, posted.size());
		assertEquals("What A Farm", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your crops are ready", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		// The list counts every notification shown, so a count still at 1 is how the test reads
		// these message types as posting nothing new.
		assertEquals(1, deliver(new Intent(message).putExtra("message", "x").putExtra("message_type", "send_error")).size());
		assertEquals(1, deliver(new Intent(message).putExtra("message", "x").putExtra("message_type", "deleted_messages")).size());
	}

	@Test
	public void localNotificationsAreScheduledPostedAndCancelled() throws Exception {
		GameRun.start(true);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A delay that is not a number schedules no alarm.
		NFFUtils.scheduleLocalNotifications("later", "never");
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		long now = ShadowSystem.currentTimeMillis();
		// A delay of "60" is read as seconds: the alarm fires about 60000 ms from now, within 1
		// second.
		NFFUtils.scheduleLocalNotifications("60", "Crops ready");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 1000);

		List<Notification> posted = deliver(shadowOf(alarm.operation).getSavedIntent());
		assertEquals("Crops ready", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		// Cancelling must also remove the pending alarm.
		NFFUtils.cancelAndClearNotifications();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
