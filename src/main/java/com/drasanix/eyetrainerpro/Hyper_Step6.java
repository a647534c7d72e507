/*
 * Runs one timed focusing step of an eye-training sequence. It plays a narration clip first and
 * then counts twenty ticks on a Timer before moving on to Hyper_Step7. The tick length comes from
 * a saved duration in shared preferences, so the counted part lasts that many seconds. The pause
 * button and the back key both call onPause() by hand and then open a dialog whose buttons quit,
 * continue or restart the step. A second dialog lets the user choose any step from 1 to 8 and
 * opens it by class name. The field mediaPlayer is set to null once the clip ends, and onPause()
 * and onResume() use that to decide whether to act on the audio or on the timer.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step6 extends Activity implements DialogInterface.OnCancelListener {

    String state;
    String intentclass;
    /**
     * Duration of the counted phase in seconds, read by LoadFtime(); defaults to 15 when the
     * preference is absent.
     */
    long savedTime;

    // Declare a shared preference object - to gain access
    SharedPreferences sharedPreferences;

    /**
     * Each cancel() ends this Timer for good, so onResume() replaces it with a new Timer before it
     * schedules anything again.
     */
    Timer myTimer;

    Button pauseb;
    Button jump;
    Button dCont;
    Button dQuit;
    Button dRest;
    Dialog dialog;
    TextView dialogtext;
    /**
     * Step-jump dialog; it is rebuilt on every press of the jump button and shares this activity
     * as its cancel listener with the pause dialog.
     */
    Dialog dialogjump;

    Button djumpCont;
    Button djumpJump;
    Button djumpLeft;
    Button djumpRight;

    TextView jumptext;
    TextView jumpstep;

    TextView inst;
    TextView help;


    ImageView backgroundImage;
    ImageView stepp;

    ImageView var;
    MediaPlayer mediaPlayer;

    /**
     * Stays 0 throughout, so every tick takes the single branch in Timer_Tick.
     */
    int phase = 0;
    /**
     * Tick period in milliseconds, recalculated in onCreate from savedTime.
     */
    long del = 250;
    int rub_stat = 0;
    int stepx;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Number of ticks handled so far; the tick that finds it at 20 advances to the next step.
     */
    int intentcounter = 0;
    int voice_controller = 0;

    /**
     * Set to 1 by onPause(); onResume() reschedules the timer or restarts audio only when this is
     * 1.
     */
    int paused = 0;
    /**
     * Set by onResume(), which the system calls after onCreate, so it is still 0 when onCreate
     * checks it.
     */
    int resumedFlag = 0;
    /**
     * Playback position in milliseconds saved at pause, used by seekTo() when playback resumes.
     */
    int length;

    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.xhyper_step6);


        // Must run before del is computed, because del is derived from savedTime.
        LoadFtime();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Splits the duration into 20 ticks. For example, with savedTime 15 the result is 15 *
        // 1000 / 20 = 750 ms, and the 21st tick, which fires at 15000 ms, ends the step.
        del = (savedTime * 1000) / 20;
        pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
        stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);

        help = (TextView) findViewById(R.id.xYoga_Step1help);
        inst = (TextView) findViewById(R.id.xYoga_Step1inst);

        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");
        help.setTypeface(tf1);
        inst.setTypeface(tf1);

        help.setText("Open your eyes and focus on the candle light again without blinking. You may feel the urge to move your " +
                "eyes or close them but try to resist. Your eyes may start watering but it is normal.");
        inst.setText("STARTING");


        backgroundImage = (ImageView) findViewById(R.id.xYoga_Step1fej);
        var = (ImageView) findViewById(R.id.xYoga_Step1var);


        backgroundImage.setBackgroundResource(R.drawable.hyper_b);
        var.setBackgroundResource(R.drawable.yoga_closed);
        var.setVisibility(View.GONE);

        phase = 0;
        mediaPlayer = MediaPlayer.create(this, R.raw.hyper_f);
        myTimer = new Timer();
        paused = 0;
        //sets up a listener for the mediaPlayer
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            	// Clearing the field tells onPause(), onResume() and onDestroy() that the timer
            	// phase has begun and the player should no longer be used.
            	Hyper_Step6.this.mediaPlayer = null;
                // If the user paused before the clip ended, nothing is scheduled here; onResume()
                // starts the timer later.
                if (paused == 0)
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            mediaPlayer.release();
                        }
                    }, 0, del);
            }
        });

        if (resumedFlag == 0)
            mediaPlayer.start();

        // Calls onPause() directly so that audio or the timer stops while the dialog is open.
        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPause();
                {
                    dialog = new Dialog(Hyper_Step6.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialogback);
                    dialogtext = ((TextView) dialog.findViewById(R.id.dialogtext));
                    dQuit = ((Button) dialog.findViewById(R.id.dialogQuit));
                    dCont = ((Button) dialog.findViewById(R.id.dialogContinue));
                    dRest = ((Button) dialog.findViewById(R.id.dialogRestartStep));
                    Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");

                    dialogtext.setTypeface(tf1);
                    dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");


                    dQuit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Stops the ticks so the finished activity does not go on to open
                            // Hyper_Step7.
                            myTimer.cancel();
                            dialog.cancel();
                            finish();
                            Intent intentstart = new Intent(Hyper_Step6.this, Trainings.class);
                            startActivity(intentstart);
                        }
                    });
                    dCont.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Calls onResume() by hand because dismiss() does not trigger the
                            // cancel listener.
                            onResume();
                        }
                    }); // add a click listener to the button
                    dRest.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                            finish();
                            // Restart finishes this instance and launches a new one, so the clip
                            // and the counter start again from zero.
                            Intent intentstart = new Intent(Hyper_Step6.this, Hyper_Step6.class);
                            startActivity(intentstart);
                        }
                    });

                    // Cancelling the dialog, for example with the back key, goes to onCancel(),
                    // which resumes the step unless the activity is finishing.
                    dialog.setOnCancelListener(Hyper_Step6.this);
                    dialog.show();
                }
            }
        });

        jump = (Button) findViewById(R.id.xYoga_jump1);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the dialog appears, just as the pause button does.
                onPause();
                {
                    dialogjump = new Dialog(Hyper_Step6.this);
                    dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogjump.setContentView(R.layout.dialogjump);
                    dialogjump.setCancelable(true);
                    jumptext = ((TextView) dialogjump.findViewById(R.id.jumpdialogtext));
                    jumpstep = ((TextView) dialogjump.findViewById(R.id.jumpdialogstep));
                    djumpCont = ((Button) dialogjump.findViewById(R.id.jumpdialogcontinue));
                    djumpJump = ((Button) dialogjump.findViewById(R.id.jumpdialogjump));
                    djumpLeft = ((Button) dialogjump.findViewById(R.id.jumpLeft));
                    djumpRight = ((Button) dialogjump.findViewById(R.id.jumpRight));

                    Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");

                    jumpstep.setTypeface(tf1);
                    // The selector starts at this step's own number.
                    jumpstep.setText("6");
                    jumptext.setTypeface(tf1);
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

                                                         // The value shown in the selector picks the target
                                                         // class.
                                                         stepx = Integer.parseInt(jumpstep.getText().toString());
                                                         dialogjump.cancel();
                                                         finish();
                                                         Intent intentstart = null;
                                                         try {
                                                             // Builds the class name by appending the number, so
                                                             // 3 gives com.drasanix.eyetrainerpro.Hyper_Step3. A
                                                             // ClassNotFoundException is only printed.
                                                             intentstart = new Intent(Hyper_Step6.this, Class.forName("com.drasanix.eyetrainerpro.Hyper_Step" + stepx));
                                                         } catch (ClassNotFoundException e) {
                                                             e.printStackTrace();
                                                         }
                                                         startActivity(intentstart);
                                                     }
                                                 }
                    );

                    djumpLeft.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {

                                                         stepx = Integer.parseInt(jumpstep.getText().toString());
                                                         // The selector wraps around from 1 back to 8.
                                                         if (stepx == 1)
                                                             stepx = 8;
                                                         else stepx--;
                                                         jumpstep.setText(String.valueOf(stepx));

                                                     }
                                                 }
                    );

                    djumpRight.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          stepx = Integer.parseInt(jumpstep.getText().toString());
                                                          // The selector wraps around from 8 forward to 1.
                                                          if (stepx == 8)
                                                              stepx = 1;
                                                          else stepx++;
                                                          jumpstep.setText(String.valueOf(stepx));
                                                      }
                                                  }
                    );

                    dialogjump.setOnCancelListener(Hyper_Step6.this);
                    dialogjump.show();
                }
            }
        });


    }

    /**
     * Runs on the Timer thread. It posts Timer_Tick so that views are updated only on the UI
     * thread.
     */
    private void TimerMethod() {

        mediaPlayer = null;
        this.runOnUiThread(Timer_Tick);


    }


    /**
     * The counter check comes before the increment. Ticks 1 through 20 raise intentcounter from 0
     * to 20, and the next tick moves to Hyper_Step7.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {

            voice_controller = 1;


            // Cancelling the timer first keeps any later tick from starting Hyper_Step7 a second
            // time.
            if (intentcounter == 20) {
                myTimer.cancel();

                finish();
                Intent intentstart = new Intent(Hyper_Step6.this, Hyper_Step7.class);
                startActivity(intentstart);

            }

                // Sets the closed-eye image on var, but onCreate made var GONE, so only the FOCUS
                // text is visible.
                if (phase == 0) {
                    var.setBackgroundResource(R.drawable.yoga_closed);
                    intentcounter++;
                    phase = 0;

                    inst.setText("FOCUS");


                }

            }


    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back opens the same quit, continue and restart dialog as the pause button, and returning
        // true stops the activity from closing.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            onPause();

            {
                dialog = new Dialog(Hyper_Step6.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = ((TextView) dialog.findViewById(R.id.dialogtext));
                dQuit = ((Button) dialog.findViewById(R.id.dialogQuit));
                dCont = ((Button) dialog.findViewById(R.id.dialogContinue));
                dRest = ((Button) dialog.findViewById(R.id.dialogRestartStep));
                Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf");

                dialogtext.setTypeface(tf1);
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");


                dQuit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myTimer.cancel();
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Hyper_Step6.this, Trainings.class);
                        startActivity(intentstart);
                    }
                });
                dCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        onResume();
                    }
                }); // add a click listener to the button
                dRest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Hyper_Step6.this, Hyper_Step6.class);
                        startActivity(intentstart);
                    }
                });

                dialog.setOnCancelListener(Hyper_Step6.this);
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Runs both from the system and from the manual calls above. While audio is still playing, the
     * position is saved; once it has ended, the timer is cancelled instead.
     */
    @Override
    protected void onPause() {

        // Always call the superclass method first
        super.onPause();
        // A null player means the clip has finished, so the Timer is what has to stop.
        if(mediaPlayer == null) {
				{
					paused = 1;
					myTimer.cancel();
				}

        }
        else if(mediaPlayer != null) {
			{
				// Pausing the player and saving the position lets onResume() continue from the
				// same point.
				paused = 1;
				mediaPlayer.pause();
				length = mediaPlayer.getCurrentPosition();
			}

        }
    }


    /**
     * Runs on the system resume that follows onCreate as well as on the manual Continue calls. On
     * that first run paused is 0, so it only sets resumedFlag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Timer phase: a new Timer is needed because the old one may have been cancelled by
        // onPause().
        if(mediaPlayer == null) {
            myTimer.cancel();
            // Ticks resume with intentcounter unchanged, so the remaining count carries over the
            // pause.
            myTimer = new Timer();
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
            }

        }
        else if(mediaPlayer != null) {
            resumedFlag = 1;
            // Audio phase: playback resumes at the saved position, and a new completion listener
            // is set that starts the ticks.
            if (paused == 1) {
                mediaPlayer.seekTo(length);
                mediaPlayer.start();
                // This listener schedules ticks without checking paused.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    	Hyper_Step6.this.mediaPlayer = null;
                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                TimerMethod();
                                mediaPlayer.release();
                            }
                        }, 0, del);
                    }
                });
            }


        }

    }

    /**
     * Reads the focus duration from the default shared preferences under the key "ftime" into
     * savedTime.
     */
    public void LoadFtime() {

        //Retrieving from a SharedPreference object
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        savedTime = sharedPreferences.getLong("ftime", 15);

    }


	/**
	 * Shared by both dialogs for cancels, including those from the back key and from the Quit,
	 * Restart and Jump buttons.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// When a cancel arrives after finish() has been called, nothing is resumed on the closing
		// activity.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player only while the field still holds it, that is, when the clip never
		// reached its end.
		if (mediaPlayer != null) mediaPlayer.release();
	}
}
