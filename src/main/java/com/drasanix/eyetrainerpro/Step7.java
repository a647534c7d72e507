/*
 * Runs the seventh, relaxing step of an eye-training sequence: it plays a voice clip, then counts
 * 120 timer ticks of 250 ms (30 seconds) and moves on to Step8. A java.util.Timer fires every del
 * milliseconds on its own thread and hands each tick to the UI thread through TimerMethod and
 * Timer_Tick. The field mediaPlayer doubles as a phase marker: it is non-null while the clip is
 * pending or playing and null once it has finished. onPause and onResume test it to decide whether
 * to pause the clip or to stop and rebuild the timer. The pause button and the back key open the
 * same quit/continue/restart dialog, and a second dialog lets the user pick any step from 1 to 12.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Step7 extends Activity implements DialogInterface.OnCancelListener
{
    int index = 0;
    /**
     * Tick period in milliseconds; 120 ticks of 250 ms give the 30-second pause named in the help
     * text.
     */
    long del = 250;
    int rub_stat = 0;
    int inTimer = 0;
    int palmcounter = 0;
    /**
     * Number of ticks handled so far; it survives pauses, so a resumed countdown continues where
     * it stopped rather than starting again at zero.
     */
    int intentcounter = 0;
    int voice_controller = 0;
    /**
     * Set to 1 by onPause and never reset; the completion listener made in onCreate starts the
     * countdown only while it is 0, and onResume reschedules only when it is 1.
     */
    int paused = 0;
    /**
     * Set to 1 by an onResume that still finds the clip; onCreate reads it on a fresh instance,
     * when it is still 0.
     */
    int resumed = 0;
    /**
     * Replaced with a new Timer in onResume, because a cancelled Timer cannot take new tasks.
     */
    Timer myTimer;
    Button pauseb;
    Dialog dialog;
    TextView dialogtext;
    Button dQuit;
    Button dCont;
    ImageView headImage;
    ImageView lookImage;
    /**
     * Set to null once the clip has finished; onPause and onResume test this to tell the clip
     * phase from the countdown phase.
     */
    MediaPlayer mediaPlayer;
    TextView help;
    TextView inst;
    /**
     * Playback position in milliseconds saved by onPause and used by onResume to seek back to
     * where the clip stopped.
     */
    int length;
    String state;
    String intentclass;
    Button dRest;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;


    TextView jumptext;
    TextView jumpstep;
    Button djumpJump;
    Button djumpCont;
    Dialog dialogjump;
    int stepx;
    Button jump;
    Button djumpRight;
    Button djumpLeft;

    // After 120 timer ticks the training continues with step 8
    private Runnable Timer_Tick = new Runnable()
    {
        public void run()
        {
            // Checked before the increment, so the tick that finds 120 is the 121st; with ticks at
            // 0, 250, 500 ms and so on it fires 30000 ms after the countdown starts, and any tick
            // already queued then sees 121 and does nothing.
            if(intentcounter == 120)
            {
                // Cancelled before leaving so no further ticks are posted to a finished activity.
                myTimer.cancel();
                finish();
                Intent intentstart = new Intent(Step7.this, Step8.class);
                startActivity(intentstart);
            }
            intentcounter++;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then adjust the music stream, which is the stream the clip plays
        // on, while this step is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.step7);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pauseb = (Button)findViewById(R.id.pauseb7);
        help = (TextView)findViewById(R.id.Step7help);
        inst = (TextView)findViewById(R.id.Step7inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("You are at the half of the training. Protecting your eyes against straining don't do anything vigorous with your eyes in the next 30 seconds.");
        inst.setText("RELAXING");
        headImage = (ImageView) findViewById(R.id.Step7fej);
        lookImage = (ImageView) findViewById(R.id.Step7var);
        headImage.setBackgroundResource(R.drawable.fej_def);
        lookImage.setBackgroundResource(R.drawable.look_def);
        // Both images get default pictures but stay hidden during this step.
        headImage.setVisibility(View.GONE);
        lookImage.setVisibility(View.GONE);
        index=0;


        mediaPlayer = MediaPlayer.create(this, R.raw.step_seven_relaxing);
        myTimer = new Timer();
        paused = 0;
        // When the clip ends, clearing mediaPlayer switches onPause and onResume into timer mode;
        // the countdown starts at once unless paused has been set.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	Step7.this.mediaPlayer = null;
                if(paused == 0) {
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            mp.release();
                        }
                    }, 0, del);
                }
            }
        });
        if(resumed == 0) {
            mediaPlayer.start();
        }


        // onPause is called directly to stop the clip or the timer, and the dialog is built anew
        // on each press.
        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPause();
                dialog = new Dialog(Step7.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);

                dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
                dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
                dCont = (Button)dialog.findViewById(R.id.dialogContinue);
                dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The timer is cancelled first so a pending tick cannot open Step8 after
                        // the user has quit to TrainingStep0.
                        myTimer.cancel();
                        dialog.cancel();
                        finish();
                        Intent intentstart = new Intent(Step7.this, TrainingStep0.class);
                        startActivity(intentstart);
                    }
                });
                dCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Calling onResume directly restarts the clip from the saved position or
                        // reschedules the countdown.
                        onResume();
                    }
                });
                dRest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        // The new Step7 instance starts with fresh fields, so both the clip and
                        // the tick count begin again.
                        finish();
                        Intent intentstart = new Intent(Step7.this, Step7.class);
                        startActivity(intentstart);
                    }
                });
                // Cancelling the dialog, for example with the back key, goes to onCancel, which
                // resumes the step.
                dialog.setOnCancelListener(Step7.this);
                dialog.show();
            }
        });


        jump = (Button)findViewById(R.id.jumps7);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
                dialogjump = new Dialog(Step7.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                // Lets the back key or a touch outside cancel the dialog, which then reaches
                // onCancel.
                dialogjump.setCancelable(true);
                jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The chooser starts at this step's number; the arrow buttons change it.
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
                        // The chosen number is read back from the text view and turned into an
                        // activity class by name; for example, 3 gives
                        // com.drasanix.eyetrainerpro.Step3.
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.cancel();
                        finish();
                        Intent intentstart = null;
                        try {
                            intentstart = new Intent(Step7.this, Class.forName("com.drasanix.eyetrainerpro.Step" + stepx));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intentstart);
                    }
                });
                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps around: from step 1 the left arrow goes to 12, so the shown value
                        // stays within 1 to 12.
                        if(stepx == 1){
                            stepx = 12;
                        } else{
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepx = Integer.parseInt(jumpstep.getText().toString());
                        // Wraps the other way: from 12 the right arrow goes back to 1.
                        if(stepx == 12){
                            stepx = 1;
                        } else{
                            stepx++;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                dialogjump.setOnCancelListener(Step7.this);
                dialogjump.show();
            }
        });
    }

    /**
     * Runs on the Timer's background thread; Timer_Tick is posted to the UI thread so that finish
     * and startActivity run there.
     */
    private void TimerMethod()
    {
        mediaPlayer = null;
        runOnUiThread(Timer_Tick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key opens the same dialog as the pause button; returning true consumes the key,
        // so the default back action, which would close the activity, does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onPause();
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);

            dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
            dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
            dCont = (Button)dialog.findViewById(R.id.dialogContinue);
            dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
            dQuit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myTimer.cancel();
                    dialog.cancel();
                    finish();
                    Intent intentstart = new Intent(Step7.this, TrainingStep0.class);
                    startActivity(intentstart);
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
                    Intent intentstart = new Intent(Step7.this, Step7.class);
                    startActivity(intentstart);
                }
            });
            dialog.setOnCancelListener(Step7.this);
            dialog.show();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null player means the countdown phase, so the timer is cancelled; otherwise the clip
        // is paused and its position kept in length.
        if(mediaPlayer == null){
            paused = 1;
            myTimer.cancel();
        } else if(mediaPlayer != null) {
            paused = 1;
            mediaPlayer.pause();
            length=mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A cancelled Timer cannot be reused, so a fresh one is made; the countdown is rescheduled
        // only after a pause, and intentcounter keeps its earlier count.
        if(mediaPlayer == null){
            myTimer.cancel();
            myTimer = new Timer();
            if(paused == 1) {
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        TimerMethod();
                    }
                }, 0, del);
            }
        } else if(mediaPlayer != null){
            resumed = 1;
            // The system onResume right after onCreate finds paused still 0 and leaves the clip
            // that onCreate already started alone; only a resume after a pause seeks back and
            // restarts it.
            if(paused == 1) {
                mediaPlayer.seekTo(length);
                mediaPlayer.start();
                // This listener replaces the one from onCreate and starts the countdown without
                // checking paused.
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                    	Step7.this.mediaPlayer = null;
                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                TimerMethod();
                                mp.release();
                            }
                        }, 0, del);
                    }
                });
            }
        }
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Quit, Restart and Jump call finish, so a cancel seen while finishing must not restart
		// the clip or timer; any other cancel continues the step.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the step is left before the clip finished, the player is still held and is released
		// here.
		if (mediaPlayer != null) mediaPlayer.release();
	}
}
