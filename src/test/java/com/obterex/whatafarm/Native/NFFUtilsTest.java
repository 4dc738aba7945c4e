/*
 * Robolectric tests that call the static NFFUtils helpers against a game activity started before
 * each test, and check what each helper produces: dialogs and their button callbacks, started
 * intents, the clipboard, a web view, network and device facts, locale-to-language mapping, text
 * measuring, crash reports built from a log, and time and file helpers. Calls the helpers make
 * back into the game are read through GameRun.await and NativeGame.calls, along with the thread
 * they ran on. The default Locale is captured per test instance and restored after every test,
 * because several tests change it.
 */
package com.obterex.whatafarm.Native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obterex.whatafarm.GameRun;
import com.obterex.whatafarm.TrackingServiceHandler;
import com.obterex.whatafarm.WhatAFarm;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NFFUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so this holds the locale from before that test's
	 * Locale.setDefault calls.
	 */
	private final Locale locale = Locale.getDefault();
	private WhatAFarm game;

	@Before
	public void start() {
		// The flag is the one PushNotificationTest turns off to run without Play Services. Intents
		// the helpers start are read back through shadowOf(game).
		game = GameRun.start(true).get();
	}

	@After
	public void restoreLocale() {
		// Only the locale is restored here; timeAndFileHelpers puts back the time zone it changes
		// itself.
		Locale.setDefault(locale);
	}

	@Test
	public void trackingEventsReachLocalyticsAndAdjust() {
		TrackingServiceHandler.tagLocalyticsEvent("harvest");
		assertEquals("harvest", last(game.getTrackingServiceHandler().getLocalyticsSession().getTaggedEvents()));
		TrackingServiceHandler.trackAdjustEvent("abc123", "1001");
		AdjustEvent event = last(Adjust.getTrackedEvents());
		assertEquals("abc123", event.getEventToken());
		// The second argument of trackAdjustEvent arrives as the event's "snsid" callback
		// parameter.
		assertEquals("1001", event.getCallbackParameters().get("snsid"));
	}

	/**
	 * Returns the most recently recorded element; an empty list makes list.get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	private static <T> T last(java.util.List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void messageBoxButtonsReachTheGameWithTheirIndex() throws Exception {
		// Each pair is a dialog button and the index the game must receive for it: negative 0,
		// positive 1, neutral 2.
		int[][] buttons = { { DialogInterface.BUTTON_NEGATIVE, 0 }, { DialogInterface.BUTTON_POSITIVE, 1 },
				{ DialogInterface.BUTTON_NEUTRAL, 2 } };
		for (int[] button : buttons) {
			// A fresh dialog is shown for every click, since a clicked dialog is not reused.
			NFFUtils.showMessageBox("Barn", "Sell?", "No", "Yes", "Later", 7, 8, 9);
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button[0]).performClick();
		}
		for (int i = 0; i < 3; i++) {
			// The three calls come back in click order, so call i belongs to the button with index
			// i.
			NativeGame.Call call = GameRun.await("onMessageButtonClick", 3).get(i);
			// The game gets the three trailing ints reordered around the index: with 7, 8, 9
			// passed, a positive click gives 9, 7, 1, 8.
			assertArrayEquals(new Object[] { 9, 7, i, 8 }, call.args.toArray());
			// The callback must run on the GL thread, not on the main thread that handled the
			// click.
			assertEquals("GLThread", call.thread);
		}

		// An empty label and a null label both hide their button; only the positive one stays
		// visible.
		NFFUtils.showMessageBox("Barn", "Sold", "", "OK", null, 1, 2, 3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void likeUsOpensTheUrlAndInternetOffAlerts() {
		NFFUtils.likeUsAlert("Like us", "Please", "http://example.com/farm", "OK", "Later");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets anything the click posted to the main looper run before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://example.com/farm", shadowOf(game).getNextStartedActivity().getDataString());

		NFFUtils.internetOff();
		assertEquals("Internet Connectivity Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void urlEmailSmsAndClipboard() {
		assertTrue(NFFUtils.openURL("http://example.com"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		assertTrue(NFFUtils.sendEmail("Help", "Body", "help@example.com"));
		assertEquals("help@example.com", shadowOf(game).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Robolectric reports no telephony feature by default, so sendSMS gives false until the
		// feature is set.
		assertFalse(NFFUtils.sendSMS("hi"));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertTrue(NFFUtils.sendSMS("hi"));
		assertEquals("hi", shadowOf(game).getNextStartedActivity().getStringExtra("sms_body"));

		// From here an intent that no activity resolves makes startActivity throw, and openURL and
		// sendEmail must report false rather than propagate it.
		shadowOf(app).checkActivities(true);
		assertFalse(NFFUtils.openURL("http://example.com"));
		assertFalse(NFFUtils.sendEmail("Help", "Body", "help@example.com"));

		// Before anything is copied, the clipboard text is an empty string, not null.
		assertEquals("", NFFUtils.getClipBoardText());
		NFFUtils.copyToClipBoard("FARM-CODE");
		assertEquals("FARM-CODE", NFFUtils.getClipBoardText());
	}

	@Test
	public void webViewIsShownAtItsPlaceAndRemoved() {
		ViewGroup content = game.findViewById(android.R.id.content);
		NFFUtils.openWebView("http://example.com/news", 10, 20, 300, 200);
		NFFUtils.openWebView("http://example.com/news", 10, 20, 300, 200);
		assertEquals(2, content.getChildCount());
		// The web view checked is the last child of the content frame.
		WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		// The x and y arguments become the left and top margins; 300 and 200 become width and
		// height.
		assertArrayEquals(new int[] { 10, 20, 300, 200 }, new int[] { params.leftMargin, params.topMargin, params.width, params.height });
		assertEquals("http://example.com/news", shadowOf(webView).getLastLoadedUrl());

		NFFUtils.destroyWebView();
		// Destroying the web view detaches it from its parent.
		assertNull(webView.getParent());
	}

	@Test
	public void deviceNetworkAndAppFacts() throws Exception {
		assertTrue(NFFUtils.isNetworkAvailable());
		// Robolectric's default active network is a connected mobile one, which gives type 0; a
		// connected WIFI network gives 1.
		assertEquals(0, NFFUtils.getNetWorkType());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes only the numeric type, so the type name is set
		// separately.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(1, NFFUtils.getNetWorkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NFFUtils.isNetworkAvailable());
		// With no active network, availability is false and the type falls back to 0.
		assertEquals(0, NFFUtils.getNetWorkType());

		// The package version 1.0.1 gives 1.0 as the major string.
		assertEquals("1.0", NFFUtils.getMajorVersionString());
		assertEquals("1.0.1", NFFUtils.getVersionString());
		String gaid = NFFUtils.getAndroidGAID();
		assertFalse(gaid.isEmpty());
		// The advertising id must be non-empty and the same across two calls.
		assertEquals(gaid, NFFUtils.getAndroidGAID());
		assertEquals("", NFFUtils.getIMEI());
		assertFalse(NFFUtils.isDeviceKindle());
		assertEquals("", NFFUtils.getProxyServer());
		assertTrue(NFFUtils.getMemoryInfo().startsWith("Native Heap Total: "));
		assertFalse(NFFUtils.isFileOrFolderExsitInResource("no/such/file.png"));
		// A folder and a file inside it both count as present in the resources; a missing path
		// does not.
		assertTrue(NFFUtils.isFileOrFolderExsitInResource("images"));
		assertTrue(NFFUtils.isFileOrFolderExsitInResource("images/clock_font.png"));
		// These values depend on the machine, so they are only printed; the test checks merely
		// that the calls return.
		System.out.println(NFFUtils.getLocalIpAddress() + " " + NFFUtils.getMacAddress() + " " + NFFUtils.getAndroidID()
				+ " " + NFFUtils.getAndroidSerialNo() + " " + NFFUtils.getDeviceModel() + " " + NFFUtils.getDeviceOS()
				+ " " + new String(NFFUtils.getDocumentPath()));
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		// Run on its own thread so that a hang fails after 5 seconds with a TimeoutException; a
		// WiFi connection whose MAC address is null must give an empty string.
		FutureTask<String> mac = new FutureTask<>(NFFUtils::getMacAddress);
		new Thread(mac).start();
		assertEquals("", mac.get(5, TimeUnit.SECONDS));

		// Each row is language, country and expected tag: zh with CN or SG gives Simplified, TW
		// gives Traditional, and an unknown language falls back to English.
		String[][] tags = { { "fr", "", "French" }, { "zh", "CN", "Simplified Chinese" }, { "zh", "SG", "Simplified Chinese" },
				{ "zh", "TW", "Traditional Chinese" }, { "xx", "", "English" } };
		for (String[] tag : tags) {
			Locale.setDefault(new Locale(tag[0], tag[1]));
			assertEquals(tag[2], NFFUtils.getHelpshiftLanguageTag());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void widerTextWraps() {
		// NATIVE graphics mode gives real font metrics; the result is width then height for the
		// text, font, size 20 and maximum width.
		int[] oneLine = NFFUtils.getActualContentSize("Corn", "sans-serif", 20, 400);
		int[] wrapped = NFFUtils.getActualContentSize("Corn wheat carrots and pumpkins", "sans-serif", 20, 100);
		assertTrue(oneLine[0] > 0 && oneLine[0] < 400);
		assertTrue(wrapped[0] <= 100);
		// Text that does not fit 100 pixels must wrap: no wider than 100 and taller than a single
		// line.
		assertTrue(wrapped[1] > oneLine[1]);
	}

	@Test
	public void crashReportComesFromThisPackagesCrash() throws Exception {
		String crash = "I/DEBUG: *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
				+ "I/DEBUG: pid: 4242, name: GLThread  >>> com.obterex.whatafarm <<<\n";
		// saveLogCat follows whatever file LOGCAT_BUFFER names: with the file present it reports
		// the file's content, and once the file is deleted it returns null.
		File buffer = new File(System.getenv("LOGCAT_BUFFER"));
		try (FileWriter writer = new FileWriter(buffer)) {
			writer.write("I/Other: before\n" + crash);
		}
		String report = NFFUtils.saveLogCat("harvest");
		// The report starts with a path ending in .stacktrace, then the package name and version 1
		// on their own lines.
		assertTrue(report.matches("(?s)/.*\\.stacktrace\nPackage: com\\.obterex\\.whatafarm\nVersion: 1\n.*"));
		// The crash scenario is followed by a blank line, then the log including the line written
		// before the crash marker.
		assertTrue(report.contains("Crash Scenario: harvest\n\nI/Other: before\n" + crash));

		// A marker that names another package yields null.
		assertNull(NFFUtils.readAllOf(new ByteArrayInputStream(crash.replace("whatafarm", "other").getBytes())));
		buffer.delete();
		assertNull(NFFUtils.saveLogCat("harvest"));
	}

	@Test
	public void crashWindowKeepsTwoHundredLinesAboveTheMarker() throws Exception {
		StringBuilder log = new StringBuilder();
		for (int i = 0; i < 1000; i++) {
			log.append(i == 900 ? "Build fingerprint >>> com.obterex.whatafarm <<<" : "line " + i).append('\n');
		}
		String window = NFFUtils.readAllOf(new ByteArrayInputStream(log.toString().getBytes()));
		// The window starts 200 lines above the marker (900 - 200 = 700) and runs to the last
		// line.
		assertTrue(window.startsWith("line 700\n"));
		assertTrue(window.endsWith("line 999\n"));
	}

	@Test
	public void timeAndFileHelpers() throws Exception {
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("01:02:05", NFFUtils.timeFormatted(3725));
		TimeZone zone = TimeZone.getDefault();
		// UTC makes the formatted string for 1e9 seconds the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("2001-09-09 01:46:40", new String(NFFUtils.getTimeStringFromTimeStamp(1e9)));
		TimeZone.setDefault(zone);
		int now = (int) (ShadowSystem.currentTimeMillis() / 1000);
		// Uses the shadowed clock, as the helper does, and allows 2 seconds of drift.
		assertEquals(100, NFFUtils.getTimeDifference(now - 100), 2);
		assertTrue(NFFUtils.printCurrentTime());

		File file = new File(app.getFilesDir(), "save.dat");
		assertTrue(file.createNewFile());
		assertTrue(NFFUtils.deleteFileAtPath(file.getPath()));
		assertFalse(file.exists());
		// Deleting a file that is already gone gives false.
		assertFalse(NFFUtils.deleteFileAtPath(file.getPath()));

		Locale.setDefault(Locale.FRANCE);
		// getLanguage gives the language code as bytes, so Locale.FRANCE yields "fr".
		assertEquals("fr", new String(NFFUtils.getLanguage()));
	}
}
