/*
 * Runs one timed head-rotation step of an eye-training sequence. It plays an intro clip, then a
 * java.util.Timer ticks every del milliseconds onto the UI thread until ten ticks have been
 * counted, after which it opens the Congrat screen. Whether the intro is still loaded is tracked
 * by introSound becoming null, and onPause and onResume branch on that to either pause the clip at
 * a saved position or cancel and rebuild the timer. The pause button and the back key call onPause
 * directly and show the same Quit/Continue/Restart dialog, while a jump dialog picks a step from 1
 * to 5 and launches the matching activity by class name.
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

public class Head_Step5 extends Activity implements DialogInterface.OnCancelListener{
	
	/**
	 * Only ever 0, so every tick takes the branch that counts and shows ROTATE.
	 */
	int holdState = 0;
	/**
	 * Tick period in milliseconds; with ten counted ticks plus the closing tick the step lasts
	 * about 30 seconds, matching the help text.
	 */
	long del = 3000;
	
	Button pauseb;
	Button jump;
	ImageView var;
	
	MediaPlayer introSound;
	MediaPlayer focus;
	MediaPlayer close;

	ImageView fejImage; 
	
	int rub_stat = 0;

	/**
	 * A cancelled Timer cannot schedule again, so onResume replaces it with a new instance before
	 * rescheduling.
	 */
	Timer myTimer;

	int inTimer = 0;
	int palmcounter = 0;
	
	/**
	 * Number of counted ticks; it is not reset on pause or resume, so a paused step continues
	 * where it left off.
	 */
	int intentcounter = 0;
	
	int voice_controller = 0;
	
	/**
	 * Set to 0 in onCreate and to 1 by onPause; onResume restarts the clip or the ticks only when
	 * it is 1, so the lifecycle onResume right after onCreate does nothing.
	 */
	int paused = 0;
	/**
	 * Set by the first onResume while the intro is loaded; onCreate reads it before any onResume
	 * has run.
	 */
	int resumed = 0;
	
	/**
	 * Intro playback position in milliseconds, saved by onPause and restored with seekTo in
	 * onResume.
	 */
	int length;
	
	ImageView stepp;
	
	TextView help;
	TextView inst;
	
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
     * Step chosen in the jump dialog, always parsed back from the jumpstep label, which holds a
     * value from 1 to 5.
     */
    int stepx;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhead_step5);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		pauseb = (Button) findViewById(R.id.pauseb3);
		stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);
		
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Close your eyes and breathe into your belly. Slowly rotate your head and make circles with it in the next 30 seconds.");
		inst.setText("STARTING");

		fejImage = (ImageView) findViewById(R.id.Step3fej);
		var = (ImageView) findViewById(R.id.Step3var);
					
		fejImage.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.yoga_closed);
		holdState = 0;
	    
	    introSound = MediaPlayer.create(this, R.raw.head_e);
	    
	    focus = MediaPlayer.create(this, R.raw.focus);
	    close = MediaPlayer.create(this, R.raw.close);
	    
		myTimer = new Timer();
		
		paused = 0;
				
		// When the intro ends the field is nulled so onPause and onResume switch to timer
		// handling, and ticking starts at once (delay 0) unless a pause happened during the intro.
		// The listener parameter shadows the field, so release inside the task acts on the
		// finished player.
		introSound.setOnCompletionListener(new OnCompletionListener() {
		    @Override
		    public void onCompletion(final MediaPlayer introSound) {
		    	Head_Step5.this.introSound = null;
		    	if (paused == 0) {
		        myTimer.schedule(new TimerTask(){
					@Override
					public void run() {
						TimerMethod();
						introSound.release();
					}}, 0, del);
			    }}
			});
		
		// resumed is still 0 here because onCreate runs before onResume, so the intro starts on
		// each creation.
		if (resumed == 0) { introSound.start(); }
			
		pauseb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// onPause is called directly so the clip or timer stops while the dialog is shown;
				// Continue undoes it by calling onResume.
				onPause();
		    	  
		    	  	dialog = new Dialog(Head_Step5.this);
		    	  	
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialog.setContentView(R.layout.dialogback);
			        
			        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			        
			        dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			        
			        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			        
			        dQuit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Cancelling here stops any further ticks before the activity finishes
							// and the training list opens.
							myTimer.cancel();
							
							dialog.cancel();
							finish(); 
										
							Intent intentstart = new Intent(Head_Step5.this,Trainings.class);
							startActivity(intentstart);
						}});
			        
			        dCont.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
							
							onResume();
						}});
			        
			       dRest.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								
								dialog.cancel();
								finish(); 
								
								// Restart launches a fresh instance of this activity, so the
								// counters and the intro begin again from zero.
								Intent intentstart = new Intent(Head_Step5.this,Head_Step5.class);
								startActivity(intentstart);
						}});
			        
			        dialog.setOnCancelListener(Head_Step5.this);
			        dialog.show();
			    
			}
		});
			
		jump = (Button) findViewById(R.id.jumps3);
		jump.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onPause();
				
				// Jump
			    
		    	  	dialogjump = new Dialog(Head_Step5.this);
		    	  	
			        dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogjump.setContentView(R.layout.dialogjump);
			        dialogjump.setCancelable(true);
			        
			        jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
			        jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
			        
			        djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
			        djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
			        
			        djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
			        djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
			        
			        jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			        // The picker starts at the current step, 5.
			        jumpstep.setText("5");
			        	
			        jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			        jumptext.setText("Choose a step you would like to jump to!");
			        			        			       			        
			        djumpCont.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogjump.dismiss();
							onResume();
						}});
			        
			        djumpJump.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							stepx = Integer.parseInt(jumpstep.getText().toString());
							
							dialogjump.cancel();
							finish(); 
								
							Intent intentstart = null;
							
							try {
								// The target class is looked up by name, so picking 3 builds
								// com.drasanix.eyetrainerpro.Head_Step3.
								intentstart = new Intent(Head_Step5.this,Class.forName("com.drasanix.eyetrainerpro.Head_Step" + stepx));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							startActivity(intentstart);
						}});
			        
				    djumpLeft.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							stepx = Integer.parseInt(jumpstep.getText().toString());
							
							// Decrement wraps around: from 1 it goes to 5, from 4 to 3.
							if (stepx == 1) { stepx = 5; } else { stepx--; }
							
							jumpstep.setText(String.valueOf(stepx));
							
						}});
				    
				    djumpRight.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								
								stepx = Integer.parseInt(jumpstep.getText().toString());
								
								// Increment wraps around: from 5 it goes to 1, from 2 to 3.
								if (stepx == 5) { stepx = 1; } else { stepx++; }
								
								jumpstep.setText(String.valueOf(stepx));							
							}});
				 
			        // Cancelling the jump dialog, for example with the back key, reaches onCancel,
			        // which resumes the step.
			        dialogjump.setOnCancelListener(Head_Step5.this);
			        dialogjump.show();
		    
			}
		});
		
	}
	
	// Called from the timer thread; marks the intro sound as finished and ticks on the UI thread
	private void TimerMethod() 
	{
		introSound = null;
		this.runOnUiThread(Timer_Tick);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    boolean ret = true;

	    // The back key does not leave the activity; it pauses, shows the same choice dialog as the
	    // pause button and consumes the event by returning true.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
		    	onPause();

	    	  	dialog = new Dialog(Head_Step5.this);
	    	  	
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialogback);
		        
		        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
		        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
		        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
		        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
		        
		        dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		        
		        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		        
		        dQuit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myTimer.cancel();
						dialog.cancel();
						finish(); 
						
						Intent intentstart = new Intent(Head_Step5.this,Trainings.class);
						startActivity(intentstart);
					}});
		        
		       dCont.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onResume();
					}});
		        
		      dRest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							dialog.cancel();
							finish(); 
							Intent intentstart = new Intent(Head_Step5.this,Head_Step5.class);
							startActivity(intentstart);
					}});
		        
		        dialog.setOnCancelListener(Head_Step5.this);
		        dialog.show();
		    
	        ret = true;

	    } else {
	        // Other keys keep their default handling.
	        ret = super.onKeyDown(keyCode, event);
	    }

	    return ret;
	}
	
	/**
	 * Serves both real lifecycle pauses and direct calls from the buttons. Before the intro ends
	 * it pauses playback and saves the position; afterwards it cancels the timer, which onResume
	 * must then replace.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if (introSound == null) { paused = 1; 
			myTimer.cancel(); 
		} else if (introSound != null) { paused = 1;	
			introSound.pause(); 
			length = introSound.getCurrentPosition();
			} 		
	}
	
	/**
	 * Mirror of onPause. After the intro it cancels and replaces the timer, then schedules ticks
	 * from delay 0 only when paused is 1, so the first tick after a resume comes at once. While
	 * the intro is loaded it resumes from the saved position and installs a completion listener
	 * that starts ticking without checking paused.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		if (introSound == null){
			myTimer.cancel();
			myTimer = new Timer(); 
			  if (paused == 1){
				  myTimer.schedule(new TimerTask() {
					  	@Override
					  	public void run() 
					  	{
						  TimerMethod();
					  	}
					  		}, 0, del);
			  }}else if (introSound != null){
				  resumed = 1;
			  if (paused == 1){
				  introSound.seekTo(length);
				  introSound.start();
				
				  introSound.setOnCompletionListener(new OnCompletionListener() {
				    @Override
				    public void onCompletion(final MediaPlayer introSound) {
				    	Head_Step5.this.introSound = null;
				        myTimer.schedule(new TimerTask(){
							@Override
							public void run() {
								TimerMethod();
								introSound.release();
							}}, 0, del);
					}});
				} 

			}
		
	
			
	}
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	/**
	 * Each tick counts one unit: ticks at 0, 3, up to 27 seconds raise intentcounter from 0 to 10,
	 * and the tick at 30 seconds sees 10, stops the timer, frees the focus and close players and
	 * opens Congrat.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// This method runs in the same thread as the UI.
			voice_controller = 1;

			// Checked before the increment, so the eleventh tick ends the step rather than the
			// tenth.
			if (intentcounter == 10) {
				myTimer.cancel();
				finish();
				
				focus.release();
				close.release();

				Intent intentstart = new Intent(Head_Step5.this, Congrat.class);
				startActivity(intentstart);
			}

			// Do something to the UI thread here
			if (holdState == 0) {
				var.setBackgroundResource(R.drawable.yoga_closed);
				
				intentcounter++;
				holdState = 0;
				
				inst.setText("ROTATE");
			}

		}
	};

	

	/**
	 * Shared by both dialogs; the isFinishing check stops it from resuming once Quit, Restart or
	 * Jump has already called finish.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	/**
	 * Releases whichever players are still held; introSound is null once the intro has completed,
	 * so that call is skipped then.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (introSound != null) introSound.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
