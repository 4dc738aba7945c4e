/*
 * Activity hosting the Cocos2d-x game. onCreate publishes the instance in a static field for
 * callers without a Context, builds the tracking, GL view, Facebook event and web view helpers,
 * and starts GCM and Play Games. Lifecycle callbacks go to the tracking handler, and resume also
 * goes to the GL view handler. Activity results are offered to Play Games, then to billing, and
 * only then to the base class.
 */
package com.obterex.whatafarm;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.obterex.whatafarm.googleInapp.GoogleInAppHandler;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It starts the Java-side services the native game relies on and forwards
 * the lifecycle to them.
 */
public class WhatAFarm extends Cocos2dxActivity {

	/**
	 * Set in onCreate and not cleared in onDestroy, so it is null only until the first create.
	 */
	public static WhatAFarm familyFarmApp = null;

	private TrackingServiceHandler trackingServiceHandler;
	private CustomGLViewHandler customGLViewHandler;
	private AppEventsLogger appEventsLogger;
	private WebViewHandler webViewHandler;

	public static WhatAFarm sharedInstance() {
		return familyFarmApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the helpers below are built, so until onCreate finishes the getters of this
		// instance return null.
		familyFarmApp = this;

		trackingServiceHandler = new TrackingServiceHandler();
		trackingServiceHandler.initialize();
		customGLViewHandler = new CustomGLViewHandler();
		appEventsLogger = AppEventsLogger.newLogger(this);
		webViewHandler = new WebViewHandler(this);

		GcmController.INSTANCE.init(this, GameConstants.GCM_SENDER_ID);
		GoogleGameService.getInstance().initialize(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		trackingServiceHandler.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		trackingServiceHandler.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackingServiceHandler.onResume();
		customGLViewHandler.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		trackingServiceHandler.onPause();
	}

	@Override
	protected void onDestroy() {
		// The tracking handler is shut down before the base class tears the activity down.
		trackingServiceHandler.onDestroy();
		super.onDestroy();
	}

	/**
	 * Called by CustomGLViewHandler about 600 ms after a later resume.
	 */
	public void resumeOnHandler() {
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Play Games sign-in takes its own request code; the rest goes to in-app billing.
		if (!GoogleGameService.getInstance().handleActivityResulit(requestCode, resultCode, data)
				&& !GoogleInAppHandler.instance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Reached only when neither Play Games nor billing claimed the request code.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public AppEventsLogger getAppEventsLogger() {
		return appEventsLogger;
	}

	public WebViewHandler getWebViewHandler() {
		return webViewHandler;
	}

	public TrackingServiceHandler getTrackingServiceHandler() {
		return trackingServiceHandler;
	}
}
