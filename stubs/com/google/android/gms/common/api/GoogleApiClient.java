// Stand-in for Google Play services' GoogleApiClient (stubs/): connects later on the main looper when Play services are on the device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Object> apisAndScopes = new ArrayList<Object>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			apisAndScopes.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			apisAndScopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final String description;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connected = false;
	private Runnable pending = null;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
		// The requested APIs and scopes are only used for the log line and change nothing about
		// the connection.
		description = builder.apisAndScopes.toString();
	}

	/**
	 * Answers later on the main looper, never inside this call: onConnected(null) when Play services
	 * are available, else onConnectionFailed with their error. Ignored while connected or connecting.
	 */
	public void connect() {
		if (connected || pending != null) {
			return;
		}
		Log.d("GoogleApiClient", "connect " + description);
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				// Only the presence of Play services decides the outcome; sign-in and per-API
				// errors never occur here.
				int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (code == ConnectionResult.SUCCESS) {
					connected = true;
					for (ConnectionCallbacks c : callbacks) {
						c.onConnected(null);
					}
				} else {
					// The failure result never carries a resolution, so hasResolution is false.
					ConnectionResult result = new ConnectionResult(code, null);
					for (OnConnectionFailedListener l : failedListeners) {
						l.onConnectionFailed(result);
					}
				}
			}
		};
		mainHandler.post(pending);
	}

	/** Drops the connection, or the attempt in progress, without calling back. */
	public void disconnect() {
		if (pending != null) {
			mainHandler.removeCallbacks(pending);
			pending = null;
		}
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
