/*
 * Shows the introduction screen for the myopia training. It applies one asset font to the help
 * text and the title and sets both texts in code. The Start button finishes this screen and opens
 * Myopia_Step1, while the Back key finishes it and opens Trainings.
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

public class Myopia_Step0 extends Activity {
    Button start;
    TextView inst1, titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xmyopia_step0);

        start = (Button)findViewById(R.id.Step0Start);
        inst1 = (TextView)findViewById(R.id.Step0help);
        // One Typeface is created and shared by both text views, so the asset is read only once.
        Typeface sansfbFont = Typeface.createFromAsset(getAssets()
                , "fonts/berlin-sans-fb-demi-bold.ttf");
        inst1.setTypeface(sansfbFont);

            // Setting the text here replaces whatever the layout defines for this view.
            inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions." +
                    "\n\nBasic instructions:\n" + "Always wash your hands before touching your eyes! Do the training once or twice a day." +
                    "\n\nShort info:\n" + "Myopia (nearseightedness) is a vision problem that prevents you from seeing objects far from you clearly however near objects can be seen sharply. Most of these exercises are from the so-called Bates method which was introduced first by Dr." +
                    " William Bates. Some people believe that this method improved their vision by reducing myopia but please note that there is no evidence that these exercises have any effect on it and myopia can be only reversed effectively if that is in slight condition." +
                    " Myopia seems to be linked with lack of Vitamin D so one of the steps needs the sun to create it.") ;



        // The title gets the same font and fixed text as the help view, again overriding the
        // layout.
        titleText=findViewById(R.id.step0cimmm);
        titleText.setTypeface(sansfbFont);
        titleText.setText("NEARSEIGHTEDNESS (MYOPIA)");

         start.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // finish() comes before the next screen is started, so this intro is not left on
                 // the back stack behind Myopia_Step1.
                 finish();
                 Intent intentstart = new Intent(Myopia_Step0.this,Myopia_Step1.class);
                 startActivity(intentstart);


             }
         });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean output;
        // Back returns to the trainings list
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            Intent intentstart = new Intent(this,Trainings.class);
            startActivity(intentstart);

            // Returning true consumes Back, so only the redirect to Trainings happens and the
            // default finish-and-return does not also run.
            output = true;
        }
        else
            output = super.onKeyDown(keyCode,event);
        return output;
    }
}
