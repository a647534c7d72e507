/*
 * Shows the welcome and info text for the dominant-eye exercise, using the same layout as the
 * full-massage intro. Start closes this screen and opens DominantEye; the back key closes it and
 * opens Trainings instead of returning to the previous screen.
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

public class DominantEye0 extends Activity{

	

	//inst outputfield
	TextView titleText,inst1;

	Button start;
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Shares xfullmassage_step0 with FullMassage_Step0, so the view ids below are the ones
		// that layout defines.
		setContentView(R.layout.xfullmassage_step0);// page layout xml
	
		start = (Button)findViewById(R.id.Step0Start);
		
		
		inst1 = (TextView)findViewById(R.id.Step0help);
		inst1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst1.setText("Welcome!" +
		" If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\n" +
		"Basic instructions:\n" +
		"This is only one exercise that will determine your dominant eye.\n\n"+
		"Short info:\n" +
		"Most people have a dominant, or one eye that works a little bit harder than the other. " +
	      "You always use your dominant eye more even though you use both eyes to focus on an object. " +
	       "For most people the dominant eye is on the same side as the master hand and we use our dominant eye when peering through a telescope or a camera eyehole.");

		titleText = (TextView)findViewById(R.id.step0cimmm);
		titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		titleText.setText("DOMINANT EYE");
		
		start.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				// Finishing before starting the next screen keeps this intro off the back stack.
				finish();
		    	Intent intentstart = new Intent(DominantEye0.this, DominantEye.class);
		    	startActivity(intentstart);
				
			}
		});
	}
	
	 @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result; 
	 
	    switch (keyCode) { 
	      // Back is handled here rather than by the system: returning true after opening Trainings
	      // stops the default back behaviour.
	      case KeyEvent.KEYCODE_BACK: 
	        finish();
	    	Intent intentstart = new Intent(DominantEye0.this, Trainings.class);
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
