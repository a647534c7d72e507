/*
 * Shows the options screen for two daily reminders. On creation it reads each reminder's flag,
 * hour and minute from the default shared preferences into fields and binds a ScheduleClient. It
 * then shows each reminder as a time or as not set, with an on or off icon. Each stop button
 * clears its flag in preferences, sets the alarm id and on/off flag on GlobalVars, and calls
 * scheduleClient.stop1. The other rows open text dialogs, the two reminder setup screens or the
 * app's store page. The client is bound in onCreate and unbound in onStop.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class Options extends Activity
{
    /**
     * Every Save and Load method reassigns this to the default preferences before using it, so no
     * method depends on an earlier assignment.
     */
    SharedPreferences sharedPreferences;
    /**
     * A reminder counts as set only when its signal value is exactly 1; any other value, including
     * the default 0 for a missing key, shows as not set. Hours and minutes also default to 0.
     */
    int loadedSignal,loadedHour,loadedMin,loadedSignal2,loadedHour2,loadedMin2,onoff;
    LinearLayout Recent,Terms,Alarm,Rate,faq,Alarm2;
    Button stop,stop2;
    TextView R1,R2,Tu1,Tu2,Rc1,Rc2,Ey1,Ey2,A1,A2,faq1,faq2,A12,A22;
    Dialog Dalarm;
    TextView Alarmcim, Line1, Line2, Dalarmback, Dalarmset;
    private DatePicker picker;
    private ScheduleClient scheduleClient;
    private TimePicker tpicker;
    EditText et1,et2,et3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);

//Loading values and ScheduleClient
        LoadSignal();
        // These loads must finish before the status text below reads the fields. Without them
        // every field stays 0 and both reminders show as not set.
        LoadSignal2();
        LoadHoursignal();
        LoadMinsignal();
        LoadHoursignal2();
        LoadMinsignal2();
        // The client is created with this activity and bound here. The stop handlers below call
        // stop1 through it, and onStop unbinds it.
        scheduleClient = new ScheduleClient(this);
        scheduleClient.doBindService();

        Rate = (LinearLayout) findViewById(R.id.OptRating);
        Recent = (LinearLayout) findViewById(R.id.OptRecent);
        Terms = (LinearLayout) findViewById(R.id.OptTermsofuse);
        Alarm = (LinearLayout) findViewById(R.id.OptAlarm);
        faq = (LinearLayout) findViewById(R.id.OptFAQ);
        stop = (Button) findViewById(R.id.alarmonoff);
        stop2 = (Button) findViewById(R.id.alarmonoff2);
        Alarm2 = (LinearLayout) findViewById(R.id.OptAlarm2);
        R1=(TextView)findViewById(R.id.OptRT1);
        R2=(TextView)findViewById(R.id.OptRT2);
        Tu1=(TextView)findViewById(R.id.OptTu1);
        Tu2=(TextView)findViewById(R.id.OptTu2);
        Rc1=(TextView)findViewById(R.id.OptRc1);
        Rc2=(TextView)findViewById(R.id.OptRc2);
        Ey1=(TextView)findViewById(R.id.OptEy1);
        Ey2=(TextView)findViewById(R.id.OptEy2);
        A1=(TextView)findViewById(R.id.OptA1);
        A2=(TextView)findViewById(R.id.OptA2);
        faq1=(TextView)findViewById(R.id.Optfaq1);
        faq2=(TextView)findViewById(R.id.Optfaq2);
        A12=(TextView)findViewById(R.id.OptA12);
        A22=(TextView)findViewById(R.id.OptA22);

        // Each call builds a new Typeface from the same asset file, so the font is loaded once per
        // view.
        A12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        A22.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        R1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        R2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        Tu1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        Tu2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        Rc1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        Rc2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        Ey1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        Ey2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        A1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        A2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        faq1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        faq2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

//Resources
        int alarmoff  =  getResources().getIdentifier("com.drasanix.eyetrainerpro:drawable/alarmoff", null, null);
        // getIdentifier looks the drawable up by its full "package:type/name" and returns 0 if no
        // such resource exists. setBackgroundResource(0) would then clear the button background.
        int alarmon  =  getResources().getIdentifier("com.drasanix.eyetrainerpro:drawable/alarmon", null, null);

//Icons and text for alarmstatus
        if (loadedSignal!=1){ A2.setText("Notification has not been set."); stop.setBackgroundResource(alarmoff);}
        else {A2.setText("Everyday at " + loadedHour + ":" + ((loadedMin < 10) ? ("0" + loadedMin) : (Integer.valueOf(loadedMin)))); stop.setBackgroundResource(alarmon);}

        // Formatted the same way as the first reminder. A minute below 10 gets a leading zero, so
        // hour 7 and minute 5 show as "Everyday at 7:05". The hour is never padded, so 9:30 stays
        // "9:30".
        if (loadedSignal2!=1){ A22.setText("Notification has not been set."); stop2.setBackgroundResource(alarmoff);}
        else {A22.setText("Everyday at " + loadedHour2 + ":" + ((loadedMin2 < 10) ? ("0" + loadedMin2) : (Integer.valueOf(loadedMin2)))); stop2.setBackgroundResource(alarmon);}

//Turning off first alarm
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int alarmoff  =getResources().getIdentifier("com.drasanix.eyetrainerpro:drawable/alarmoff", null, null);
                // The alarm id and on/off flag are set on GlobalVars before stop1 runs. SaveSignal
                // writes 0 under "signal", so the next onCreate shows reminder 1 as not set. Only
                // the flag is reset; the stored hour and minute stay in preferences.
                GlobalVars.setAlarmId(1);
                Calendar c = Calendar.getInstance();
                GlobalVars.setOnoff(0);
                SaveSignal("signal",0);
                stop.setBackgroundResource(alarmoff);
                // stop1 gets a new Calendar holding the current moment.
                scheduleClient.stop1(c);
                A2.setText("Notification has not been set.");
            }
        });

        //Turning off second alarm
        stop2.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                int alarmoff  =getResources().getIdentifier("com.drasanix.eyetrainerpro:drawable/alarmoff", null, null);
                // Same steps as the first handler, but with id 2 and the "signal2" key. Both
                // handlers pass the same kind of argument to stop1, so they differ only in the id
                // set on GlobalVars and the preference key written.
                GlobalVars.setAlarmId(2);
                Calendar c = Calendar.getInstance();
                GlobalVars.setOnoff(0);
                SaveSignal2("signal2",0);
                stop2.setBackgroundResource(alarmoff);
                scheduleClient.stop1(c);
                A22.setText("Notification has not been set.");
             }
        });

//FAQ
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK listener is empty. Pressing the button just dismisses the dialog, which
                // AlertDialog does by default.
                AlertDialog alertDialog = new AlertDialog.Builder(Options.this).create();
                alertDialog.setTitle("FAQ and Issues");
                alertDialog.setMessage("The alarm reminder will be lost when you turn off your phone, so you have to set new time! You will still see the checkbox in checked state, but actually there will be no alarm reminder set after turning off your phone. The same is true for the message when you enter the alarm reminder.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

//Alarm 1
        Alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting MainActivity takes this screen off the back stack, so
                // going back from there does not return here. The new activity still starts after
                // finish.
                Options.this.finish();
                Intent intentstart = new Intent(Options.this, MainActivity.class);
                startActivity(intentstart);
            }
        });

//Alarm 2
        Alarm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the first reminder row, opening MainActivity2 instead.
                Options.this.finish();
                Intent intentstart = new Intent(Options.this, MainActivity2.class);
                startActivity(intentstart);
            }
        });

//Rate
        Rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "rated" flag is stored as the string "true", not a boolean. It is written
                // before the view intent starts, so it is saved whether or not an app handles the
                // link.
                SaveRated("rated", "true");
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainerpro"));
                startActivity(rateIntent);
            }
        });
        // Shows fixed terms text in a one-button dialog built the same way as the FAQ dialog.
        Terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(Options.this).create();
                alertDialog.setTitle("Terms of use");
                alertDialog.setMessage("This software is Copyright 2012 Lee Marlow. All rights reserved. This software may not, in whole or in any part, be copied, reproduced, decomplied, transmitted, translated (into any language, natural or computer), reverse engineered, stored in a retrieval system, reduced to any electronic medium or machine readable format, or by any other form or means without the express written permission of Lee Marlow.\n\nYou may use this application solely for your personal use. Any commercial use requires the express written permission of Lee Marlow.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

        // Shows a fixed change list in the same kind of one-button dialog.
        Recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(Options.this).create();
                alertDialog.setTitle("Recent changes");
                alertDialog.setMessage("1.1 Facebook share added, multiple alarm reminder added, options menu now show the alarm times, exit button removed.\n1.0.2 Pro version out.\n1.0.1 Minor bug fixed.\n1.0 Lite version out.");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });

    }

    /**
     * commit writes the value to storage before returning. Its boolean result is ignored, so a
     * failed write goes unnoticed.
     */
    public void SaveRated(String key, String value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not return to the previous screen. It finishes this activity and starts
        // EyeTraineActivity, and returning true consumes the key so the default back handling does
        // not also run. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            Intent intentstart = new Intent(this, EyeTraineActivity.class);
            startActivity(intentstart);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // When our activity is stopped ensure we also stop the connection to the service
        // this stops us leaking our activity into the system *bad*
        if (scheduleClient != null)
            scheduleClient.doUnbindService();
        super.onStop();
    }

    /**
     * Writes an int under whatever key the caller passes, using a synchronous commit. The first
     * stop handler passes "signal", which is the key LoadSignal reads.
     */
    public void SaveSignal(String key, int value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Reads "signal" into loadedSignal, giving 0 when the key has never been written.
     */
    public void LoadSignal() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedSignal=sharedPreferences.getInt("signal",0);
    }

    /**
     * Same body as SaveSignal. The second stop handler passes "signal2" to match LoadSignal2.
     */
    public void SaveSignal2(String key, int value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Reads "signal2", defaulting to 0, so reminder 2 shows as not set until something stores 1.
     */
    public void LoadSignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedSignal2=sharedPreferences.getInt("signal2",0);
    }

    /**
     * The key comes from the caller. It must be "hour" for LoadHoursignal to see the value.
     */
    public void SaveHoursignal(String key, int value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Reads "hour" with default 0. The display appends this number unpadded.
     */
    public void LoadHoursignal() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedHour=sharedPreferences.getInt("hour",0);
    }

    /**
     * The key comes from the caller. It must be "min" for LoadMinsignal to see the value.
     */
    public void SaveMinsignal(String key, int value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Reads "min" with default 0. onCreate pads values below 10 to two digits.
     */
    public void LoadMinsignal() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedMin=sharedPreferences.getInt("min",0);
    }

    /**
     * The key comes from the caller. It must be "hour2" for LoadHoursignal2 to see the value.
     */
    public void SaveHoursignal2(String key, int value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Reads "hour2" with default 0 into loadedHour2.
     */
    public void LoadHoursignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedHour2=sharedPreferences.getInt("hour2",0);
    }

    /**
     * The key comes from the caller. It must be "min2" for LoadMinsignal2 to see the value.
     */
    public void SaveMinsignal2(String key, int value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Reads "min2" with default 0. It is formatted with the same zero padding as the first
     * reminder's minutes.
     */
    public void LoadMinsignal2() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadedMin2=sharedPreferences.getInt("min2",0);
    }
}
