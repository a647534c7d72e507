/*
 * Shows the eye yoga intro screen. onCreate loads the layout, sets the instruction and title texts
 * in a font loaded from the app assets, and wires the Start button. Start closes this screen and
 * opens Yoga_Step1. The back key closes it and opens Trainings, so in both cases the intro does
 * not stay beneath the next screen.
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

public class Yoga_Step0 extends Activity {
	
	Button start;
	TextView inst1,titleText;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.xfullmassage_step0);
	
	 start = (Button) findViewById(R.id.Step0Start);
	 inst1 = (TextView) findViewById(R.id.Step0help);
	 // Loads the font from assets by path; the same file is loaded a second time for the title
	 // below rather than being shared.
	 inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	
	 inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions." +
	 		"\n\nBasic instructions:" +
	 		"\nAlways wash your hands before touching your eyes! Before you start the training, spend about a minute to relax and try to empty your mind as if you are meditating. Sit comfortable with your spine and neck straight. Do the training once or twice a day." +
	 		"\n\nShort info:" +
	 		"\nEye yoga is a natural approach for releasing the tension both from your eyes and your mind. Step 1,2 and 3 will strengthen your visual concentration. Step 5 will relax your eyes and help you keep balance between mental focus and imagination. Step 6 will teach you how to focus without straining your eyes.");
	 titleText =(TextView) findViewById(R.id.step0cimmm);
	 titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	 titleText.setText("EYE YOGA");
	
	 start.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// finish() runs before startActivity, so this intro is dropped and pressing back in
			// the first step will not return here.
			finish();
			Intent intentstart = new Intent(Yoga_Step0.this, Yoga_Step1.class);
            startActivity(intentstart);
			
		}
		 
	 });
	 }
	
	

		 @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        // Back is consumed by returning true, so the default behaviour does not run and
		        // the intro is replaced by the Trainings screen.
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            finish();
		            Intent intentstart = new Intent(this,
		                    Trainings.class);
		            startActivity(intentstart);
		            return true;
		        }
		        return super.onKeyDown(keyCode, event);
		    }
}
