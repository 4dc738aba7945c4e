// Stand-in for Google Play services' GooglePlayServicesUtil (stubs/): availability follows the installed com.google.android.gms package.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

	private static final String GMS_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	/**
	 * Only the package's presence is checked, so the result is SUCCESS or SERVICE_MISSING, never a
	 * version or disabled error.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity act, int requestCode) {
		return getErrorDialog(errorCode, act, requestCode, null);
	}

	/** A dialog (not shown) telling the error; null when the error is not user recoverable. */
	public static Dialog getErrorDialog(int errorCode, Activity act, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		String message;
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
			message = "This app won't run without Google Play services, which are missing from your device.";
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			message = "This app won't run unless you update Google Play services.";
			break;
		case ConnectionResult.SERVICE_DISABLED:
			message = "This app won't work unless you enable Google Play services.";
			break;
		default:
			return null;
		}
		// The dialog offers only an OK button, not a way to install or update Play services.
		return new AlertDialog.Builder(act).setMessage(message).setOnCancelListener(cancelListener)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
