// Stand-in for the Facebook SDK 3 AppEventsLogger (stubs/): records each app event it is given so a run or test can read them.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	/** One logged event: its name, its value (null when none was given) and its parameters (null when none). */
	public static class LoggedEvent {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters == null ? null : new Bundle(parameters);
		}

		@Override
		public String toString() {
			return name + " value=" + valueToSum + " params=" + parameters;
		}
	}

	private final List<LoggedEvent> events = new ArrayList<LoggedEvent>();

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		record(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum) {
		record(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		record(eventName, valueToSum, parameters);
	}

	/** The events logged so far, oldest first (a copy). */
	public synchronized List<LoggedEvent> getLoggedEvents() {
		return new ArrayList<LoggedEvent>(events);
	}

	private synchronized void record(String name, Double valueToSum, Bundle parameters) {
		LoggedEvent event = new LoggedEvent(name, valueToSum, parameters);
		events.add(event);
		Log.i("FacebookStandIn", "app event " + event);
	}
}
