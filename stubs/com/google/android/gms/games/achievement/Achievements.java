// Stand-in for Google Play games' Achievements (stubs/): keeps, per client, the unlocked ids and the steps added.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Achievements {

	private final Map<GoogleApiClient, Set<String>> unlocked = new WeakHashMap<GoogleApiClient, Set<String>>();
	private final Map<GoogleApiClient, Map<String, Integer>> steps = new WeakHashMap<GoogleApiClient, Map<String, Integer>>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		checkConnected(client);
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
	}

	public synchronized void unlock(GoogleApiClient client, String id) {
		checkConnected(client);
		if (!unlocked.containsKey(client)) {
			unlocked.put(client, new HashSet<String>());
		}
		unlocked.get(client).add(id);
	}

	public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
		checkConnected(client);
		if (!steps.containsKey(client)) {
			steps.put(client, new HashMap<String, Integer>());
		}
		Map<String, Integer> counts = steps.get(client);
		// Steps are only summed here, with no cap and no unlock, unlike Play games, where reaching
		// an achievement's total steps unlocks it.
		counts.put(id, (counts.containsKey(id) ? counts.get(id) : 0) + numSteps);
	}

	/** The ids unlocked through this client (a copy). */
	public synchronized Set<String> getUnlocked(GoogleApiClient client) {
		Set<String> ids = unlocked.get(client);
		return ids == null ? new HashSet<String>() : new HashSet<String>(ids);
	}

	/** The steps added to the achievement through this client, 0 when none. */
	public synchronized int getSteps(GoogleApiClient client, String id) {
		Map<String, Integer> counts = steps.get(client);
		return counts == null || !counts.containsKey(id) ? 0 : counts.get(id);
	}

	private static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
