package com.drasanix.eyetrainerpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Posts the daily exercise reminder when started with INTENT_NOTIFY set to true, then stops
 * itself.
 */
public class NotifyService extends Service {

	private NotificationManager mNM;
	private final IBinder mBinder = new ServiceBinder();

	// Unique Identification Number for the Notification.
	private static final int NOTIFICATION = 123;
	// The string to pass in Intent to notify user of pending reminder
	public static final String INTENT_NOTIFY = "com.drasanix.eyetrainer.INTENT_NOTIFY";

	@Override
	public void onCreate() {
		Log.i("NotifyService", "onCreate()");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// Check if we've been told to notify the user
		if (intent.getBooleanExtra(INTENT_NOTIFY, false)) {
			showNotification();
		}
		// When killed, the service is not recreated without a new start, so a reminder is never
		// re-posted by a restart.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Show the reminder notification, then stop the service.
	 */
	private void showNotification() {
		// What happens when the notification item is clicked
		Intent contentIntent = new Intent(this, TrainingStep0.class);

		// Tapping the reminder opens TrainingStep0.
		PendingIntent pending = PendingIntent.getActivity(this, 0,
				contentIntent, 0);

		CharSequence from = "Eye Training Alarm";
		CharSequence message = "This notification reminds you to do your daily eye exercises.";
		Notification myNotification = new Notification(R.drawable.myiconblue,
				message, System.currentTimeMillis());
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.defaults |= Notification.DEFAULT_VIBRATE;
		myNotification.setLatestEventInfo(this, from, message, pending);
		// Dismiss the notification when it is clicked
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 123 means a new reminder replaces one still shown instead of stacking.
		mNM.notify(NOTIFICATION, myNotification);

		// The notification has been posted, so the service can stop.
		stopSelf();
	}

	/**
	 * Local binder that hands back the service instance to clients in the same process.
	 */
	public class ServiceBinder extends Binder {
		NotifyService getService() {
			return NotifyService.this;
		}
	}

}
