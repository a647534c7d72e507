/*
 * Runs one eye-focus exercise: an intro clip plays first, then a timer alternates the on-screen
 * cue and a spoken word between near and far, and after ten phases it opens Step6. Timer ticks run
 * every 350 ms on a background thread and are handed to the UI thread, where Timer_Tick advances
 * the shared counters. focusSound doubles as a mode flag: non-null means the intro is still
 * playing, null means the timer is in charge. The pause button, the jump button and the back key
 * call onPause directly and show a dialog; choosing Continue, or cancelling the dialog, calls
 * onResume, which either resumes the intro from its saved position or starts a fresh timer.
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

public class Step5 extends Activity implements DialogInterface.OnCancelListener {
	/**
	 * opene is the near cue clip and closee the far cue clip; focusSound is the intro, and is set
	 * to null once it completes.
	 */
	MediaPlayer focusSound, opene, closee;	
	Button pauseb, jump, dQuit, dCont, dRest, djumpCont, djumpJump, djumpLeft, djumpRight;
	TextView help, inst, dialogtext, jumptext, jumpstep;
	ImageView focusImage, var;
	Dialog dialog, dialogjump;
	
	/**
	 * statecounter counts ticks within the current phase (0 to 10), and intentcounter counts
	 * finished phases. paused becomes 1 on the first pause and is never set back to 0.
	 */
	int stepx, focusPhase=0, statecounter=0, inTimer=0, palmcounter=0, intentcounter=0, 
			voice_controller=0, first_voice_done=0, paused=0, playbackStarted=0;
	/**
	 * Tick period in milliseconds; with 10 ticks per phase each near or far phase shows for 10 ×
	 * 350 = 3500 ms.
	 */
	long del=350;
	String state, intentclass;
	Timer myTimer;
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	/**
	 * Runs on the UI thread, once per timer tick, because it changes views and starts players.
	 */
	private Runnable Timer_Tick = new Runnable() {
        public void run(){
        	
        	// Plays the near cue once on the very first tick; voice_controller then stays 1.
        	if(voice_controller==0){
        		opene.start();
        	}
        	voice_controller=1;
        	
			if(focusPhase == 0){
				// Reached on the tick after the tenth phase ends: the phases go near, far, and so
				// on ten times, leaving focusPhase at 0 with intentcounter at 10, so this branch
				// ends the step after 101 ticks, about 35 s.
				if(intentcounter == 10){
					myTimer.cancel();
					Step5.this.finish();
    				
    				closee.release(); opene.release();
    				
					Intent intentstart = new Intent(Step5.this, Step6.class);
					startActivity(intentstart);
					}
					
				if(intentcounter < 10){
				avoidSoundproblem();
				// On the first near phase first_voice_done is still 0, so the word already played
				// above is not repeated; later near phases play it on their first tick.
				if(first_voice_done==1 && statecounter==0){opene.start();}
				first_voice_done=1;							//0-9=>near
				
				focusImage.setBackgroundResource(R.drawable.near_focus_five);	
				inst.setText("NEAR");
				
				statecounter++;
				
				// After ten ticks the phase flips to far and one more phase is counted.
				if(statecounter==10){focusPhase=1; statecounter=0; intentcounter++;}
				}
			} 
			
			else if(focusPhase == 1){
				if(intentcounter == 10){
					myTimer.cancel();
					Step5.this.finish();
    				
    				closee.release(); opene.release();
    				
					Intent intentstart = new Intent(Step5.this, Step6.class);
					startActivity(intentstart);
					}
				
				if(intentcounter<10){
				// The far word plays only on the first tick of each far phase.
				if(statecounter==0){closee.start();}
				
				focusImage.setBackgroundResource(R.drawable.far_focus_five);
				inst.setText("FAR");
				
				statecounter++;
				
				if(statecounter==10){focusPhase=0; statecounter=0; intentcounter++;}
				}
			}
        }
	};	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the media stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.step5);
        // Keeps the screen awake through the timed exercise.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        pauseb=(Button) findViewById(R.id.pauseb5);
        
        help=(TextView) findViewById(R.id.Step5help);
        inst=(TextView) findViewById(R.id.Step5inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
        inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Put your thumb in front of your eyes approx. 15 cm or 0.5 feet far and focus on it. When you hear Far "+
					"focus on an object that is 5-10 m or 20-30 feet far.");  
		inst.setText("STARTING");
        
		focusImage = (ImageView) findViewById(R.id.Step5fej);
		var = (ImageView) findViewById(R.id.Step5var);
		
		focusImage.setBackgroundResource(R.drawable.near_focus_five);
		var.setBackgroundResource(R.drawable.look_def);
		var.setVisibility(View.INVISIBLE);
		focusPhase=0;
         
		focusSound=MediaPlayer.create(this, R.raw.step_five_focusing);
		opene=MediaPlayer.create(this, R.raw.near);
		closee=MediaPlayer.create(this, R.raw.far);
		
		myTimer = new Timer();
		paused=0;
        
        // When the intro ends, focusSound becomes null so onPause and onResume switch to timer
        // mode. The timer is then scheduled only if no pause has happened.
        focusSound.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer focusSound){
				Step5.this.focusSound = null;
				if(paused==0){
				// Fixed-period schedule with no initial delay, so the first cue appears as soon as
				// the intro finishes.
				myTimer.schedule(new TimerTask(){
					public void run(){
						TimerMethod();
						focusSound.release();
					}
				}, 0 , del);
				}
			}
		});
        
        if(playbackStarted==0){focusSound.start();}
        
        pauseb.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				// Calls the lifecycle method directly to stop the intro or the timer while the
 				// dialog is open.
 				Step5.this.onPause();
 				
 				dialog=new Dialog(Step5.this);
 				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 				dialog.setContentView(R.layout.dialogback);
 				
 				dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
 				dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
 				dCont=(Button) dialog.findViewById(R.id.dialogContinue);
 				dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
 				
 				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
 				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing "+
 						"Continue or you can restart from this step by pressing Restart step.");
 	
 				dQuit.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 						myTimer.cancel(); opene.release(); closee.release();
 						dialog.cancel(); Step5.this.finish(); 
 						Intent intentstart = new Intent(Step5.this, TrainingStep0.class);
 						startActivity(intentstart);
 					}
 				});
 				
 				dCont.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 						dialog.dismiss(); Step5.this.onResume();
 					}
 				});
 				
 				dRest.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 						dialog.cancel(); Step5.this.finish(); 
 						Intent intentstart = new Intent(Step5.this, Step5.class);
 						startActivity(intentstart);
 					}
 				});
 				
 				// Cancelling the dialog resumes the exercise through onCancel.
 				dialog.setOnCancelListener(Step5.this);
 				dialog.show();
 			}
 		});	
        
        jump=(Button)findViewById(R.id.jumps5);
        
        jump.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 			Step5.this.onPause(); dialogjump=new Dialog(Step5.this);
		    dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialogjump.setContentView(R.layout.dialogjump);
		    dialogjump.setCancelable(true);
		    
		    jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
		    jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
		    djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
		    djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);
		    djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
		    djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);
    
		    jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    jumpstep.setText("5");
		    jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    jumptext.setText("Choose a step you would like to jump to!");
		    
		    djumpCont.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 						dialogjump.dismiss(); Step5.this.onResume();
 					}
 			});
 				
		    // Builds the target class name from the digit shown, for example 7 gives Step7, and
		    // leaves this screen.
		    djumpJump.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 					stepx=Integer.parseInt(jumpstep.getText().toString());
 						
 					dialogjump.cancel(); Step5.this.finish(); Intent intentstart = null; 
 						try{ intentstart = new Intent(Step5.this, Class.forName("com.drasanix.eyetrainerpro.Step" + stepx));}
 						catch(ClassNotFoundException e){e.printStackTrace();}
 						startActivity(intentstart); 
 					}
 			});
		    
		    djumpLeft.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 					stepx=Integer.parseInt(jumpstep.getText().toString());
 					// Wraps the choice within 1 to 12: going left from 1 gives 12.
 					if(stepx==1){stepx=12;}
 					else{stepx--;}
 					jumpstep.setText(String.valueOf(stepx));
 					}
 			}); 
		    
		    djumpRight.setOnClickListener(new View.OnClickListener() {
 					public void onClick(View v) {
 					stepx=Integer.parseInt(jumpstep.getText().toString());
 					// Going right from 12 wraps to 1.
 					if(stepx==12){stepx=1;}
 					else{stepx++;}
 					jumpstep.setText(String.valueOf(stepx));
 					}
 			});
		    
          dialogjump.setOnCancelListener(Step5.this);
          dialogjump.show(); } });
	}
	
	/**
	 * Timer tasks run on the Timer's own thread, so the tick is posted to the UI thread rather
	 * than run here.
	 */
	private void TimerMethod(){ focusSound=null; this.runOnUiThread(Timer_Tick);}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the same quit, continue or restart dialog as the pause button. Returning true
		// stops the default back action from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		onPause(); dialog=new Dialog(Step5.this); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		   
		dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
		dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
		dCont=(Button) dialog.findViewById(R.id.dialogContinue);
		dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
   
		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing "+
				"Continue or you can restart from this step by pressing Restart step.");
		dQuit.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	  myTimer.cancel(); opene.release(); closee.release();
		        	  dialog.cancel(); Step5.this.finish(); 
		        	  Intent intentstart = new Intent(Step5.this, TrainingStep0.class);
		        	  startActivity(intentstart);
		          }
		      });
		   
		dCont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    dialog.dismiss(); Step5.this.onResume();
			    }
		 });	
		   
		dRest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel(); Step5.this.finish(); 
				Intent intentstart = new Intent(Step5.this, Step5.class);
				startActivity(intentstart);
				}
		});  
		dialog.setOnCancelListener(Step5.this);
		dialog.show();
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() { 
        super.onPause();
		// In timer mode the timer is cancelled; during the intro the clip is paused and its
		// position is saved in length for onResume.
		if(focusSound==null){paused=1; myTimer.cancel();}
		else if(focusSound!=null){paused=1; focusSound.pause(); length=focusSound.getCurrentPosition();}
                           
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled java.util.Timer cannot take new tasks, so a new one is created. It is
		// scheduled only after a real pause, because on first launch the intro's completion
		// listener starts the timer.
		if(focusSound==null){
			myTimer.cancel();
			myTimer = new Timer();
			if(paused==1){
				myTimer.schedule(new TimerTask(){ public void run(){TimerMethod();} }, 0 , del);
				}
			}
		
		else if(focusSound!=null){
			// Also runs on the system resume right after onCreate; there paused is 0, so nothing
			// is restarted.
			playbackStarted=1;
			if(paused==1){
				focusSound.seekTo(length); focusSound.start();
				// The listener set in onCreate schedules only while paused is 0. After a pause,
				// paused stays 1, so this one schedules the timer unconditionally.
				focusSound.setOnCompletionListener( new OnCompletionListener() {
					public void onCompletion(MediaPlayer focusSound) {
						Step5.this.focusSound = null;
						myTimer.schedule(new TimerTask(){ public void run(){ TimerMethod(); focusSound.release();}}, 0 , del);
						}
					});
				}
		}
	}
	
	/**
	 * Playback position of the intro in milliseconds, saved by onPause and used by seekTo in
	 * onResume.
	 */
	int length;
	
	/**
	 * Recreates either cue player if its field is null before a near phase uses them.
	 */
	protected void avoidSoundproblem(){
	    if(opene==null){
    		opene=MediaPlayer.create(this, R.raw.near);
	    }
	    
	    if(closee==null){
    		closee=MediaPlayer.create(this, R.raw.far);
	    }
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Resuming is skipped once the activity is finishing, so a cancel that arrives after
		// finish() does not restart playback or the timer.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is released only if its field is non-null.
		if (focusSound != null) focusSound.release();
		if (opene != null) opene.release();
		if (closee != null) closee.release();
	}
}
