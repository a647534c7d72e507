/*
 * Shows the welcome and info text for the full eye massage training and leads into its first step.
 * Start closes this screen and opens FullMassage_Step1; the back key closes it and opens
 * Trainings.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FullMassage_Step0 extends Activity{

	

	//inst outputfield
	TextView titleText,inst1;

	Button start;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfullmassage_step0);// page layout xml
	
		start = (Button)findViewById(R.id.Step0Start);
		
		
		inst1 = (TextView)findViewById(R.id.Step0help);
		// The font comes from the app's assets folder; if the file is missing, createFromAsset
		// throws and the screen fails to open.
		inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome!" +
		" If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
		"Basic instructions:\n" +
		"Firstly, always wash your hands before touching your eyes! Keep your eyes closed while doing the exercises and do the training twice a day.\n\n"+
		"Short info:\n" +
		"Eye massages are proven to be extremely useful for eye problems by relieving, firming and healing the eye. " +
	      "These exercises will increase blood circulations inside the eye so you will feel refreshed and relaxed. " +
	      "This training is very popular in Chinese who discovered that eye massages are not only useful to keep the eye healthy " +
	      "but also reverse the escalation of myopia (nearsightedness).");

		
		titleText = (TextView)findViewById(R.id.step0cimmm);
		titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		titleText.setText("FULL EYE MASSAGE");
		
		start.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				// Finishing first keeps this intro off the back stack before the first massage
				// step opens.
				finish();
		    	Intent intentstart = new Intent(FullMassage_Step0.this, FullMassage_Step1.class);
		    	startActivity(intentstart);
				
			}
		});
	}
	
	 @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result; 
	 
	    switch (keyCode) { 
	      // Returning true after opening Trainings replaces the system's default back behaviour.
	      case KeyEvent.KEYCODE_BACK: 
	        finish();
	    	Intent intentstart = new Intent(FullMassage_Step0.this, Trainings.class);
	    	startActivity(intentstart);
	        result = true; 
	        break; 
	 
	      default: 
	        result = super.onKeyDown(keyCode, event); 
	        break; 
	    } 
	    return result; 
	  }

}
