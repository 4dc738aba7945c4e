// Stand-in for the Chartboost SDK (stubs/): records the app id it was started with; every
// lifecycle call is a safe no-op, before start too. It shows no ads.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {

	private static String appId = null;

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
	}

	public static void onCreate(Activity activity) {
		Log.d("Chartboost", "onCreate, started: " + (appId != null));
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
