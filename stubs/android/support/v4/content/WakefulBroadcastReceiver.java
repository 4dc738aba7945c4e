// Stand-in for the support library's WakefulBroadcastReceiver (stubs/): starts a service under a partial wake lock that the service releases.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_LOCK_ID = "android.support.v4.content.WakefulBroadcastReceiver.LOCK_ID";
	// A lock not released by then is let go anyway, so a lost intent cannot keep the device awake.
	private static final long LOCK_TIMEOUT_MS = 60 * 1000;

	private static final Map<Integer, PowerManager.WakeLock> locks = new HashMap<Integer, PowerManager.WakeLock>();
	private static int lastId = 0;

	/**
	 * Starts the service with the intent while holding a partial wake lock, whose id goes into the
	 * intent; the service hands the intent to completeWakefulIntent when done. Null when no service
	 * was started (no lock is then held).
	 */
	public static ComponentName startWakefulService(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		int id;
		PowerManager.WakeLock lock;
		synchronized (locks) {
			lastId = lastId == Integer.MAX_VALUE ? 1 : lastId + 1;
			id = lastId;
			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulBroadcastReceiver:" + id);
			lock.setReferenceCounted(false);
			lock.acquire(LOCK_TIMEOUT_MS);
			// kept before the service starts, so its worker can never complete an unknown lock
			locks.put(id, lock);
		}
		intent.putExtra(EXTRA_LOCK_ID, id);
		ComponentName started = context.startService(intent);
		if (started == null) {
			completeWakefulIntent(intent);
		}
		return started;
	}

	/** Releases and forgets the intent's lock; false when it carries no id or the lock is unknown. */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent == null ? 0 : intent.getIntExtra(EXTRA_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		PowerManager.WakeLock lock;
		synchronized (locks) {
			lock = locks.remove(id);
		}
		// Unlike the support library, which returns true for an id whose lock is unknown, this
		// stub returns false.
		if (lock == null) {
			return false;
		}
		if (lock.isHeld()) {
			lock.release();
		}
		return true;
	}
}
