/*
 * Runs the sixth eye-yoga step: an intro clip plays, then a fixed-period Timer drives a
 * three-phase routine (palming, look, silent hold), and each tick is posted to the UI thread to
 * swap images, instruction text and cue clips. Shared fields carry state between the timer thread,
 * UI callbacks and lifecycle methods. introPlayer is non-null only while the intro is still
 * pending, and onPause and onResume use that to choose between pausing the clip and cancelling or
 * rebuilding the timer. A pause button and the back key open the same quit/continue/restart
 * dialog, and a jump dialog opens another step activity by class name. After the last phase the
 * activity finishes and opens Congrat.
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

/**
 * Implements OnCancelListener so that cancelling either dialog goes through onCancel, which
 * resumes the routine.
 */
public class Yoga_Step6 extends Activity implements DialogInterface.OnCancelListener{

	//current phase
	int phase=0;

	//timer delay
	long del=2000; 

	int rub_stat=0;

	int inTimer=0;

	int palmcounter=0;

	//Counter for finished phases
	int intentcounter=0;

	int voice_controller=0;

	//variable for counting ticks in a phase
	int phaseTicks=0;
	/**
	 * Replaced in onResume because a cancelled java.util.Timer cannot schedule new tasks; onPause,
	 * Quit and the final tick cancel it.
	 */
	Timer myTimer;
	
	/**
	 * Set to 1 by onPause and never cleared, so after the first pause every onResume reschedules
	 * the timer.
	 */
	int paused=0;   //boolean for paused
    int resumed=0;  //boolean for resumed
    
    /**
     * Milliseconds into the intro clip, saved by onPause and passed to seekTo in onResume.
     */
    int length;     //paused position of introPlayer
	
	protected Handler _taskHandler = new Handler();

	protected Boolean isComplete = false;

	/**
	 * Nulled when the intro completes and again on every tick, so null means the timer phase has
	 * begun.
	 */
	MediaPlayer introPlayer; //MediaPlayer for introducing the steps
	MediaPlayer focus;
	MediaPlayer close;

	ImageView palmImage; //palm picture

	ImageView eyeImage; //eye picture

	TextView help; //help text
	TextView inst; //instruction text

	Button pauseb;
	
	Dialog dialog;
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;
	
	Dialog dialogjump;
	TextView jumptext;
	TextView jumpstep;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;

	/**
	 * Step chosen in the jump dialog, kept in 1..6 by the arrow buttons.
	 */
	int stepx;
	Button jump;

	//method for setting the activity content id
	//and creating the introPlayer.
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xyoga_step6);

		//screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button)findViewById(R.id.pauseb3);

		help = (TextView)findViewById(R.id.Step3help);
		inst = (TextView)findViewById(R.id.Step3inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Place your palms over your closed eyes."
				+" When you hear Look, find an object and look at it but keep your mind as empty as you can. Try not to let yourself attach to it or stare at it.");

		inst.setText("STARTING");

		//initialize palm picture
		palmImage = (ImageView)findViewById(R.id.Step3fej);

		//initialize eye picture
		eyeImage = (ImageView)findViewById(R.id.Step3var);

		//set images to their starting state
		palmImage.setBackgroundResource(R.drawable.palm_pic);
		eyeImage.setBackgroundResource(R.drawable.inv);

		//set phase to zero
		phase=0;

		//create mediaplayers
		introPlayer = MediaPlayer.create(Yoga_Step6.this,R.raw.yogastep_f);
		focus = MediaPlayer.create(Yoga_Step6.this,R.raw.look);
		close = MediaPlayer.create(Yoga_Step6.this,R.raw.palm);
		
		//initialize timer
		myTimer = new Timer();
		
		paused=0;

		//When the introPlayer is completed to play, start the timer
		introPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(final MediaPlayer introPlayer){
				// Clearing the field first tells onPause and onResume that the timer, not the
				// clip, now owns pausing; the task below releases this listener's own parameter,
				// not the field.
				Yoga_Step6.this.introPlayer = null;
				// A pause during the clip makes onResume install its own listener, so this one
				// schedules the timer only when no pause happened.
				if (paused==0){
				// The first tick runs at once, then one every del (2000) ms.
				myTimer.schedule(new TimerTask(){
					@Override
					public void run(){TimerMethod();introPlayer.release();}}, 0, del);}
			}});
		
		//start playing introplayer
		if (resumed==0){
        // resumed is set only in onResume, which runs after onCreate, so it is still 0 here and
        // the intro starts.
        introPlayer.start(); }
    //pause button
    pauseb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			 // Called directly to stop the clip or timer while the dialog is open; a later system
			 // call to onPause just repeats the pause.
			 onPause();     //call onpause()
			 dialog = new Dialog(Yoga_Step6.this); //create dialog window
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.setContentView(R.layout.dialogback);
			 dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
			 dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
			 dCont = (Button)dialog.findViewById(R.id.dialogContinue);
			 dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
			 dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			 dialogtext.setText("If you wish to quit from the training, press Quit." +
			 		" You can continue the training by pressing Continue" +
			 		" or you can restart from this step by pressing Restart step.");
			
			 //quit button from the dialog window 
			 dQuit.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						myTimer.cancel();
						// The cancel callback is delivered after finish() below, so onCancel sees
						// isFinishing and does not restart the timer.
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Yoga_Step6.this,Trainings.class);
				        startActivity(intentstart);
					}});
			 
			 //Continue button from the dialog window 
			 dCont.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						dialog.dismiss();
						onResume(); //call onResume()
					}});
			 
			 //restart button from dialog window 
			 dRest.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						dialog.cancel();
						finish();
						
						// Starts a fresh instance of this step, so phase and counters begin again
						// from zero.
						Intent intentstart = new Intent(Yoga_Step6.this,Yoga_Step6.class);
				        startActivity(intentstart);
				        
					}});
			 dialog.setOnCancelListener(Yoga_Step6.this);
			 dialog.show();//show dialog
				}
		});
        
        //jump button
        jump = (Button)findViewById(R.id.jumps3);
        jump.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			onPause(); //call onpause
    			dialogjump = new Dialog(Yoga_Step6.this);
    			dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialogjump.setContentView(R.layout.dialogjump);
    			// Back or an outside tap cancels the dialog through onCancel, which resumes like
    			// Continue.
    			dialogjump.setCancelable(true);
    			jumptext = (TextView)dialogjump.findViewById(R.id.jumpdialogtext);
    			jumpstep = (TextView)dialogjump.findViewById(R.id.jumpdialogstep);
    			djumpCont = (Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
    			djumpJump = (Button)dialogjump.findViewById(R.id.jumpdialogjump);
    			djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
    			djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);
    			 
    			jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    			// The picker starts on this step's own number.
    			jumpstep.setText("6");
    			jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    			jumptext.setText("Choose a step you would like to jump to!");
    			
    			//continue button from the dialog
    			djumpCont.setOnClickListener(new View.OnClickListener(){
    				public void onClick(View v){
    					dialogjump.dismiss();
    					onResume();
    				}});
    			
    			//Jump button from the dialog
    			djumpJump.setOnClickListener(new View.OnClickListener(){
    				public void onClick(View v){
    					stepx=Integer.parseInt(jumpstep.getText().toString());
    					dialogjump.cancel();
    					finish();	Intent intentstart = null;
						try {
							// The target is resolved by name: stepx 3 opens Yoga_Step3 in this
							// package.
							intentstart = new Intent(Yoga_Step6.this,Class.forName("com.drasanix.eyetrainerpro.Yoga_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
    			        startActivity(intentstart);
    				}});
    			//left button from the dialog
    			djumpLeft.setOnClickListener(new View.OnClickListener(){
    				public void onClick(View v){
    					stepx=Integer.parseInt(jumpstep.getText().toString());
    					
    					// Left wraps 1 to 6 and otherwise decrements, so 4 becomes 3.
    					if(stepx==1)stepx=6;
    					else stepx--;
    					jumpstep.setText(String.valueOf(stepx));
    				}});
    			
    			//right button from the dialog
    			djumpRight.setOnClickListener(new View.OnClickListener(){
    				public void onClick(View v){
    					stepx=Integer.parseInt(jumpstep.getText().toString());
    					
    					// Right wraps 6 to 1 and otherwise increments.
    					if(stepx==6)stepx=1;
    					else stepx++;
    					jumpstep.setText(String.valueOf(stepx));
    					
    				}});
    			dialogjump.setOnCancelListener(Yoga_Step6.this);
    			dialogjump.show();
    		}});

	}

	//This is the main acting of the timer
	private Runnable Timer_Tick = new Runnable()
	{
		// Runs on the UI thread once per tick. Phase 0 lasts 6 ticks, phase 1 lasts 2 and phase 2
		// lasts 3, and each phase end bumps intentcounter. With no pauses, the 12th tick, about 22
		// s after the intro ends, sees intentcounter 3.
		public void run()
		{
			voice_controller=1;
			
			//all phases done: go to the congratulation screen
			if(intentcounter==3)
			{
				// When intentcounter is 3, phase is also 3, so none of the phase branches below
				// run on this tick.
				myTimer.cancel();
				finish();
				focus.release();
				close.release();
				Context context = Yoga_Step6.this;
				Intent intentstart = new Intent(Yoga_Step6.this,Congrat.class);
		        startActivity(intentstart);
		        
			}
			
			//first phase: palming
			if(phase==0)
			{
				// Recreates the cue if it is missing; it plays only on the first tick of the
				// phase.
				if (close==null) {
					  close = MediaPlayer.create(Yoga_Step6.this,R.raw.palm);
					}
				
				if(phaseTicks==0)
			    {
					
			    	close.start();
			    }
				
				close.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	            {
			    		
	             public void onCompletion(MediaPlayer close) {
	          
	            }});
				
				
	            eyeImage.setBackgroundResource(R.drawable.inv);
				phaseTicks++;

				// 6 ticks at 2000 ms give 12 s of palming before the look phase.
				if(phaseTicks==6)
				{
					intentcounter++;
					phaseTicks=0;
					phase=1;
				}
				inst.setText("PALMING");
			}
			else if(phase==1)
			{
				if (focus==null) {
					  focus = MediaPlayer.create(Yoga_Step6.this,R.raw.look);
					}
				
				if(phaseTicks==0)
			    {
					
			    	focus.start();
			    }
				
				focus.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	            {
			    		
	             public void onCompletion(MediaPlayer focus) {
	          
	            }});
				
	           
				palmImage.setBackgroundResource(R.drawable.fej_def);
	            eyeImage.setBackgroundResource(R.drawable.look_def);
				
				phaseTicks++;

				// 2 ticks give about 4 s of looking.
				if(phaseTicks==2)
				{
					intentcounter++;
					phaseTicks=0;
					phase=2;
				}
				inst.setText("LOOK");
			}
			else if(phase==2)
			{
				
				phaseTicks++;

				// Phase 2 plays nothing and changes no views; it only waits 3 ticks, about 6 s,
				// before phase 3.
				if(phaseTicks==3)
				{
					intentcounter++;
					phaseTicks=0;
					phase=3;
				}
			}
		}};

	/**
	 * Called on the Timer's background thread. Nulling introPlayer keeps the lifecycle methods on
	 * their timer branch, and runOnUiThread moves the view updates onto the UI thread, as Android
	 * requires.
	 */
	private void TimerMethod()
	{
		//timer ticks
		introPlayer = null;
		this.runOnUiThread(Timer_Tick);      
		
	}

	//back button opens the pause dialog
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  // Back opens the same pause dialog as the pause button and returns true so the key does not
	  // close the activity.
	  if (keyCode == KeyEvent.KEYCODE_BACK) 
	  {
		onPause();  //call onpause
		dialog = new Dialog(Yoga_Step6.this);//create dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
		dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
		dCont = (Button)dialog.findViewById(R.id.dialogContinue);
		dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
		
		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		dialogtext.setText("If you wish to quit from the training, press Quit." +
				" You can continue the training by pressing Continue" +
				" or you can restart from this step by pressing Restart step.");
		
		//quit button from the dialog window
		dQuit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				myTimer.cancel();
				dialog.cancel();
				finish();
				Intent intentstart = new Intent(Yoga_Step6.this,Trainings.class);
				startActivity(intentstart);
			}});

		//continue button from the dialog window
		dCont.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
				onResume();
			}});

		//restart button from the dialog
		dRest.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.cancel();
				finish();

				Intent intentstart = new Intent(Yoga_Step6.this,Yoga_Step6.class);
				startActivity(intentstart);

			}});
		
		dialog.setOnCancelListener(Yoga_Step6.this);
		dialog.show(); //show dialog
	   return true;
	  }
	  else  return super.onKeyDown(keyCode, event);
	}
	
	//onPause method
    protected void onPause() {
    	super.onPause();
    	// With no pending intro the timer is cancelled outright, so onResume must build a new one.
    	if (introPlayer == null){
    		paused=1;
    		myTimer.cancel(); //cancel timer
    	}
    	else if (introPlayer != null){
    		paused=1;
    		introPlayer.pause();  //pause introPlayer
    		// The position is read after pausing so that the clip resumes from the same spot.
    		length=introPlayer.getCurrentPosition(); //remember playback position
    			}}
    
  //onResume method
    protected void onResume() {
    	super.onResume();
    	if (introPlayer == null){
    		// Cancelling and replacing the Timer covers both a timer cancelled by onPause and one
    		// still running, so only the new Timer can tick.
    		myTimer.cancel();
    		myTimer = new Timer();
    		// On the first resume after onCreate the intro is still pending, so this branch only
    		// restarts ticks after a pause. phase and phaseTicks are kept, so the routine
    		// continues where it stopped.
    		if (paused ==1){    //restart the timer after a pause
    			
    		myTimer.schedule(new TimerTask(){
	            @Override
	            public void run(){TimerMethod();}}, 0, del);}
    	}
    	else if (introPlayer != null){ //intro still playing
    		resumed=1;
    		if (paused ==1){
    		// Resumes the clip at the saved position and replaces the onCreate listener with one
    		// that starts the timer without checking paused, which is now 1.
    		introPlayer.seekTo(length);
    		introPlayer.start();
    		
    		//When the introPlayer is completed to play, start the timer
		    introPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			    @Override
			    public void onCompletion(final MediaPlayer introPlayer){
			    	Yoga_Step6.this.introPlayer = null;
				    myTimer.schedule(new TimerTask(){
					    @Override
					    public void run(){TimerMethod();introPlayer.release();}}, 0, del);
				    
			    }});}}}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs for Back or outside taps on either dialog and for the Quit and Restart cancel
		// calls; isFinishing skips the resume when the activity is closing.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// introPlayer is null once the intro has finished, because the timer tasks release that
		// clip themselves.
		if (introPlayer != null) introPlayer.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
