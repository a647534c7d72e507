/*
 * Runs one timed step of an eye exercise screen: an intro track plays, then a timer updates the
 * screen every three seconds and, once ten ticks have been counted, the next tick opens
 * Hyper_Step8. The intro's completion listener starts the timer, TimerMethod passes each tick to
 * the UI thread, and Timer_Tick counts ticks in intentcounter. onPause and onResume test whether
 * introSound is null to choose between pausing the intro and stopping the timer, since a null
 * field marks the intro as finished. The pause button and back key open a quit, continue or
 * restart dialog, and the jump button opens a step picker for steps 1 to 8; each first calls
 * onPause itself.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that every dialog here can share one onCancel handler.
 */
public class Hyper_Step7 extends Activity implements DialogInterface.OnCancelListener {

    TextView help, inst;              // help and FEJ variables
    ImageView fejImage, var;
    /**
     * Only ever set to 0, so the phase 0 block in Timer_Tick runs on every tick.
     */
    int phase = 0;                // loop controlling
    /**
     * Because each schedule call uses a zero first delay, ticks land at 0, 3000, 6000 ms and so on
     * after the timer starts.
     */
    long del = 3000;           // Timer period in milliseconds
    int rub_stat = 0;
    int inTimer = 0;
    Timer myTimer;            // var for Timer and palm
    int palmcounter = 0;
    /**
     * Number of ticks counted so far; it survives pauses because only a new activity resets it.
     */
    int intentcounter = 0;
    String intentclass;     // for intent
    int voice_controller = 0;    // playing controller
    MediaPlayer introSound;
    MediaPlayer focus, close;
    Button pauseb, jump;                    // pause button
    Dialog dialog, dialogjump;                   // dialog gen
    Button dCont, dQuit, dRest, djumpCont, djumpJump, djumpLeft, djumpRight;
    TextView dialogtext, jumptext, jumpstep;
    /**
     * Set to 1 by onPause and never cleared, so once the session has been paused it stays 1.
     */
    int paused = 0;                        // palya pause purpose
    /**
     * Playback position of the intro in milliseconds, saved in onPause and restored in onResume.
     */
    int length;                        // to remember the place of current song
    ImageView stepp;
    String state;
    int stepx, playStarted = 0;

    protected Handler _taskHandler = new Handler();

    protected Boolean isComplete = false;

    /**
     * Posted to the UI thread by TimerMethod because it changes views, which a Timer thread may
     * not touch.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            voice_controller = 1;
            // Checked before the increment below, so the tick that sees 10 is the eleventh:
            // without pauses, ticks at 0 to 27000 ms raise the count from 0 to 10, and the tick at
            // 30000 ms opens step 8.
            if (intentcounter == 10) {
                // Cancelling first keeps further ticks from starting step 8 a second time.
                myTimer.cancel();
                finish();
                focus.release();
                close.release();
                Intent intentstart = new Intent(Hyper_Step7.this, Hyper_Step8.class);
                Hyper_Step7.this.startActivity(intentstart);
            }
            // This is not an else branch, so it also runs on the tick that leaves this step.
            if (phase == 0) {
                var.setBackgroundResource(R.drawable.yoga_b_b);
                intentcounter = intentcounter + 1;
                phase = 0;
                inst.setText("FOCUS");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the volume keys change the music stream that the players use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhyper_step7);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseb = (Button) findViewById(R.id.pauseb3);
        stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);

        help = (TextView) findViewById(R.id.Step3help);
        inst = (TextView) findViewById(R.id.Step3inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Close your eyes and imagine the flame it is between your eyebrows. This may be hard at first time but keep practicing and it gets easier.");
        inst.setText("STARTING");
        this.fejImage = (ImageView) findViewById(R.id.Step3fej);
        this.var = (ImageView) findViewById(R.id.Step3var);
        fejImage.setBackgroundResource(R.drawable.fej_def); // fej pic as deafult
        var.setBackgroundResource(R.drawable.yoga_b_b);


        phase = 0;
        introSound = MediaPlayer.create(Hyper_Step7.this, R.raw.hyper_g);
        focus = MediaPlayer.create(Hyper_Step7.this, R.raw.focus);
        close = MediaPlayer.create(Hyper_Step7.this, R.raw.close);
        // A cancelled java.util.Timer cannot be scheduled again, which is why onResume replaces it
        // with a new one.
        myTimer = new Timer(); // Create Timer
        paused = 0;
        introSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer introSound) {
            	// Clearing the field tells onPause and onResume that the intro is over and the
            	// timer now drives the step.
            	Hyper_Step7.this.introSound = null;
                // Skips starting the timer if the session was paused at any point; after a resume,
                // onResume installs its own listener that starts it.
                if (paused == 0)
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            introSound.release();
                        }
                    }, 0, del);
            }
        });
        // A fresh activity always has 0 here, because only onResume sets it to 1, and that runs
        // after onCreate.
        if (playStarted == 0)
            introSound.start();  // start playing

        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called directly because opening a dialog does not pause the activity, yet the
                // intro or timer must stop while the dialog is open.
                onPause();
                dialog = new Dialog(Hyper_Step7.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                /**
                 * All the dialog components
                 */
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
                /**
                 * set font and dialog text
                 */
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                dQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the timer so that no later tick can open step 8 after the user has
                        // quit.
                        myTimer.cancel();
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Hyper_Step7.this, Trainings.class);
                        Hyper_Step7.this.startActivity(intentstart);
                    }

                });
                dCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Restarts playback or the timer from where onPause left it, which also
                        // sets up a new Timer.
                        onResume();
                    }

                });
                dRest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Hyper_Step7.this, Hyper_Step7.class);
                        Hyper_Step7.this.startActivity(intentstart);
                    }
                });
                dialog.setOnCancelListener(Hyper_Step7.this);
                dialog.show();
            }
        });


        jump = (Button) findViewById(R.id.jumps3);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(Hyper_Step7.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                /**
                 * All the dialog components
                 */
                dialogjump.setContentView(R.layout.dialogjump);
                dialogjump.setCancelable(true);
                jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
                /**
                 * set font and dialog text
                 */
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The picker starts at this step's own number.
                jumpstep.setText("7");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");

                djumpCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the number shown in the picker, which the arrow buttons keep
                        // between 1 and 8.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.cancel();
                        finish();
                        Intent intentstart = null;
                        try {
                            // Builds the target class by name, so 8 gives Hyper_Step8, and picking
                            // 7 restarts this step.
                            intentstart = new Intent(Hyper_Step7.this, Class.forName("com.drasanix.eyetrainerpro.Hyper_Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        Hyper_Step7.this.startActivity(intentstart);
                    }
                });
                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around, so going left from 1 shows 8.
                        if (stepx == 1) {
                            stepx = 8;
                        } else {
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around, so going right from 8 shows 1.
                        if (stepx == 8) {
                            stepx = 1;
                        } else {
                            stepx++;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                dialogjump.setOnCancelListener(Hyper_Step7.this);
                dialogjump.show();
            }
        });
    }

    /**
     * Runs on the Timer's background thread for every tick.
     */
    private void TimerMethod() {
        /**
         * Step is over the rest of the onCompletion must be different
         */
        introSound = null;


//This method is called directly by the timer
//and runs in the same thread as the timer.

//We call the method that will work with the UI
//through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Replaces the back key's default action, which would close the step, with the same dialog the
     * pause button shows; other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyConsumed;
        if (keyCode == KeyEvent.KEYCODE_BACK) // Si está pulsado el botón de volver
        {
            onPause();
            dialog = new Dialog(Hyper_Step7.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Hyper_Step7.this, Trainings.class);
                    Hyper_Step7.this.startActivity(intentstart);
                }
            });
            dCont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
            dRest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Hyper_Step7.this, Hyper_Step7.class);
                    Hyper_Step7.this.startActivity(intentstart);
                }
            });
            dialog.setOnCancelListener(Hyper_Step7.this);
            dialog.show();
            isKeyConsumed = true;
        } else {
            isKeyConsumed = super.onKeyDown(keyCode, event);
        }

        return isKeyConsumed;
    }

    /**
     * Runs both in the lifecycle and when a dialog button calls it directly.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // After the intro ends, only the timer needs stopping; before that, the intro is paused
        // and its position saved.
        if (introSound == null) {
            paused = 1;
            myTimer.cancel();
        } else if (introSound != null) {
            paused = 1;
            introSound.pause();
            length = introSound.getCurrentPosition(); //Save position to resume later
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer branch cancels the old Timer and makes a new one each time, because a
        // cancelled Timer cannot be reused.
        if (introSound == null) {
            myTimer.cancel();
            myTimer = new Timer(); // Create Timer
            // During the first lifecycle resume, paused is still 0, so no timer starts here and
            // the intro's completion listener starts it instead.
            if (paused == 1)
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
        } else if (introSound != null) {
            playStarted = 1;
            // Resumes the intro only after a real pause, so the first lifecycle resume does not
            // restart a track that is already playing.
            if (paused == 1) {
                introSound.seekTo(length);
                introSound.start();
                // Replaces the listener from onCreate, whose paused check would now always block
                // the timer because paused stays 1.
                introSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer introSound) {
                    	Hyper_Step7.this.introSound = null;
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





	/**
	 * Handles a dialog closed by the back key or a tap outside it. The session resumes only when
	 * the activity is not finishing.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	/**
	 * The intro player is skipped here once its track has finished, because the field has been set
	 * to null by then.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (introSound != null) introSound.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
