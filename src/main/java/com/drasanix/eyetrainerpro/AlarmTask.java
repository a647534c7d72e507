/*
 * Schedules or cancels a daily repeating wake-up alarm that starts NotifyService with the
 * INTENT_NOTIFY extra set to true. GlobalVars.getAlarmId picks one of two alarm slots, with
 * request codes 1 and 2, so two alarms can be set independently. run registers the chosen slot's
 * alarm at the given time and sets GlobalVars onoff to 1, while doStop cancels that slot's alarm.
 * Both methods read the slot id when they are called, so it must be set first.
 */
package com.drasanix.eyetrainerpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Implementing Runnable lets run be executed on any thread or handler. An alarm id other than 1 or
 * 2 makes both run and doStop do nothing.
 */
public class AlarmTask implements Runnable {
    int onoff = 0;
    PendingIntent pendingIntent;
    PendingIntent pendingIntent2;
    // The date selected for the alarm
    private final Calendar date;
    // The android system alarm manager
    private final AlarmManager am;
    // Your context to retrieve the alarm manager from
    private final Context context;

    public AlarmTask(Context context, Calendar date) {
        this.context = context;
        this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);

        if (GlobalVars.getAlarmId() == 1) {
            pendingIntent = PendingIntent.getService(context, 1, intent, 0);
            am.cancel(pendingIntent);
            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            GlobalVars.setOnoff(1);
        }

        if (GlobalVars.getAlarmId() == 2) {
            pendingIntent2 = PendingIntent.getService(context, 2, intent, 0);
            am.cancel(pendingIntent2);
            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent2);
            GlobalVars.setOnoff(1);
        }
    }

    public void doStop() {

        if (GlobalVars.getAlarmId() == 1) {
            Intent intent = new Intent(context, NotifyService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, 0);
            am.cancel(pendingIntent);
        }

        if (GlobalVars.getAlarmId() == 2) {
            Intent intent = new Intent(context, NotifyService.class);
            PendingIntent pendingIntent2 = PendingIntent.getService(context, 2, intent, 0);
            am.cancel(pendingIntent2);
        }
    }
}
