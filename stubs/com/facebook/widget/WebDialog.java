// Stand-in for the Facebook SDK 3 WebDialog (stubs/): feed and requests dialogs that complete "as sent" later on the main looper.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.Random;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static final Random random = new Random();

	private final String action;
	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;

	WebDialog(Context context, String action, Session session, Bundle params, OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.session = session;
		this.params = params == null ? new Bundle() : new Bundle(params);
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				complete();
			}
		});
	}

	private void complete() {
		Bundle values = null;
		FacebookException error = null;
		// The SDK's builder throws when the session is not open; in this stub that error reaches
		// the listener later.
		if (session == null || !session.isOpened()) {
			error = new FacebookException("Attempted to use a session that was not open.");
		} else if (action.equals("apprequests")) {
			values = new Bundle();
			values.putString("request", newId());
			String to = params.getString("to");
			int i = 0;
			for (String id : to == null ? new String[0] : to.split(",")) {
				if (id.trim().length() > 0) {
					values.putString("to[" + i++ + "]", id.trim());
				}
			}
		} else {
			values = new Bundle();
			values.putString("post_id", newId());
		}
		Log.i("FacebookStandIn", action + " dialog " + params + " -> " + (error != null ? error : values));
		if (listener != null) {
			listener.onComplete(values, error);
		}
		dismiss();
	}

	private static String newId() {
		StringBuilder id = new StringBuilder().append(1 + random.nextInt(9));
		for (int i = 0; i < 14; i++) {
			id.append(random.nextInt(10));
		}
		return id.toString();
	}

	static class BuilderBase {
		private final Context context;
		private final String action;
		private final Session session;
		private final Bundle params;
		OnCompleteListener listener;

		BuilderBase(Context context, String action, Session session, Bundle params) {
			this.context = context;
			this.action = action;
			this.session = session;
			this.params = params;
		}

		public WebDialog build() {
			return new WebDialog(context, action, session, params, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "feed", session, params);
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "apprequests", session, params);
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}
	}
}
