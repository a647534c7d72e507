/*
 * Intro screen for the hyperopia training that shows fixed instructions and a seek bar for the
 * candle focus time. The time is loaded from and written back to the default shared preferences
 * under the key "ftime". Seek bar position p maps to p*15+15 seconds, so position 0 is 15 s and
 * position 3 is 60 s. The start button opens Hyper_Step1 and the back key opens Trainings; both
 * close this screen first.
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
import android.widget.SeekBar;
import android.widget.TextView;

public class Hyper_Step0 extends Activity implements SeekBar.OnSeekBarChangeListener
{
	TextView titleText,inst1,seeka;
	SeekBar seek;
	Button start;
	/**
	 * Current focus time in seconds; set by LoadFtime before any view exists, then by every seek
	 * bar change.
	 */
	long pr;
	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xhyper_step0);
		
		// Must run before the label text and the seek position below, since both read pr.
		LoadFtime();
		
		start=(Button)findViewById(R.id.Step0Start);

		inst1=(TextView)findViewById(R.id.Step0help);
		inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		inst1.setText(
				"Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
				"Basic instructions:\n" +
				"Always wash your hands before touching your eyes! Any time you feel hard to keep your eyes focused, stop and take a short break. For good results you may need to gradually increase the time of focusing from 15 seconds to 90 seconds. Do this training everyday.\n\n" +
				"Short info:\n" +
				"Hyperopia (farseightedness) is a vision problem that prevents you from seeing objects clearly that are close-up however far objects can be seen sharply. This training includes the candle method which is a vision exercise known to provide very good results for improving eyesight naturally and reduce the symptoms of hyperopia.");
		titleText=(TextView)findViewById(R.id.step0cimmm);
		titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		titleText.setText("FARSEIGHTEDNESS (HYPEROPIA)");

		seek=(SeekBar)findViewById(R.id.seekBar1);
		seek.setOnSeekBarChangeListener(this);

		seeka=(TextView)findViewById(R.id.seek_amount);
		seeka.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		// seeka must be assigned before the setProgress call below, because a progress change
		// invokes onProgressChanged, which writes to seeka; the position is the inverse mapping,
		// e.g. pr 60 gives (60-15)/15 = 3.
		seeka.setText("candle focus time: "+pr+" sec");

		// focus time goes in 15 second steps starting at 15
		seek.setProgress((int)((pr-15)/15));
		
		start.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Closing first keeps this screen off the back stack once the step screen opens.
				finish();
				Intent intentstart = new Intent(Hyper_Step0.this, Hyper_Step1.class);
				startActivity(intentstart);
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			finish();
			Intent intentstart = new Intent(Hyper_Step0.this, Trainings.class);
			startActivity(intentstart);
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
	{
		// Example: progress 2 gives 15*2+15 = 45 seconds.
		pr=(15*progress)+15;
		seeka.setText("candle focus time: "+pr+" sec");
		// Saves on every change, including intermediate positions while dragging, so the last
		// position reached is the one that persists.
		SaveFtime("ftime", pr);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
	
	
	public void SaveFtime(String key, long value)  
	{  
	   sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  
	   SharedPreferences.Editor editor = sharedPreferences.edit();  
	   // The same "ftime" key is read back by LoadFtime, in seconds.
	   editor.putLong(key, value);   
	   // commit() writes synchronously on the calling thread and returns whether the write
	   // succeeded.
	   editor.commit();  
	}  
	   
	public void LoadFtime()
	{  
	   sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());     
	   // Falls back to 15 seconds, which is seek bar position 0, when "ftime" has never been
	   // saved.
	   pr=sharedPreferences.getLong("ftime", 15);
	} 



}
