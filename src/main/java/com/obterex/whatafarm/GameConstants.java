package com.obterex.whatafarm;

public final class GameConstants {
	/**
	 * These are placeholder values. The constants below them must be replaced with real keys
	 * before the services can work.
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String LOCALYTICS_PROD = "YOUR_LOCALYTICS_APP_KEY";
	
	public static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID"; // app id provide by chartboost
	public static final String CHARTBOOST_APP_SIG = "YOUR_CHARTBOOST_APP_SIGNATURE"; // app sig provide by chartboost

}
