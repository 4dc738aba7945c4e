/*
 * Static helpers that the game's native layer and app code call for device identity, network
 * state, clipboard, dialogs, local alarms, crash-log capture and text measurement. Many methods
 * reach the running activity through WhatAFarm.sharedInstance() and return plain strings, booleans
 * or char arrays. Dialog and clipboard writes are posted to the UI thread, and showMessageBox
 * sends button presses back to native code on the GL thread through onMessageButtonClick.
 * scheduleLocalNotifications must run before cancelAndClearNotifications does any work, because
 * only it sets the shared alarm manager and fills the pending-intent list that the cancel loop
 * walks. getMacAddress shares a done flag and the found address with a worker thread under the
 * class lock.
 */
package com.obterex.whatafarm.Native;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.obterex.whatafarm.WhatAFarm;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * All behaviour is in static methods; the only instance state is clipBoardText, and sharedInstance
 * hands out one lazily created object.
 */
public class NFFUtils {

	/**
	 * Created on the first sharedInstance call and reused after that.
	 */
	public static NFFUtils instance = null;

	public static NFFUtils sharedInstance() {
		if (instance == null) {
			instance = new NFFUtils();
		}
		return instance;
	}

	/**
	 * Instance field; the static clipboard methods below work on the system clipboard directly and
	 * do not touch it.
	 */
	public String clipBoardText;

	/**
	 * Request code for each scheduled PendingIntent, bumped on every schedule so each alarm gets
	 * its own intent instead of FLAG_UPDATE_CURRENT replacing the extras of an earlier one.
	 */
	private static int notificationCount = 0;
	/**
	 * Every pending intent scheduled in this process, kept so cancelAndClearNotifications can
	 * cancel them; nothing here removes entries.
	 */
	private static List<PendingIntent> listPendingIntent = new ArrayList<PendingIntent>();
	/**
	 * Set only by scheduleLocalNotifications, so it stays null until that method has run.
	 */
	private static AlarmManager oAlarmManager;

	/**
	 * Reads the whole logcat stream into memory, then keeps a window of at most 400 lines around
	 * the most recent line holding either crash marker. Returns that window only when it contains
	 * the package marker line, so a crash from another process gives null; no marker at all also
	 * gives null, because the builder stays empty.
	 */
	static String readAllOf(InputStream _in) throws IOException {
		Log.i("","Alpha:: NFFUtils::readAllOf 1");
		BufferedReader in = new BufferedReader(new InputStreamReader(_in), 16192);
		String crashIdentifier = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** ";
		String crashIdentifier1 = "Build fingerprint";
		String packageIdentifier = ">>> com.obterex.whatafarm <<<";

		ArrayList<String> logcatLines = new ArrayList<String>();
		int stackTraceLine = 0;
		int noOfLinesAboveCrashLine = 200;
		int noOfLinesRead = 400;
		String line;
		while ((line = in.readLine()) != null) {
			logcatLines.add(line);
		}
		StringBuilder log = new StringBuilder();
		int startIndex = 0;
		int endIndex = 0;
		int diff = 0;
		// Scanning from the end finds the last crash in the dump, and the break below stops at
		// that first match so only one window is copied.
		for (int i = logcatLines.size() - 1; i >= 0; --i) {
			line = logcatLines.get(i);
			if (line.contains(crashIdentifier) || line.contains(crashIdentifier1)) {
				stackTraceLine = i;
				// diff counts the marker line plus every line after it.
				diff = logcatLines.size() - i;
				// Example: 1000 lines with the marker at index 900 give diff 100, startIndex 700
				// and endIndex min(700 + min(400, 300), 1000) = 1000; a marker at index 50 gives
				// startIndex 0 and endIndex min(0 + min(400, 1150), 1000) = 400.
				if (stackTraceLine - noOfLinesAboveCrashLine > 0) {
					startIndex = stackTraceLine - noOfLinesAboveCrashLine;
				} else {
					startIndex = 0;
				}
				// never read past the last captured line
				endIndex = Math.min(startIndex + Math.min(noOfLinesRead, noOfLinesAboveCrashLine + diff),
						logcatLines.size());
				Log.i("","AlphaB::" + startIndex + endIndex + diff);
				for (int j = startIndex; j < endIndex; j++) {
					line = logcatLines.get(j);
					log.append(line);
					log.append("\n");
				}
				break;
			}
		}

		Log.i("","Bravo::NFFUtils::readAllOf " + log);
		// The package marker has to fall inside the copied window; a match elsewhere in the dump
		// does not count.
		if (log.toString().contains(packageIdentifier)) {
			return log.toString();
		} else {
			return null;
		}

	}

	/**
	 * A random UUID string, so repeated trace names practically never collide and no directory
	 * check is needed.
	 */
	public static String getFileName() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Dumps the current logcat buffer once (-d makes logcat exit after printing) in threadtime
	 * format, cuts the crash window with readAllOf and returns it behind header lines. The method
	 * builds a path but writes no file. It returns null when no crash window is found, or when
	 * running logcat, reading its output or looking up the package throws.
	 */
	public static String saveLogCat(String crashScenario) {
		try {
			String command[] = { "logcat", "-d", "-v", "threadtime" };
			Process process = Runtime.getRuntime().exec(command);
			String logLines = NFFUtils.readAllOf(process.getInputStream());
			// The output has been read to its end by this point, so destroying the process only
			// releases it.
			process.destroy();

			if (logLines == null) {
				Log.i("","Alpha:: NFFUtils:: Game crash log not found");
				return logLines;
			}

			// The report path sits in the app's private files directory under a fresh UUID name
			// with the .stacktrace suffix.
			String filename = WhatAFarm.sharedInstance().getFilesDir().getAbsolutePath() + "/" + NFFUtils.getFileName() + ".stacktrace";
			Log.i("","Alpha:: NFFUtils:: filepath is = " + filename);
			PackageInfo packageInfo = WhatAFarm.sharedInstance().getPackageManager().getPackageInfo(WhatAFarm.sharedInstance().getPackageName(), 0);

			Date now = new Date();
			// The report begins with the generated path on a line of its own.
			String dataTobeWritten = filename
					+ "\n"
					+ "Package: "
					+ packageInfo.packageName
					+ "\n"
					+ "Version: "
					+ packageInfo.versionCode
					+ "\n"
					+ "Android: "
					+ Build.VERSION.RELEASE
					+ "\n"
					+ "Manufacturer: "
					+ Build.MANUFACTURER
					+ "\n"
					+ "Model: "
					+ Build.MODEL
					+ "\n"
					+ "Date: "
					+ now
					+ "\n"
					+ "Crash Scenario: "
					+ crashScenario
					+ "\n\n"
					+ logLines;

			return dataTobeWritten;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows a one-button alert whose OK kills the whole process through killApp, so the game
	 * cannot continue past it. Unlike likeUsAlert it does not post to runOnUiThread, so it has to
	 * be called on a thread that may show dialogs.
	 */
	public static void internetOff() {
		AlertDialog.Builder builder = new AlertDialog.Builder(WhatAFarm.sharedInstance());
		builder.setTitle("Internet Connectivity Error");
		builder.setMessage("No Internet Connectivity. Come back after reconnecting");

		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				killApp();
			}
		});
		builder.show();
	}

	/**
	 * Shared with getMacAddress's worker thread; set true when the search has ended and reset
	 * before the method returns.
	 */
	private static boolean bMacSearchDone = false;
	/**
	 * Last address read, written by both the calling thread and the worker and left set between
	 * calls.
	 */
	private static String macadd = null;

	/**
	 * Blocks the calling thread until the background search, if one is needed, has ended;
	 * returns "" when none was found.
	 */
	public static String getMacAddress() {
		final WifiManager wifiMan = (WifiManager) WhatAFarm.familyFarmApp.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInf = wifiMan.getConnectionInfo();

		// The first read comes from the current connection. Only when it is null and Wi-Fi is off
		// does a worker start; with Wi-Fi already on, or an address found, the flag is set at once
		// and the wait below ends immediately.
		macadd = wifiInf.getMacAddress();
		if (macadd == null && !wifiMan.isWifiEnabled()) {
			new Thread() {
				public void run() {
					wifiMan.setWifiEnabled(true);
					// Up to ten reads 500 ms apart, about five seconds, stopping early at the
					// first non-null address.
					for (int i = 0; i < 10; i++) {
						final WifiInfo _info = wifiMan.getConnectionInfo();
						// The read and its null check use the class lock that the caller's polling
						// loop also takes.
						synchronized (NFFUtils.class) {
							macadd = _info.getMacAddress();
							Log.i("MAC-TEST","i = " + i + " mac = " + macadd);
							if (macadd != null)
								break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Wi-Fi is switched back off whether or not an address was read, returning it
					// to the off state the search started from.
					wifiMan.setWifiEnabled(false);
					synchronized (NFFUtils.class) {
						bMacSearchDone = true;
					}
				}
			}.start();
		} else {
			synchronized (NFFUtils.class) {
				bMacSearchDone = true;
			}
		}

		boolean searchFinished;
		// Polls every 10 ms; because of the worker's ten tries this wait can last about five
		// seconds.
		while (true) {
			synchronized (NFFUtils.class) {
				searchFinished = bMacSearchDone;
			}

			if (searchFinished)
				break;

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Resets the flag, once the worker has set it, so a later call waits for its own search
		// rather than seeing this one as finished.
		bMacSearchDone = false;
		String s = "";
		if (macadd != null) {
			Log.i("MAC-TEST", "mac-1 = " + macadd);
			s = macadd;
		}
		return s;
	}

	/**
	 * Returns the first address, in interface enumeration order, that is IPv4 and neither loopback
	 * nor link-local, so IPv6 addresses are skipped. Gives null when no address qualifies or
	 * listing the interfaces throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}

		return null;
	}

	/**
	 * Kills this process by its own pid, so nothing after the call runs.
	 */
	public static void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void passCheckPoint() {
	}

	/**
	 * Matches substrings of the build manufacturer, so any value containing either text counts; an
	 * exception from the check falls into the empty catch and gives false.
	 */
	public static boolean isDeviceKindle() {
		boolean bKindle = false;
		try {
			String sManufacturer = Build.MANUFACTURER;
			if (sManufacturer.contains("Amazon") || sManufacturer.contains("Kindle Fire"))
				bKindle = true;
		} catch (Exception e) {
		}

		return bKindle;
	}

	/*
	 * Android Notifications
	 */

	public static void cancelAndClearNotifications() {
		// Cancels every alarm scheduled so far and leaves the list as it is. While oAlarmManager
		// is still null the list is also empty, because scheduleLocalNotifications sets the
		// manager before it adds to the list, so the loop body never runs in that state.
		for (int location = 0; location < listPendingIntent.size(); location++) {
			oAlarmManager.cancel(listPendingIntent.get(location));
		}
	}

	/**
	 * Parses a delay in seconds and sets a one-shot RTC_WAKEUP alarm that broadcasts to
	 * NotificationCenter with the message as the "message" extra; for example "90" fires 90000 ms
	 * from now. Each call uses a new request code, so earlier alarms stay pending. A non-numeric
	 * delay throws NumberFormatException, which the catch prints, and nothing is scheduled.
	 */
	public static void scheduleLocalNotifications(String srtDuration, String strMessage) {
		try {
			long duration = Integer.parseInt(srtDuration);
			System.out.println("Charlie in scheduleLocalNotifications " + duration + "and message is" + strMessage);
			Activity farmActivity = WhatAFarm.sharedInstance();
			oAlarmManager = (AlarmManager) farmActivity.getSystemService(Activity.ALARM_SERVICE);
			Intent intent = new Intent(farmActivity, NotificationCenter.class);
			intent.putExtra("message", strMessage);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(farmActivity, notificationCount++, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			listPendingIntent.add(pendingIntent);
			Calendar cal = Calendar.getInstance();
			Date stamp = cal.getTime();
			stamp.setHours(0);
			stamp.setMinutes(2);
			stamp.setSeconds(2);

			System.out.println("Charlie notification set");
			// duration is a long, so 1000 * duration is computed in long arithmetic and cannot
			// overflow for any int input.
			oAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * duration, pendingIntent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns true for every handle without reading it.
	 */
	public static boolean checkIfAvailable(int downloadPopupHandle) {
		System.out.println("checkIfAvailable called");
		return true;
	}

	/**
	 * Returns File.delete's result: false when the path is missing or cannot be removed; a
	 * directory is removed only when empty.
	 */
	public static boolean deleteFileAtPath(String filePath) {
		System.out.println("deleteFileAtPath called");
		return new File(filePath).delete();
	}

	/**
	 * timestamp is in seconds; multiplying by 1000 gives epoch milliseconds, and the cast drops
	 * fractions under one millisecond. The date is formatted in the default time zone, so 0.0
	 * gives 1970-01-01 00:00:00 only where that zone is UTC.
	 */
	public static char[] getTimeStringFromTimeStamp(double timestamp) {
		System.out.println("getTimeStringFromTimeStamp " + timestamp);
		String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date((long) (timestamp * 1000)));
		return s.toCharArray();
	}

	/**
	 * Absolute path of the external storage root, as a char array.
	 */
	public static char[] getDocumentPath() {
		File extStore = Environment.getExternalStorageDirectory();
		System.out.println("getDocumentPath called");
		String myPath = extStore.getAbsolutePath();
		return myPath.toCharArray();
	}

	/**
	 * Splits a second count into hours, minutes and seconds; 3725 gives 01:02:05. Hours are not
	 * wrapped, so 90000 gives 25:00:00, and a negative count gives negative fields.
	 */
	public static String timeFormatted(int sec) {
		System.out.println("timeFormatted called");
		String s = String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
		return s;
	}

	/**
	 * Current epoch seconds (the integer division drops the milliseconds) minus timeStamp,
	 * computed as a long and widened to float; at 1000900 ms with timeStamp 400 the result is 600.
	 */
	public static float getTimeDifference(int timeStamp) {
		System.out.println("getTimeDifference called");
		return System.currentTimeMillis() / 1000 - timeStamp;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * AssetManager.list gives the entries of an asset folder; when there are none, the path has to
	 * open as an asset file for true to be returned. Any exception from either call gives false.
	 */
	public static boolean isFileOrFolderExsitInResource(String zipFilePath) {

		AssetManager manager = WhatAFarm.sharedInstance().getAssets();
		try {
			String[] list = manager.list(zipFilePath);
			// not a folder with entries, so it has to open as a file
			if (list.length <= 0) {
				manager.open(zipFilePath).close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean printCurrentTime() {
		System.out.println("printCurrentTime called " + new Date());
		return true;

	}

	/**
	 * This function opens the given url on default web browser.
	 * 
	 * @param String
	 *            pszURL
	 * @return True For Success & False For Failure
	 */

	public static boolean openURL(String pszURL) {
		// Only ActivityNotFoundException is caught, and it leaves bStatus false.
		boolean bStatus = false;
		try {

			System.out.println("openURL called001");
			// Concatenating with "" turns a null URL into the text "null" instead of passing null
			// to Uri.parse.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + pszURL));
			WhatAFarm.sharedInstance().startActivity(browserIntent);
			System.out.println("openURL called");
			bStatus = true;
		} catch (ActivityNotFoundException e) {

		}
		return bStatus;
	}

	/**
	 * This function creates a dialog which is used for the likeus feature
	 * 
	 * @param title
	 *            Popup Title
	 * @param msg
	 *            Popup Message String
	 * @param url
	 *            url to be loaded on browser
	 * @param ok
	 *            OK Button String
	 * @param cancel
	 *            cancel button string
	 * @return none
	 */

	public static void likeUsAlert(final String title, final String msg, final String url, final String ok,
			final String cancel) {
		System.out.println(" ---> likeUsAlert Enter ");
		// Returns at once; the dialog is built later on the UI thread. Cancel only dismisses it,
		// and OK passes url to openURL, whose result is ignored.
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(WhatAFarm.sharedInstance());
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						System.out.println(" ===>  likeUsAlert Open URL ");
						NFFUtils.openURL(url);

					}
				});

				builder.show();
				System.out.println(" ===>  likeUsAlert Exit ");
			}
		});
	}

	/**
	 * This function is Used to set alias and tags at runtime
	 * 
	 * @param Alias
	 *            Name
	 * @param user
	 *            tag
	 */

	public static void setAliasAndTags(String aliasStr, String strTag) {
		System.out.println("JPush setJPushAlias java @1");
		Set<String> tags = new LinkedHashSet<String>();
		tags.add(strTag);
		System.out.println(aliasStr);
		System.out.println(strTag);
	}

	public static boolean copyToClipBoard(final String pszStr) {
		// The copy is only posted here, so the returned true does not confirm that the clipboard
		// changed; a null string is skipped when the task runs.
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable() {
			public void run() {
				Log.i("","Alpha:: NFFUtils copyToClipBoard runnable");
				ClipboardManager clipboard = (ClipboardManager) WhatAFarm.sharedInstance().getSystemService(
						Context.CLIPBOARD_SERVICE);
				if (clipboard != null && pszStr != null) {
					clipboard.setText(pszStr);
				}
			}
		});

		return true;
	}

	/**
	 * Function to get the text from the clip board
	 * 
	 * @return clip board text
	 */
	public static String getClipBoardText() {
		// Reads the clipboard on the calling thread; an empty clipboard gives an empty string, not
		// null.
		Log.i("","Alpha:: NFFUtils getClipBoardText start");
		ClipboardManager clipboard = (ClipboardManager) WhatAFarm.sharedInstance().getSystemService(
				Context.CLIPBOARD_SERVICE);
		CharSequence clip = clipboard.getText();
		String text = clip == null ? "" : clip.toString();
		Log.i("","Alpha:: NFFUtils getClipBoardText " + text);
		return text;
	}

	public static String getProxyServer() {
		String url = "";

		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();

		if (host != null && port > 0) {
			url = "http://" + host + ":" + port;
		}

		return url;
	}

	/**
	 * Returns 1 only when the active network's type name is WIFI, in any letter case; 0 covers
	 * other networks, no active network, no activity and any exception.
	 */
	public static int getNetWorkType() {
		int networkType = 0;
		try {
			ConnectivityManager connectivityManager = null;
			NetworkInfo networkInfo = null;
			final String STR_WIFI = "WIFI";
			WhatAFarm whatAFarm = WhatAFarm.sharedInstance();
			if (whatAFarm != null) {
				connectivityManager = (ConnectivityManager) whatAFarm.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo != null) {
						String type = networkInfo.getTypeName();
						if (type != null && type.toUpperCase().equals(STR_WIFI)) {
							networkType = 1;
						}

					}

				}

			}
		} catch (Exception exception) {
		}

		return networkType;
	}

	/**
	 * versionName from the package info, or "" when the package lookup fails.
	 */
	public static String getMajorVersionString() {

		String versionName = "";
		try {
			versionName = WhatAFarm.sharedInstance().getPackageManager()
					.getPackageInfo(WhatAFarm.sharedInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Joins versionName and the GameVersion meta-data value with a dot; versionName 2.1 with
	 * GameVersion 7 gives 2.1.7. The meta-data bundle and the key must both exist, since only
	 * NameNotFoundException is caught, and that case returns null.
	 */
	public static String getVersionString() {
		String version = null;
		try {
			String myVersionCode = null;
			ApplicationInfo ai = WhatAFarm.sharedInstance().getPackageManager()
					.getApplicationInfo(WhatAFarm.sharedInstance().getPackageName(), PackageManager.GET_META_DATA);
			Object vObject = ai.metaData.get("GameVersion");
			myVersionCode = vObject.toString();

			String ver = WhatAFarm.sharedInstance().getPackageManager()
					.getPackageInfo(WhatAFarm.sharedInstance().getPackageName(), 0).versionName;
			version = ver + "." + myVersionCode;
		} catch (PackageManager.NameNotFoundException e) {

			Log.i("","Alpha:: NFFUtils::getVersionString Version Key Exception " + e.getMessage());
		}
		return version;
	}

	/**
	 * Function for Email Support
	 * 
	 * @param title
	 * @param String
	 *            body
	 * @param String
	 *            to
	 * @return True For Success & False For Failure
	 */

	public static boolean sendEmail(String title, String body, String to) {
		// Sends recipient, subject and body with ACTION_SEND; FLAG_ACTIVITY_NEW_TASK starts the
		// mail app in its own task. The result is true unless no app can handle the intent.
		boolean bstatus = true;
		try {
			Activity activity = WhatAFarm.sharedInstance();
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to }); // email
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.setType("plain/text");
			activity.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			bstatus = false;
		}
		return bstatus;
	}

	/**
	 * This function is used for Launching messaging application
	 * 
	 * @param field
	 *            msg
	 * @return True For Success & False For Failure
	 */
	public static boolean sendSMS(final String message) {
		// Returns false without trying on devices that lack the telephony feature, and also when
		// no app handles the SMS type.
		boolean bStatus = false;
		try {
			PackageManager pm = WhatAFarm.sharedInstance().getPackageManager();
			if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				Activity activity = WhatAFarm.sharedInstance();
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", message);
				sendIntent.setType("vnd.android-dir/mms-sms");
				activity.startActivity(sendIntent);
				bStatus = true;
			}

		} catch (ActivityNotFoundException e) {
			bStatus = false;
		}

		return bStatus;
	}

	/**
	 * The default locale's language code, such as "en", as a char array.
	 */
	public static char[] getLanguage() {
		System.out.println("getLanguage called");
		String s = Locale.getDefault().getLanguage();
		return s.toCharArray();

	}
	/**
	 * Implemented in native code. showMessageBox calls it on the GL thread, passing the tag in the
	 * second argument and the button index as 0 for cancel, 1 for ok and 2 for other.
	 */
	public static native void onMessageButtonClick(int responseHandler, int ok, int buttonIndex, int userDataHandle);

	/**
	 * Returns {width, height} for str drawn in bold fontFamily at fontSize inside a container of
	 * containerSize pixels. Width comes from greedy wrapping on spaces: a word is appended while
	 * the measured line stays narrower than the container; when one overflows, the line so far is
	 * measured, the widest such line is kept, and the word starts a new line. A word too wide for
	 * an empty line sets width to containerSize and ends the loop. Height comes separately from a
	 * StaticLayout of the whole string at containerSize width.
	 */
	public static int[] getActualContentSize(String str, String fontFamily, int fontSize, int containerSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		Rect bounds = new Rect();

		int[] arr = new int[2];

		paint.setStyle(Paint.Style.FILL);
		Typeface bold = Typeface.create(fontFamily, Typeface.BOLD);
		paint.setTypeface(bold);
		paint.setTextSize(fontSize);
		String sArray[] = str.split(" ");
		int lineCount = 1;
		String newString = "";
		int width = 0;
		boolean yesAddedString = false;
		for (int i = 0; i < sArray.length; i++) {

			// Example: with container 100, "aa bb" measuring 80 and "aa bb cc" measuring 120, cc
			// overflows, "aa bb " is measured as the first line, and cc is tried again against an
			// empty line.
			String tempString = newString + sArray[i];
			if (tempString != null || tempString.length() > 0 || !tempString.equalsIgnoreCase(" ")) {
				paint.getTextBounds(tempString, 0, tempString.length(), bounds);
				if (bounds.width() < containerSize) {

					yesAddedString = true;
					newString = newString + sArray[i];
					newString = newString + " ";

				} else {

					// yesAddedString is true only when the current line already holds a word; a
					// word that overflows an empty line fits nowhere, so the else branch stops
					// instead of retrying it forever.
					if (yesAddedString) {

						// line is full: measure it and retry this word on a new line
						lineCount++;
						paint.getTextBounds(newString, 0, newString.length(), bounds);

						if (bounds.width() > width) {
							width = bounds.width();
						}
						newString = "";
						i--;
						yesAddedString = false;
					} else {
						width = containerSize;
						break;
					}
				}
			}
		}
		// width stays 0 only when no line was closed, that is when the text fit on one line, and
		// then the full string is measured. For wrapped text, only lines closed by an overflow
		// count toward width.
		if (width == 0) {
			paint.getTextBounds(str, 0, str.length(), bounds);
			width = bounds.width();
		}
		arr[0] = width;

		TextPaint textPaint = new TextPaint(paint);
		StaticLayout layout = new StaticLayout(str, textPaint, containerSize, Layout.Alignment.ALIGN_NORMAL, 1,
				0, false);

		// Layout height uses spacing multiplier 1, extra spacing 0 and no font padding.
		arr[1] = layout.getHeight();
		Log.d("delta-test", "Java " + str + " getActualContentSize arr[0]=" + arr[0] + " arr[1]=" + arr[1]);
		return arr;
	}

	/* ## Facebook Integration ## */

	public static void startFacebookActivity() {
		// Exceptions from NFacebookManager.initFaceBook are printed and go no further.
		try {
			Log.i("","Charlie:: in startFacebookActivity");
			NFacebookManager.initFaceBook(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getIMEI() {

		// Looked up through the application context; returns an empty string when the service or
		// the device id is null.
		TelephonyManager teleMan = (TelephonyManager) WhatAFarm.sharedInstance().getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMan == null)
			return "";

		return teleMan.getDeviceId() == null ? "" : teleMan.getDeviceId();
	}

	public static String getMemoryInfo() {
		// The heap sizes are in bytes; integer division to KiB and then division by 1024.0 gives
		// MB with a fraction, so 52428800 bytes give 51200 KiB and 50.0MB, and remainders under 1
		// KiB are dropped.
		String mem = "Native Heap Total: " + String.valueOf((Debug.getNativeHeapSize() / 1024) / 1024.0) + "MB ";
		mem += "Alloc: " + String.valueOf((Debug.getNativeHeapAllocatedSize() / 1024) / 1024.0) + "MB ";
		mem += "Free: " + String.valueOf((Debug.getNativeHeapFreeSize() / 1024) / 1024.0) + "MB";

		return mem;
	}

	public static void openWebView(String url, int x, int y, int width, int height) {
		Log.d("","Charlie:: in open webViw");
		// URL, position and size go unchanged to the activity's web view handler.
		WhatAFarm.sharedInstance().getWebViewHandler().displayWebView(url, x, y, width, height);
	}

	public static void destroyWebView() {
		Log.d("","Charlie:: in open webViw");
		WhatAFarm.sharedInstance().getWebViewHandler().removeWebView();
	}

	/*
	 * Check Internet Connection
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) WhatAFarm.sharedInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// True only for an active network that reports itself connected; a network still
		// connecting gives false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}

	/*
	 * Get AndroidID
	 */
	public static String getAndroidID() {
		return Settings.Secure.getString(WhatAFarm.sharedInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAndroidSerialNo() {
		return Build.SERIAL;
	}

	/**
	 * @return gpAdvertisingId
	 */
	public static String getAndroidGAID() {

		// The library call blocks, so this must run off the main thread; any exception, including
		// the one the library throws when called on the main thread, gives an empty string.
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WhatAFarm.sharedInstance());
			if (adInfo != null) {
				return adInfo.getId() == null ? "" : adInfo.getId();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return "";
	}

	/**
	 * Shows a message box and returns the clicked button index; tag is used for identification
	 */
	public static void showMessageBox(final String title, final String msg, final String cancel, final String ok, final String other, final int tag,
			final int userDataHandler, final int responseHandler) {

		// Returns at once without a result: the dialog is built on the UI thread, and the chosen
		// button reaches native code later through onMessageButtonClick.
		WhatAFarm.sharedInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Delta Button", "showMessageBox title" + title + " msg=" + msg + " cancel=" + cancel + " ok=" + ok + " tag" + tag
						+ " userDataHandler=" + userDataHandler + " responseHandler=" + responseHandler);
				AlertDialog.Builder builder;
				// The constructor that takes a theme exists only from Honeycomb on, so older
				// devices get the default theme.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					builder = new AlertDialog.Builder(WhatAFarm.sharedInstance());
				} else {
					builder = new AlertDialog.Builder(WhatAFarm.sharedInstance(), AlertDialog.THEME_HOLO_LIGHT);
				}
				builder.setTitle(title);
				builder.setMessage(msg);
				// Back presses and outside touches do not close it, so a button press is the only
				// way out.
				builder.setCancelable(false);

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each press is handed to the GL thread rather than calling native code
						// from the UI thread; negative maps to 0, positive to 1 and neutral to 2.
						switch (which) {
						case DialogInterface.BUTTON_NEUTRAL:
							WhatAFarm.sharedInstance().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onMessageButtonClick(responseHandler, tag, 2, userDataHandler);
								}
							});
							break;
						case DialogInterface.BUTTON_POSITIVE:
							WhatAFarm.sharedInstance().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onMessageButtonClick(responseHandler, tag, 1, userDataHandler);
								}
							});
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							WhatAFarm.sharedInstance().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onMessageButtonClick(responseHandler, tag, 0, userDataHandler);
								}
							});
							break;
						}
					}
				};

				// A button is added only for a non-empty label; with all three labels empty the
				// dialog has no button and, being non-cancelable, cannot be closed.
				if (ok != null && ok.length() > 0) {
					builder.setPositiveButton(ok, dialogClickListener);
				}

				if (cancel != null && cancel.length() > 0) {
					builder.setNegativeButton(cancel, dialogClickListener);
				}

				if (other != null && other.length() > 0) {
					builder.setNeutralButton(other, dialogClickListener);
				}
				builder.show();
			}
		});
	}

	/**
	 * Maps the default locale's language code to a language name and falls back to English for any
	 * unlisted code. For zh, the zh_CN and zh_SG locales give Simplified Chinese and every other
	 * zh locale gives Traditional Chinese. Codes are compared in the form Locale returns them, so
	 * a legacy code such as "in" for Indonesian does not match "id" and gives English.
	 */
	public static String getHelpshiftLanguageTag() {
		String supportedLanguageTag = "English";
		String langCode = Locale.getDefault().getLanguage();
		Log.i("waf-helpshift", "getHelpshiftLanguageTag langCode: " + langCode);
		if (langCode.equals("ar")) {
			supportedLanguageTag = "Arabic";
		} else if (langCode.equals("nl")) {
			supportedLanguageTag = "Dutch";
		} else if (langCode.equals("en")) {
			supportedLanguageTag = "English";
		} else if (langCode.equals("fr")) {
			supportedLanguageTag = "French";
		} else if (langCode.equals("de")) {
			supportedLanguageTag = "German";
		} else if (langCode.equals("id")) {
			supportedLanguageTag = "Indonesian";
		} else if (langCode.equals("it")) {
			supportedLanguageTag = "Italian";
		} else if (langCode.equals("ja")) {
			supportedLanguageTag = "Japanese";
		} else if (langCode.equals("ko")) {
			supportedLanguageTag = "Korean";
		} else if (langCode.equals("nb")) {
			supportedLanguageTag = "Norwegian";
		} else if (langCode.equals("pl")) {
			supportedLanguageTag = "Polish";
		} else if (langCode.equals("pt")) {
			supportedLanguageTag = "Portuguese";
		} else if (langCode.equals("ru")) {
			supportedLanguageTag = "Russian";
		} else if (langCode.equals("zh")) {
			String langCodeWithCountry = Locale.getDefault().toString();
			Log.i("waf-helpshift", "getHelpshiftLanguageTag langCodeWithCountry: " + langCodeWithCountry);
			if (langCodeWithCountry.equals("zh_CN") || langCodeWithCountry.equals("zh_SG")) {
				supportedLanguageTag = "Simplified Chinese";
			} else {
				supportedLanguageTag = "Traditional Chinese";
			}
		} else if (langCode.equals("es")) {
			supportedLanguageTag = "Spanish";
		} else if (langCode.equals("sv")) {
			supportedLanguageTag = "Swedish";
		} else if (langCode.equals("tr")) {
			supportedLanguageTag = "Turkish";
		}

		return supportedLanguageTag;
	}
}
