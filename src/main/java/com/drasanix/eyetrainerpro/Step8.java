/*
 * Runs one closed-eye exercise step. It plays an intro audio clip, then moves an eye image left,
 * right, up and down on a repeating timer until a tick count is reached, then starts Step9. The
 * clip's completion listener schedules the timer, and each timer tick goes through TimerMethod to
 * Timer_Tick on the UI thread, which changes the shared fields lookDirection and intentcounter.
 * onPause and onResume branch on whether introSound is still set: while it is, they pause and seek
 * the audio; once it is null, they cancel and recreate the timer. A pause button and the back key
 * open the same quit/continue/restart dialog, and a jump dialog picks a step from 1 to 12 and
 * starts it by class name.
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

public class Step8 extends Activity implements DialogInterface.OnCancelListener {
	ImageView fejImage, eyeImage; //hold the head/eye images
	int lookDirection = 0; //The frame 0 is looking down
	/**
	 * Timer period in milliseconds; with 55 ticks at 450 ms the movement phase lasts about 25
	 * seconds (55 × 450 = 24750) before Step9 starts.
	 */
	long del = 450; //default delay time
	int rub_stat = 0; //rub status
	int inTimer = 0; //The activity is not in the timer mode at the beginning
	int palmcounter = 0;  //no palm
	/**
	 * Incremented once per tick in Timer_Tick and compared against 55 at the start of each tick.
	 */
	int intentcounter = 0; //count the exercise times (maximum is 55 in this step)
	Timer myTimer; //the timer object
	int voice_controller = 0;
	MediaPlayer introSound;
	Dialog dialog, dialogjump;
	TextView dialogtext, help, inst, jumptext, jumpstep;
	Button pauseb, dQuit, dCont, dRest, jump, djumpLeft, djumpRight, djumpJump, djumpCont;
	String state, intentclass; //variable holding activity state
	int paused = 0; 
	/**
	 * Written by onPause from getCurrentPosition and used as the seekTo target in onResume.
	 */
	int length; //holds onpause position (in milliseconds)
	int mediaResumed = 0; //activated when resuming from a pause
	int stepx; //holds current activity step for jump purposes
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//load the xml file and assign all components (except for the dialog)
		setContentView(R.layout.step8);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on during the exercise
		
		pauseb = (Button) findViewById(R.id.pauseb8);
		help = (TextView) findViewById(R.id.Step8help);
		inst = (TextView) findViewById(R.id.Step8inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes, then move your closed eyes left, right, up, then down. Repeat it in a comfortable speed for 30 seconds.");
		inst.setText("STARTING");
		
		fejImage = (ImageView) findViewById(R.id.Step8fej);
		eyeImage = (ImageView) findViewById(R.id.Step8var);
		
		//Reset the images to default positions
		fejImage.setBackgroundResource(R.drawable.fej_def);
		eyeImage.setBackgroundResource(R.drawable.closed_look_def);
		
		lookDirection = 0;
		
		introSound = MediaPlayer.create(this, R.raw.step_eight_closed_eyes); //load sound effect
		myTimer = new Timer(); //prepare the animation timer
		paused = 0;
		// Nulling the field on completion switches onPause and onResume from audio handling to
		// timer handling. The repeating timer starts with no initial delay, and only if no pause
		// happened; after a pause, onResume installs its own listener instead.
		introSound.setOnCompletionListener(new OnCompletionListener(){
			@Override
			public void onCompletion(
					final MediaPlayer introSound) {
				Step8.this.introSound = null;
				if(paused == 0) {
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							introSound.release();
						}
					}, 0, del);
				}
			}			
		});

		// On a fresh instance mediaResumed is still 0 here, so the clip starts right away.
		if(mediaResumed == 0) {
			introSound.start(); //play sound effect
			}
		
		pauseb.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Called directly so the clip or the timer stops while the dialog is open.
				onPause();
				dialog = new Dialog(Step8.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
				dQuit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The timer is cancelled first so no tick can start Step9 after the user
						// has quit.
						myTimer.cancel();
						dialog.cancel();
						finish();
						final Intent intentstart = new Intent(Step8.this, TrainingStep0.class);
				        startActivity(intentstart);
					}
				});
				
				dCont.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// onResume builds a new Timer, because a cancelled java.util.Timer cannot
						// be scheduled again.
						onResume();
					}
				});
				
				dRest.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Restart finishes this instance and opens a new Step8, which begins again
						// from the intro clip.
						dialog.cancel();
						finish();
						final Intent intentstart = new Intent(Step8.this, Step8.class);
				        startActivity(intentstart);	
					}
				});
				
				// Back or an outside touch cancels the dialog and reaches onCancel, which resumes
				// the exercise.
				dialog.setOnCancelListener(Step8.this);
				dialog.show();
			}
		});
		
		jump = (Button) findViewById(R.id.jumps8);
		jump.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step8.this);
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
				// The step selector starts at this step's own number.
				jumpstep.setText("8");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				
				djumpCont.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});
				
				djumpJump.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The chosen number is appended to the package prefix, so 3 resolves to
						// the class Step3.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Step8.this, Class.forName("com.drasanix.eyetrainerpro.Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
				        startActivity(intentstart);
					}
				});
				
				djumpLeft.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps around so the selector stays in 1..12: left from 1 gives 12.
						if(stepx == 1) {
							stepx = 12;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));						
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Right from 12 wraps to 1.
						if(stepx == 12) {
							stepx = 1;
						} else {
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				dialogjump.setOnCancelListener(Step8.this);
				dialogjump.show();
			}
		});
	}

	/**
	 * Runs on the Timer's background thread; the view changes in Timer_Tick must run on the UI
	 * thread, so they are posted there.
	 */
	private void TimerMethod() //drops the MediaPlayer reference and runs a tick on the UI thread
	{
		this.introSound = null; //clear up the previous MediaPlayer object 
	     this.runOnUiThread(Timer_Tick); //call the timer thread handler
	}

	//Handler for the timer thread hold in timer. Moves the eyes
	private Runnable Timer_Tick = new Runnable(){
	    // Steps through four states, 0 to 1 to 2 to 3 and back to 0, showing LEFT, RIGHT, UP and
	    // DOWN. Each step adds one to intentcounter, so one full cycle takes four ticks; 55 ticks
	    // give 13 cycles plus three more moves.
	    public void run(){
	    	voice_controller = 1;
	    	// The check runs before the increment, so the tick that sees 55 is the 56th tick.
	    	if(intentcounter == 55) {
	    		myTimer.cancel(); 
	    		finish();
	    		final Intent intentstart = new Intent(Step8.this, Step9.class);
	        	startActivity(intentstart);
			}
	    	// lookDirection starts at 0, so the first tick shows the LEFT image.
	    	if (lookDirection == 0)
	    	{
	    		//we are going to move to the left!
	    		eyeImage.setBackgroundResource(R.drawable.closed_look_left);
	    		intentcounter++;
	    		lookDirection = 1;
	    		inst.setText("LEFT");
	    	}
	    	else if (lookDirection == 1)
	    	{
	    		//we are now looking to the left, move to the right
	    		eyeImage.setBackgroundResource(R.drawable.closed_look_right);
	    		intentcounter++;
	    		lookDirection = 2;
	    		inst.setText("RIGHT");
	    	}
	    	else if (lookDirection == 2)
	    	{
	    		//we are now looking to the right, move up
	    		eyeImage.setBackgroundResource(R.drawable.closed_look_up);
	    		intentcounter++;
	    		lookDirection = 3;
	    		inst.setText("UP");
	    	}
	    	else if (lookDirection == 3)
	    	{
	    		//we are now looking up, move to down
	    		eyeImage.setBackgroundResource(R.drawable.closed_look_down);
	    		intentcounter++;
	    		lookDirection = 0;
	    		inst.setText("DOWN");
	    	}
	    }
	};
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the pause dialog instead of leaving, and returns true to consume the
        // event.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
        	onPause();
			dialog = new Dialog(Step8.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
			dQuit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					final Intent intentstart = new Intent(Step8.this, TrainingStep0.class);
			        startActivity(intentstart);
				}
			});
			
			dCont.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onResume();
				}
			});
			
			dRest.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.cancel();
					finish();
					final Intent intentstart = new Intent(Step8.this, Step8.class);
			        startActivity(intentstart);	
				}
			});
			
			dialog.setOnCancelListener(Step8.this);
			dialog.show();
			return true;
        } 
        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // A null introSound means the clip has finished and the timer is running, so pausing
        // cancels the timer.
        if(introSound == null) {
	        paused = 1;
	        myTimer.cancel();
        } else if(introSound != null) {
        	paused = 1;
	        introSound.pause();
	        // The position is saved so onResume can continue the clip from the same point.
	        length = introSound.getCurrentPosition();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        if(introSound == null) {
        	// The old timer is cancelled before it is replaced, so two timers never drive the
        	// animation at once. The new one is scheduled only after a pause; on the first resume
        	// after onCreate the completion listener schedules it.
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
        } else if(introSound != null) {
        	// Marks that playback was resumed rather than started fresh.
        	mediaResumed = 1;
	        if(paused == 1) {
	        	// Continues the clip from the position saved in onPause.
	        	introSound.seekTo(length);
	        	introSound.start();
				// Replaces the listener from onCreate; this one schedules the timer without
				// checking paused, since the exercise has already resumed.
				introSound.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(
							final MediaPlayer introSound) {
						Step8.this.introSound = null;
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
		// Quit, Restart and Jump call finish before cancelling their dialog, so this skips
		// resuming in those cases; a plain back or outside cancel resumes.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player only if the clip has not finished.
		if (introSound != null) introSound.release();
	}
}
