/*
 * Shows the intro screen of the headache training: it fills a title and an info text in the
 * bundled font and waits for the user. Start finishes this screen and opens Head_Step1, while the
 * Back key finishes it and opens Trainings instead.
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

public class Head_Step0 extends Activity {
	
	/**importing*/
	Button start;
	TextView title;
	TextView inst1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfullmassage_step0);
        
        /**importing*/
		start = (Button) findViewById(R.id.Step0Start);
        inst1 = (TextView)findViewById(R.id.Step0help);
        // The font is loaded from the app's assets folder, and a missing file there makes
        // createFromAsset throw when this screen opens.
        inst1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
        inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\nBasic instructions:\nAlways wash your hands before touching your eyes! Try to choose a calm and quiet place while doing the exercises.\n\nShort info:\nA headache is a very common disorder affecting only one side of the head most of the time. They may be related to stress, depression, anxiety, a head injury, or holding your head and neck in an abnormal position and it lasts between 3 hours and 3 days. This training is a natural approach to make the pain in your head disappear with only some massaging and relaxing techinques.");
        title = (TextView)findViewById(R.id.step0cimmm);
        title.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
        title.setText("RELASE HEADACHE");
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing before starting the next step keeps this intro from being left below
                // Head_Step1 on the back stack.
                finish();
         	   Intent intentstart = new Intent(Head_Step0.this, Head_Step1.class);
                 startActivity(intentstart);  
            }
        });
    }  
    
    /**
     * Back is consumed by returning true and replaced with an explicit move to Trainings after
     * finishing this screen; every other key gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean bHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			Intent intentstart = new Intent(Head_Step0.this, Trainings.class);
		      startActivity(intentstart);  
		        return true;
		    }
		    else
		         bHandled = super.onKeyDown(keyCode, event); 

			return bHandled;
		}
        


	
}
