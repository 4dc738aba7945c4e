// Stand-in for the Facebook SDK 3 Session (stubs/): a login that the stand-in grants later on the main looper, with a token cache in SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private String[] permissions = new String[0];
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(String... permissions) {
			this.permissions = permissions.clone();
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	private static volatile Session activeSession;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile SessionState state = SessionState.CREATED;
	private volatile String accessToken;
	private volatile List<String> permissions = new ArrayList<String>();
	private volatile StatusCallback callback;

	/**
	 * Unlike the SDK, which loads a cached token here and can start in CREATED_TOKEN_LOADED, this
	 * stub always starts in CREATED.
	 */
	public Session(Context context) {
		this.context = context;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a session from the token an earlier login cached, or returns null when there is none. */
	public static Session openActiveSessionFromCache(Context context) {
		SharedPreferences cache = cache(context);
		if (cache.getString("token", null) == null) {
			return null;
		}
		Session session = new Session(context);
		session.accessToken = cache.getString("token", null);
		session.permissions = split(cache.getString("permissions", ""));
		session.state = SessionState.OPENED;
		setActiveSession(session);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** OPENING now; later the login "server" grants the requested permissions and the callback hears OPENED. */
	public void openForRead(final OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Cannot open a session in state " + state);
		}
		state = SessionState.OPENING;
		callback = request.callback;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				// With no permissions requested, the session gets public_profile alone.
				List<String> granted = split(TextUtils.join(",", request.permissions));
				permissions = granted.isEmpty() ? new ArrayList<String>(Arrays.asList("public_profile")) : granted;
				accessToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
				state = SessionState.OPENED;
				saveCache();
				tell(SessionState.OPENED);
			}
		});
	}

	/** Later: the permissions are added, and the callback given at open hears OPENED_TOKEN_UPDATED. */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!isOpened()) {
					Log.i("FacebookStandIn", "new permissions ignored, session is " + state);
					return;
				}
				List<String> granted = getPermissions();
				for (String permission : request.permissions) {
					if (!granted.contains(permission)) {
						granted.add(permission);
					}
				}
				permissions = granted;
				state = SessionState.OPENED_TOKEN_UPDATED;
				saveCache();
				tell(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		permissions = new ArrayList<String>();
		cache(context).edit().clear().commit();
		main.post(new Runnable() {
			@Override
			public void run() {
				tell(SessionState.CLOSED);
			}
		});
	}

	private void tell(SessionState newState) {
		Log.i("FacebookStandIn", "session " + newState + ", permissions " + permissions);
		StatusCallback c = callback;
		if (c != null) {
			c.call(this, newState, null);
		}
	}

	private void saveCache() {
		cache(context).edit().putString("token", accessToken).putString("permissions", TextUtils.join(",", permissions)).commit();
	}

	private static SharedPreferences cache(Context context) {
		return context.getSharedPreferences("com.facebook.stand-in", Context.MODE_PRIVATE);
	}

	private static List<String> split(String joined) {
		List<String> list = new ArrayList<String>();
		for (String part : joined.split(",")) {
			if (part.trim().length() > 0 && !list.contains(part.trim())) {
				list.add(part.trim());
			}
		}
		return list;
	}
}
