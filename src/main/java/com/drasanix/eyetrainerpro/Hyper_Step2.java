/*
 * Runs a focus step of a training sequence. It plays an instruction clip, then ticks a timer 20
 * times across the user's saved focus time, then opens the next step. Control passes from the
 * MediaPlayer completion callback to a java.util.Timer, whose background thread hands each tick to
 * the UI thread through TimerMethod and Timer_Tick. The mediaPlayer field also marks the stage: it
 * is non-null while the clip is loaded and null once it has finished. onPause and onResume branch
 * on it, either pausing and seeking the clip or cancelling and recreating the timer.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
 * Registers itself as the cancel listener of both the pause dialog and the jump dialog, so a
 * cancelled dialog resumes the step through onCancel.
 */
public class Hyper_Step2 extends Activity implements DialogInterface.OnCancelListener {

    SharedPreferences sharedPreferences;
    /**
     * Focus duration in seconds, read from preferences by LoadFtime; onCreate multiplies it by
     * 1000 to get milliseconds.
     */
    long focusTime;
    ImageView hyperImage;
    ImageView var;
    Button pauseb;
    TextView help;
    TextView inst;
    Timer myTimer;
    /**
     * Clip position in milliseconds, saved by onPause while the clip plays and passed to seekTo in
     * onResume.
     */
    int length;
    MediaPlayer mediaPlayer;
    /**
     * Timer_Tick's switch only handles 0, and nothing in this class sets phase to anything else.
     */
    int phase = 0;
    /**
     * Tick period in milliseconds; the initial 250 is always overwritten in onCreate before any
     * timer is scheduled.
     */
    long del = 250;
    String intentclass;
    int rub_stat = 0;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Number of FOCUS ticks shown so far; it is not reset by pause and resume, so counting
     * continues where it stopped.
     */
    int intentcounter = 0;
    int voice_controller = 0;
    /**
     * Set to 1 by onPause and reset to 0 only in onCreate, so after the first pause it stays 1 for
     * the life of this activity.
     */
    int paused = 0;
    int resumed = 0;
    /**
     * Step number chosen in the jump dialog; the arrow buttons keep it within 1 to 8.
     */
    int stepx;
    Dialog dialog;
    TextView dialogtext;
    Button dQuit;
    Button dCont;
    Button dRest;
    Dialog dialogjump;
    TextView jumptext;
    TextView jumpstep;
    Button djumpCont;
    Button djumpJump;
    Button djumpLeft;
    Button djumpRight;
    Button jump;
    String state;

    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhyper_step2);
        // Must run before del is derived from focusTime; with the default of 15 seconds, del
        // becomes 15000 / 20 = 750 ms.
        LoadFtime();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // interval so that 20 ticks span the configured focus time
        del = focusTime * 1000 / 20;
        pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
        help = (TextView) findViewById(R.id.xYoga_Step1help);
        inst = (TextView) findViewById(R.id.xYoga_Step1inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Open your eyes and focus on the candle light without blinking. You may feel the urge to move your eyes or close them but try to resist. Your eyes may start watering but it is normal.");
        inst.setText("STARTING");
        hyperImage = (ImageView) findViewById(R.id.xYoga_Step1fej);
        var = (ImageView) findViewById(R.id.xYoga_Step1var);
        hyperImage.setBackgroundResource(R.drawable.hyper_b);
        var.setBackgroundResource(R.drawable.yoga_closed);
        // Hidden, although Timer_Tick still resets its background on every tick.
        var.setVisibility(View.GONE);
        phase = 0;
        mediaPlayer = MediaPlayer.create(Hyper_Step2.this, R.raw.hyper_b);
        myTimer = new Timer();
        paused = 0;
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            	// Clearing the field marks the clip as finished, so later onPause and onResume
            	// calls take the timer branch instead of touching the player.
            	Hyper_Step2.this.mediaPlayer = null;
                // If a pause happened during the clip, nothing is scheduled here; the listener
                // installed by onResume starts the ticks instead.
                if (paused == 0) {
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // This mediaPlayer is the callback's parameter, which shadows the
                            // field, so each tick calls release on the finished player.
                            mediaPlayer.release();
                        }

                    }, 0, del);
                }
            }
        });
        // resumed is still 0 here because onResume only runs after onCreate, so the clip starts
        // once when the activity is created.
        if (resumed == 0) {
            mediaPlayer.start();
        }
        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Called directly to freeze the clip or stop the timer while the dialog is shown,
                // even though the activity stays in the foreground.
                onPause();
                dialog = new Dialog(Hyper_Step2.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Stops the ticks before leaving, so a pending tick cannot open
                        // Hyper_Step3 after the user has chosen Trainings.
                        myTimer.cancel();
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Hyper_Step2.this, Trainings.class);
                        startActivity(intentstart);
                    }
                });
                dCont.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        onResume();
                    }
                });
                dRest.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                        // Starts a fresh instance, which rereads the focus time and counts its
                        // ticks from zero again.
                        Intent intentstart = new Intent(Hyper_Step2.this, Hyper_Step2.class);
                        startActivity(intentstart);
                    }
                });
                // A cancel, such as Back pressed on the dialog, goes to onCancel, which resumes
                // the step unless the activity is finishing.
                dialog.setOnCancelListener(Hyper_Step2.this);
                dialog.show();
            }
        });
        jump = (Button) findViewById(R.id.xYoga_jump1);
        jump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(Hyper_Step2.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                dialogjump.setCancelable(true);
                jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // Starts at this step's own number; the arrows change it from there.
                jumpstep.setText("2");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");
                djumpCont.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.cancel();
                        finish();
                        Intent intentstart = null;
                        try {
                            // Builds the target class name by appending the number, for example 5
                            // gives Hyper_Step5. If the class is not found, only the stack trace
                            // is printed and intentstart stays null.
                            intentstart = new Intent(Hyper_Step2.this, Class.forName("com.drasanix.eyetrainerpro.Hyper_Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intentstart);
                    }
                });
                djumpLeft.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around, so pressing left on 1 gives 8.
                        if (stepx == 1) {
                            stepx = 8;
                        } else {
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around, so pressing right on 8 gives 1.
                        if (stepx == 8) {
                            stepx = 1;
                        } else {
                            stepx++;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                dialogjump.setOnCancelListener(Hyper_Step2.this);
                dialogjump.show();
            }
        });
    }

    /**
     * Runs on the Timer's background thread and posts Timer_Tick to the UI thread, because the
     * views it changes may only be touched there.
     */
    private void TimerMethod() {
        mediaPlayer = null;
        this.runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {

        public void run() {
            voice_controller = 1;
            // Worked example with del at 750 ms: ticks at 0 through 14250 ms raise the counter
            // from 1 to 20. The tick at 15000 ms sees 20, cancels the timer and opens Hyper_Step3,
            // and the switch below still runs on that same tick.
            if (intentcounter == 20) {
                myTimer.cancel();
                finish();
                Intent intentstart = new Intent(Hyper_Step2.this, Hyper_Step3.class);
                startActivity(intentstart);
            }
            switch (phase) {
                case 0:
                    var.setBackgroundResource(R.drawable.yoga_closed);
                    intentcounter++;
                    phase = 0;
                    inst.setText("FOCUS");
                    break;
            }

        }
    };

    /**
     * Replaces the Back key with the pause dialog and returns true, so the activity is not closed
     * by the key press itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPause();
            dialog = new Dialog(Hyper_Step2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Hyper_Step2.this, Trainings.class);
                    startActivity(intentstart);
                }
            });
            dCont.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
            dRest.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Hyper_Step2.this, Hyper_Step2.class);
                    startActivity(intentstart);
                }
            });
            dialog.setOnCancelListener(Hyper_Step2.this);
            dialog.show();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null player means the clip has finished and the timer phase is running; otherwise the
        // clip is still playing and is paused in place.
        if (mediaPlayer == null) {
            paused = 1;
            // A cancelled Timer cannot take new tasks, which is why onResume builds a new one.
            myTimer.cancel();
        } else if (mediaPlayer != null) {
            paused = 1;
            mediaPlayer.pause();
            length = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            // java.util.Timer throws IllegalStateException when a cancelled Timer is scheduled, so
            // a new one replaces it. The delay of 0 makes one tick fire immediately on each
            // resume, and that tick counts toward the 20.
            myTimer.cancel();
            myTimer = new Timer();
            if (paused == 1) {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
            }
        } else if (mediaPlayer != null) {
            // When paused is still 0, this is the first resume after onCreate, and the clip
            // started there needs no restart.
            resumed = 1;
            if (paused == 1) {
                mediaPlayer.seekTo(length);
                mediaPlayer.start();
                // Replaces the original listener, which skips scheduling once paused is 1; this
                // one schedules the ticks unconditionally when the clip ends.
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    	Hyper_Step2.this.mediaPlayer = null;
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
     * Reads the "ftime" long preference in seconds, falling back to 15 when it has never been
     * saved.
     */
    public void LoadFtime() {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Read information that was saved during the last program session
        focusTime = sharedPreferences.getLong("ftime", 15);
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Skips resuming when Quit, Restart step or Jump has already called finish, so no clip or
		// timer restarts on a closing activity.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player only while it is still held, that is, when the clip never reached
		// its completion callback.
		if (mediaPlayer != null) mediaPlayer.release();
	}
}
