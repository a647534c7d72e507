/*
 * Bound service that hands its own instance to in-process clients such as ScheduleClient through
 * ServiceBinder; each alarm call builds a new AlarmTask for the given Calendar.
 */
package com.drasanix.eyetrainerpro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Bound service that sets and cancels the daily reminders through AlarmTask.
 */
public class ScheduleService extends Service {
    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setAlarm(Calendar c) {
        // run is called directly, so the task runs on the caller's thread rather than a new one.
        new AlarmTask(this, c).run();
    }

    public void stopAlarm(Calendar c) {
        new AlarmTask(this, c).doStop();
    }
}
