/*
 * Runs the first step of an eye massage routine: it plays a narration clip, and once the clip ends
 * it drives a two-image animation from a java.util.Timer whose ticks are posted to the UI thread,
 * moving on to FullMassage_Step2 after 120 ticks. The player, paused, length and myTimer fields
 * are shared by the lifecycle methods, the completion listeners and the dialogs. A null player
 * marks that the narration has ended, and onPause and onResume use it to choose between pausing or
 * seeking the clip and cancelling or rescheduling the timer. The pause button and the Back key
 * both call onPause directly and then show a quit, continue or restart dialog. A jump dialog lets
 * the user choose a step from 1 to 4 and starts the class named by that number.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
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

public class FullMassage_Step1 extends Activity implements DialogInterface.OnCancelListener{
	
	Button pauseb, jump;
	TextView help, inst;
	Button dQuit, dCont, dRest;
	TextView dialogtext;
    Dialog dialog, dialogjump;
    Button djumpLeft, djumpRight, djumpJump, djumpCont;
    TextView jumptext, jumpstep;
	
	/**
	 * Tick period in milliseconds for the animation timer, used by every schedule call.
	 */
	long del = 250;
	/**
	 * A cancelled Timer cannot be scheduled again, so onResume replaces this with a new instance
	 * before rescheduling.
	 */
	Timer myTimer;
	
	/**
	 * Set to null by the completion listener; from then on onPause and onResume treat the activity
	 * as being in the animation phase.
	 */
	MediaPlayer player;
	
	String state, intentclass;
	int stepx;
	
	ImageView var;
	ImageView backgroundImage;
	/**
	 * Cycles 0, 1, 2, 3 and back to 0, one step per tick, so the overlay alternates between the a
	 * and b images.
	 */
	int animFrame = 0;
	int rub_stat = 0;
	int inTimer=0;
	int palmcounter =0;
	
	/**
	 * Counts animation ticks; Timer_Tick leaves for step 2 when it reaches 120.
	 */
	int intentcounter = 0;
	
	int voice_controller = 0;
	
	/**
	 * Set to 1 by onPause and not cleared anywhere except in onCreate.
	 */
	int paused=0;
	int started=0;
	/**
	 * Playback position in milliseconds, saved by onPause and restored with seekTo in onResume.
	 */
	int length;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			setContentView(R.layout.xfullmass_step1);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			
			pauseb = (Button)findViewById(R.id.xYoga_pauseb1);
			help = (TextView)findViewById(R.id.xYoga_Step1help);
			
			
			inst = (TextView)findViewById(R.id.xYoga_Step1inst);
			
			help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
			inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
			
			
			help.setText("Close your eyes. Use your thumbs to massage your inside eyebrow corners with circular movements. The green dots always show the main area you need to massage. The arrows show the proper way to do it.");
			inst.setText("STARTING");
			
			backgroundImage = (ImageView)findViewById( R.id.xYoga_Step1fej);
			var = (ImageView)findViewById( R.id.xYoga_Step1var);
	    
			backgroundImage.setBackgroundResource(R.drawable.fullmassage_basic);
			var.setBackgroundResource(R.drawable.fullmassage_a);
			
			animFrame= 0;

	        player = MediaPlayer.create(this, R.raw.fullmassstep_a);
	        myTimer = new Timer();
		        
	        paused = 0;
	        // The field is cleared first so that later lifecycle calls take the timer path. The
	        // timer is started only if the activity is not paused, and inside run the name player
	        // refers to this listener's parameter, not the field that was just nulled.
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	        {
	            public void onCompletion(MediaPlayer player) 
	            {
	            	FullMassage_Step1.this.player = null;
	                if(paused == 0){
	                	myTimer.schedule(new TimerTask() {
		    				@Override
		    				public void run() {
		    	                TimerMethod();
		    	                player.release();	    				}
		    				}, 0, del);}
	            }	     
	        });
	        
	        if(started == 0){
	        	player.start();
	        }
	        
	    	// onPause is called directly, not through the framework, so that the narration or the
	    	// timer stops while the dialog is open.
	    	pauseb.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			FullMassage_Step1.this.onPause();
	    			
	    		dialog = new Dialog(FullMassage_Step1.this);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dialogback);
	    		
	    		dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
	    		
	    		dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
	    		dCont = (Button)dialog.findViewById(R.id.dialogContinue);
	    		dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
	    		
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 

				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

	    		dQuit.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v) {
	        							// Cancelling the timer first stops any further tick from
	        							// changing views or starting step 2 after this activity
	        							// finishes.
	        							myTimer.cancel();
							    		dialog.cancel();
							    		
							    		FullMassage_Step1.this.finish();
										Intent intentstart = new Intent(FullMassage_Step1.this,Trainings.class);
										startActivity(intentstart);
	        							}});

	    		dCont.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v) {
	        							dialog.dismiss();
		        						// Calling onResume directly either reschedules the timer
		        						// or seeks the clip back to length and restarts it.
		        						onResume();
	        							}});

	    		dRest.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v) {
	        							dialog.cancel();
		    							
		    							// Restarting starts a fresh instance, so intentcounter,
		    							// animFrame and the narration all begin again from their
		    							// initial values.
		    							FullMassage_Step1.this.finish();
		    							Intent intentstart = new Intent(FullMassage_Step1.this,FullMassage_Step1.class);
		    							startActivity(intentstart);
	        							}});
	    		
	    		dialog.setOnCancelListener(FullMassage_Step1.this);
	    		dialog.show();
	    	
	    	}});
	    	
	    	jump = (Button)findViewById(R.id.xYoga_jump1);
			jump.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			FullMassage_Step1.this.onPause();
	    			
	    			dialogjump = new Dialog(FullMassage_Step1.this);
	    			dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogjump.setContentView(R.layout.dialogjump);
	    			dialogjump.setCancelable(true);
	    			
	    			jumptext = (TextView)dialogjump.findViewById(R.id.jumpdialogtext);
	    			jumpstep = (TextView)dialogjump.findViewById(R.id.jumpdialogstep);
	    			
	    			djumpCont = (Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
	    			djumpJump = (Button)dialogjump.findViewById(R.id.jumpdialogjump);
	    			djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
	    			djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);
	    			
	    			jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
	    			// The jump picker always opens showing step 1.
	    			jumpstep.setText("1");
	    			
	    			jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	    			jumptext.setText("Choose a step you would like to jump to!");
	    			
	    			djumpCont.setOnClickListener(new View.OnClickListener(){
		        		public void onClick(View v) {
		        							dialogjump.dismiss();
			        						onResume();
		        							}});

	    			djumpJump.setOnClickListener(new View.OnClickListener(){
		        		public void onClick(View v) {
		        							
		        							// The displayed number names the target class; for
		        							// example, 3 becomes
		        							// com.drasanix.eyetrainerpro.FullMassage_Step3.
		        							stepx = Integer.parseInt(jumpstep.getText().toString());
		        							
			        						dialogjump.cancel();
			        						FullMassage_Step1.this.finish();
			
											Intent intentstart = null;

											try {
												intentstart = new Intent(FullMassage_Step1.this, Class.forName("com.drasanix.eyetrainerpro.FullMassage_Step"+stepx));
											} catch (ClassNotFoundException e) {
												e.printStackTrace();}
											
											startActivity(intentstart);
		        							
		        							}});
	    			
	    			djumpLeft.setOnClickListener(new View.OnClickListener(){
		        		public void onClick(View v) {
		        			stepx = Integer.parseInt(jumpstep.getText().toString());
		        			// Left wraps 1 to 4 and Right wraps 4 to 1, so the displayed step
		        			// stays within 1 to 4.
		        			if(stepx==1){stepx=4;}
		        			else stepx--;
		        			jumpstep.setText(String.valueOf(stepx));
	    			}});
	    			
	    			djumpRight.setOnClickListener(new View.OnClickListener(){
		        		public void onClick(View v) {
		        			stepx = Integer.parseInt(jumpstep.getText().toString());
		        			if(stepx==4){stepx=1;}
		        			else stepx++;
		        			jumpstep.setText(String.valueOf(stepx));
	    			}});
	    			
	    			
	    			
	    			dialogjump.setOnCancelListener(FullMassage_Step1.this);
	    			dialogjump.show();
	    		}	});
	    	
	}
	/**
	 * Runs on the Timer's background thread; Timer_Tick is posted with runOnUiThread because views
	 * may only be changed on the UI thread.
	 */
	private void TimerMethod()
	{
	
		player = null;
		this.runOnUiThread(Timer_Tick);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
		
			// Back shows the same dialog as the pause button and returns true, which consumes the
			// key so the default Back handling is not run.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				FullMassage_Step1.this.onPause();
				
				dialog = new Dialog(FullMassage_Step1.this);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dialogback);
	    		
	    		dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
	    		
	    		dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
	    		dCont = (Button)dialog.findViewById(R.id.dialogContinue);
	    		dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
	    		
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 

				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

	    		dQuit.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v) {
	        							myTimer.cancel();
							    		dialog.cancel();
							    		
							    		FullMassage_Step1.this.finish();
										Intent intentstart = new Intent(FullMassage_Step1.this,Trainings.class);
										startActivity(intentstart);
	        							}});

	    		dCont.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v) {
	        							dialog.dismiss();
		        						onResume();
	        							}});

	    		dRest.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v) {
	        							dialog.cancel();
		    							
		    							FullMassage_Step1.this.finish();
		    							Intent intentstart = new Intent(FullMassage_Step1.this,FullMassage_Step1.class);
		    							startActivity(intentstart);
	        							}});
	    		
	    		dialog.setOnCancelListener(FullMassage_Step1.this);
	    		dialog.show();
	    		
				result = true;
			}
			else {
					// Every other key gets the default Activity handling.
					result = super.onKeyDown(keyCode, event);
				}
	
			return result;
	}
			

	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	

	/**
	 * There are two modes: while the narration exists it is paused and its position saved; once it
	 * has ended, the animation timer is cancelled instead.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if (player != null) 
		{
			paused = 1;
            player.pause();
            length = player.getCurrentPosition();
		}
		else { 
			paused = 1;
			myTimer.cancel(); }
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		
		// Animation phase: the old Timer is cancelled and replaced, because a cancelled Timer
		// throws IllegalStateException when scheduled. A new schedule is made only after a pause.
		if (player == null) 
		{
			// Audio already finished: restart the animation timer
			myTimer.cancel();
			myTimer = new Timer();
			if(paused == 1){
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
	                TimerMethod();
	                
				}
				}, 0, del);
			}
		}
		else if (player != null)
		{
			started = 1;

			// Narration phase after a pause: playback resumes from the saved position, and a
			// completion listener without the paused check is installed, so the animation starts
			// on myTimer as soon as the clip ends.
			if(paused == 1){

			player.seekTo(length);
			player.start();
			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	        {    
	            public void onCompletion(MediaPlayer player) 
	            {
	            	FullMassage_Step1.this.player = null;
	            			myTimer.schedule(new TimerTask() {
				    				@Override
				    				public void run() {
				    	                TimerMethod();
				    	                player.release();	    				}
				    				}, 0, del);	                
	            }
	     
	        	});
			
			}
		}
		
	}
	
	// Alternates the massage frames; after 120 ticks moves on to step 2
	private Runnable Timer_Tick = new Runnable() {
		// Worked timing: the check runs before the increment, so tick 120 raises the counter to
		// 120 and tick 121 triggers the move. With a zero first delay and a 250 ms period, that
		// tick comes about 30 seconds after the narration ends.
		public void run() {
				voice_controller = 1;
				if(intentcounter ==120){
					myTimer.cancel();
					finish();
					
					Intent intentstart = new Intent(FullMassage_Step1.this,FullMassage_Step2.class);
					startActivity(intentstart);
					
				}
	    		if(animFrame == 0)
				{
		    		var.setBackgroundResource(R.drawable.fullmassage_a);
		    		intentcounter++;
		    		animFrame = 1;
		    		// The instruction text changes from STARTING to MASSAGE on the first tick.
		    		inst.setText("MASSAGE");
				}
	    		else if(animFrame == 1)
				{
		    		var.setBackgroundResource(R.drawable.fullmassage_b);
		    		intentcounter++;
		    		animFrame = 2;
				}
	    		else if(animFrame == 2)
				{
	    			var.setBackgroundResource(R.drawable.fullmassage_a);
	    			intentcounter++;
		    		animFrame = 3;
				}
	    		else if(animFrame == 3)
				{
	    			var.setBackgroundResource(R.drawable.fullmassage_b);
	    			intentcounter++;
		    		animFrame = 0;
				}
		}
		};
			


	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) player.release();
	}
}
