/*
 * Runs the second step of a head massage exercise. An intro audio clip plays first; when it ends,
 * a Timer fires every del milliseconds and posts Timer_Tick to the UI thread, which swaps arrow
 * images and then starts step 3. The introSound field marks the phase: non-null means audio is
 * still playing, null means the timer phase has begun, and onPause/onResume branch on it to pause
 * or resume whichever is active. The pause button and back key open the same quit/continue/restart
 * dialog, while the jump button opens a dialog that cycles a step number and starts the matching
 * Head_Step class.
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

public class Head_Step2 extends Activity implements DialogInterface.OnCancelListener {

	ImageView fejImage;
	ImageView varImage;
	int length;
	/**
	 * Tick period in milliseconds; with 375 and a first tick at delay 0, the check that sees 54
	 * ticks runs at 54 × 375 = 20250 ms, about 20 seconds after the timer starts.
	 */
	long del=375;
	int stepx;
	int rub_stat=0;
	int inTimer=0;
	/**
	 * Selects the next arrow frame, cycling 0, 1, 2, 3 and back to 0 on each tick.
	 */
	int massagePhase=0;
	int palmcounter=0;
	/**
	 * Counts ticks across all frames; reaching 54 ends the step.
	 */
	int intentcounter=0;
	int voice_controller=0;
	/**
	 * Set to 1 in onResume while audio is present; onCreate reads it before any onResume has run.
	 */
	int mediaStarted=0;


	Button jump;
	Button pauseb;

	Button dQuit;
	Button dCont;
	Button dRest;

	Button djumpCont;
	Button djumpLeft;
	Button djumpRight;
	Button djumpJump;

	TextView help;
	TextView inst;
	TextView dialogtext;
	TextView jumpstep;
	TextView jumptext;

	MediaPlayer introSound;

	Timer myTimer;
	Dialog dialog;
	Dialog dialogjump;

	String state;
	String intentclass;

	/**
	 * Set to 1 by onPause; onResume only reschedules the timer or restarts the audio when it is 1.
	 */
	int paused=0;

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhead_step2);

		// Keeps the display awake for the whole exercise, since the user is not touching the
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
		help = (TextView) findViewById(R.id.xYoga_Step1help);
		inst = (TextView) findViewById(R.id.xYoga_Step1inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Close your eyes and breathe into your belly. Place your middle and index fingers onto the center of your forehead. As the arrows show gently massage out over your eyebrows to your temples.");
		inst.setText("STARTING");

		fejImage = (ImageView)findViewById(R.id.xYoga_Step1fej);
		varImage = (ImageView)findViewById(R.id.xYoga_Step1var);

		fejImage.setBackgroundResource(R.drawable.head_b_a);
		varImage.setBackgroundResource(R.drawable.head_b_b);

		massagePhase=0;

		// MediaPlayer.create returns a prepared player, so start can be called without a separate
		// prepare.
		introSound = MediaPlayer.create(Head_Step2.this, R.raw.head_b);
		myTimer = new Timer();
		paused=0;

		introSound.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Clearing introSound switches onPause and onResume to their timer branches.
				Head_Step2.this.introSound = null;
				// If the activity is paused when the clip ends, no timer is scheduled here;
				// onResume schedules it later because introSound is null and paused is 1.
				if(paused==0){
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							mediaPlayer.release();
						}
					}, 0, del);
				}
			}
		});

		if(mediaStarted==0){
			introSound.start();
		}

		pauseb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Lifecycle methods are called directly to stop the audio or timer while the
				// dialog is up; Continue calls onResume the same way.
				onPause();

				dialog = new Dialog(Head_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Cancelling the timer first stops a later tick from opening step 3 after
						// the user has quit.
						myTimer.cancel();
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Head_Step2.this,Trainings.class);
						startActivity(intentstart);
					}
				});
				dCont.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						onResume();
					}
				});
				dRest.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Head_Step2.this,Head_Step2.class);
						startActivity(intentstart);	
					}
				});
				// Back or an outside touch cancels the dialog, and onCancel then resumes the
				// exercise as Continue would.
				dialog.setOnCancelListener(Head_Step2.this);
				dialog.show();	
			}		
		});

		jump = (Button) findViewById(R.id.xYoga_jump1);

		jump.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onPause();

				dialogjump = new Dialog(Head_Step2.this);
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
				// The picker starts at this step's own number.
				jumpstep.setText("2");

				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {				
						dialogjump.dismiss();
						onResume();
					}
				});

				djumpJump.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The displayed number is joined to the class name, so 4 starts
						// Head_Step4.
						stepx=Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Head_Step2.this,Class.forName("com.drasanix.eyetrainerpro.Head_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);	
					}
				});
				djumpLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps around: pressing left on 1 shows 5, and on 3 shows 2.
						if(stepx==1){
							stepx=5;
						}
						else{
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));		
					}
				});
				djumpRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Wraps around: pressing right on 5 shows 1, and on 2 shows 3.
						if(stepx==5){
							stepx=1;
						}
						else{
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));		
					}
				});
				dialogjump.setOnCancelListener(Head_Step2.this);
				dialogjump.show();					
			}
		});
	}

	private void TimerMethod(){
		// Called on the Timer's background thread, so the view changes must be posted to the UI
		// thread.
		introSound=null;
		this.runOnUiThread(Timer_Tick);
	}

	// Cycles through the massage arrow images; after 54 frames moves on to step 3.
	private Runnable Timer_Tick = new Runnable() {
		public void run() {	
			voice_controller=1;
			// The check runs before the frame update, so the tick that sees 54 still sets one more
			// frame while the activity finishes.
			if(intentcounter==54){
				myTimer.cancel();
				finish();
				Intent intentstart = new Intent(Head_Step2.this,Head_Step3.class);
				startActivity(intentstart);
			}
			// Each tick advances one frame; the label is set on every fourth tick, starting with
			// the first.
			if(massagePhase==0){
				varImage.setBackgroundResource(R.drawable.head_b_b);
				intentcounter++;
				massagePhase=1;
				inst.setText("MASSAGE");
			}
			else if(massagePhase==1){
				varImage.setBackgroundResource(R.drawable.head_b_c);
				intentcounter++;
				massagePhase=2;
			}
			else if(massagePhase==2){
				varImage.setBackgroundResource(R.drawable.head_b_d);
				intentcounter++;
				massagePhase=3;
			}
			else if(massagePhase==3){
				varImage.setBackgroundResource(R.drawable.head_b_e);
				intentcounter++;
				massagePhase=0;
			}

		}
	};

	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event ) {
		// Back shows the quit/continue/restart dialog instead of leaving; returning true consumes
		// the key.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			onPause();

			dialog = new Dialog(Head_Step2.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);

			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Head_Step2.this,Trainings.class);
					startActivity(intentstart);
				}
			});

			dCont.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					onResume();
				}
			});
			dRest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Head_Step2.this,Head_Step2.class);
					startActivity(intentstart);	
				}
			}); 
			dialog.setOnCancelListener(Head_Step2.this);
			dialog.show(); 
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume replaces it with a
		// new one.
		if(introSound==null){
			paused=1;
			myTimer.cancel();
		}
		else if(introSound!=null){
			paused=1;
			introSound.pause();
			// Position in milliseconds, used by seekTo when the audio resumes.
			length=introSound.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(introSound==null){
			// The old timer is cancelled before it is replaced, so two timers never drive
			// Timer_Tick at once.
			myTimer.cancel();
			myTimer = new Timer();
			// On the first onResume after onCreate, paused is 0, so nothing is scheduled here; the
			// completion listener starts the timer instead.
			if(paused==1){
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}
		}
		else if(introSound!=null){
			mediaStarted=1;
			if(paused==1){
				introSound.seekTo(length);
				introSound.start();
				// Replaces the listener from onCreate; this one schedules the timer without
				// checking paused.
				introSound.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						Head_Step2.this.introSound = null;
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
		// Skips resuming when the activity is already being finished.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the intro phase still holds a player here; in the timer phase introSound is null.
		if (introSound != null) introSound.release();
	}
}
