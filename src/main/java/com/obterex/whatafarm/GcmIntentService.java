package com.obterex.whatafarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

/**
 *Scenario:
 *when google gcm receive a message from sender, it will call this class if 're set it in manifest
 *and pass the message received as the parameter. and we show it in notification center.
 */
public class GcmIntentService extends IntentService {
	
	private static final String LOG_TAG = GcmIntentService.class.getSimpleName();
	
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		
		//objects to be sent
		String msg = intent.getStringExtra( "message" );
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Calling isEmpty unparcels the Bundle. A message with no extras is ignored, but the wake
		// lock is still released below.
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.e(LOG_TAG, "gcm message type is send_error");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.e(LOG_TAG, "gcm message type is send_delete");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && msg != null) {
				// Post notification of received message.
				sendNotification(msg);
			}
		}
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        PackageManager pm = this.getPackageManager();
        try {
	        Intent launchIntent = pm.getLaunchIntentForPackage(this.getPackageName());
	        
	        // FLAG_UPDATE_CURRENT with request code 0 means all of these notifications share one
	        // PendingIntent, and its extras are overwritten by the latest one.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent,
	                PendingIntent.FLAG_UPDATE_CURRENT);
	
	        
	        int smallIconId = R.drawable.notification_icon;
	        int labelRes = this.getApplicationInfo().labelRes;
	        String applicationLabel = "";
	        // labelRes is 0 when the label is a literal string instead of a resource, so the
	        // PackageManager lookup is used then.
	        if (labelRes == 0) {
	        	applicationLabel = pm.getApplicationLabel(getApplicationInfo()).toString();
	        }
	        if (labelRes > 0) {
	        	applicationLabel = this.getString(labelRes);
	        }
        
    	
	        
	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(this)
	                .setSmallIcon(smallIconId)
	                .setContentTitle(applicationLabel)
	                .setContentText(msg)
	                .setAutoCancel(true)
	                .setDefaults(Notification.DEFAULT_ALL)
	                .setWhen(System.currentTimeMillis())
	                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
	                .setContentIntent(contentIntent);
	
	        
	        // The id is the current time in milliseconds truncated to int. Each message gets its
	        // own notification, so the notifications stack instead of replacing one another.
	        int notificationId = (int) Calendar.getInstance().getTimeInMillis();
	        
	        Log.d(LOG_TAG, "notificationId: " + notificationId);
	        mNotificationManager.notify(notificationId, mBuilder.build());
        
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
