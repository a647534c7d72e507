/*
 * Shows the intro screen of the double vision training. It reuses the step-0 layout and font of
 * the other test intros but supplies a diplopia title and instructions. Start finishes this screen
 * and opens Dip_Step1, and the back key finishes it and opens Trainings, so this screen is removed
 * from the back stack in both cases.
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

public class Dip_Step0 extends Activity {
    Button start;
    TextView inst1, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout CB_Step0 uses, so it must contain the ids Step0Start, Step0help
        // and step0cimmm.
        setContentView(R.layout.xmyopia_step0);

        start = (Button) findViewById(R.id.Step0Start);
        inst1 = (TextView) findViewById(R.id.Step0help);
        inst1.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst1.setText("Welcome! If you are using EyeTrainer Pro for the first time, please check the help for some tips, warnings and brief usage instructions.\n\nBasic instructions:\nAlways wash your hands before touching your eyes! Do this training twice a day.\n\nShort info:\nDouble Vision (Diplopia)  may occur for many reasons but mostly it is caused by weakened or faulty eye muscles. However this training may correct the problem, it is suggested to see your eye doctor (ophthalmologist), since double vision may be caused by other factors that should be examined by a professional.");

        title = (TextView) findViewById(R.id.step0cimmm);
        title.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        title.setText("DOUBLE VISION (DIPLOPIA)");

        // The intro is finished before Dip_Step1 is launched, so it is not left under the new
        // screen.
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dip_Step0.this.finish();
                Intent intentstart = new Intent(Dip_Step0.this,
                        Dip_Step1.class);
                startActivity(intentstart);

            }
        });

    }
    /**
     * Returning true marks the back key as handled, so the default back action does not also run.
     * Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            Intent intentstart = new Intent(Dip_Step0.this, Trainings.class);
            startActivity(intentstart);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
