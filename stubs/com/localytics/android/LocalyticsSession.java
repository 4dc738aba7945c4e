// Stand-in for the Localytics SDK's session (stubs/): records whether it is open, what it tagged
// and how often it uploaded (see the log); nothing is sent anywhere.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalyticsSession {

	private final String appKey;
	private final List<String> taggedEvents = new ArrayList<String>();
	private boolean open = false;
	private int uploads = 0;

	public LocalyticsSession(Context context, String appKey) {
		this.appKey = appKey;
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public void upload() {
		uploads++;
		Log.d("Localytics", appKey + " upload " + uploads + ", open: " + open);
	}

	public void tagEvent(String event) {
		if (event == null || event.length() == 0) {
			throw new IllegalArgumentException("event cannot be null or empty");
		}
		Log.d("Localytics", appKey + " tagEvent " + event);
		taggedEvents.add(event);
	}

	/**
	 * Localytics has no such getter; this returns the live list, not a copy.
	 */
	public List<String> getTaggedEvents() {
		return taggedEvents;
	}
}
