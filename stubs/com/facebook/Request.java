// Stand-in for the Facebook SDK 3 Request (stubs/): answers graph paths later on the main looper from data the run or test hands it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	// Graph path (without a leading "/") -> JSON object text: the stand-in's whole "server".
	private static final Map<String, String> graphData = new HashMap<String, String>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	/** Makes graphPath answer with this JSON object (the JSON must parse as an object). */
	public static void putGraphData(String graphPath, String json) {
		try {
			new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException("graph data for " + graphPath + " is not a JSON object", e);
		}
		synchronized (graphData) {
			graphData.put(key(graphPath), json);
		}
	}

	public static void clearGraphData() {
		synchronized (graphData) {
			graphData.clear();
		}
	}

	/**
	 * Unlike the SDK, which sends the requests over HTTP as one batch and returns a
	 * RequestAsyncTask, this returns nothing and answers each request on its own from graphData on
	 * the main looper.
	 */
	public static void executeBatchAsync(Request... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			main.post(new Runnable() {
				@Override
				public void run() {
					// Only the session and the path choose the answer; the method and parameters
					// are logged but otherwise ignored.
					Response response = request.answer();
					Log.i("FacebookStandIn", request.httpMethod + " " + request.graphPath + " " + request.parameters + " -> " + response);
					if (request.callback != null) {
						request.callback.onCompleted(response);
					}
				}
			});
		}
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return error("An active access token must be used to query information about the current user.");
		}
		String json;
		synchronized (graphData) {
			json = graphData.get(key(graphPath));
		}
		if (json == null) {
			return error("Unknown path components: /" + key(graphPath));
		}
		try {
			return new Response(new JSONObject(json), null);
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}

	private static String key(String graphPath) {
		String path = graphPath == null ? "" : graphPath;
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
