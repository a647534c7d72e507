/*
 * Runs one timed eye-yoga step. An intro narration plays first, then a repeating Timer plays four
 * cues in turn: focus left, close, focus right, close. Each cue swaps the image, the instruction
 * text and the sound, and after the fourth cue Yoga_Step4 opens. Timer ticks run on the Timer
 * thread and reach the UI thread through TimerMethod and Timer_Tick. The pause button and the Back
 * key open one dialog for quit, continue or restart, and a jump dialog picks a step from 1 to 6. A
 * null introSound is the shared sign that the intro has ended, which lets onPause and onResume
 * choose between pausing the intro and rebuilding the Timer.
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

public class Yoga_Step3 extends Activity implements DialogInterface.OnCancelListener {
	ImageView fejImage, var;
	TextView help, inst;
	MediaPlayer introSound, close, focus;
	Timer myTimer;
	Dialog dialog, dialogjump;
	Button dQuit, dRest, dCont;
	TextView dialogtext;
	Button pauseb, jump, djumpCont, djumpJump, djumpLeft, djumpRight;
	TextView jumptext, jumpstep;
	int stepx;
	String intentclass;
	/**
	 * Position in the cue cycle: 0 is focus left, 1 close, 2 focus right, 3 close; at 4 every cue
	 * has been given and no cue branch of Timer_Tick matches.
	 */
	int phase=0;
	/**
	 * Milliseconds between Timer ticks, so each cue lasts 10 seconds.
	 */
	long del = 10000;
	int rub_stat=0, inTimer=0, palmcounter=0;
	/**
	 * Counts cues played; once it reaches 4, the next tick moves on to Yoga_Step4.
	 */
	int intentcounter=0;
	int voice_controller=0;
	/**
	 * Set to 1 by onPause. onResume only reschedules the Timer or restarts the intro when it is 1,
	 * so the first onResume after onCreate starts nothing extra.
	 */
	int paused=0;
	/**
	 * Intro playback position in milliseconds, saved in onPause and restored with seekTo in
	 * onResume.
	 */
	int length;
	String state;
	int playStarted=0;
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the music stream that these players use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xyoga_step3);
		
		// Keeps the screen on during the timed exercise, since the user may not touch it for a
		// while.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb=(Button)findViewById(R.id.pauseb3);
		help=(TextView)findViewById(R.id.Step3help);
		inst=(TextView)findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Without turning your head, focus both eyes on your left shoulder. Then close your eyes, and repeat it with your right shoulder when you hear Focus again. Then close your eyes and relax.");
		
		inst.setText("STARTING");
		fejImage=(ImageView)findViewById(R.id.Step3fej);
		var=(ImageView)findViewById(R.id.Step3var);
		fejImage.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.diagonal_dl);
		
		phase=0;
		introSound = MediaPlayer.create(this, R.raw.yogastep_c);
		focus = MediaPlayer.create(this, R.raw.focus);
		close = MediaPlayer.create(this, R.raw.close);
		myTimer = new Timer();
		paused=0;
		// When the intro ends, introSound is cleared to mark the intro as over. If not paused, the
		// Timer starts with its first tick at once (delay 0) and then every del ms; while paused,
		// onResume does the scheduling instead.
		introSound.setOnCompletionListener(new OnCompletionListener() {	
			public void onCompletion(MediaPlayer introSound) {
				Yoga_Step3.this.introSound = null;
				if(paused==0){
					myTimer.schedule(new TimerTask() {          
						@Override
						public void run() {
							Yoga_Step3.this.TimerMethod(); 
							introSound.release();
						}
					}, 0, del); 
				}
			}
		});
		
		if(playStarted==0){
			introSound.start();
		}
		
		pauseb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls onPause directly so the intro or Timer stops while the dialog is open;
				// Continue or cancelling the dialog resumes it.
				onPause();
				dialog=new Dialog(Yoga_Step3.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
				dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
				dCont=(Button)dialog.findViewById(R.id.dialogContinue);
				dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
				
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
				
				dQuit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The Timer is cancelled first so that no pending tick can still open
						// Yoga_Step4 after leaving.
						myTimer.cancel();
						dialog.cancel();
						finish();
						Intent intentstart=new Intent(Yoga_Step3.this, Trainings.class);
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
						// Restart opens a new instance of this activity, which plays the intro
						// again from the start.
						Intent intentstart=new Intent(Yoga_Step3.this, Yoga_Step3.class);
	 					startActivity(intentstart);
					}
				});
				// Cancelling the dialog, for example with Back, calls onCancel, which resumes the
				// step.
				dialog.setOnCancelListener(Yoga_Step3.this);
				dialog.show();
			}
		});
		
	jump=(Button)findViewById(R.id.jumps3);
	jump.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump=new Dialog(Yoga_Step3.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
				djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				// The jump dialog starts on this step's number, and the shown text is the only
				// place the chosen step is stored.
				jumpstep.setText("3");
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
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart=null;
						try {
							// The target activity is found by class name built from the number,
							// e.g. 5 gives Yoga_Step5.
							intentstart=new Intent(Yoga_Step3.this, Class.forName("com.drasanix.eyetrainerpro.Yoga_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
	 					startActivity(intentstart);
					}
				});
				djumpLeft.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps around: pressing left on 1 gives 6.
						if(stepx==1){
							stepx=6;
						}else{
							stepx--;
						}	
						
						jumpstep.setText(String.valueOf(stepx));
						}
					});
				djumpRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Pressing right on 6 gives 1, so the choice always stays within 1 to 6.
						if(stepx==6){
							stepx=1;
						}else{
							stepx++;
						}						
						jumpstep.setText(String.valueOf(stepx));
						}
				});

				dialogjump.setOnCancelListener(Yoga_Step3.this);
				dialogjump.show();
			}
		});
		
	}

	/**
	 * Also clears introSound, so pause and resume treat the intro as finished.
	 */
	private void TimerMethod() { 
		// This method is called directly by the Timer
		// and runs in the same thread as the Timer.
		// We call the method that will work with the UI
		// through the runOnUiThread method.
		introSound=null;
		this.runOnUiThread(Timer_Tick); 
	}
	
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
    /**
     * Runs once per tick on the UI thread. It first checks for the end of the step, then plays the
     * cue for the current phase and moves to the next phase.
     */
    private Runnable Timer_Tick = new Runnable() { 
	public void run() {         
	// This method runs in the same thread as the UI.         
	voice_controller=1;
	
    	// Trace: ticks at 0, 10, 20 and 30 seconds after the intro play four cues and raise
    	// intentcounter to 4, so the tick at 40 seconds takes this branch. Phase is 4 by then, so
    	// no cue branch runs after it.
    	if (intentcounter==4){
	    	myTimer.cancel();
	    	finish();
	    	// The cue players are released here because the activity is finishing.
	    	focus.release();
    		close.release();
	    	Intent intentstart=new Intent(Yoga_Step3.this, Yoga_Step4.class);
			startActivity(intentstart);
	    }
    	
    	
    	
	    if (phase==0){
	    	// The player is created again if the field is null before it is started.
	    	if(focus==null){
	    		focus = MediaPlayer.create(Yoga_Step3.this, R.raw.focus);
	    	}
	    	focus.start();
			focus.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer focus) {
				}
			});
			// Shows the left-diagonal image for the first focus cue.
			var.setBackgroundResource(R.drawable.diagonal_dl);
			intentcounter++;
			phase=1;
			inst.setText("FOCUS");
		}
		else if(phase==1){
			if(close==null){
				close = MediaPlayer.create(Yoga_Step3.this, R.raw.close);
	    	}
			close.start();
			close.setOnCompletionListener(new OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer close) {
				}
			});
			// Shows the closed-eyes image while the eyes rest.
			var.setBackgroundResource(R.drawable.yoga_closed);
			intentcounter++;
			phase=2;
			inst.setText("CLOSE");
		}
		else if(phase==2){
			if(focus==null){
	    		focus = MediaPlayer.create(Yoga_Step3.this, R.raw.focus);
	    	}
	    	focus.start();
			focus.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer focus) {
				}
			});
			// Shows the right-diagonal image for the second focus cue.
			var.setBackgroundResource(R.drawable.diagonal_dr);
			intentcounter++;
			phase=3;
			inst.setText("FOCUS");
		}
		else if(phase==3){
			if(close==null){
				close = MediaPlayer.create(Yoga_Step3.this, R.raw.close);
	    	}
			close.start();
			close.setOnCompletionListener(new OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer close) {
				}
			});
			var.setBackgroundResource(R.drawable.yoga_closed);
			intentcounter++;
			phase=4;
			inst.setText("CLOSE");
		}
	 } 
    }; 
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back opens the same quit, continue and restart dialog as the pause button. Returning
    	// true consumes the key, so the activity is not closed by the default handling; other keys
    	// get the default handling.
    	if (keyCode==KeyEvent.KEYCODE_BACK){
			onPause();
			dialog=new Dialog(Yoga_Step3.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
			dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
			dCont=(Button)dialog.findViewById(R.id.dialogContinue);
			dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
			
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		
			
			dQuit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart=new Intent(Yoga_Step3.this, Trainings.class);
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
					Intent intentstart=new Intent(Yoga_Step3.this, Yoga_Step3.class);
 					startActivity(intentstart);
				}
			});
			dialog.setOnCancelListener(Yoga_Step3.this);
			dialog.show();
			return true;
		}      
		return super.onKeyDown(keyCode, event);
	}
    @Override
	 protected void onPause() {
		super.onPause();
		
		// Once the intro is over only the Timer needs stopping. A cancelled Timer accepts no new
		// tasks, which is why onResume builds a fresh one.
		if(introSound==null){
			paused = 1;
			myTimer.cancel();	
		} else if(introSound!=null){
				paused=1;
			    // While the intro is still playing, it is paused and its position is saved
			    // instead.
			    introSound.pause();
			    length=introSound.getCurrentPosition();
		}
	}
    
    @Override
	 protected void onResume() {
		super.onResume();
		if(introSound==null){
			// The old Timer is cancelled before it is replaced, so two timers never tick at once.
			// The new Timer fires with no delay, so resuming plays the next cue at once instead of
			// waiting out the rest of the interval.
			myTimer.cancel();
			myTimer = new Timer();
			if (paused==1){
			myTimer.schedule(new TimerTask() {          
				@Override
				public void run() {
					Yoga_Step3.this.TimerMethod();
				}
			}, 0, del);
			}
		}
		else if (introSound!=null){
			playStarted=1;
			if(paused==1){	
				// Restarts the intro from the saved position and sets its completion listener
				// again, and that listener starts the Timer when the intro ends. Here the Timer is
				// scheduled without checking paused.
				introSound.seekTo(length);
				introSound.start();
				introSound.setOnCompletionListener(new OnCompletionListener() {	
					public void onCompletion(MediaPlayer introSound) {
						Yoga_Step3.this.introSound = null;
						myTimer.schedule(new TimerTask() {          
							@Override
							public void run() {
								Yoga_Step3.this.TimerMethod(); 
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
		// Closing a dialog resumes the step unless the activity is already finishing, as after
		// quit, restart or jump.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees any players that are still held when the activity is destroyed.
		if (introSound != null) introSound.release();
		if (close != null) close.release();
		if (focus != null) focus.release();
	}
}
