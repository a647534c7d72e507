/*
 * Runs the final palming exercise: a spoken intro plays, then a 200 ms timer alternates between a
 * rubbing phase and a palming phase, swapping images, text and sound cues, and after three full
 * cycles it opens Congrat. Ticks come from a java.util.Timer and are moved onto the UI thread
 * through TimerMethod and Timer_Tick, which share the phase counters with the rest of the
 * activity. onPause and onResume either stop and rebuild the timer or pause and resume the intro
 * at its saved position, depending on whether introPlayer is null. The pause button, back key and
 * jump button open dialogs that pause the step and then resume, restart, quit or jump to another
 * step.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class Step12 extends Activity implements DialogInterface.OnCancelListener {	

//	Buttons 
	Button	jump;
	Button	pauseb;
	

    TextView help;
    TextView	inst;

    //Toggle for the rub images
    int rubToggle = 0;
    /**
     * Tick period in milliseconds; the phase lengths below are counted in ticks of this size.
     */
    long del = 200; 
    /**
     * Ticks spent in the current rubbing phase; the 15th tick (15 × 200 ms = 3 s) switches to
     * palming.
     */
    int rub_stat = 0;
	
//	Main timer and his counter
	
	String state="rubbing";
	Timer myTimer;
	int inTimer = 0;
	/**
	 * Ticks spent in the current palming phase; the 40th tick (8 s) ends it.
	 */
	int palmcounter=0;
    /**
     * Number of completed rub-and-palm cycles; the third one ends the step.
     */
    int intentcounter=0;
    
//    divides the voice and the image
    int voice_controller = 0;
    
    //    Dialog
    Dialog dialog;
    TextView dialogtext;
    Button dQuit;
    Button dCont;
    Button dRest;
    
//    JumpDialog
    Dialog dialogjump;
    TextView jumptext;
    TextView	jumpstep;
    Button	djumpJump;
    Button	djumpCont;
    Button	djumpLeft;
    Button	djumpRight;
    String	intentclass;
    int stepx;
    
//    Resume,pause   
    Timer myTimer2;
 
    /**
     * Set by onPause; onResume reschedules the timer or restarts the intro only when this is 1.
     */
    int paused=0;
    /**
     * Set when onResume finds the intro still loaded; onCreate starts the intro only while this is
     * 0.
     */
    int resumed=0;
    
    ImageView palmImage;
    ImageView rubImage;
    
    private AudioManager audio;
    
    protected Handler _taskHandler = new Handler();
//  Checks if the task is completed already    
    protected Boolean isComplete = false;
    
    
    
//    TIMER 
      private Runnable Timer_Tick = new Runnable() {		  
          public void run() { 
        	  // Recreates any cue player that is null, since killSound leaves rub null at the end
        	  // of each cycle.
        	  avoidSoundproblem();

        			 if(state.equals("rubbing")){
        				 if(voice_controller==0){
        					 rub.start();
        					 rub.setOnCompletionListener(new OnCompletionListener() {
         	    				@Override
         	    				public void onCompletion(MediaPlayer rub) {
         	    					rub.release();
         	    				}
        	    			});
        				 }
        				 voice_controller=1;
        				 // Each rubbing tick shows one image and flips the toggle, so the two
        				 // images alternate every tick; both branches count the tick and return,
        				 // so a tick never also runs the palming branch.
        				 if(rubToggle==0){
        					 rubImage.setVisibility(View.VISIBLE);
        					 palmImage.setVisibility(View.INVISIBLE);
        					 rubImage.setBackgroundResource(R.drawable.rub_one);
        					 rubToggle=1;
        					 inst.setText("RUB");
        					 

        					 rub_stat++;
        					 // The 15th tick switches the phase and plays the palm cue; the toggle
        					 // is reset so the next rubbing phase starts on rub_one.
        					 if(rub_stat==15){
        						 rubToggle=0;
        						 state="palming";
        						 rub_stat=0;
        						 palm.start();
        					 }
        					 return;
        					 
        				 }
        				 else if(rubToggle==1){
        					 rubImage.setVisibility(View.VISIBLE);
        					 palmImage.setVisibility(View.INVISIBLE);
        					 rubImage.setBackgroundResource(R.drawable.rub_two);
        					 rubToggle=0;
        					 inst.setText("RUB");

        					 rub_stat++;
        					 if(rub_stat==15){
        						 rubToggle=0;
        						 state="palming";
        						 rub_stat=0;
        						 palm.start();
        					 }
        					 return;
 
        				 }
        			 }
        			 if(state.equals("palming")){
        				 rubImage.setVisibility(View.INVISIBLE);
         				palmImage.setVisibility(View.VISIBLE);
        				palmImage.setBackgroundResource(R.drawable.palm_pic);
        				 palmcounter++;
        				 inst.setText("PALM");
        				 // After 40 palming ticks a cycle is done and the rub player is released,
        				 // so it is rebuilt and its cue plays from the start. With intentcounter
        				 // at 1 or 2 the next cycle begins; at 3 the step ends.
        				 if(palmcounter==40){
        					 palmcounter=0;
        					 state="rubbing";  
        					 intentcounter++;
        					 killSound();
        					 if(intentcounter<3){
        						 avoidSoundproblem();
        						 rub.start();
        						 rub.setOnCompletionListener(new OnCompletionListener() {
       	    						@Override
       	    						public void onCompletion(MediaPlayer rub) {
       	    							rub.release();
       	    						}
        						});
        					 }
        					 if(intentcounter==3){
        						 avoidSoundproblem();
    							// The timer is cancelled before leaving so no further ticks reach
    							// the finished activity.
    							myTimer.cancel();
        						 rub.release();
   	    						 palm.release();
        						 finish();
        						 Intent intentstart = new Intent(Step12.this, Congrat.class);
                       		  	 startActivity(intentstart);
        					 }
   
        				 }
        			 }
          }
      };

        
      //	Marks the intro as finished and runs the tick on the UI thread
      private void TimerMethod()
      {
          // Called on the Timer's background thread; clearing introPlayer marks the intro as over
          // for onPause and onResume, and runOnUiThread moves the view changes onto the UI thread.
          introPlayer=null;
    	  this.runOnUiThread(Timer_Tick);
      }

	//Media players needed globally
	 MediaPlayer introPlayer;
	 MediaPlayer palm;
	 MediaPlayer rub;

	 /**
	  * Intro playback position in milliseconds, saved by onPause and used by onResume to seek
	  * back.
	  */
	 int length;
/* BACK BUTTON
 * 
 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
 */
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        // The back key reuses the dialog built in onCreate, or the latest one from the pause
	        // button, and rewires its buttons each time; returning true consumes the key so the
	        // activity is not closed.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            // Calls the lifecycle method directly to stop the timer or the intro while the
	            // dialog is shown.
	            onPause();
	  	      dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
	  	      dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
	  	      dCont=(Button) dialog.findViewById(R.id.dialogContinue);
	  	      dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
	  	      dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	  	      dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	  	    dQuit.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();
					dialog.cancel();
					finish();
					// Quit stops the timer, releases both cue players and returns to
					// TrainingStep0.
					Intent intentstart = new Intent(Step12.this, TrainingStep0.class);
               		  	startActivity(intentstart);
				}
	  	    });
	  	    dCont.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
	  	    		onResume();
					}
	  	    });
		  	    dRest.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						dialog.cancel();
						finish();
						// Restart launches a fresh instance of this activity, so every counter
						// starts again at zero.
						Intent intentstart = new Intent(Step12.this, Step12.class);
	                   	 	startActivity(intentstart);
						}
		  	    });
	  	      
		  	    // Cancelling the dialog, for example with back while it is open, resumes the step
		  	    // through onCancel.
		  	    dialog.setOnCancelListener(Step12.this);
		  	    dialog.show();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	
//	AUDIO Handler
	protected void avoidSoundproblem(){
		if(rub==null){
			rub = MediaPlayer.create(this, R.raw.rub);
		}
		if(palm==null){
			palm = MediaPlayer.create(this, R.raw.palm);
		}	
		
	}
	/**
	 * Leaves rub null, so avoidSoundproblem must run before rub is used again.
	 */
	public void killSound(){
		rub.release();
		rub = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Makes the hardware volume keys adjust the music stream while this screen is shown.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step12);
		
		// Keeps the display on during the exercise, when the user may not touch the screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		
//		Buttons
		pauseb=(Button)findViewById(R.id.pauseb12);
		
//		TextViews
	      help=(TextView)findViewById(R.id.Step12help);
	      inst=(TextView)findViewById(R.id.Step12inst);
		
//	      Typeface and setText
	    help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	    inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	    help.setText("In the last step rub your hands together until they feel warm just like you did in the first step. " +
	  	      		"When you hear palm, close you eyes, and cover them with your warm palms.");
	    inst.setText("STARTING");

	    
//	    Images
	     palmImage=(ImageView)findViewById(R.id.Step12fej);
	     rubImage=(ImageView)findViewById(R.id.Step12var);
	     palmImage.setBackgroundResource(R.drawable.fej_def);
	     rubImage.setBackgroundResource(R.drawable.rub_one);
	     palmImage.setVisibility(View.INVISIBLE);
	     rubToggle=0;
	     
//			Media Players
		    introPlayer = MediaPlayer.create(this, R.raw.step_twelve_palming);
		    palm = MediaPlayer.create(this, R.raw.palm);
		    rub = MediaPlayer.create(this, R.raw.rub);
		    
//		    Start
			 myTimer = new Timer();   
			 paused=0;  

			 // When the intro ends it is marked over and, unless the step was paused meanwhile,
			 // the tick timer starts at once (delay 0) and repeats every del ms.
			 introPlayer.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(final MediaPlayer introPlayer) {
						Step12.this.introPlayer = null;
						if(paused==0){
								 myTimer.schedule(new TimerTask() {          
								 public void run() {
								 TimerMethod();
								 introPlayer.release();
								 
								 }

								 }, 0, del);
						}
					}
				});
				// On first creation resumed is still 0, so the intro plays here.
				if(resumed==0){
				introPlayer.start();
				}
	     
	     
		pauseb.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onPause();
  	      // Each press builds a new dialog and stores it in the dialog field, which the back key
  	      // then reuses.
  	      dialog = new Dialog(Step12.this);
  	      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	      dialog.setContentView(R.layout.dialogback);
  	      dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
  	      dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
  	      dCont=(Button) dialog.findViewById(R.id.dialogContinue);
  	      dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
  	      dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
  	      dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
  	    dQuit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				myTimer.cancel();
				palm.release();
				rub.release();
				dialog.cancel();
				finish();
				 Intent intentstart = new Intent(Step12.this, TrainingStep0.class);
        		  startActivity(intentstart);
				}
  	    });
  	    dCont.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
				onResume();
				}
  	    });
  	    dRest.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
  	      dialog.cancel();
  	    finish();
  	      Intent intentstart = new Intent(Step12.this, Step12.class);
  	      startActivity(intentstart);
				}
  	    });
  	    dialog.setOnCancelListener(Step12.this);
  	    dialog.show();
			}
		});
		
		// Gives the back key a dialog to use before the pause button has ever been pressed.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);
	
//			JUMP
		jump=(Button)findViewById(R.id.jumps12);
		jump.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step12.this);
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
				// The jump picker starts at 12, the current step.
				jumpstep.setText("12");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				djumpCont.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						dialogjump.dismiss();
	  	    		    onResume();
	  	    			}
	  	    				
				});
				djumpJump.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
					  stepx=Integer.parseInt(jumpstep.getText().toString());	
					  dialogjump.cancel();
					  finish();
				      Intent intentstart=null;
					try {
						// The target class name is built from the number, e.g. stepx 5 gives
						// com.drasanix.eyetrainerpro.Step5.
						intentstart = new Intent(Step12.this, Class.forName("com.drasanix.eyetrainerpro.Step"+stepx));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				      startActivity(intentstart);
	  	    			}
	  	    				
				});
				djumpLeft.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
					  stepx=Integer.parseInt(jumpstep.getText().toString());	
					  // The picker wraps around: left from 1 goes to 12, and right from 12 goes to
					  // 1.
					  if (stepx==1){
						 stepx=12; 
					  }
					  else{
					  stepx--;
					  }
					  jumpstep.setText(String.valueOf(stepx));
					  
	  	    			}
	  	    				
				});
				djumpRight.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
					  stepx=Integer.parseInt(jumpstep.getText().toString());	
					  if (stepx==12){
					 stepx=1;
					  }
					  else{
					  stepx++;
					  }
					  jumpstep.setText(String.valueOf(stepx));
	  	    			}
	  	    				
				});
				dialogjump.setOnCancelListener(Step12.this);
				dialogjump.show();
			}
	    });	
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Once the intro is over only the timer needs stopping; during the intro the player is
		// paused and its position kept.
		if(introPlayer==null){
			paused=1;
			myTimer.cancel();	
	        }
		else if(introPlayer!=null)
			{
				paused=1;
				introPlayer.pause();
				length= introPlayer.getCurrentPosition();
			}
		}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(introPlayer==null){
			
			// A cancelled java.util.Timer cannot schedule new tasks, so each resume creates a new
			// Timer before scheduling.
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
		else if(introPlayer!=null){
			// Still in the intro: with paused set, playback restarts from the saved position, and
			// the new completion listener starts the tick timer without checking paused.
			resumed=1;
					if(paused==1){
						introPlayer.seekTo(length);
						introPlayer.start();
                		introPlayer.setOnCompletionListener(new OnCompletionListener() {
                		public void onCompletion(final MediaPlayer introPlayer) {
                			Step12.this.introPlayer = null;
                             myTimer.schedule(new TimerTask() {          
                             public void run() {
                              	TimerMethod();
                              	introPlayer.release();
                              	} }, 
                              0, del);
                             }	 
                })	;          
		}
		
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Quit and Restart cancel their dialog while finishing, and this check keeps that from
		// restarting the timer or the intro.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases whichever players are still held; killSound may have left rub null.
		if (introPlayer != null) introPlayer.release();
		if (palm != null) palm.release();
		if (rub != null) rub.release();
	}
}
