package com.obterex.whatafarm.Native;

import com.obterex.whatafarm.GcmBroadcastReceiver;

/**
 * Receives the alarms set by NFFUtils.scheduleLocalNotifications. Their intent carries the text
 * under "message", as a GCM message does, so it is posted the same way, by GcmIntentService.
 */
public class NotificationCenter extends GcmBroadcastReceiver {
}
