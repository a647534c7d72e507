/*
 * Shows the welcome screen of the daily training, with its title and usage text. The start button
 * finishes this screen and opens Step1. The back key finishes it and returns to the Trainings menu
 * instead of taking the default back behavior.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class TrainingStep0 extends Activity {
	Button start;
	TextView inst1;
	TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traning_step0);
		
		start=(Button)findViewById(R.id.Step0Start);
		inst1=(TextView)findViewById(R.id.Step0help);
		inst1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions for the steps.\n\nThe first time you may want to go through the training quickly without doing the real exercises. This will give you a rough picture about the whole training and you can easily complete the exercises in the future by following only the voices or without them. \n\nLet's preserve your eye health! ");
		titleText = (TextView)findViewById(R.id.step0cimmm);
		titleText.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		titleText.setText("DAILY TRAINING");
		
		start.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	// Finishing first means that pressing back in the next step does not return here.
            	finish();
				
				Intent intentstart = new Intent(TrainingStep0.this, Step1.class);
				startActivity(intentstart);
            	
            }
        });
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes back to the menu; returning true consumes the key so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			
			Intent intentstart = new Intent(TrainingStep0.this, Trainings.class);
			startActivity(intentstart);
			return true;
			
		}
		
		// All other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
