// Stand-in for the Adjust SDK's event (stubs/): a token and its callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

	private final String eventToken;
	private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	public String getEventToken() {
		return eventToken;
	}

	public Map<String, String> getCallbackParameters() {
		return callbackParameters;
	}
}
