/*
 * Runs one timed eye-movement exercise screen. An intro clip plays first. Then a Timer ticking
 * every del milliseconds posts Timer_Tick to the UI thread, which cycles the figure through left,
 * right, up and down and opens Myopia_Step3 after 62 moves. introSound doubles as the phase flag:
 * it is non-null while the clip plays or is paused and null once ticking starts, and onPause and
 * onResume branch on it to pause the clip or to cancel and rebuild the timer. The pause button and
 * Back show one Quit/Continue/Restart dialog, and a jump dialog picks a step from 1 to 5.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the cancel callback of both dialogs, so closing one with Back or an outside touch
 * resumes the exercise.
 */
public class Myopia_Step2 extends Activity implements DialogInterface.OnCancelListener {
    Dialog dialog,dialogjump;
    /**
     * Intro clip; the field is set to null once the clip completes, and that null is what onPause
     * and onResume read as the tick phase.
     */
    MediaPlayer introSound;
    /**
     * Drives the direction ticks; a cancelled java.util.Timer cannot be scheduled again, so
     * onResume replaces it with a new one.
     */
    Timer myTimer;
    /**
     * length holds the clip position in milliseconds saved by onPause; stepx is the step number
     * shown in the jump dialog.
     */
    int length,stepx;
    Button pauseb,dQuit,dCont,dRest,jump,djumpJump,djumpCont,djumpLeft,djumpRight;
    ImageView fej,var;
    /**
     * Direction index: 0 shows left next, 1 right, 2 up, 3 down, then back to 0.
     */
    int a = 0;
    /**
     * Tick period in milliseconds; with the 62-move limit the tick phase lasts 62 × 400 = 24800
     * ms, about 24.8 seconds.
     */
    long del = 400;
    TextView help,inst,dialogtext,jumptext,jumpstep;
    int rub_stat = 0;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Number of moves shown so far; Timer_Tick leaves for the next step once it reaches 62.
     */
    int intentcounter = 0;
    int voice_controller = 0;
    /**
     * paused becomes 1 on the first pause and is never set back to 0; p becomes 1 in onResume.
     */
    int paused = 0,p=0;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    String state,intentclass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream the clip plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xmyopia_step2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseb = (Button)findViewById(R.id.pauseb4);
        help = (TextView)findViewById(R.id.Step4help);
        inst = (TextView)findViewById(R.id.Step4inst);

        help.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/berlin-sans-fb-demi-bold.ttf"));

        help.setText("Choose a comfortable speed and move your eyes according to the instructions showed by the figure: left, right, up and down for 30 seconds.");
        inst.setText("STARTING");
        fej = (ImageView)findViewById(R.id.Step4fej);
        var = (ImageView)findViewById(R.id.Step4var);

        fej.setBackgroundResource(R.drawable.fej_def);
        var.setBackgroundResource(R.drawable.look_def);
        a = 0;

        // MediaPlayer.create returns an already prepared player, so start can be called on it
        // without a prepare step.
        introSound = MediaPlayer.create(Myopia_Step2.this, R.raw.myopiastep_b);

        myTimer = new Timer();
        paused = 0;
        introSound.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(final MediaPlayer introSound) {
            	// Clearing the field marks the tick phase, so later pause and resume calls act on
            	// the timer instead of the player.
            	Myopia_Step2.this.introSound = null;
                // Ticks start only if no pause has happened; after a pause, onResume installs its
                // own listener to start them instead.
                if (paused == 0){
                    // Fixed-delay schedule: the first tick runs at once, then one every del ms on
                    // the timer thread.
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // introSound here is the completed player passed to this callback, not
                            // the field, which is already null.
                            introSound.release();
                        }
                    }, 0, del);
                }

            }
        });
        // p is still 0 at this point because only onResume sets it, so the clip starts on every
        // create.
        if (p == 0){
            introSound.start();
        }

        //pause button
        pauseb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling onPause directly pauses the clip or cancels the timer while the dialog
                // is shown.
                onPause();
                dialog = new Dialog(Myopia_Step2.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
                dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
                dCont = (Button)dialog.findViewById(R.id.dialogContinue);
                dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myTimer.cancel();
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Myopia_Step2.this,Trainings.class);
                        startActivity(intentstart);
                    }
                });
                dCont.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Restarts the timer or continues the clip from the saved position,
                        // depending on the phase.
                        onResume();
                    }
                });
                dRest.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                        // Relaunching this same activity resets the clip, a and the move count to
                        // their starting values.
                        Intent intentstart = new Intent(Myopia_Step2.this,Myopia_Step2.class);
                        startActivity(intentstart);
                    }
                });

                // Cancelling with Back or an outside touch also resumes, through onCancel.
                dialog.setOnCancelListener(Myopia_Step2.this);
                dialog.show();

            }
        });


        //jumpdialog

        jump = (Button)findViewById(R.id.jumps4);
        jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(Myopia_Step2.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                dialogjump.setCancelable(true);
                jumptext = (TextView)dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView)dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button)dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The selector starts at this screen's own step number.
                jumpstep.setText("2");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.cancel();
                        finish();
                        Intent intentstart = null;
                        try {
                            // The target class name is built from the chosen number, so choosing 3
                            // opens Myopia_Step3; the arrows allow only 1 to 5.
                            intentstart = new Intent(Myopia_Step2.this,Class.forName("com.drasanix.eyetrainerpro.Myopia_Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intentstart);
                    }
                });
                djumpLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps downward: 2 becomes 1, and 1 becomes 5.
                        if (stepx == 1){stepx = 5;}else {stepx = stepx - 1;}
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps upward: 4 becomes 5, and 5 becomes 1.
                        if (stepx == 5){stepx = 1;}else {stepx = stepx + 1;}
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });

                dialogjump.setOnCancelListener(Myopia_Step2.this);
                dialogjump.show();
            }
        });

    }

    //TIMER METHOD
    private void TimerMethod() {
        // Runs on the timer thread; clearing introSound keeps the phase flag at the tick phase,
        // and the view changes are posted to the UI thread because views may only be changed
        // there.
        introSound = null;
        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            voice_controller = 1;
            // The check runs before the move is counted, so the 63rd tick, 62 × 400 = 24800 ms
            // after the first, opens Myopia_Step3; the 62 moves are 15 full cycles plus left and
            // right.
            if (intentcounter == 62) {
                myTimer.cancel();
                finish();
                Intent intentstart = new Intent(Myopia_Step2.this, Myopia_Step3.class);
                startActivity(intentstart);
            }
            // Each tick shows the direction for a, counts it, and advances a, giving the order
            // left, right, up, down.
            if (a == 0) {

                var.setBackgroundResource(R.drawable.look_left);
                intentcounter = intentcounter + 1;
                a = 1;
                inst.setText("LEFT");
            }
            else if (a == 1) {

                var.setBackgroundResource(R.drawable.look_right);
                intentcounter = intentcounter + 1;
                a = 2;
                inst.setText("RIGHT");
            }
            else if (a == 2) {

                var.setBackgroundResource(R.drawable.look_up);
                intentcounter = intentcounter + 1;
                a = 3;
                inst.setText("UP");
            }
            else if (a == 3) {

                var.setBackgroundResource(R.drawable.look_down);
                intentcounter = intentcounter + 1;
                a = 0;
                inst.setText("DOWN");
            }
        }
    };

    //back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the same dialog as the pause button instead of leaving the screen; returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onPause();
            dialog = new Dialog(Myopia_Step2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
            dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
            dCont = (Button)dialog.findViewById(R.id.dialogContinue);
            dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Myopia_Step2.this,Trainings.class);
                    startActivity(intentstart);
                }
            });
            dCont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
            dRest.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Myopia_Step2.this,Myopia_Step2.class);
                    startActivity(intentstart);
                }
            });

            dialog.setOnCancelListener(Myopia_Step2.this);
            dialog.show();
            return true;
        }
        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }


    //pause,resume
    @Override
    protected void onPause() {
        super.onPause();
        // No clip means the tick phase, so the timer is cancelled and the next onResume builds a
        // new one.
        if (introSound == null){
            paused= 1;
            myTimer.cancel();
        }
        else if (introSound != null){
            paused = 1;
            introSound.pause();
            // Saved so onResume can seek back to the same spot.
            length = introSound.getCurrentPosition();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Timer is needed because the old one was cancelled; a and intentcounter keep
        // their values, so the cycle and the 62-move count go on where they stopped.
        if (introSound == null){
            myTimer.cancel();
            myTimer = new Timer();
            if (paused == 1){
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
            }
        }
        else if (introSound != null) {

            p = 1;
            // Right after onCreate, paused is 0 and the clip is already playing, so this branch
            // then leaves it alone.
            if (paused == 1){
                introSound.seekTo(length);
                introSound.start();
                // This listener replaces the one set in onCreate, whose paused check would now
                // keep the ticks from starting.
                introSound.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(final MediaPlayer introSound) {
                    	Myopia_Step2.this.introSound = null;
                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                TimerMethod();
                                introSound.release();
                            }
                        }, 0, del);
                    }
                });
            }
        }

    }


	@Override
	public void onCancel(DialogInterface dialog) {
		// Quit and Restart cancel the dialog and then finish, so the cancel callback finds the
		// activity finishing and does not resume the exercise.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only non-null if the activity ends during the intro; once the clip completes, the field
		// is already null.
		if (introSound != null) introSound.release();
	}
}
