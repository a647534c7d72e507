/*
 * Shows the intro screen of the color blindness test by filling a shared step-0 layout with this
 * test's title and instructions in the bundled Berlin Sans font. The Start button closes this
 * screen and opens CB_Step1, and the back key closes it and opens Trainings. Both routes finish
 * this activity before starting the next one, so the intro is not left on the back stack.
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

public class CB_Step0 extends Activity {
    Button start;
    TextView inst1, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmyopia_step0);

        // The layout is the one named for the myopia step 0. Only the text set below turns it into
        // the color blindness intro, so the ids Step0Start, Step0help and step0cimmm must exist in
        // it.
        start = (Button) findViewById(R.id.Step0Start);
        inst1 = (TextView) findViewById(R.id.Step0help);
        inst1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\nBasic instructions:\nYour phone should be approx. 30cm or 1 feet far from your eyes. You have 3 seconds for every step to identify the number on the picture. At the end you will get a short rating about your color blindness severity.\n\nShort info:\nColor blindness is the inability or decreased ability to see color or perceive color differences under normal lighting conditions. This test is the short version of the famous Ishihara test. Since various mobile phones reproduce colors numerous ways, results are only for guiding purposes.");
        title = (TextView) findViewById(R.id.step0cimmm);
        title.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        title.setText("COLOR BLINDNESS TEST");

        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CB_Step0.this.finish();
                Intent intentstart = new Intent(CB_Step0.this,
                        CB_Step1.class);
                startActivity(intentstart);

            }
        });

    }
    /**
     * Back is replaced by an explicit jump to Trainings, and returning true consumes the key so
     * the default back action does not also run. Any other key falls through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            Intent intentstart = new Intent(CB_Step0.this, Trainings.class);
            startActivity(intentstart);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
