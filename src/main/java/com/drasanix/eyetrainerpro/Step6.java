/*
 * Runs a timed diagonal eye-movement exercise. An intro audio clip plays first, and when it
 * completes a Timer ticks every del milliseconds; each tick hops to the UI thread to show the next
 * of eight gaze positions, alternating between a corner and the middle. The field introSound
 * doubles as a mode flag: non-null means the intro is still playing, and null means the timer loop
 * is running. onPause and onResume branch on it to either pause and seek the audio or cancel and
 * rebuild the Timer. The pause button, back key and jump button open dialogs that quit, continue,
 * restart this step or jump to another numbered step.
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

public class Step6 extends Activity implements DialogInterface.OnCancelListener {
	
	ImageView lookImage,fejImage;
	/**
	 * Index 0..7 of the next gaze position to show; Timer_Tick advances it and wraps 7 back to 0.
	 */
	int phase=0;

	MediaPlayer introSound;
	/**
	 * Playback position in milliseconds saved by onPause, so onResume can seek the intro back to
	 * it.
	 */
	int length;
	Button pauseb;
	/**
	 * Timer period in milliseconds between two shown positions.
	 */
	long del=450;
	int rub_stat=0;
	Timer myTimer;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Count of positions shown so far; Timer_Tick leaves for Step7 when it finds the count at 55.
	 */
	int intentcounter=0;
	String intentclass;
	int voice_controller=0;
	/**
	 * Set to 1 by onPause; the first completion listener starts the timer only while it is still
	 * 0, and onResume restarts audio or timer only when it is 1.
	 */
	int paused=0;
	int resumed=0;
	TextView help,inst;
	Dialog dialog,dialogjump; 
	Button dQuit, dRest, dCont, jump, djumpJump, djumpCont, djumpLeft, djumpRight;
	TextView dialogtext,jumpstep,jumptext;
	int stepx;
	String state;
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	/**
	 * Runs on the UI thread once per tick. The counter check comes before the phase switch. With
	 * ticks at 0, 450, 900 ms and so on, the 56th tick, at 55 × 450 = 24750 ms, is the first to
	 * find 55 and open Step7. Each branch sets the image and label for one position and picks the
	 * next phase, giving up-right, middle, down-left, middle, up-left, middle, down-right, middle.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			voice_controller=1;
			if(intentcounter==55){
				myTimer.cancel();
				finish();
				Intent intentstart= new Intent(Step6.this, Step7.class);					
			startActivity(intentstart);
			}
			if(phase==0){
				lookImage.setBackgroundResource(R.drawable.diagonal_ur);
				intentcounter++;
				phase=1;
				inst.setText("UP-RIGHT");
			}
			else if(phase==1){
				lookImage.setBackgroundResource(R.drawable.look_def);
				intentcounter++;
				phase=2;
				inst.setText("MIDDLE");
			}
			else if(phase==2){
				lookImage.setBackgroundResource(R.drawable.diagonal_dl);
				intentcounter++;
				phase=3;
				inst.setText("DOWN-LEFT");
			}
			else if(phase==3){
				lookImage.setBackgroundResource(R.drawable.look_def);
				intentcounter++;
				phase=4;
				inst.setText("MIDDLE");
			}
			else if(phase==4){
				lookImage.setBackgroundResource(R.drawable.diagonal_ul);
				intentcounter++;
				phase=5;
				inst.setText("UP-LEFT");
			}
			else if(phase==5){
				lookImage.setBackgroundResource(R.drawable.look_def);
				intentcounter++;
				phase=6;
				inst.setText("MIDDLE");
			}
			else if(phase==6){
				lookImage.setBackgroundResource(R.drawable.diagonal_dr);
				intentcounter++;
				phase=7;
				inst.setText("DOWN-RIGHT");
			}
			else if(phase==7){
				lookImage.setBackgroundResource(R.drawable.look_def);
				intentcounter++;
				phase=0;
				inst.setText("MIDDLE");
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream the intro plays on, even when
		// nothing is sounding.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step6);
		// Keeps the display from sleeping while the user only watches the timed positions.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb=(Button)findViewById(R.id.pauseb6);
		help=(TextView)findViewById(R.id.Step6help);
		inst=(TextView)findViewById(R.id.Step6inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Move your eyes diagonally to the corners." +
				" Starting from the natural (middle) position move to the up-right position then back to the middle."+
				" Down-left, middle, up-left, middle, down-right then middle one after the other.");
		inst.setText("STARTING");
		
		 fejImage=(ImageView)findViewById(R.id.Step6fej);
		 lookImage=(ImageView)findViewById(R.id.Step6var);
		 fejImage.setBackgroundResource(R.drawable.fej_def);
		 lookImage.setBackgroundResource(R.drawable.look_def);
		 phase=0;
		 introSound=MediaPlayer.create(Step6.this, R.raw.step_six_movingtothecorners);
		    
			// The Timer is created here but gets no task until the intro completes.
			myTimer = new Timer();
			paused=0;

		    // When the intro ends, introSound is set to null, which switches onPause and onResume
		    // into timer mode. Ticking starts here only if no pause has been recorded; otherwise
		    // it is left to onResume.
		    introSound.setOnCompletionListener(new OnCompletionListener() {
				
		      	public void onCompletion(MediaPlayer introSound) { 			
		      		Step6.this.introSound = null;
		      		
		      		if(paused==0){
		      		// Delay 0 shows the first position at once, then one every del ms from the
		      		// timer's background thread.
		      		myTimer.schedule(new TimerTask() {
		      		
		      			public void run() {
		      				TimerMethod();
		      				introSound.release();
		      			}
		      		
		      		}, 0, del);
		      		}
		      		}
		      		 
		      		});
		    if (resumed==0) introSound.start();
		 
		 // Calls onPause directly to halt the audio or timer while the dialog is open; Continue
		 // later calls onResume to pick up where it stopped.
		 pauseb.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					onPause();
		   	    	 dialog = new Dialog(Step6.this);
		   	    	 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   	    	 dialog.setContentView(R.layout.dialogback);
		   	    	 dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
		   	    	 dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
		   	    	 dCont=(Button)dialog.findViewById(R.id.dialogContinue);
		   	    	 dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
		   	    	 dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		   	    	 dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue" +
		   	    	 		" or you can restart from this step by pressing Restart step.");
		   	    	 
		   	    	dQuit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancels the tick loop before leaving, so no further positions or
							// Step7 launch are scheduled from this activity.
							myTimer.cancel();
							dialog.cancel();
							finish();
							Intent intentstart= new Intent(Step6.this, TrainingStep0.class);					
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
							// Restarts by finishing and launching a fresh instance of this same
							// activity, which replays the intro from the beginning.
							Intent intentstart= new Intent(Step6.this, Step6.class);					
							startActivity(intentstart);
						}
					});
		   	    	
		   	    	// Cancelling the dialog goes to onCancel, which resumes the exercise unless
		   	    	// the activity is finishing.
		   	    	dialog.setOnCancelListener(Step6.this);
		   	    	dialog.show();
				}
				});
		 
		 jump=(Button)findViewById(R.id.jumps6);
		    
		    jump.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onPause();
					dialogjump = new Dialog(Step6.this);
	   	    	 	dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	    	 	dialogjump.setContentView(R.layout.dialogjump);
	   	    	 	dialogjump.setCancelable(true);
	   	    	 	jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
	   	    	 	jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
	   	    	 	djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
	   	    	 	djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
	   	    	 	djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
	   	    	 	djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
	   	    	 	
	   	    	 	jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	   	    	 	// The jump dialog starts at this step's number; the arrow buttons change it
	   	    	 	// and Jump reads it back.
	   	    	 	jumpstep.setText("6");
	   	    	 	jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	   	    	 	jumptext.setText("Choose a step you would like to jump to!");
	   	    	 	
	   	    	 	djumpCont.setOnClickListener(new View.OnClickListener() {	
	   	    	 		@Override
	   	    	 		public void onClick(View v) {
	   	    	 			dialogjump.dismiss();
	   	    	 			onResume();
	   	    	 		}
	   	    	 	});
	   	    	 	
	   	    	 	djumpJump.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Builds the target class name from the shown number, e.g. 9 gives
						// com.drasanix.eyetrainerpro.Step9, and starts it after finishing this
						// activity.
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Step6.this, Class.forName("com.drasanix.eyetrainerpro.Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}				
						startActivity(intentstart);
					}
				});
	   	    	 	
	   	    	 	djumpLeft.setOnClickListener(new OnClickListener() {
	   	    	 		
	   	    	 		@Override
	   	    	 		public void onClick(View arg0) {
	   	    	 			stepx=Integer.parseInt(jumpstep.getText().toString());
	   	    	 			// Numbers wrap within 1..12: left from 1 gives 12, otherwise one
	   	    	 			// lower, e.g. 6 becomes 5.
	   	    	 			if(stepx==1) stepx=12;
	   	    	 			else stepx--;
	   	    	 			jumpstep.setText(String.valueOf(stepx));
	   	    	 		}
	   	    	 	});
	   	    	 djumpRight.setOnClickListener(new OnClickListener() {
	   	    	 		
	   	    	 		@Override
	   	    	 		public void onClick(View arg0) {
	   	    	 			stepx=Integer.parseInt(jumpstep.getText().toString());
	   	    	 			// Right from 12 wraps to 1, otherwise one higher, e.g. 6 becomes 7.
	   	    	 			if(stepx==12) stepx=1;
	   	    	 			else stepx++;
	   	    	 			jumpstep.setText(String.valueOf(stepx));
	   	    	 		}
	   	    	 	});
	   	    	 	dialogjump.setOnCancelListener(Step6.this);
	   	    	 	dialogjump.show();
				}
			});
	}
		
		private void TimerMethod()
		{
			
			// Clears introSound again, so pause and resume keep treating the activity as being in
			// timer mode.
			introSound=null;
			//This method is called directly by the timer
			//and runs in the same thread as the timer.

			//We call the method that will work with the UI
			//through the runOnUiThread method.
			this.runOnUiThread(Timer_Tick);
		}
	
	/**
	 * Intercepts only the back key and shows the same quit, continue and restart dialog as the
	 * pause button. Returning true keeps the activity from closing; every other key falls through
	 * to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean less;
        if ((keyCode==KeyEvent.KEYCODE_BACK)){
        	onPause();
   	    	 dialog = new Dialog(Step6.this);
   	    	 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   	    	 dialog.setContentView(R.layout.dialogback);
   	    	 dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
   	    	 dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
   	    	 dCont=(Button)dialog.findViewById(R.id.dialogContinue);
   	    	 dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
   	    	 dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
   	    	 dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue" +
   	    	 		" or you can restart from this step by pressing Restart step.");
   	    	 
   	    	dQuit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart= new Intent(Step6.this, TrainingStep0.class);					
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
					Intent intentstart= new Intent(Step6.this, Step6.class);					
					startActivity(intentstart);
				}
			});
   	    	
   	    	dialog.setOnCancelListener(Step6.this);
   	    	dialog.show();
   	    	 less=true;
        }
        else less=super.onKeyDown(keyCode, event); 
        return less;
        }
	
	/**
	 * Handles whichever mode is active and sets paused to 1 in both. In timer mode the Timer is
	 * cancelled, and since a cancelled Timer cannot be reused, onResume must build a new one. In
	 * audio mode the clip is paused and its position is stored in length.
	 */
	protected void onPause() {
		super.onPause();
		if(introSound==null) {
			paused=1;
			myTimer.cancel();
			}
		
		else if(introSound!=null){
			paused=1;
			introSound.pause();
			length=introSound.getCurrentPosition();
		}
		
	}
	
	protected void onResume() {
	    super.onResume();   
	    // Replaces the Timer, because a cancelled one rejects new tasks. Scheduling happens only
	    // after a recorded pause, so an onResume with no preceding pause adds no timer.
	    if(introSound==null){
	    	myTimer.cancel();
	    	myTimer = new Timer();
	    	if(paused==1){
	    	myTimer.schedule(new TimerTask() {
	      		
      			public void run() {
      				TimerMethod();
      			}
      		
      		}, 0, del);
	    	}
	    	
	    }
	    else if(introSound!=null){ 
	    	// In audio mode after a pause, the clip continues from the saved position. The
	    	// completion listener is set again so the timer starts when the clip ends.
	    	resumed=1;
	    	if(paused==1){
	    	introSound.seekTo(length);
	    	introSound.start();
		    introSound.setOnCompletionListener(new OnCompletionListener() {
		    	
		      	public void onCompletion(MediaPlayer introSound) { 			
		      		Step6.this.introSound = null;
		      		
		      		myTimer.schedule(new TimerTask() {
		      		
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
	 * Called when either dialog is cancelled, whether by the back key or by Quit, Restart and
	 * Jump, which also call finish(); isFinishing() lets only the back-key case restart the
	 * exercise.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// introSound is still non-null only if the intro never completed, so the player is
		// released only in that case.
		if (introSound != null) introSound.release();
	}
}
