/*
 * Starts Localytics, Chartboost and Adjust for the WhatAFarm instance and forwards activity
 * lifecycle calls to them. initialize must run first; without a network it returns before creating
 * anything, leaving the Localytics session null so event tagging, resume and pause skip
 * Localytics. The static methods give other callers access to the handler that WhatAFarm holds and
 * to Adjust events.
 */
package com.obterex.whatafarm;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.chartboost.sdk.Chartboost;
import com.obterex.whatafarm.Native.NFFUtils;
import com.localytics.android.LocalyticsSession;

public class TrackingServiceHandler {
	
	private Chartboost cb = null;
	private LocalyticsSession localyticsSession = null;
	
	public void initialize() {
		
		if(!NFFUtils.isNetworkAvailable()) {
			return;
		}
		
		// get instance and open session
        localyticsSession = new LocalyticsSession( WhatAFarm.sharedInstance().getApplicationContext(), GameConstants.LOCALYTICS_PROD);
        localyticsSession.open(); // open the session
        localyticsSession.upload(); // upload any data

        
        // chartboost
		try {
			// Chartboost failures are caught and printed so the Adjust setup below still runs.
			Chartboost.startWithAppId(WhatAFarm.sharedInstance(), GameConstants.CHARTBOOST_APP_ID, GameConstants.CHARTBOOST_APP_SIG);
	        Chartboost.onCreate(WhatAFarm.sharedInstance() );
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Adjust
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(WhatAFarm.sharedInstance(), appToken, environment);
		config.setLogLevel(LogLevel.DEBUG);
        Adjust.onCreate(config);
       
	}
	
	/**
	     * Sends event tag to the server.
	     * This is an alternative tagEvent handler that accepts a String name
	     * with no attributes.
	     *
	     * @param argument Set the name of your event. This must be a valid string.
	     */
	private void _tagLocalyticsEvent(String argument) {
		try {
			if( this.localyticsSession != null){
				localyticsSession.tagEvent(argument);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tags the event on the handler that WhatAFarm started.
	 */
	public static void tagLocalyticsEvent(String argument) {
		// Goes through the handler held by WhatAFarm; if initialize returned early, the event is
		// silently dropped.
		WhatAFarm.sharedInstance().getTrackingServiceHandler()._tagLocalyticsEvent(argument);
    }
	
	/**
	 * Does not depend on the network check in initialize; the snsid callback parameter is attached
	 * to each event.
	 */
	public static void trackAdjustEvent(String argument, String snsId) {
		Log.d("Adjust", "trackAdjustEvent " + argument + " " + snsId);
		 AdjustEvent event = new AdjustEvent(argument);
		 event.addCallbackParameter("snsid", snsId);
		 Adjust.trackEvent(event);
	}
	
	public static native void setMatId(String mat_id);

	public void onStart() {
		// Only onStart repeats the network check; the other Chartboost lifecycle calls run
		// unconditionally.
		if(!NFFUtils.isNetworkAvailable()) {
			return;
		}
		
		Chartboost.onStart(WhatAFarm.sharedInstance());
	}
	
	public void onStop() {
		Chartboost.onStop(WhatAFarm.sharedInstance());
	}
	
	public void onResume() {
		if( this.localyticsSession != null){
			this.localyticsSession.open();
		}
		
		Adjust.onResume();
		Chartboost.onResume(WhatAFarm.sharedInstance());
		
	}
	
	public void onPause() {
		if( this.localyticsSession != null){
			// Closing and uploading on each pause mirrors the open and upload done in initialize;
			// onResume reopens the same session object.
			this.localyticsSession.close();
			this.localyticsSession.upload();
		}
		Adjust.onPause();
		Chartboost.onPause(WhatAFarm.sharedInstance());
	}
	
	public void onDestroy() {
		Chartboost.onDestroy( WhatAFarm.sharedInstance() );
	}
	
	public LocalyticsSession getLocalyticsSession() {
		return this.localyticsSession;
	}
	
}
