// Stand-in for the Adjust SDK (stubs/): records its configuration and the events it is asked to
// track; lifecycle calls are safe before onCreate. Nothing is sent anywhere.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

	private static AdjustConfig config = null;
	private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
	}

	public static void trackEvent(AdjustEvent event) {
		Log.d("Adjust", "trackEvent " + event.getEventToken() + " " + event.getCallbackParameters());
		// Only recorded here; the real SDK sends the event.
		trackedEvents.add(event);
	}

	public static List<AdjustEvent> getTrackedEvents() {
		return trackedEvents;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}
}
