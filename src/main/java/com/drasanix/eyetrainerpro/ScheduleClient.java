/*
 * Connects a context to ScheduleService and forwards alarm set and stop calls to the bound
 * instance. doBindService only starts an asynchronous bind, and the service reference arrives
 * later in onServiceConnected. The forwarding methods therefore need the connection to have been
 * made, and doUnbindService ends it.
 */
package com.drasanix.eyetrainerpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds an activity to the ScheduleService and hands the reminder calls on to it.
 */
public class ScheduleClient {
    private final Context mContext;
    private ScheduleService mBoundService;
    /**
     * True only when bindService accepted the bind, so doUnbindService never unbinds a connection
     * that was not made, and a second call does nothing.
     */
    private boolean mIsBound;

    public ScheduleClient(Context context) {
        mContext = context;
    }

    public void doBindService() {
        mIsBound = mContext.bindService(new Intent(mContext, ScheduleService.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This cast holds only for a service in this process, whose binder is a
            // ScheduleService.ServiceBinder.
            mBoundService = ((ScheduleService.ServiceBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    public void setAlarmForNotification(Calendar c) {
        mBoundService.setAlarm(c);
    }

    public void stop1(Calendar c) {
        mBoundService.stopAlarm(c);
    }

    public void doUnbindService() {
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
