package com.obterex.whatafarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

/**
 * A lazily created singleton, not thread-safe. Its JNI entry points post to the UI thread before
 * touching the client.
 */
public class GoogleGameService implements GoogleApiClient.ConnectionCallbacks,
												GoogleApiClient.OnConnectionFailedListener {

	
	private static final String TAG = "GoogleGameService";
	
	// Request code to use when launching the resolution activity
	private static int RC_SIGN_IN = 9001;
	private static GoogleGameService instance = null;
	
	private GoogleApiClient mGoogleApiClient = null;
	private Activity mAct = null;
	private static int REQUEST_ACHIEVEMENTS = 111111;
	
	/**
	 * Guards against calling connect() again while a connection attempt is pending. Both
	 * connection callbacks clear it.
	 */
	private boolean inSignin = false;
	
	public static GoogleGameService getInstance(){
		if(instance == null) {
			instance = new GoogleGameService();
		}
		return instance;
	}
	
	public native static void onGoogleGameServerConnect(boolean succ);
	public native static void onResolveGoogleGameServerConnect();
	
	public boolean initialize(Activity act) {
		
		mAct = act;
		// Create a GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(act)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener( this )
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        
        connect();
        
        // This is set after connect() is called, so it only works because callbacks arrive later
        // on the main thread. A failure of this start is then swallowed without a resolution dialog.
        mInitStart = true;
        
        return true;
	}
	
	public boolean isConnected() {
		if(mGoogleApiClient != null) {
			return mGoogleApiClient.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * Does nothing if initialize has not created the client yet.
	 */
	public void connect() {
		
		if(inSignin) {
			return;
		}
		
        if(mGoogleApiClient != null) {
        	inSignin = true;
        	mGoogleApiClient.connect();
        }
        
	}
	

	public void disconnect() {
		if(isConnected()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}
	
	public void showAchievement() {
		if(isConnected()) {
			mAct.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
		}
	}
	
	public void unlockAchievement(String id) {
		if(isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, id );
		}
	}
	
	public void increamentAchievement(String id, int count) {
		if(isConnected()) {
			Games.Achievements.increment(mGoogleApiClient, id, count );
		}
	}
	
	/************************************************************
	*
	*	JNI
	*
	*************************************************************/
	public static boolean isConnected_jni() {
		Log.d(TAG, "isConnected_jni");
		return GoogleGameService.getInstance().isConnected();
	}
	
	public static void disconnect_jni() {
		
		WhatAFarm.sharedInstance().runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				GoogleGameService.getInstance().disconnect();	
			}
		});
		
	}
	
	public static void connect_jni(){
		Log.d(TAG, "connect_jni 1");
		WhatAFarm.sharedInstance().runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "connect_jni 2");
				GoogleGameService.getInstance().connect();	
				Log.d(TAG, "connect_jni 3");
			}
		});
		
	}
	
	public static void showAchievement_jni() {
		WhatAFarm.sharedInstance().runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				GoogleGameService.getInstance().showAchievement();	
			}
		});
	}
	
	public static void unlockAchievement_jni(final String id) {
		WhatAFarm.sharedInstance().runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				GoogleGameService.getInstance().unlockAchievement(id);	
			}
		});
	}
	
	public static void increamentAchievement_jni(final String id, final int count) {
		WhatAFarm.sharedInstance().runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				GoogleGameService.getInstance().increamentAchievement(id, count);	
			}
		});
	}
	
	
	// Set while the connection started by initialize() is pending; its failure is not resolved.
	boolean mInitStart = false;
	
	/**
	 * A failure after the initial attempt starts the resolution flow. If that cannot start, native
	 * code is told the connection failed, on the GL thread.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures after the initial connect attempt are resolved,
		// e.g. by showing an authorization dialog to the user.
		Log.e(TAG, "Failed to connect GSM, result: " + result.getErrorCode());
		
		inSignin = false;
		
		if(mInitStart) {
			mInitStart = false;
		} else {
			if( !resolveConnectionFailure(mAct, mGoogleApiClient, result, RC_SIGN_IN,
					"Failed to connection google play service")) {
				Log.e(TAG, "Failed to resolve connection failure");
				WhatAFarm.sharedInstance().runOnGLThread( new Runnable()  {
					
					@Override
					public void run() {
						onGoogleGameServerConnect(false);
					}
				});
			} else {
				Log.e(TAG, "Successfully resolved connection failure");
				WhatAFarm.sharedInstance().runOnGLThread( new Runnable() {
					
					@Override
					public void run() {
						onResolveGoogleGameServerConnect();
					}
				});
			}
		}
	}
	
	/**
	 * android call back: when connect service to google play service
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		inSignin = false;
		mInitStart = false;
		
		Log.d(TAG, "Google Player Service Connect success");
		WhatAFarm.sharedInstance().runOnGLThread( new Runnable() {
			
			@Override
			public void run() {
				onGoogleGameServerConnect(true);
			}
		});
	}
	
	/**
	 * Reconnects right away. The inSignin flag is not set here.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "Google Player Service Connect suspended");
		mGoogleApiClient.connect();
	}
	
	/**
	 * Returns false for request codes other than RC_SIGN_IN, so the caller can pass the result on
	 * to other handlers.
	 */
	public boolean handleActivityResulit(int requestCode, int resultCode, Intent data) {
	     if (requestCode != RC_SIGN_IN) {
	            return false;
	        }
	     
	     // On success, connection is attempted again. On any other result, an error dialog is
	     // shown and native code is told the connection failed.
	     if (resultCode == Activity.RESULT_OK) {
	    	 Log.d(TAG, "handleActivityResulit result_OK");
	    	 mGoogleApiClient.connect();
	     } else {
	    	 showActivityResultError(mAct,requestCode,resultCode, -1);
	    	 WhatAFarm.sharedInstance().runOnGLThread( new Runnable() {
				
				@Override
				public void run() {
					onGoogleGameServerConnect(false);
				}
			});
	     }
	     return true;
	}
	
	/**
	 * Helper method for sign-in flow. If the connection result has a
	 * resolution, it is started; otherwise an error dialog, or an alert with
	 * the fallback message, is shown.
	 *
	 * @param act the Activity
	 * @param apiClient the API client that failed to connect
	 * @param connectionResult The connectionResult result passed to
	 *            {@link GoogleApiClient.OnConnectionFailedListener
	 *                  #onConnectionFailed(ConnectionResult)}.
	 * @param requestCode a request code which the calling Activity can use to
	 *            identify the result of this resolution in onActivityResult.
	 * @param fallbackErrorMessage a generic error message to display to the user
	 *            if no standard error dialog is available.
	 *
	 * @return true if the resolution was started; false otherwise.
	 */
	public static boolean resolveConnectionFailure(Activity act,
	                      GoogleApiClient apiClient, ConnectionResult connectionResult,
	                      int requestCode, String fallbackErrorMessage) {
		boolean bRes = false;
		
		// Returns true only when a resolution activity was started. A shown error dialog or
		// fallback alert still counts as false.
		if (connectionResult.hasResolution()) {
			
	
		    try {
		    	Log.d(TAG, "hasResolution");
		        connectionResult.startResolutionForResult(act, requestCode);
		        bRes = true;
		    } catch (IntentSender.SendIntentException e) {
		    	Log.d(TAG, "hasResolution exception connect");
		        // The intent was canceled before it was sent.  Return to the default
		        // state and attempt to connect to get an updated ConnectionResult.
		        apiClient.connect();
		    }
		} else {
			
			int errorCode = connectionResult.getErrorCode();
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, act, requestCode);
			if (dialog != null) {
				dialog.show();
			} else {
				// no built-in dialog: show the fallback error message
				showAlert(act, fallbackErrorMessage);
			}
		}
		
		return bRes;
	}
	
	/**
	 * Helper method to display an error dialog for the result code of a
	 * Google Play Game services sign-in activity.
	 *
	 * @param actResp the activity response code
	 * @param errorDescription not used
	 */
	public static void showActivityResultError(Activity act, int requestCode, int actResp, int errorDescription) {
		if (act == null) {
		  Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
		  return;
		}
		
		Dialog errorDialog;
		
		switch (actResp) {
		  case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
		        errorDialog = makeSimpleDialog(act, "app_misconfigured");
		        break;
		  case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
		        errorDialog = makeSimpleDialog(act, "sign_in_failed");
		        break;
		  case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
		        errorDialog = makeSimpleDialog(act, "license_failed");
		        break;
		  // For unknown result codes, the dialog is chosen from the current Play Services
		  // availability, with a plain alert as the fallback.
		  default:
		        // No meaningful Activity response code, so generate default Google
		        // Play services dialog.
		        final int errorCode = GooglePlayServicesUtil
		                .isGooglePlayServicesAvailable(act);
		        errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, act,
		                requestCode, null);
		        if (errorDialog == null) {
		            // get fallback dialog
		        	Log.e(TAG, "No standard error dialog available. Making fallback dialog.");
		        	errorDialog = makeSimpleDialog(act,
		                    "Failed to sign in Google Game Service");
		        }
		}
		
		
		// errorDialog is non-null on every path that reaches here.
		errorDialog.show();
	}
	
	/**
	 * An alert with just a message and an "OK" button. No title.
	 */
	public static void showAlert(Activity act, String message) {
	  (new AlertDialog.Builder(act)).setMessage(message)
	          .setNeutralButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Creates a simple dialog around a given message.
	 */
	public static Dialog makeSimpleDialog(Activity act, String text) {
	  return (new AlertDialog.Builder(act)).setMessage(text)
	          .setNeutralButton(android.R.string.ok, null).create();
	}

	/**
	 * Creates a simple dialog around a given title and message.
	 */
	public static Dialog makeSimpleDialog(Activity act, String title, String text) {
	  return (new AlertDialog.Builder(act)).setTitle(title).setMessage(text)
	          .setNeutralButton(android.R.string.ok, null).create();
	}



}
