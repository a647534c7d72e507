/*
 * Lets the user pick a date and time for a reminder notification. At start, a saved hour, minute
 * and on/off flag are loaded from the default SharedPreferences and reported in a toast, and a
 * ScheduleClient is bound to receive the chosen Calendar. Each new choice is scheduled and written
 * back under the same keys. The service is unbound in onStop, and the back key or back button
 * returns to Options.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class MainActivity extends Activity {
	int onoff;
	int loadedSignal;
	int loadedMin;
	int loadedHour;
	SharedPreferences sharedPreferences;
	EditText et1, et2, et3;
	private ScheduleClient scheduleClient;
	private DatePicker picker;
	private TimePicker tpicker;
	TextView titleText;
	Button stop;
	Button Dalarmback;
	Button Dalarmset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarmproba);

		LoadHoursignal();
		LoadMinsignal();
		LoadSignal();

		this.scheduleClient = new ScheduleClient(this);
		this.scheduleClient.doBindService();

		picker = (DatePicker) findViewById(R.id.scheduleTimePicker);
		tpicker = (TimePicker) findViewById(R.id.timePicker1);
		titleText = (TextView) findViewById(R.id.dalarmCimtext);
		Dalarmback = (Button) findViewById(R.id.dalarmBack);
		Dalarmset = (Button) findViewById(R.id.dalarmset);

		titleText.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));

		tpicker.setIs24HourView(true);
		Dalarmback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
				Intent intentstart = new Intent(MainActivity.this,
						Options.class);
				startActivity(intentstart);
			}

		});

		// A signal of 0 is the default when nothing has been saved, meaning no notification has
		// been set yet.
		if (loadedSignal == 0) {

			Toast.makeText(
					MainActivity.this,
					"Notification has not been set.",
					Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					MainActivity.this,
					"Notification set for: " + loadedHour + ":" + ((loadedMin < 10)? "0" + loadedMin : loadedMin),
					Toast.LENGTH_LONG).show();

	}

	public void onDateSelectedButtonClick(View v) {

		int day = picker.getDayOfMonth();
		// DatePicker months are zero-based like Calendar's, so the value is passed to c.set
		// unchanged.
		int month = picker.getMonth();
		int year = picker.getYear();
		int hour = tpicker.getCurrentHour();
		int min = tpicker.getCurrentMinute();
		GlobalVars.setAlarmId(1);

		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		// Seconds are zeroed so the notification is due at the start of the chosen minute.
		c.set(Calendar.SECOND, 0);

		scheduleClient.setAlarmForNotification(c);
		// Saved after scheduling so the next onCreate can report the time in its toast.
		SaveSignal("signal", 1);
		SaveHoursignal("hour", hour);
		SaveMinsignal("min", min);

		Toast.makeText(this,
				"Notification set for: " + hour + ":" + ((min < 10)? "0" + min : min),
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {

		// Unbinding in onStop pairs with the bind done in onCreate.
		if (scheduleClient != null)
			scheduleClient.doUnbindService();

		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Finishing before starting Options keeps this screen off the back stack.
			finish();
			Intent intentstart = new Intent(MainActivity.this, Options.class);
			startActivity(intentstart);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void SaveHoursignal(String key, int value)

	{
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);

		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();

	}

	public void LoadHoursignal() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to 0 when the key has never been saved; the minute and signal loaders do the
		// same.
		loadedHour = sharedPreferences.getInt("hour", 0);

	}

	public void SaveMinsignal(String key, int value)

	{
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);

		editor.commit();

	}

	public void LoadMinsignal() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		loadedMin = sharedPreferences.getInt("min", 0);

	}

	public void SaveSignal(String key, int value)

	{
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);

		editor.commit();

	}

	public void LoadSignal() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		loadedSignal = sharedPreferences.getInt("signal", 0);

	}

}
