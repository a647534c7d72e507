/*
 * Runs the second eye exercise as a timed sequence: an intro recording plays first, and when it
 * completes a java.util.Timer fires every del milliseconds and hands each tick to the UI thread.
 * There Timer_Tick alternates OPEN and CLOSE phases with their sounds and images, and after eight
 * phases the activity finishes and starts Step3. introSound doubles as shared state: while it is
 * non-null the intro is still pending, so onPause and onResume pause or resume that player; once
 * it is cleared, they cancel and rebuild the Timer instead. The pause button and back key open a
 * Quit/Continue/Restart dialog, and a jump dialog picks a step from 1 to 12 by class name.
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
 * Implements OnCancelListener so that cancelling either dialog can resume the exercise.
 */
public class Step2 extends Activity implements DialogInterface.OnCancelListener {

	//VARIABLES
	ImageView fejImage, secondImage;
	TextView help, inst;
	Button pauseb, jump;
	
    int eyePhase = 0;// 0 = eyes open, 1 = eyes closed
	/**
	 * At 320 ms a 10-tick phase lasts 3.2 seconds.
	 */
	long del = 320; //delta holding the milisec time between two Timer occurences
	/**
	 * Counts finished phases; each phase flip increments it, and once it is 8 (four open and four
	 * closed phases) the next tick moves on to Step3.
	 */
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	int intentcounter = 0;
	/**
	 * Set to 1 after the first tick so the opene.start() at the top of Timer_Tick runs only once.
	 */
	int voice_controller = 0;
	/**
	 * Stays 0 through the first open tick so that tick does not start opene a second time.
	 */
	int first_voice_done = 0;
	/**
	 * Ticks spent in the current phase; it is reset when it reaches 10, so 0 marks a phase's first
	 * tick, when its cue sound starts.
	 */
	int statecounter = 0;
	MediaPlayer introSound, opene, closee;
	Timer myTimer;
	/**
	 * Set to 1 by onPause; onResume restarts the timer or intro only when it is 1, and nothing
	 * here sets it back to 0.
	 */
	int paused = 0;
	/**
	 * Intro playback position in milliseconds, saved by onPause and restored with seekTo in
	 * onResume.
	 */
	int length;
	/**
	 * Set by onResume while the intro is still pending; onCreate reads it before the first
	 * onResume, so the intro starts on creation.
	 */
	int soundStarted = 0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	
	//Dialogbox variables
	Dialog dialog;
	TextView dialogtext;
	Button dCont, dQuit, dRest;
	
	int stepx;
	TextView jumptext, jumpstep;;
	Dialog dialogjump;
	Button djumpCont, djumpJump, djumpLeft, djumpRight;
	String intentclass, state;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); //steering audio control to Trainers own audio control
        setContentView(R.layout.step2);
        
        //Preventing screen turning off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //Getting TextViews and layout variables and assigning a font to them
        pauseb = (Button) findViewById(R.id.pauseb2);
        help = (TextView) findViewById(R.id.Step2help);
        inst = (TextView) findViewById(R.id.Step2inst);
        help.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        help.setText("Open your eyes. If you hear Close, then close your eyes tightly. If you hear Open, then open your eyes and blink a few times if you need it.");
        inst.setText("STARTING");
        
        //Getting images
        fejImage= (ImageView) findViewById(R.id.Step2fej);
        secondImage = (ImageView) findViewById(R.id.Step2var);
        
        //Assigning a start state for the them 
        fejImage.setBackgroundResource(R.drawable.fej_def);
        secondImage.setBackgroundResource(R.drawable.look_def);
        
        eyePhase = 0;
        
        
      //Setting up audio files and the first step's timer
        introSound = MediaPlayer.create(Step2.this, R.raw.step_two_closetight);
    	opene = MediaPlayer.create(Step2.this, R.raw.open);
    	closee = MediaPlayer.create(Step2.this, R.raw.close);
    	myTimer = new Timer();
    	paused = 0;
    	
    	//Drifting from the first sound to the next
    	introSound.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(final MediaPlayer introSound) {
				// Clearing the field marks the intro as finished, so onPause and onResume switch
				// from controlling the player to controlling the Timer.
				Step2.this.introSound = null;
				if(paused == 0){
					// Delay 0 makes the first tick immediate; the paused check keeps the sequence
					// from starting while the exercise is held paused.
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
    	
    	if(soundStarted == 0){
    		introSound.start();
    	}
      
    	pauseb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called directly to halt the intro or timer while the dialog is shown; Continue
				// undoes it with onResume.
				onPause();
            	dialog= new Dialog(Step2.this);
	            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            dialog.setContentView(R.layout.dialogback);
	            
	            dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
	            
	            dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	            dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	            dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	            
	            dialogtext.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	            
	            /*DIALOG BUTTONS listeners*/
	            dQuit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Quit stops the timer and frees both cue players before returning to
						// TrainingStep0.
						myTimer.cancel();
						opene.release();
						closee.release();
						dialog.cancel();
		            	finish();
		            	
		            	Intent intentstart = new Intent(Step2.this, TrainingStep0.class);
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
		            	
		            	// Restarting launches a fresh Step2, so every counter starts again from
		            	// zero.
		            	Intent intentstart = new Intent(Step2.this, Step2.class);
						startActivity(intentstart);
					}
				});
	    		
	    		dialog.setOnCancelListener(Step2.this);
	    		dialog.show();
			}
		});
    	
    	//JUMP button onClik listener
    	jump = (Button) findViewById(R.id.jumps2);
    	jump.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			onPause();
    			dialogjump= new Dialog(Step2.this);
	            dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            dialogjump.setContentView(R.layout.dialogjump);
	            // Cancelable, so the back key closes it through onCancel, which resumes the
	            // exercise.
	            dialogjump.setCancelable(true);
	            
	            jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
	            jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
	            djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
	            djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
	            djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
	            djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
	            
	            jumpstep.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	            // The selector starts at the current step; Left and Right change it and Jump reads
	            // it back.
	            jumpstep.setText("2");
	            jumptext.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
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
							// The target is found by name, so a selector showing 5 resolves to
							// com.drasanix.eyetrainerpro.Step5.
							intentstart = new Intent(Step2.this, Class.forName("com.drasanix.eyetrainerpro.Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
		            }
				});
	    		
	    		djumpLeft.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
							
						// Steps wrap between 1 and 12: Left from 1 gives 12, and Right from 12
						// gives 1.
						if(stepx == 1)
							stepx = 12;
						else
							stepx--;
							
						jumpstep.setText(String.valueOf(stepx));
					}
				});
	    		djumpRight.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
							
						if(stepx == 12)
							stepx = 1;
						else
							stepx++;
							
						jumpstep.setText(String.valueOf(stepx));
					}
				});
	    		dialogjump.setOnCancelListener(Step2.this);
	    		dialogjump.show();
    		}
        });
    }
    
    /*Method used by the first Timer*/
    private void TimerMethod(){
		// Called on the Timer's own thread, so the view and sound changes are posted to the UI
		// thread.
		introSound = null;
		//Hands the tick over to the UI thread
    	runOnUiThread(Timer_Tick);	      	      
	}
    
    //Method used for updating the first interface by the first Timer
    private Runnable Timer_Tick = new Runnable() {
			// Each tick advances statecounter in the current phase; on the 10th tick the phase
			// flips and rub_stat rises. Phases run open, closed, open, closed and so on, so the
			// eighth flip leaves rub_stat at 8 with eyePhase back at 0.
			public void run(){
			
				if(voice_controller == 0)
				opene.start(); //Starting the sound for the first step
					
				voice_controller = 1;
				
				if(eyePhase == 0){// eyes open phase
					// Reached on the tick after the eighth phase, a closed one, has flipped
					// eyePhase back to 0.
					if(rub_stat == 8){
						myTimer.cancel();
						finish();
						closee.release();
						opene.release();
						
		            	Intent intentstart = new Intent(Step2.this, Step3.class);
						startActivity(intentstart);
					}
					
					if(rub_stat < 8){					
						// Recreates either cue player whose field is null before it is started.
						avoidSoundproblem();
						// The first tick already started opene at the top, so first_voice_done
						// skips it here once; later open phases start it on their first tick.
						if(first_voice_done == 1 && statecounter == 0){ //If the voice finished
							opene.start();
						}
						first_voice_done = 1;
						// The open phase swaps the two default images between the views and shows
						// the second view, which the closed phase hides.
						secondImage.setVisibility(View.VISIBLE);
						fejImage.setBackgroundResource(R.drawable.look_def);
						secondImage.setBackgroundResource(R.drawable.fej_def);
						inst.setText("OPEN");
						statecounter++;
							
						if(statecounter == 10){
							eyePhase = 1;
							statecounter = 0;
							++rub_stat;
						}
					}
				
				}
				
				else if(eyePhase == 1){ // eyes closed phase
					if(rub_stat == 8){
						myTimer.cancel();
						closee.release();
						opene.release();
						finish();
						
		            	Intent intentstart = new Intent(Step2.this, Step3.class);
						startActivity(intentstart);
					}
					
					if(rub_stat < 8){
						// The close cue plays once, on the first tick of each closed phase.
						if(statecounter == 0)
							closee.start();
						
						secondImage.setVisibility(View.INVISIBLE);
						fejImage.setBackgroundResource(R.drawable.tight_close);
						inst.setText("CLOSE");
						statecounter++;
								
						if(statecounter == 10){
							eyePhase = 0;
							statecounter = 0;
							++rub_stat;
						}
					}
				}
		}
    };
    
    protected void onPause(){					//ON PAUSE
    	super.onPause();
    	// While the intro plays, only the player is paused and its position saved; after it, the
    	// Timer is cancelled, and a cancelled Timer cannot be scheduled again, so onResume builds
    	// a new one.
    	if(introSound == null){
    		paused = 1;
    		myTimer.cancel();
    	}
    	
    	else if(introSound != null){
    		paused = 1;
    		introSound.pause();
    		length = introSound.getCurrentPosition();
    	}
    }
    
	protected void onResume() {					//ONRESUME
		super.onResume();
		if(introSound == null){
    		// Cancelling first stops any timer still running, so a direct onResume call cannot
    		// leave two timers ticking.
    		myTimer.cancel();
    		myTimer = new Timer();
    		// Ticking restarts only after a pause, and the counters are kept, so the sequence
    		// continues from the same phase and tick.
    		if(paused == 1){
    			myTimer.schedule(new TimerTask() {
    				@Override
    				public void run() {
    					TimerMethod();
    				}
    		    	}, 0, del);
    		}
    	}
    	
    	else if(introSound != null){
    		// On the first resume after creation paused is 0, so this only records that the intro
    		// has started and leaves it playing.
    		soundStarted = 1;
    		if(paused == 1){
    			introSound.seekTo(length);
    			introSound.start();
    			
    			// Set again so the sequence still starts when the resumed intro finishes; unlike
    			// the listener in onCreate, it does not check paused.
    			introSound.setOnCompletionListener(new OnCompletionListener() {
    				
    				@Override
    				public void onCompletion(final MediaPlayer introSound) {
    					Step2.this.introSound = null;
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
	
	protected void avoidSoundproblem(){
		if(opene == null)
			opene = MediaPlayer.create(Step2.this, R.raw.open);
		if(closee == null)
			closee = MediaPlayer.create(Step2.this, R.raw.close);
	}
	
	//Back button listener
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key opens the same pause dialog as the pause button and returns true so the
	    // activity stays open; other keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
		    dialog= new Dialog(Step2.this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.dialogback);
	        
	        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
	        
	        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	        
	        dialogtext.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	        
	        /*DIALOG BUTTONS listeners*/
	        dQuit.setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    			myTimer.cancel();
	    			opene.release();
					closee.release();
	            	dialog.cancel();
	            	finish();
	            	
	            	Intent intentstart = new Intent(Step2.this, TrainingStep0.class);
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
	            	
	            	Intent intentstart = new Intent(Step2.this, Step2.class);
					startActivity(intentstart);
				}
			});
	        
	        dialog.setOnCancelListener(Step2.this);
	        dialog.show();
	        
	        return (true);
	    }
	    return super.onKeyDown(keyCode, event);
	}
    

	@Override
	public void onCancel(DialogInterface dialog) {
		// Quit, Restart and Jump cancel their dialog and call finish, so this check keeps those
		// paths from restarting the timer; any other cancel resumes the exercise.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is released only if its field is non-null; introSound is null once the intro
		// has finished.
		if (introSound != null) introSound.release();
		if (opene != null) opene.release();
		if (closee != null) closee.release();
	}
} //END OF MAIN PART
