/*
 * Shows a date picker and a 24-hour time picker and asks a ScheduleClient to set an alarm for the
 * chosen moment. It records the choice in the default SharedPreferences under "signal2", "hour2",
 * "min2" and "idx". onCreate reads those keys back before anything else, so it can toast the
 * stored time or report that none is set. The client is bound in onCreate and unbound in onStop.
 * Both the back view and the Back key finish this screen and open Options; every Save/Load helper
 * reassigns the shared sharedPreferences field.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class MainActivity2 extends Activity {
    private ScheduleClient scheduleClient;
    private DatePicker picker;
    private TimePicker tpicker;
    TextView titleText;
    EditText et1, et2, et3;
    Button Dalarmback, Dalarmset;
    /**
     * Filled by the Load helpers, with 0 when a key has never been written. loadedSignal2 == 0
     * therefore means no notification was saved.
     */
    int onoff, loadedSignal2, loadedID, loadedHour2, loadedMin2;
    Button stop;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmproba);

        // These loads must run before the toast check further down, which reads loadedSignal2,
        // loadedHour2 and loadedMin2.
        LoadHoursignal2();
        LoadMinsignal2();
        LoadSignal2();
        LoadID();

        // Create a new service client and bind our activity to this service
        this.scheduleClient = new ScheduleClient(this);
        this.scheduleClient.doBindService();

        // Find our view controls in the layout
        picker = findViewById(R.id.scheduleTimePicker);
        tpicker = findViewById(R.id.timePicker1);
        titleText=findViewById(R.id.dalarmCimtext);
        Dalarmback = findViewById(R.id.dalarmBack);
        Dalarmset = findViewById(R.id.dalarmset);
        // createFromAsset throws a RuntimeException if the font file is missing from assets, so
        // the asset path must match the packaged file.
        titleText.setTypeface(Typeface.createFromAsset(getAssets()
                , "fonts/berlin-sans-fb-demi-bold.ttf"));
        // The picker shows hours 0–23, which matches how the hour is stored and toasted without an
        // AM/PM marker.
        tpicker.setIs24HourView(true);


        Dalarmback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before opening Options keeps this screen off the back stack.
                finish();
                Intent intentstart = new Intent(MainActivity2.this, Options.class);
                startActivity(intentstart);
            }
        });

        if (loadedSignal2 == 0) {
            Toast.makeText(MainActivity2.this,
                    "Notification has not been set.", Toast.LENGTH_LONG).show();
        } else {
            // Only the minute is zero-padded. A saved 9 and 5 shows "9:05"; 21 and 30 shows
            // "21:30".
            Toast.makeText(MainActivity2.this,
                    "Notification set for: " + loadedHour2 + ":" +
                            (loadedMin2 < 10 ? "0" + loadedMin2 : loadedMin2), Toast.LENGTH_LONG).show();
        }

    }

    public void onDateSelectedButtonClick(View v) {

        // Get the date from our datepicker
        int day = picker.getDayOfMonth();
        // DatePicker months are zero-based, like Calendar.set(year, month, day), so the value is
        // passed through unchanged.
        int month = picker.getMonth();
        int year = picker.getYear();
        int hour = tpicker.getCurrentHour();
        int min = tpicker.getCurrentMinute();
        // The "idx" preference and GlobalVars both receive the fixed id 2 before the alarm is
        // requested.
        SaveID("idx", 2);
        GlobalVars.setAlarmId(2);

        // Using Calendar, select the current alarm time using (year, month, day)
        Calendar c = Calendar.getInstance();
        // set(year, month, day) leaves the current time-of-day fields as they are, so hour, minute
        // and second are overwritten next. MILLISECOND keeps the value it had when getInstance was
        // called.
        c.set(year, month, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);


        // Ask our service to set an alarm for that date, this activity talks to the client that talks to the service
        this.scheduleClient.setAlarmForNotification(c);


        // Saved after the alarm request so the next onCreate can report it. commit writes
        // synchronously, and its boolean result is ignored.
        SaveSignal2("signal2", 1);
        SaveHoursignal2("hour2", hour);
        SaveMinsignal2("min2", min);

        // Notify the user what they just scheduled
        Toast.makeText(MainActivity2.this,
                "Notification set for: " + hour + ":" +
                        (min < 10 ? "0"+min : min), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStop() {
        // When our activity is stopped ensure we also stop the connection to the service
        // this stops us leaking our activity into the system *bad*
        if (this.scheduleClient != null)
            this.scheduleClient.doUnbindService();
        super.onStop();
    }

    /**
     * Back gets the same handling as the back view. Returning true consumes the key, so the
     * default Back behaviour doesn't also run; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean output;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            Intent intentstart = new Intent(this,Options.class);
            startActivity(intentstart);

            output = true;
        }
        else
            output = super.onKeyDown(keyCode,event);
        return output;
    }
    /**
     * Each Save helper writes one int under the given key and commits it. The hour, minute and
     * signal helpers differ only in the value the caller passes.
     */
    public void SaveHoursignal2(String key, int signal) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, signal);
        editor.commit();
    }

    public void LoadHoursignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Returns 0 when "hour2" is absent, which is also a valid hour. loadedSignal2, not this
        // value, tells whether anything was saved.
        loadedHour2 = sharedPreferences.getInt("hour2", 0);
    }

    public void SaveMinsignal2(String key, int signal) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, signal);
        editor.commit();
    }

    public void LoadMinsignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedMin2 = sharedPreferences.getInt("min2", 0);
    }

    public void SaveSignal2(String key, int signal) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, signal);
        editor.commit();
    }

    public void LoadSignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedSignal2 = sharedPreferences.getInt("signal2", 0);
    }


    public void SaveID(String key, int idd) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, idd);
        editor.commit();
    }

    public void LoadID() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // loadedID is read here but nothing else in this class uses it.
        loadedID = sharedPreferences.getInt("idx", 0);

    }
}
