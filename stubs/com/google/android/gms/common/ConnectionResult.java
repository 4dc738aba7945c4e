// Stand-in for Google Play services' ConnectionResult (stubs/): an error code and, maybe, a PendingIntent that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return errorCode != SUCCESS && resolution != null;
	}

	/**
	 * Starts the resolution's IntentSender; its answer comes to act.onActivityResult with requestCode.
	 * Does nothing when there is no resolution.
	 */
	public void startResolutionForResult(Activity act, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			act.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}
}
