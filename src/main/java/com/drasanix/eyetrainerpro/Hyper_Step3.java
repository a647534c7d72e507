/*
 * Runs one timed eye-training step as an Android activity. It plays an intro clip, then a
 * java.util.Timer fires every del milliseconds and posts Timer_Tick to the UI thread, which
 * updates the picture and text and counts ticks until it opens Hyper_Step4. Whether introSound is
 * null tells onPause and onResume which phase is active, so they either pause and seek the clip or
 * cancel and rebuild the timer. The pause button and the back key open the same
 * quit/continue/restart dialog, and the jump button opens a dialog that picks a step from 1 to 8
 * and launches it by class name.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step3 extends Activity implements DialogInterface.OnCancelListener{

	Button pauseb;
	Button jump;
	
	TextView help;
	TextView inst;
	
	ImageView fejImage;
	ImageView var;
	
	int stepHold=0;
	int rub_stat = 0;
    /**
     * Period in milliseconds between timer ticks; every schedule call uses a delay of 0, so the
     * first tick fires at once.
     */
    long del = 3000;
    int inTimer = 0;
    /**
     * Ticks counted by Timer_Tick; the value is kept across pause and resume, so the step
     * continues where it stopped instead of starting over.
     */
    int palmcounter = 0;
    int intentcounter = 0;
    int voice_controller = 0;
    int stepx;
    /**
     * Set to 1 by onPause and never set back to 0 here, so after any pause the completion listener
     * from onCreate no longer schedules the timer; onResume installs its own listener for that
     * case.
     */
    int paused = 0;
    /**
     * Playback position of the intro in milliseconds, saved by onPause and restored with seekTo in
     * onResume.
     */
    int length;
    int resumed = 0;
    
    Timer myTimer;
    
    Dialog dialog, dialogjump;
    Button dQuit, dCont, dRest, djumpCont, djumpJump, djumpRight, djumpLeft;
    TextView dialogtext, jumptext, jumpstep;
    
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
    MediaPlayer introSound, focus, close;
    String intentclass, state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhyper_step3);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb = (Button) findViewById(R.id.pauseb3);
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Close your eyes and imagine the flame it is between your eyebrows. This may be hard at first time but keep practicing and it gets easier.");
		inst.setText("STARTING");
		fejImage = (ImageView) findViewById(R.id.Step3fej);
		var = (ImageView) findViewById(R.id.Step3var);
		
		fejImage.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.yoga_b_b);
		stepHold=0;
		
		introSound = MediaPlayer.create(this, R.raw.hyper_c);
		focus = MediaPlayer.create(this, R.raw.focus);
		close = MediaPlayer.create(this, R.raw.close);
		// java.util.Timer runs its tasks on a background thread, so the tasks only call
		// TimerMethod, which moves the view changes onto the UI thread.
		myTimer = new Timer ();
		paused = 0;
		introSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(final MediaPlayer player) {
		    	// Clearing introSound marks the intro as finished; onPause and onResume test this
		    	// reference to choose between handling the clip and handling the timer.
		    	Hyper_Step3.this.introSound = null;
		        // The timer starts here only if the user never paused during the intro; otherwise
		        // the listener set in onResume starts it.
		        if(paused == 0)
		        {
		        	myTimer.schedule(new TimerTask() {
		        		@Override
		        		public void run() {
		        			Hyper_Step3.this.TimerMethod();
		        			player.release();
		        		}
		        	}, 0L, del);
		        }
		    }
		});
		if(resumed == 0)
		{
			introSound.start();
		}
		pauseb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onPause is called directly to freeze the intro or cancel the timer while the
				// dialog is open; Continue undoes this with onResume.
				onPause();
				dialog = new Dialog(Hyper_Step3.this);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialogback);
		        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
		        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
		        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
		        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
		        
		        dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		        dialogtext.setText("If you wish to quit from the training, press Quit. You can" +
		        		" continue the training by pressing Continue or you can restart from this" +
		        		" step by pressing Restart step.");
		        dQuit.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                // Cancelling the timer first keeps a pending tick from opening Hyper_Step4
		                // after the user has left for Trainings.
		                myTimer.cancel();
		            	dialog.cancel();
		                finish();
		                Intent intentstart = new Intent(Hyper_Step3.this, Trainings.class);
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
		                // Restarting finishes this instance and opens a new one, so the tick count
		                // and intro start again from zero.
		                Intent intentstart = new Intent(Hyper_Step3.this, Hyper_Step3.class);
		                startActivity(intentstart);
		            }
		        });
		        // When the dialog is cancelled, for example with the back key, onCancel resumes
		        // the step.
		        dialog.setOnCancelListener(Hyper_Step3.this);
		        dialog.show();
			}		
		});
		jump = (Button) findViewById(R.id.jumps3);
		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Hyper_Step3.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The selection starts at this step's own number.
				jumpstep.setText("3");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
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
						// The label is the only place the selection is kept, so it is parsed back
						// here; with 5 the class name becomes
						// com.drasanix.eyetrainerpro.Hyper_Step5.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						
						Intent intentstart = null;
						try {
							intentstart = new Intent(Hyper_Step3.this, 
									Class.forName("com.drasanix.eyetrainerpro.Hyper_Step" + stepx));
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
						
						// Wraps around the range 1 to 8: from 3, pressing left three times shows
						// 2, 1, then 8.
						if(stepx == 1)
						{
							stepx = 8;
						}else
						{
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						
						// From 8 the next press shows 1; any other number goes up by one.
						if(stepx == 8)
						{
							stepx = 1;
						}else
						{
							stepx++;
						}
						
						
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				
				dialogjump.setOnCancelListener(Hyper_Step3.this);
				dialogjump.show();
				
			}
		});
	}

    /**
     * Runs on the UI thread once per timer tick, after the intro has ended.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
        	voice_controller = 1;
            // Ticks 1 to 10 each raise intentcounter; the eleventh tick sees 10 and opens
            // Hyper_Step4. With del at 3000, no pause and the first tick right when the intro
            // ends, that comes about 30 seconds later.
            if(intentcounter == 10){
            	myTimer.cancel();
                finish();
                focus.release();
                close.release();
                Intent intentstart = new Intent(Hyper_Step3.this, Hyper_Step4.class);
                startActivity(intentstart);
            }
            // stepHold is only ever set to 0 in this class, so on every tick the picture and label
            // are reset and one more tick is counted.
            if (stepHold == 0) {
                var.setBackgroundResource(R.drawable.yoga_b_b);
                intentcounter = intentcounter + 1;
                stepHold = 0;
                inst.setText("FOCUS");
            }

        };
    };
	/**
	 * Called on the Timer thread; runOnUiThread hands Timer_Tick to the UI thread because views
	 * may only be changed there.
	 */
	private void TimerMethod() {
		// the intro sound is done; from now on pause/resume drive the timer
		introSound = null;
        this.runOnUiThread(Timer_Tick);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the same dialog as the pause button; returning true skips the default back
        // handling, which would finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPause();
            dialog = new Dialog(Hyper_Step3.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogback);
            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can" +
                    " continue the training by pressing Continue or you can restart from this" +
                    " step by pressing Restart step.");
            dQuit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	myTimer.cancel();
                    dialog.cancel();
                    finish();

                    Intent intentstart = new Intent(Hyper_Step3.this, Trainings.class);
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
                    Intent intentstart = new Intent(Hyper_Step3.this, Hyper_Step3.class);
                    startActivity(intentstart);
                }
            });
            dialog.setOnCancelListener(Hyper_Step3.this);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Runs on system pauses and when a dialog opens; either way, it stops whichever phase is
     * active and sets paused.
     */
    protected void onPause() {
        super.onPause();
        if(introSound == null)
        {
        	paused = 1;
            // A cancelled java.util.Timer takes no new tasks, which is why onResume builds a new
            // one.
            myTimer.cancel();
        }else if(introSound != null){
        	paused = 1;
            introSound.pause();
            // Saved right after pausing so onResume can continue the clip from the same point.
            length=introSound.getCurrentPosition();
        }
        
    }
    /**
     * Runs on system resumes and from the dialogs' Continue and cancel paths; it restarts the
     * phase that onPause stopped.
     */
    protected void onResume(){
        super.onResume();
        if(introSound == null)
        {
        	// Cancelling before replacing drops any task still scheduled on the old timer, so
        	// resuming twice does not leave two timers ticking.
        	myTimer.cancel();
        	myTimer = new Timer ();
        	if(paused == 1)
        	{
        		myTimer.schedule(new TimerTask() {
    				@Override
    				public void run() {
    					Hyper_Step3.this.TimerMethod();
    				}
    			}, 0L, del);
        	}
        }else if(introSound != null){
        	// The intro is still playing or paused, so the clip is resumed rather than the timer.
        	resumed = 1;
        	if(paused == 1)
        	{
        		// Playback picks up at the position onPause saved rather than at the start.
        		introSound.seekTo(length);
                introSound.start();
                // This listener replaces the one from onCreate and schedules the timer without
                // checking paused, which is 1 by now.
                introSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		    @Override
        		    public void onCompletion(final MediaPlayer player) {
        		    	Hyper_Step3.this.introSound = null;
        		    	myTimer.schedule(new TimerTask() {
        	        		@Override
        	        		public void run() {
        	        			Hyper_Step3.this.TimerMethod();
        	        			player.release();
        	        		}
        	        	}, 0L, del);
        		    }
        		});
        	}
        }
        
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (introSound != null) introSound.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
