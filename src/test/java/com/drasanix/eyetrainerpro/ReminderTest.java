/*
 * Robolectric tests of the daily reminders. Setting one from either reminder screen schedules a
 * repeating alarm that starts NotifyService, stores the time in default preferences and shows it
 * in Options. Each reminder is cancelled on its own; NotifyService posts only when its intent
 * carries the notify flag; Back returns to Options. Counts such as the number of alarms are
 * absolute, so each test relies on Robolectric's fresh application state.
 */
package com.drasanix.eyetrainerpro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends Host {

    /**
     * Sets the picker on a fresh reminder screen, presses Set and checks the long toast, whose
     * minute is padded to two digits but whose hour is not: 7 and 5 give "Notification set for:
     * 7:05", while 21 and 30 give "21:30".
     */
    private void setReminder(Class<? extends android.app.Activity> screen, int hour, int min) {
        android.app.Activity reminder = start(screen);
        TimePicker picker = reminder.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(min);
        reminder.findViewById(R.id.dalarmset).performClick();
        assertEquals("Notification set for: " + hour + ":" + (min < 10 ? "0" + min : "" + min),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private List<ScheduledAlarm> alarms() {
        // Reads the alarms held by Robolectric's AlarmManager shadow, which lets the tests inspect
        // each alarm's PendingIntent.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static ShadowPendingIntent operation(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation);
    }

    @Test
    public void reminderOneSchedulesADailyAlarmThatOptionsShows() {
        setReminder(MainActivity.class, 7, 5);

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger time is read back in the default time zone, where it must be the 7:05 set on
        // the picker.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        Intent notify = operation(alarm).getSavedIntent();
        // The alarm starts a service, not an activity, and the notify extra is what makes
        // NotifyService post, as notifyServicePostsTheReminderOnlyWhenAsked checks.
        assertTrue(operation(alarm).isServiceIntent());
        assertEquals(NotifyService.class.getName(), notify.getComponent().getClassName());
        assertTrue(notify.getBooleanExtra(NotifyService.INTENT_NOTIFY, false));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, prefs.getInt("signal", 0));
        assertEquals(7, prefs.getInt("hour", 0));
        assertEquals(5, prefs.getInt("min", 0));

        Options options = start(Options.class);
        assertEquals("Everyday at 7:05", text(options, R.id.OptA2));
        // Only the first reminder was set, so the second row shows the unset text.
        assertEquals("Notification has not been set.",
                text(options, R.id.OptA22));
    }

    @Test
    public void eachReminderIsTurnedOffOnItsOwn() {
        setReminder(MainActivity.class, 8, 15);
        setReminder(MainActivity2.class, 21, 30);
        assertEquals(2, alarms().size());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The second screen writes keys suffixed with 2, so it leaves the first reminder's values
        // in place.
        assertEquals(1, prefs.getInt("signal2", 0));
        assertEquals(21, prefs.getInt("hour2", 0));
        assertEquals(30, prefs.getInt("min2", 0));
        assertEquals(2, prefs.getInt("idx", 0));

        Options options = start(Options.class);
        TextView first = options.findViewById(R.id.OptA2);
        TextView second = options.findViewById(R.id.OptA22);
        assertEquals("Everyday at 21:30", second.getText().toString());

        // alarmonoff turns off only the first reminder: one alarm stays, with request code 2,
        // since PendingIntents that differ in request code are distinct and cancelling one leaves
        // the other.
        options.findViewById(R.id.alarmonoff).performClick();
        assertEquals(1, alarms().size());
        assertEquals(2, operation(alarms().get(0)).getRequestCode());
        assertEquals("Notification has not been set.", first.getText().toString());
        assertEquals("Everyday at 21:30", second.getText().toString());
        // The default of 1 makes this prove that signal was written as 0, not just left unset.
        assertEquals(0, prefs.getInt("signal", 1));

        options.findViewById(R.id.alarmonoff2).performClick();
        assertEquals(0, alarms().size());
        assertEquals("Notification has not been set.", second.getText().toString());
    }

    @Test
    public void notifyServicePostsTheReminderOnlyWhenAsked() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // startCommand's second argument is the start id; this intent has no notify extra, so
        // nothing may be posted.
        Robolectric.buildService(NotifyService.class, new Intent(app, NotifyService.class)).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Intent intent = new Intent(app, NotifyService.class).putExtra(NotifyService.INTENT_NOTIFY, true);
        Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 2);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Eye Training Alarm", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        PendingIntent open = posted.get(0).contentIntent;
        // Tapping the notification opens the Daily Training start screen.
        assertEquals(TrainingStep0.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backOnTheReminderScreenReturnsToOptions() {
        MainActivity reminder = start(MainActivity.class);
        // The on-screen back button and the Back key both finish the reminder screen and start
        // Options.
        reminder.findViewById(R.id.dalarmBack).performClick();
        assertTrue(reminder.isFinishing());
        assertStarted(Options.class);

        MainActivity2 reminder2 = start(MainActivity2.class);
        reminder2.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(reminder2.isFinishing());
        assertStarted(Options.class);
    }
}
