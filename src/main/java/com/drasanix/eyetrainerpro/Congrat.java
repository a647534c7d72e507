/*
 * Shows the end-of-training screen. It sets the congratulation texts in the Berlin Sans font and
 * plays the congrat sound once, as soon as the screen is created. The back button and the hardware
 * back key both finish this screen and open EyeTraineActivity. The share button calls
 * setConnection and then getID, both inherited from FacebookActivity.
 */
package com.drasanix.eyetrainerpro;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Congrat extends FacebookActivity {
    Button back, share;
    TextView congrat_text, excomplete_text, txtUserName;
    ProgressBar pbLogin;
    MediaPlayer congrat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congrat);

        back = (Button) findViewById(R.id.congrat_back);
        share = (Button) findViewById(R.id.congrat_share);

        // The player is created from the raw congrat resource here. It is started after the texts
        // are set, so the sound begins together with the screen.
        congrat = MediaPlayer.create(Congrat.this, R.raw.congrat);

        congrat_text = (TextView) findViewById(R.id.ccongrattext);
        congrat_text.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        congrat_text.setText("Congratulations!");

        excomplete_text = (TextView) findViewById(R.id.excompletetext);
        excomplete_text.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        excomplete_text.setText("Training completed!");

        congrat.start();

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Congrat.this.finish();
                Intent intentstart = new Intent(Congrat.this, EyeTraineActivity.class);
                startActivity(intentstart);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // On every tap the order is fixed: setConnection runs first, then getID.
                setConnection();
                getID(txtUserName, pbLogin);


            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and takes the same route as the back button, finishing this screen
        // and opening EyeTraineActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            Intent intentstart = new Intent(Congrat.this, EyeTraineActivity.class);
            startActivity(intentstart);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
