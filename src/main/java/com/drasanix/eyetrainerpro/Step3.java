/*
 * Runs one guided exercise screen. It plays a spoken instruction clip, then animates an eyelid
 * massage image, and moves on to Step4 when the tick count runs out. The mediaPlayer field doubles
 * as the phase flag: it is non-null while narration plays and null once the clip has finished and
 * the Timer drives the animation, and onPause and onResume branch on it. Timer ticks arrive on a
 * background thread and reach the UI thread through TimerMethod and Timer_Tick. The pause button
 * and back key open a Quit/Continue/Restart dialog, and the jump button opens a dialog that picks
 * a step from 1 to 12.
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

public class Step3 extends Activity implements DialogInterface.OnCancelListener{
	
	/**
	 * A cancelled Timer cannot be scheduled again, so onResume replaces it with a new instance
	 * before restarting the ticks.
	 */
	Timer myTimer;
	ImageView defaultEyelidView;
	ImageView animatedEyelidView;
	/**
	 * Index of the next animation frame, cycling 0, 1, 2, 3 and back to 0 on each tick.
	 */
	int stepPhase=0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	/**
	 * Non-null only during the narration phase; onCompletion and TimerMethod set it to null to
	 * mark the switch to animation.
	 */
	MediaPlayer mediaPlayer;
	Button pauseb;
	Dialog dialog;
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;
	Dialog dialogjump;
	Button djumpLeft;
	Button djumpRight;
	Button djumpCont;
	Button djumpJump;
	TextView jumptext;
	TextView jumpstep;
	TextView help;
	TextView inst;
	Button jump;
	int stepx;
	/**
	 * Playback position in milliseconds saved by onPause, so onResume can seek back to it.
	 */
	int length;
	/**
	 * Tick period in milliseconds, giving four frames per second, which is one full massage cycle
	 * each second.
	 */
	long del=250;
	int rub_stat=0;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Counts animation ticks. It is checked before it is incremented, so the 101st tick (0 + 100 ×
	 * 250 ms = 25 s after the first) opens Step4.
	 */
	int intentcounter=0;
	int voice_controller=0;
	/**
	 * Set to 1 by onPause; onResume restarts narration or ticks only when it is 1.
	 */
	int paused=0;
	int autoStart=0;
	String state;
	String intentclass;
	
	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Lets the hardware volume keys adjust the music stream that the narration plays on.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(R.layout.step3);
	    // Keeps the display awake during the hands-on exercise.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    pauseb = (Button) findViewById(R.id.pauseb3);
	    
	    help=(TextView) findViewById(R.id.Step3help);
		inst=(TextView) findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Lightly press your upper eyelids with your fingers and massage them with circular movements.");
		inst.setText("STARTING");
	    
	    defaultEyelidView = (ImageView) findViewById(R.id.Step3fej);
	    animatedEyelidView = (ImageView) findViewById(R.id.Step3var);
	    defaultEyelidView.setBackgroundResource(R.drawable.fej_def_for_eyelid);
	    animatedEyelidView.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
	    stepPhase=0;
	    
	    // create returns a player that is already prepared, so start can be called without a
	    // prepare step.
	    mediaPlayer = MediaPlayer.create(this,R.raw.step_three_eyelid);
	    // Created now, but only scheduled once the narration finishes.
	    myTimer = new Timer();
	    
	    paused=0;
	    mediaPlayer.setOnCompletionListener(new OnCompletionListener(){
	    	@Override
	    	public void onCompletion(MediaPlayer mediaPlayer){
	    		// Clearing the field switches onPause and onResume into their animation-phase
	    		// branches.
	    		Step3.this.mediaPlayer = null;
	    		// If the step is paused when the clip ends, ticking is left for onResume to start.
	    		if (paused==0){
	    			myTimer.schedule(new TimerTask() {
	    				   @Override
	    				   public void run() {
	    					   TimerMethod();
	    					   // mediaPlayer here is the onCompletion parameter, not the field
	    					   // that was set to null above.
	    					   mediaPlayer.release();
	    				   }
	    				}, 0, del);
	    		}
	    	}
	    });
	    // autoStart still holds its initial 0 here and is only set to 1 later in onResume, so the
	    // narration starts as soon as the screen is created.
	    if (autoStart==0){
	    	mediaPlayer.start();
	    }
	   
	    pauseb.setOnClickListener(new OnClickListener(){
	    	@Override
	    	 public void onClick(View v) {
			
	    		// Calls onPause directly to freeze narration or ticks while the dialog is shown.
	    		onPause();
	    		dialog = new Dialog(Step3.this);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dialogback);
	    		dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
	    		dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	    		dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	    		dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	    		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	    		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	    		dQuit.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				// Stops the ticks so that no Timer_Tick can launch Step4 after the user
	    				// has quit.
	    				myTimer.cancel();
	    				dialog.cancel();
	    				finish();
	    				Intent intentstart = new Intent(Step3.this,TrainingStep0.class);
	    				startActivity(intentstart);
	    			}
	    		});
	    		dCont.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				// dismiss does not fire the cancel listener, so onResume runs only once
	    				// here and not again from onCancel.
	    				dialog.dismiss();
	    				onResume();
	    			}
	    		});
	    		dRest.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				dialog.cancel();
	    				finish();
	    				// Starting a fresh Step3 resets the counter, the phase and the narration.
	    				Intent intentstart = new Intent(Step3.this,Step3.class);
	    				startActivity(intentstart);
	    			}
	    		});
				
				// Closing the dialog with back or an outside tap goes through onCancel, which
				// resumes the step.
				dialog.setOnCancelListener(Step3.this);
				dialog.show();
	    	 }
	    	 
	       });
	       
	       jump=(Button) findViewById(R.id.jumps3);
	       jump.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step3.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				
				jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);
				
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The selector starts at this step's own number.
				jumpstep.setText("3");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				
				djumpCont.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						dialogjump.dismiss();
						onResume();
					}
				});
				
				djumpJump.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart=null;
						try {
							// Builds the target class from the chosen number, so 7 opens
							// com.drasanix.eyetrainerpro.Step7.
							intentstart = new Intent(Step3.this,Class.forName("com.drasanix.eyetrainerpro.Step"+String.valueOf(stepx)));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
					}
				});
				
				djumpLeft.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps downward: from 3, three presses show 2, 1, then 12.
						if (stepx==1){
							stepx=12;
						}
						else{
							stepx=stepx-1;
						}
						jumpstep.setText(String.valueOf(stepx));
						
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward, so pressing right at 12 shows 1.
						if (stepx==12){
							stepx=1;
						}
						else{
							stepx=stepx+1;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				dialogjump.setOnCancelListener(Step3.this);
				dialogjump.show();
			}
			   
		   });
	}
	 private void TimerMethod()
	{
	    // Runs on the Timer's background thread; views can only be changed on the UI thread, so
	    // the frame update is posted there.
	    mediaPlayer=null;
	    this.runOnUiThread(Timer_Tick);

	}

	 private Runnable Timer_Tick = new Runnable() {
	    public void run() {
	    	voice_controller=1;
	    	// When the count reaches 100, the timer is cancelled and Step4 is started, but the
	    	// frame branch below still runs once more on this tick.
	    	if (intentcounter==100){
    			myTimer.cancel();
    			finish();
    			Intent intentstart = new Intent(Step3.this,Step4.class);
    			startActivity(intentstart);
    		}
	    	if (stepPhase==0){
	    		animatedEyelidView.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
	    		intentcounter+=1;
	    		stepPhase=1;
	    		// Replaces the STARTING label once the animation begins.
	    		inst.setText("MASSAGE");
	    	}
	    	else if (stepPhase==1){
	    		animatedEyelidView.setBackgroundResource(R.drawable.bent_fent_for_eyelid);
	    		intentcounter+=1;
	    		stepPhase=2;
	    	}
	    	else if (stepPhase==2) {
	    		animatedEyelidView.setBackgroundResource(R.drawable.bent_lent_for_eyelid);
	    		intentcounter+=1;
	    		stepPhase=3;
	    	}
	    	else if (stepPhase==3) {
	    		animatedEyelidView.setBackgroundResource(R.drawable.kint_lent_for_eyelid);
	    		intentcounter+=1;
	    		// After four frames the cycle returns to phase 0, so the images repeat in a fixed
	    		// loop.
	    		stepPhase=0;
	    	}
	    	
	    }
	 };
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
	        switch (keyCode) {
	        // Back shows the same dialog as the pause button. Returning true consumes the key, so
	        // the default back handling does not close the activity.
	        case KeyEvent.KEYCODE_BACK:
	        	onPause();
	        	dialog = new Dialog(Step3.this);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dialogback);
	    		dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
	    		dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	    		dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	    		dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	    		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	    		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	    		dQuit.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				myTimer.cancel();
	    				dialog.cancel();
	    				finish();
	    				Intent intentstart = new Intent(Step3.this,TrainingStep0.class);
	    				startActivity(intentstart);
	    			}
	    		});
	    		dCont.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				dialog.dismiss();
	    				onResume();
	    			}
	    		});
	    		dRest.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				dialog.cancel();
	    				finish();
	    				Intent intentstart = new Intent(Step3.this,Step3.class);
	    				startActivity(intentstart);
	    			}
	    		});
				
				dialog.setOnCancelListener(Step3.this);
				dialog.show();
	           result = true; 
	           break; 

	        default: 
	            // All other keys get the default Activity handling.
	            result = super.onKeyDown(keyCode, event); 
	            break;
	        }       
	        return result; }
	 
	 protected void onPause(){
		 super.onPause();
		 // Animation phase: ticks stop and are rebuilt on resume. Narration phase: the clip is
		 // paused and its position saved.
		 if (mediaPlayer==null){
			 paused=1;
			 myTimer.cancel();
		 }
		 else if (mediaPlayer!=null){
				paused=1;
				mediaPlayer.pause();
				length=mediaPlayer.getCurrentPosition();
		 }
		 
	 }
	 
	 	protected void onResume(){
	 		super.onResume();
			if (mediaPlayer==null){
				// Cancels any earlier Timer so that two timers never tick at the same time after a
				// resume.
				myTimer.cancel();
				myTimer= new Timer();
				// On the first onResume after onCreate, the narration branch is taken and paused
				// is 0, so nothing is restarted.
				if (paused==1){
				myTimer.schedule(new TimerTask() {
				
					   @Override
					   public void run() {
						   TimerMethod();
					   }
					}, 0, del);
				}
			}
			else if (mediaPlayer!=null){
				// After this, a later onCreate-style start is no longer implied; resumes restart
				// playback only through the branch below.
				autoStart=1;
				if (paused==1){
					// Continues the clip from the position saved in onPause rather than from the
					// beginning.
					mediaPlayer.seekTo(length);
					mediaPlayer.start();
				    // This listener replaces the one from onCreate and starts ticking without
				    // checking paused.
				    mediaPlayer.setOnCompletionListener(new OnCompletionListener(){
				    	@Override
				    	public void onCompletion(MediaPlayer mediaPlayer){
				    		Step3.this.mediaPlayer = null;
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
	 

	@Override
	public void onCancel(DialogInterface dialog) {
		// onResume runs only while the activity is not finishing, so a cancel that comes with Quit
		// or Restart, both of which call finish, does not restart playback.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the clip has completed the field is null, so release is only called here if
		// narration was still in progress.
		if (mediaPlayer != null) mediaPlayer.release();
	}
}
