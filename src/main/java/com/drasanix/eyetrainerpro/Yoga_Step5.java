/*
 * Runs the fifth guided eye-yoga step as a timed screen. An intro clip plays first, then a Timer
 * fires every del milliseconds and TimerMethod hands each tick to Timer_Tick on the UI thread,
 * which walks phase 0 to 2 (close, focus, close and focus) and then opens Yoga_Step6. The fields
 * phase, holdCount and intentcounter carry progress between ticks. introSound also serves as a
 * flag: while it is non-null the intro is pending, so onPause and onResume pause and resume the
 * clip; otherwise they cancel and recreate the Timer. The pause button and the Back key open the
 * same quit/continue/restart dialog, and a jump dialog starts another step by class name.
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
 * Implements OnCancelListener so both dialogs share onCancel, which resumes the exercise when a
 * dialog is cancelled while the activity is not finishing.
 */
public class Yoga_Step5 extends Activity implements DialogInterface.OnCancelListener{
	ImageView fejImage,eyeImage;
	Button pauseb,jump,dQuit,dCont,dRest,djumpJump,djumpCont,djumpLeft,djumpRight;
	MediaPlayer introSound,focusSound,closeSound;
	TextView help,inst,dialogtext,jumptext,jumpstep;
	Timer myTimer;
	/**
	 * phase selects the Timer_Tick branch (0 to 2; value 3 matches none), and length holds the
	 * intro playback position in milliseconds saved by onPause.
	 */
	int phase = 0,length;
	/**
	 * Tick period in milliseconds for every Timer schedule, so each hold counted by holdCount
	 * lasts 4 seconds.
	 */
	long del = 4000;
	/**
	 * holdCount counts ticks within the current phase and intentcounter counts finished phases;
	 * paused becomes 1 on the first onPause and stays 1, and playStarted is set only by onResume
	 * while the intro is pending.
	 */
	int rub_stat=0, inTimer=0,palmcounter=0,stepx,intentcounter=0,voice_controller=0,holdCount=0,paused=0,playStarted =0;
	String state, intentclass;
	Dialog dialog,dialogjump;
	protected Handler _taskHandler = new Handler();	
	protected Boolean isComplete=false;
//--------------------------------------------------------------------------------------------TIMER----

    private void TimerMethod() { 
        // Runs on the Timer's background thread; clearing introSound marks the intro as over for
        // onPause and onResume, and the tick is posted to the UI thread because it changes views
        // and text.
        introSound = null;
		this.runOnUiThread(Timer_Tick);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys then adjust the music stream used by the MediaPlayer clips.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xyoga_step5);
		// Keeps the display awake while the user has their eyes closed and no touches occur.
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pauseb=(Button)findViewById(R.id.pauseb3);
		help=(TextView)findViewById(R.id.Step3help);
		inst=(TextView)findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes and breathe into your belly. When you hear Focus, look at some object and focus on it. Then close your eyes and continue seeing that object until the end of the exercise.");
		inst.setText("STARTING");
		fejImage=(ImageView)findViewById(R.id.Step3fej);
		eyeImage=(ImageView)findViewById(R.id.Step3var);
		fejImage.setBackgroundResource(R.drawable.fej_def);
		eyeImage.setBackgroundResource(R.drawable.yoga_closed);
		phase=0;
		// Each create call loads its clip; focusSound and closeSound are started later by
		// Timer_Tick.
		introSound = MediaPlayer.create(this, R.raw.yogastep_e);
		focusSound = MediaPlayer.create(this, R.raw.focus);
		closeSound = MediaPlayer.create(this, R.raw.close);
		myTimer = new Timer();
		paused=0;
          // When the intro ends, the field is nulled so the lifecycle methods switch to Timer
          // mode, and ticking starts at once (delay 0) unless a pause already happened; the task
          // releases the intro player passed to this listener.
          introSound.setOnCompletionListener(new OnCompletionListener() {
        	  @Override
         	 public void onCompletion(MediaPlayer introSound) {  
         	 	Yoga_Step5.this.introSound = null;
        		  if (paused==0){
        			  myTimer.schedule(new TimerTask() {          
        				  @Override
        				  public void run() {
        					  TimerMethod();introSound.release();
        				  }
        			  }, 0, del);
        			  }
        	  }
          });
          // playStarted is still 0 here in a fresh instance, since only onResume sets it.
          if (playStarted ==0) introSound.start();
    
//--------------------------------------------------------------------------------------------FELUGRAS----
	pauseb.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Calls onPause directly to pause the intro or cancel the Timer while the dialog is
			// up; Continue and onCancel undo this through onResume.
			onPause();
				Yoga_Step5.this.dialog=new Dialog(Yoga_Step5.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialogback);
		        dialogtext= (TextView)dialog.findViewById(R.id.dialogtext);
		        dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
		        dCont=(Button)dialog.findViewById(R.id.dialogContinue);
		        dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
		        dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		        dQuit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Quit stops ticking before leaving for the Trainings screen.
						myTimer.cancel();
						dialog.cancel();
						Yoga_Step5.this.finish();
						Intent intentstart = new Intent(Yoga_Step5.this, Trainings.class);	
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
						// Restart finishes this instance and starts a fresh Yoga_Step5, so phase,
						// holdCount and intentcounter begin again from zero.
						dialog.cancel();
						Yoga_Step5.this.finish();
						Intent intentstart = new Intent(Yoga_Step5.this, Yoga_Step5.class);				
						startActivity(intentstart);
					}
				});
		        // Cancelling the dialog, for example with Back, resumes the exercise through
		        // onCancel.
		        dialog.setOnCancelListener(Yoga_Step5.this);
		        dialog.show(); 
		}
	});
//--------------------------------------------------------------------------------------------JUMP----
	jump=(Button)findViewById(R.id.jumps3);
	jump.setOnClickListener(new OnClickListener() {	
		@Override
		public void onClick(View arg0) {
			onPause();
			Yoga_Step5.this.dialogjump=new Dialog(Yoga_Step5.this);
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
	        // The jump dialog starts on this step's number; Left and Right move it around the
	        // range 1 to 6.
	        jumpstep.setText("5");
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
					stepx=(Integer.parseInt(jumpstep.getText().toString()));
					dialogjump.cancel();
					Yoga_Step5.this.finish();
					Intent intentstart = null;
					try {
						// The chosen number is appended to the class name, e.g. 3 gives
						// Yoga_Step3, so the target activity is found by reflection.
						intentstart = new Intent(Yoga_Step5.this,Class.forName("com.drasanix.eyetrainerpro.Yoga_Step"+stepx));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					startActivity(intentstart);
				}
			});
	        djumpLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stepx=(Integer.parseInt(jumpstep.getText().toString()));
					// Left wraps below 1: from 1 the shown step becomes 6, from 5 it becomes 4.
					if (stepx==1) stepx=6; 
					else stepx--;
					jumpstep.setText(String.valueOf(stepx));	
				}
			});
	        djumpRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stepx=Integer.parseInt(jumpstep.getText().toString());
					// Right wraps above 6: from 6 back to 1, from 5 to 6.
					if (stepx==6) stepx=1; 
					else stepx++;
					jumpstep.setText(String.valueOf(stepx));					
				}
			});
	        dialogjump.setOnCancelListener(Yoga_Step5.this);
	        dialogjump.show();
		}
	});
    }
    /**
     * Each tick advances one hold: phase 0 lasts 3 ticks and phases 1 and 2 last 5 each, so with
     * del at 4000, ticks 1-3 show CLOSE, 4-8 FOCUS, 9-13 CLOSE AND FOCUS, and tick 14, 52 seconds
     * after the first, opens step 6.
     */
    private Runnable Timer_Tick = new Runnable() {
    	public void run(){	
    		voice_controller=1;
    		// intentcounter reaches 3 only when phase 2 ends, so phase is 3 here and none of the
    		// branches below runs after leaving.
    		if (intentcounter==3) {  
    		myTimer.cancel();  	
    		Yoga_Step5.this.finish();
    		focusSound.release();
    		closeSound.release();
			Intent intentstart = new Intent(Yoga_Step5.this, Yoga_Step6.class);		
			startActivity(intentstart);
			}
			if (phase==0){
				if (closeSound==null) closeSound = MediaPlayer.create(Yoga_Step5.this, R.raw.close);
				// The cue plays only on the first tick of the phase, while holdCount is still 0;
				// the image and text are reapplied on every tick.
				if (holdCount==0) closeSound.start();
				closeSound.setOnCompletionListener(new OnCompletionListener() {
		        	  @Override
		         	 public void onCompletion(MediaPlayer closeSound) {   }
		          });
				eyeImage.setBackgroundResource(R.drawable.yoga_closed);
				holdCount++;
				// After the third tick holdCount resets, and the next tick enters phase 1.
				if (holdCount==3){
					intentcounter++;
					holdCount=0;
					phase = 1;
				}
				Yoga_Step5.this.inst.setText("CLOSE");
			}else if (phase==1){
				if (focusSound==null) focusSound = MediaPlayer.create(Yoga_Step5.this, R.raw.focus);
				if (holdCount==0) focusSound.start();
				focusSound.setOnCompletionListener(new OnCompletionListener() {
		        	  @Override
		         	 public void onCompletion(MediaPlayer focusSound) {    }
		          });
				eyeImage.setBackgroundResource(R.drawable.look_def);
				holdCount++;
				// Phase 1 holds for five ticks before moving to phase 2.
				if (holdCount==5){
					intentcounter++;
					holdCount=0;
					phase = 2;
				}
				Yoga_Step5.this.inst.setText("FOCUS");
			}else if (phase==2){
				if (closeSound==null) closeSound = MediaPlayer.create(Yoga_Step5.this, R.raw.close);
				if (holdCount==0) closeSound.start();
				closeSound.setOnCompletionListener(new OnCompletionListener() {
		        	  @Override
		         	 public void onCompletion(MediaPlayer closeSound) {     }
		          });
				eyeImage.setBackgroundResource(R.drawable.closed_look_def);
				holdCount++;
				// Ending phase 2 makes intentcounter 3, so the following tick leaves for step 6.
				if (holdCount==5){
					intentcounter++;
					holdCount=0;
					phase = 3;
				}
				Yoga_Step5.this.inst.setText("CLOSE AND FOCUS");
			}
    	}
	};
//--------------------------------------------------------------------------------------------KEYDOWN----
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed by returning true and opens the same quit/continue/restart dialog as
		// the pause button instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialog=new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.dialogback);
	        dialogtext= (TextView)dialog.findViewById(R.id.dialogtext);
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
					Yoga_Step5.this.finish();
					Intent intentstart = new Intent(Yoga_Step5.this, Trainings.class);	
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
					Yoga_Step5.this.finish();
					Intent intentstart = new Intent(Yoga_Step5.this, Yoga_Step5.class);				
					startActivity(intentstart);
				}
			});
	        dialog.setOnCancelListener(Yoga_Step5.this);
	        dialog.show(); 
	        result = true;
		} else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}

//--------------------------------------------------------------------------------------------STATUS----
@Override
protected void onPause() {
	super.onPause();
	// A null introSound means the intro finished, so only the Timer is stopped; phase and
	// holdCount are kept, so a later resume continues the current hold.
	if (introSound==null) {
		paused=1;
		myTimer.cancel();
 	    }
	else if (introSound!=null){
		// While the intro is still playing, the clip is paused and its position is saved in length
		// for onResume.
		paused=1;
		introSound.pause();
		length=introSound.getCurrentPosition();
	}
}

@Override
protected void onResume() {
	super.onResume();
	// A cancelled Timer cannot be rescheduled, so a new one is made; it runs with delay 0, so the
	// first tick after resuming fires at once.
	if (introSound==null) {
		myTimer.cancel();
		myTimer = new Timer();
		if (paused==1)myTimer.schedule(new TimerTask() {          
			@Override
			public void run() {
				TimerMethod();
				}
		}, 0, del);
	}else if (introSound!=null){
		playStarted = 1;
		if (paused==1){
			// Resumes the intro from the position saved by onPause; this listener starts ticking
			// without checking paused.
			introSound.seekTo(length);
			introSound.start(); 
			introSound.setOnCompletionListener(new OnCompletionListener() {
		        @Override
		       	public void onCompletion(MediaPlayer introSound) {  
		       		Yoga_Step5.this.introSound = null;
		        	myTimer.schedule(new TimerTask() {          
		        		@Override
		        		public void run() {
		        			TimerMethod();introSound.release();
		        		}
		        	}, 0, del);}
		        });
		}	
	}
}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Skips resuming when the activity is already finishing.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only players still held in fields are released; introSound is null here once the intro
		// has completed.
		if (introSound != null) introSound.release();
		if (focusSound != null) focusSound.release();
		if (closeSound != null) closeSound.release();
	}
}
