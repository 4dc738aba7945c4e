// Stand-in for the Facebook SDK 3 Response (stubs/): a stand-in graph Request's answer, data or error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(final JSONObject json, FacebookRequestError error) {
		this.graphObject = json == null ? null : new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}

			@Override
			public String toString() {
				return "GraphObject" + json;
			}
		};
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
	}
}
