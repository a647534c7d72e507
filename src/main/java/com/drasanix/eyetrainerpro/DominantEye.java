/*
 * Runs the dominant-eye exercise screen. An intro audio clip plays first. When the clip completes,
 * a Timer ticks every interval ms and cycles the picture and instruction text through three steps
 * on the UI thread. The introSound field also acts as the mode switch: non-null means the intro
 * still owns playback, and null means the timer does; onPause and onResume branch on it, with
 * paused and length carrying state between them. The pause button and the back key both call
 * onPause and show the same Quit/Continue/Restart dialog, and the jump button shows a step picker
 * that launches another activity. Continue, or cancelling either dialog, calls onResume.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DominantEye extends Activity implements DialogInterface.OnCancelListener{

	
	/**
	 * Intro clip. It is set to null once it completes, which tells onPause and onResume to drive
	 * the timer instead of the clip.
	 */
	MediaPlayer introSound;
	MediaPlayer focus;
	MediaPlayer close;
	
	ImageView fejImage;
	ImageView pictureView;

	
	
	//current picture step shown by the timer
	int phase = 0;  
	
	
	//timer delay in ms
	long interval = 3000;
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	int intentcounter = 0;
	int voice_controller = 0;
	
	//from here I use them for phase control
	int paused=0;
	/**
	 * Set to 1 by onResume; onCreate starts the intro only while this is still 0.
	 */
	int playStarted=0;
	/**
	 * Playback position of the intro in milliseconds, saved by onPause and passed to seekTo by
	 * onResume.
	 */
	int length;
	
	/**
	 * A cancelled Timer cannot schedule again, so onResume replaces it with a new one before
	 * rescheduling.
	 */
	Timer myTimer;
	Button pauseb, jump, djumpCont, djumpJump, djumpLeft, djumpRight;
	TextView help,inst;
	String intentclass;
	// Dialogs
	  Dialog dialog;
	  Dialog dialogjump;
	  Button dCont, dQuit, dRest;
	  TextView dialogtext, jumptext, jumpstep;
	  int stepx;

	  String state;
	  protected Handler _taskHandler = new Handler();
		protected Boolean isComplete = false;
	
	  @Override
	  protected void onCreate( Bundle savedInstanceState )
	  {
	    super.onCreate( savedInstanceState );
	    // Makes the hardware volume keys adjust the media stream the clips play on, even while no
	    // clip is playing.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);  //to force volume control for media to start

		setContentView(R.layout.xdominant);// page layout xml
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//to make screen on	
		
		pauseb = (Button)findViewById(R.id.pauseb3);
		help = (TextView)findViewById(R.id.Step3help);
		inst = (TextView)findViewById(R.id.Step3inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Bring your hands together, forming a small hole as shown in the figure. " +
			    		"Choose a small object about 5-10 feet or 1.5-3 meter away from you. " +
			    		"With both eyes open, focus on the object as you look through the small hole. " +
			    		"Close one eye and then the other. When the object stays at its place then it is your dominant eye." +
			    		" When it disappears from the hole or jumps to one side it is not your dominant eye.");
		
		inst.setText("1.Picture you should see when both eyes are open");
	    
		/* initializing image views */
		
		fejImage = (ImageView)findViewById(R.id.Step3fej);
		pictureView = (ImageView)findViewById(R.id.Step3var);
		
		fejImage.setBackgroundResource(R.drawable.dominant_basic);
		pictureView.setBackgroundResource(R.drawable.dominant_a);
		// Phase 0 means the next tick shows picture A with instruction 1. The first tick runs with
		// no delay, so it re-shows what is set here.
		phase=0;   //to start with picture A
		
		
		introSound = MediaPlayer.create(this, R.raw.dom_noth);
		focus = MediaPlayer.create(this, R.raw.look);
		close = MediaPlayer.create(this, R.raw.palm);
		
		myTimer = new Timer();
		paused = 0; //Initially not paused
		
		
		//Plays the sound first and then loads timer with the execution
		introSound.setOnCompletionListener(new OnCompletionListener(){
			// Clearing introSound first switches onPause and onResume to the timer branch. The
			// timer starts only if the activity was not paused when the clip ended, with one tick
			// at once and then one every interval ms.
			public void onCompletion(final MediaPlayer mp){ 
				DominantEye.this.introSound = null;
			
				if (paused==0){
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							mp.release();
						}
					}, 0, interval);} //timer loaded
			}
		});
		
		//start sound if not started before to avoid error
		if (playStarted==0){introSound.start();} //satrt mediaplayer if not started before


		pauseb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Calling onPause directly stops the intro or the timer while the dialog is up,
				// without the activity leaving the foreground.
				onPause();
				
				dialog = new Dialog(DominantEye.this);
				
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	

				dQuit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{	
				    	// Stops timer ticks before leaving for the training list.
				    	myTimer.cancel();
						dialog.cancel();				
				    	finish();
				    	Intent intentstart = new Intent(DominantEye.this, Trainings.class);
				    	startActivity(intentstart);
						
					}	    
				});

				dCont.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) 
					{ 
						dialog.dismiss();
						// Picks up where the exercise stopped: it reschedules the timer, or
						// resumes the intro at length, depending on introSound.
						onResume();
					} 
				});

				dRest.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) 
					{ 
						dialog.cancel();
						// Restart finishes this instance and opens a fresh one, so phase and the
						// intro start over.
						finish();
				    	Intent intentstart = new Intent(DominantEye.this, DominantEye.class);
				    	startActivity(intentstart);
					} 
				});

				// Cancelling the dialog with the back key reaches onCancel, which resumes the
				// exercise.
				dialog.setOnCancelListener(DominantEye.this);
				dialog.show();	
				
			}
		});
		
		jump = (Button)findViewById(R.id.jumps3);

		jump.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
				
				onPause();

				dialogjump = new Dialog(DominantEye.this);
				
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
				// The picker starts at 6, and the arrow buttons move it within 1 to 6.
				jumpstep.setText("6");

				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) 
					{ 
						dialogjump.dismiss();
						onResume();
					} 
				});
				
				
				djumpJump.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) 
					{ 
						// The picked number forms the class name Yoga_Step<n>, which is looked up
						// by reflection; for example, 3 gives
						// com.drasanix.eyetrainerpro.Yoga_Step3.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(DominantEye.this,
								    Class.forName("com.drasanix.eyetrainerpro.Yoga_Step"+ stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
						
					} 
				});
				
				djumpLeft.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) 
					{ 
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps downward: 1 goes to 6; any other value drops by one.
						if (stepx==1) stepx=6;
						else stepx--;
						jumpstep.setText(String.valueOf(stepx));				
					} 
				});
				
				djumpRight.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) 
					{ 
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward: 6 goes to 1, so pressing right on the starting value shows
						// 1.
						if (stepx==6) stepx=1;
						else stepx++;
						jumpstep.setText(String.valueOf(stepx));				
					} 
				});
				dialogjump.setOnCancelListener(DominantEye.this);
				dialogjump.show();
			} 
		});

		
	  }  
	  //called by the timer on every interval
	  private void TimerMethod()
		{
		  	// Keeps introSound null on every tick, so pause and resume stay on the timer branch.
		  	introSound=null;

			//This method is called directly by the timer and runs in the same thread as the timer.
			//We call the method that will work with the UI through the runOnUiThread method.
			this.runOnUiThread(Timer_Tick);
		}

	  /**
	   * Advances one step per tick through three states. Phase 0 shows picture A with text 1,
	   * phase 1 shows picture B with text 2, and phase 2 shows picture A with text 3, then phase
	   * returns to 0. With interval at 3000, a full cycle takes 9 seconds.
	   */
	  private Runnable Timer_Tick = new Runnable() {
	        public void run() {
	        	voice_controller=1;
	        	if (phase == 0) {
	        		pictureView.setBackgroundResource(R.drawable.dominant_a);
	        		inst.setText("1.Picture you should see when both eyes are open");
	        		phase=1;
	        	} else if (phase==1){
	        		pictureView.setBackgroundResource(R.drawable.dominant_b);
	        		inst.setText("2.Picture you should see when your dominant eye is closed");
	           		phase=2;       	        		
	        	} else if (phase==2){
	        		pictureView.setBackgroundResource(R.drawable.dominant_a);
	        		inst.setText("3.Picture you should see when your dominant eye is open");
	        		phase=0; 	        		
	        	}    
	        }
	  };
  
  
    
	   @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result; 
	 
	    // Back opens the same pause dialog as the pause button instead of leaving; returning true
	    // stops the default back handling.
	    switch (keyCode) { 
	      case KeyEvent.KEYCODE_BACK: 
	        onPause(); 
	        
	    	dialog = new Dialog(DominantEye.this);
		  	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
	        
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

	        dQuit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{	
			    	myTimer.cancel();
					dialog.cancel();				
			    	finish();
			    	Intent intentstart = new Intent(DominantEye.this, Trainings.class);
			    	startActivity(intentstart);					
				}	    
			});

			dCont.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{ 
					dialog.dismiss();
					onResume();
				} 
			});

			dRest.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{ 
					dialog.cancel();
					finish();
			    	Intent intentstart = new Intent(DominantEye.this, DominantEye.class);
			    	startActivity(intentstart);
				} 
			});

			dialog.setOnCancelListener(DominantEye.this);
			dialog.show();	
	        
	        result = true; 
	        break; 
	 
	      default: 
	        result = super.onKeyDown(keyCode, event); 
	        break; 
	    } 
	    return result; 
	  } 
	  
	
	  /**
	   * If the intro has finished, the timer is cancelled; otherwise the clip is paused and its
	   * position stored in length. Both branches set paused so that onResume knows to restart.
	   */
	  protected void onPause() {
	    super.onPause();

	    if (introSound == null) {
	    	paused=1;
	    	myTimer.cancel();//Kill timer while paused
	    } else if (introSound != null) {
	    	paused=1;
	    	introSound.pause();
	    	length = introSound.getCurrentPosition();    			//length from where I should restart playback
	    }
	  } 
	 
	  protected void onResume() {
	    super.onResume();

	    // Timer branch: the old timer is replaced by a new one, and ticks resume only if onPause
	    // has set paused.
	    if (introSound == null) {
	    	myTimer.cancel();
	    	myTimer = new Timer();
	    	if (paused==1){
	    		myTimer.schedule(new TimerTask() {
		    		@Override
		    		public void run() {
		    			TimerMethod();
		    		}
		    	}, 0, interval);
	    	}

	  	} else if (introSound != null) {
	  		// Intro branch. The system's resume right after onCreate lands here with paused at 0
	  		// and only sets playStarted. After a pause, the clip continues from length and gets a
	  		// completion listener that clears introSound and starts the timer, here without
	  		// checking paused.
	  		playStarted=1;
		  	if (paused==1){
		  		introSound.seekTo(length);
		  		introSound.start();
		  		introSound.setOnCompletionListener(new OnCompletionListener(){
		    		public void onCompletion(final MediaPlayer mp){ 
		    			DominantEye.this.introSound = null;
		    				myTimer.schedule(new TimerTask() {
		    					@Override
		    					public void run() {
		    						TimerMethod();
		    						mp.release();
		    					}
		    				}, 0, interval); //timer loaded
		    			
		    		}
		    	});
		  	}
	  	}	
	  
	  }


	@Override
	public void onCancel(DialogInterface dialog) {
		// The isFinishing check keeps a cancel that arrives while the activity is finishing, as
		// with Quit or Restart, from restarting playback; a plain back-key cancel resumes.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is released only when non-null; introSound is already null once the intro
		// has completed.
		if (introSound != null) introSound.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
