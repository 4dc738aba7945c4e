/*
 * Registers the device for Google Cloud Messaging once per process and hands the registration ID
 * to native code through deviceToken. init stores the activity and sender ID, checks Play
 * Services, then either reuses an ID saved in shared preferences for the current app versionCode
 * or starts a background registration with retries. A successful registration is passed to native
 * code first and then saved together with the versionCode, so an app update forces a new
 * registration on the next init. The enum singleton shares activity, gcm and regId between the
 * main thread and the background task.
 */
package com.obterex.whatafarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;

public enum GcmController {
	
	INSTANCE;
	public static final String PROPERTY_REG_ID = "FP_CAFFEINE_REGISTRATION_ID";
    private static final String PROPERTY_APP_VERSION = "appVersion";
	
	private static final String LOG_TAG = "google-gcm";
	private Activity activity;
	private GoogleCloudMessaging gcm;
	private String regId;
	private String senderId; 
	private boolean initialized = false;
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
    /**
     * Constants used when retrying failed backend calls.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * Adds 0 to 999 ms of jitter to the first retry delay used in register.
     */
    private static final Random random = new Random();
	
	public void init(Activity act, String senderId) {
		Log.i(LOG_TAG, "init called.");
		if(initialized) {
			Log.i(LOG_TAG, "already initialized, prevent initialize again.");
		} else {
			activity = act;
			this.senderId = senderId;
			// Set before the Play Services check, so even when that check fails, later init calls
			// return without trying again.
			initialized = true;
			
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
				regId = getRegistrationId();
				Log.i(LOG_TAG, "registrationId: " + regId);
				
				// An empty ID means none was stored or the app version changed, so a fresh
				// registration runs; otherwise the cached ID goes straight to native code.
				if (regId.isEmpty()) {
					register(); // Register this application with GCM in the background.
				} else {
					sendRegistrationIdToBackend();
				}
			} else {
				Log.i(LOG_TAG, "No valid Google Play Services APK found.");
			}
		}
	}
	
	
	private void register() {
        new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
                Log.i(LOG_TAG, "register doInBackground called");
                String msg = "";
                // Backoff starts at 2000 to 2999 ms and doubles after each failed attempt, e.g.
                // 2400, 4800, 9600, 19200 ms; the fifth failure exits without sleeping, so at most
                // four sleeps occur.
                long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
                for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                    try {
                        // Fetches the client here as well, in case it was not set before this task
                        // ran.
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                        }
                        regId = gcm.register(senderId);
                        msg = "Device registered, registration ID=" + regId;
                        
                        Log.i(LOG_TAG, "Registration ID: " + regId);
                        
                        // Native code receives the ID before it is persisted; storeRegistrationId
                        // then saves it with the current versionCode.
                        sendRegistrationIdToBackend();
                        storeRegistrationId(regId);
                        
                        break;
                    } catch (IOException ex) {
                        msg = "Error: " + ex.getMessage();
                        Log.i(LOG_TAG, msg);
                        
                        if (i == MAX_ATTEMPTS) {
                            break;
                        }
                        try {
                            Log.d(LOG_TAG, "Sleeping for " + backoff + " ms before retry");
                            Thread.sleep(backoff);
                        } catch (InterruptedException e1) {
                            Log.d(LOG_TAG, "Thread interrupted: abort remaining retries!");
                            // Restores the interrupt status cleared by catching
                            // InterruptedException, then gives up; msg keeps the last error text.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        backoff *= 2;
                    }
                }
                return msg;
            }

			@Override
            protected void onPostExecute(String msg) {
                // Runs on the main thread and only logs the result; callers get no success or
                // failure signal.
                Log.d(LOG_TAG, msg);
            }
        }.execute(null, null, null);
    }
	
	
	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * Logs the reason if it is missing or outdated.
	 *
	 * @return true if success found it, false if otherwise
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		boolean success = false;
		
		if (resultCode != ConnectionResult.SUCCESS) {
			// Recoverable or not, the method returns false; the two branches differ only in log
			// level and text.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.e(LOG_TAG, "This device is not supported since lack of google play services or it's outdated.");
			}
			else {
				Log.i(LOG_TAG, "This device is not supported since lack of google play services.");
			}
		} else {
			// google play service is available
			success = true;
		}
		return success;
	}
	
	private String getRegistrationId() {
	    final SharedPreferences prefs = getGcmPreferences(activity.getApplicationContext());
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i(LOG_TAG, "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(activity.getApplicationContext());
	    // Integer.MIN_VALUE as the default makes an ID saved without a version count as outdated,
	    // unless the current versionCode is itself that value.
	    if (registeredVersion != currentVersion) {
	        Log.i(LOG_TAG, "App version changed.");
	        return "";
	    }
	    Log.i(LOG_TAG, "Use local registration ID: " + registrationId);
	    return registrationId;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regId registration ID
	 */
	private void storeRegistrationId(String regId) {
	    final SharedPreferences prefs = getGcmPreferences(activity.getApplicationContext());
	    int appVersion = getAppVersion(activity.getApplicationContext());
	    Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    // commit writes synchronously; when called from register this happens on the background
	    // thread.
	    editor.commit();
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        Log.i(LOG_TAG, "getAppVersion" + packageInfo.versionCode);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
	    // The context argument is unused; the preference file is named after the stored activity's
	    // class, e.g. an activity of class WhatAFarm uses a file named WhatAFarm, so a different
	    // activity class would not see the saved ID.
	    return activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
	
	private void sendRegistrationIdToBackend() {
        Log.i(LOG_TAG, "sendRegistrationIdToBackend called");
		deviceToken(regId);
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Implemented in native code; it receives the current registration ID from both init and
	 * register.
	 */
	public native void deviceToken(String deviceToken);
}
