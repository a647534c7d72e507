/*
 * Guides the third step of a full eye massage: a spoken instruction plays first, and when it
 * completes a Timer ticks every 250 ms and cycles an eyelid image through four frames, moving to
 * step 4 after 120 frame changes. Whether the field player is null tells onPause and onResume if
 * the audio is still running or the animation has taken over. The pause button and the Back key
 * call onPause and offer Quit, Continue or Restart. The jump button offers a step picker that
 * starts the chosen step's activity by class name.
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

public class FullMassage_Step3 extends Activity implements DialogInterface.OnCancelListener{
	
	TextView help;
	TextView inst;
	Button pauseb;
	MediaPlayer player;
	int length;
	Button jump; 
	ImageView defaultImage;
	ImageView eyelidImage;
	Timer myTimer;
	/**
	 * Animation frame index; Timer_Tick moves it 0→1→2→3→0, one frame per tick.
	 */
	int phase = 0;
	/**
	 * Tick period in milliseconds for every schedule in this class.
	 */
	long delay = 250;
	int rub_stat = 0;
	int inTimer=0;
	Dialog dialog;
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;
	int palmcounter = 0;
	Dialog dialogjump;
	TextView jumptext;
	TextView jumpstep;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	String state;
	int stepx;
	String intentclass;
	/**
	 * Counts frame changes; 120 of them at 250 ms each is 30 seconds, or 30 full four-frame
	 * cycles.
	 */
	int intentcounter = 0;
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause; onResume restarts audio or animation only when it is 1, and the first
	 * completion listener starts the animation only while it is 0.
	 */
	int paused = 0;
	/**
	 * Still 0 when onCreate runs, so the instruction audio always starts on creation.
	 */
	int resumed = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    setContentView(R.layout.xfullmass_step3);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    pauseb=(Button)findViewById(R.id.pauseb3);
		help = (TextView)findViewById(R.id.Step3help);
		inst = (TextView)findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Lightly press the area under your eyes with your middle and index fingers and massage them with circular movements.");
		inst.setText("STARTING");
    	defaultImage = (ImageView)findViewById(R.id.Step3fej);
		eyelidImage = (ImageView)findViewById(R.id.Step3var);
		defaultImage.setBackgroundResource(R.drawable.fej_def_for_eyelid);
		eyelidImage.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
		phase = 0;
		player = MediaPlayer.create(this, R.raw.fullmassstep_c);
		myTimer = new Timer();
		paused = 0;
		player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(final MediaPlayer player) {
				// Clearing the field marks the audio as finished, so onPause and onResume now
				// handle the Timer instead of the player.
				FullMassage_Step3.this.player = null;
				// Start the animation once the spoken instruction has finished
				if (paused==0){
					// First tick at delay 0, then every 250 ms, so the first frame shows as soon
					// as the audio ends.
					myTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							TimerMethod();
							player.release();
						}					

					}, 0, delay);
				}
			}
		});
		if (resumed == 0) {
		player.start();
		}
		pauseb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pauses audio or animation directly, because the dialog alone does not pause the
				// activity.
				onPause();
				dialog = new Dialog(FullMassage_Step3.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
				dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
				dCont=(Button)dialog.findViewById(R.id.dialogContinue);
				dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue " +
				"the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					myTimer.cancel();
					// Cancelling fires onCancel, whose isFinishing check keeps this quit from
					// resuming playback.
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(FullMassage_Step3.this, Trainings.class);
					startActivity(intentstart);
						
					}
				});
				dCont.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Restarts from the saved audio position or on a new Timer, depending on
						// how far the step had got.
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
						finish();
						// Restart finishes this instance and opens a fresh one, so audio and
						// counters start over.
						Intent intentstart = new Intent(FullMassage_Step3.this, FullMassage_Step3.class);
						startActivity(intentstart);
							
					}
				});
				dialog.setOnCancelListener(FullMassage_Step3.this);
				dialog.show();
			}
		});
		jump = (Button)findViewById(R.id.jumps3);
		jump.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(FullMassage_Step3.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				// A cancelled picker goes through onCancel, which resumes like Continue.
				dialogjump.setCancelable(true);
				jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
				djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The picker starts on this step's number.
				jumpstep.setText("3");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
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
						// The displayed number picks the class by name; for example, 2 gives
						// com.drasanix.eyetrainerpro.FullMassage_Step2.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(FullMassage_Step3.this, Class.forName("com.drasanix.eyetrainerpro.FullMassage_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
					}
				});
				
				djumpLeft.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps left: from 1 the picker goes to 4, otherwise it goes down by one.
						if (stepx == 1) {
							stepx = 4;
						}
						else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps right: from 4 the picker goes back to 1.
						if (stepx == 4) {
							stepx = 1;
						}
						else {
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				dialogjump.setOnCancelListener(FullMassage_Step3.this);
				dialogjump.show();
				
			}
		});
	}

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	/**
	 * Called on the Timer's background thread; the frame change is posted to the UI thread because
	 * views may only be changed there.
	 */
	private void TimerMethod()
	{
		player=null;
		this.runOnUiThread(Timer_Tick);
		
	}
	private Runnable Timer_Tick = new Runnable() {
        public void run() {
        	voice_controller = 1;
        	// Checked before the phase step, so after tick 120 sets the count to 120, tick 121 (30
        	// s after the first tick) finishes and opens step 4.
        	if (intentcounter == 120){
            	myTimer.cancel();
        		finish();
        		Intent intentstart = new Intent(FullMassage_Step3.this, FullMassage_Step4.class);
        	    startActivity(intentstart);
            }	
            // Each phase shows one frame, adds one to the count and names the next phase; only
            // phase 0 sets the label, replacing STARTING with MASSAGE.
            if(phase == 0)
            {
            eyelidImage.setBackgroundResource(R.drawable.kint_fent_for_eyelid);
            intentcounter++;
            phase = 1;
            inst.setText("MASSAGE");
            
            
        	}
        	else if(phase == 1)
        	{
        		eyelidImage.setBackgroundResource(R.drawable.bent_fent_for_eyelid);
        		intentcounter++;
        		phase = 2;
        	}
        	else if(phase == 2)
        	{
        		eyelidImage.setBackgroundResource(R.drawable.bent_lent_for_eyelid);
        		intentcounter++;
        		phase = 3;
        		}
        		else if(phase == 3)
        		{
        		eyelidImage.setBackgroundResource(R.drawable.kint_lent_for_eyelid);
        		intentcounter++;
        		phase = 0;
        		}
        }
   };
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the same dialog as the pause button; returning true consumes the key, so the
		// default Back behaviour does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();
			dialog = new Dialog(FullMassage_Step3.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
			dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
			dCont=(Button)dialog.findViewById(R.id.dialogContinue);
			dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue " +
			"the training by pressing Continue or you can restart from this step by pressing Restart step.");
			dQuit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				myTimer.cancel();
				dialog.cancel();
				finish();
				Intent intentstart = new Intent(FullMassage_Step3.this, Trainings.class);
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
					Intent intentstart = new Intent(FullMassage_Step3.this, FullMassage_Step3.class);
					startActivity(intentstart);
						
				}
			});
			dialog.setOnCancelListener(FullMassage_Step3.this);
			dialog.show();
			// The key is handled here and goes no further.
			return true;
			
		}
		else {
		// Keys other than Back get the default handling.
		return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onPause() {

		super.onPause();
		// With no player the animation is running; a cancelled Timer cannot be rescheduled, so
		// onResume builds a new one.
		if (player == null) {
			paused = 1;
			myTimer.cancel();
		}
		else if (player!=null){

			paused=1;
			// Pausing and saving the position lets onResume seek back to where the instruction
			// stopped.
			player.pause();
			length = player.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (player == null) {
			// Cancelling before replacement stops any Timer still running, such as one started by
			// a completion listener, so only one ticks at a time.
			myTimer.cancel();
			myTimer = new Timer();
			// Resumes ticking only after a real pause, so resuming without one leaves the Timer
			// idle; phase and intentcounter are kept, so the animation picks up mid-cycle.
			if (paused ==1 ){
				myTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						TimerMethod();
					}					

				}, 0, delay);
			}			

			}
		else if (player!=null){
			resumed=1;
			if (paused==1){

				// Continues the instruction from the saved position instead of starting it over.
				player.seekTo(length);
				player.start();
				// Replaces the first completion listener; this one starts the animation with no
				// paused check.
				player.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(final MediaPlayer player) {
						FullMassage_Step3.this.player = null;
						// Uses the Timer created in onCreate, which the audio branch of onPause
						// does not cancel.
						myTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								TimerMethod();
								player.release();
							}					

						}, 0, delay);

					}
				});
			}
			
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Any cancelled dialog resumes the step unless a Quit, Restart or Jump handler has already
		// called finish.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is non-null only while the instruction has not yet completed.
		if (player != null) player.release();
	}
}
