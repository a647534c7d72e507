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

/**
 * Step two of the full massage. The intro sound plays first, then a timer cycles four images every
 * del ms and opens FullMassage_Step3 after 120 ticks. The pause button, the back key and the jump
 * button all stop the step and show a dialog.
 */
public class FullMassage_Step2 extends Activity implements DialogInterface.OnCancelListener {

	// varImage as variable image
	ImageView varImage;

	int animPhase = 0;

	// Variable for the milisecond delay
	long del = 250;

	// Variable for rub_stat, inTimer, palmcounter
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	//intent counter & stepx as the step to jump to
	int intentcounter = 0;
	int stepx;
	//Intent-Class-determinator
	String intentclass;
	// Static head image
	ImageView fejImage;
	// Pause button's and its dialog's variables
	Button pauseb;
	Dialog dialog;
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;
	// Step Jumper's and its dialog's variables
	Button jump;
	Dialog dialogjump;
	TextView jumptext;
	TextView jumpstep;
	Button djumpJump;
	Button djumpCont;
	Button djumpLeft;
	Button djumpRight;
	// Helpers' variables
	TextView help;
	TextView inst;
	// Variable for voice controller
	int voice_controller = 0;
	// pause's variable for checking the state (paused or not)
	int paused = 0;
	// state is?
	String state;
	// Sound of this step
	MediaPlayer introSound;
	// Set once the media was resumed
	int mediaStarted = 0;
	// Length of media on pause
	int length;
	// Timer
	Timer myTimer;

	// Task handler and completion flag
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hardware volume keys control the media stream that the step's sound plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xfullmass_step2);
		// Keeps the screen on for the whole timed step without user input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 
		pauseb = (Button) findViewById(R.id.xYoga_pauseb1);

		help = (TextView) findViewById(R.id.xYoga_Step1help);
		inst = (TextView) findViewById(R.id.xYoga_Step1inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes. Use your thumb and index finger to massage your nose bridge with circular movements.");
		inst.setText("STARTING");

		fejImage = (ImageView) findViewById(R.id.xYoga_Step1fej);
		varImage = (ImageView) findViewById(R.id.xYoga_Step1var);

		// Initalize animPhase variable
		fejImage.setBackgroundResource(R.drawable.fullmassage_basic_two);
		varImage.setBackgroundResource(R.drawable.fullmass_b_a);

		animPhase = 0;

		// Media initializator
		introSound = MediaPlayer.create(this, R.raw.fullmassstep_b);

		// TIMER initialize
		myTimer = new Timer();
		// The value of paused is 0;)
		paused = 0;

		// On finish listener for the end of the sound
		introSound
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					// The field is cleared so that onPause and onResume treat the step as being in
					// its timer phase. A null introSound means the sound is over.
					public void onCompletion(MediaPlayer introSound) {
						FullMassage_Step2.this.introSound = null;
						//If paused is 0, so: not paused, run the Timer
						if (paused == 0) {
							myTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									TimerMethod();
									// introSound here is the listener's parameter, not the field
									// that was just set to null.
									introSound.release();
								}

							}, 0, del);
						}

					}
				});
		if (mediaStarted == 0) {
			introSound.start();
		}

		// #@#@#%#$%#$%##$$@@####$$$%$%#@#$%$#$@%#$@$##@Pause button and its
		// dialog@#$@#%#@@%@$##@%#@$$$$$#$$$#%@#%#%#$@#$#$$#%#$$$@##%$#$%#@$&%@#$#$@#%%%#$&%@$#&$@##%
		pauseb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// onPause is called directly, so the sound or timer stops while the dialog is
				// open.
				onPause();

				// New Dialog Creator
				dialog = new Dialog(FullMassage_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				// Element reference
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				//Set Typeface of the text
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				//Set text for the dialog
				dialogtext
						.setText("If you wish to quit from the training, press Quit."
								+ " You can continue the training by pressing Continue or "
								+ "you can restart from this step by pressing Restart step.");
				//Listener for Quit-button
				dQuit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						myTimer.cancel();
						// Cancelling also fires onCancel. The isFinishing() check there keeps it
						// from resuming once finish() has been called.
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(FullMassage_Step2.this,
								Trainings.class);
						startActivity(intentstart);
					}
				});
				//Listener for Continue-button
				dCont.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Continue the training from where it was paused
						onResume();
					}
				});
				//Listener for Restart-button
				dRest.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(FullMassage_Step2.this,
								FullMassage_Step2.class);
						startActivity(intentstart);
					}
				});
				//Show the dialog with the listeners
				dialog.setOnCancelListener(FullMassage_Step2.this);
				dialog.show();

			}
		});// Pause button's listener's end

		// #@#@#%#$%#$%##$$@@####$$$%$%#@#$%$#$@%#$@$##@Step jump button and jump
		// dialog@#$@#%#@@%@$##@%#@$$$$$#$$$#%@#%#%#$@#$#$$#%#$$$@##%$#$%#@$&%@#$#$@#%%%#$&%@$#&$@##%
		jump = (Button) findViewById(R.id.xYoga_jump1);
		jump.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onPause();
		//New dialog creating for Step jump
				dialogjump = new Dialog(FullMassage_Step2.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				// Back key or an outside touch cancels the dialog, which resumes through onCancel.
				dialogjump.setCancelable(true);

				jumptext = (TextView) dialogjump
						.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump
						.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump
						.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump
						.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				// Initializing the page jump counter
				jumpstep.setText("2");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialogjump.dismiss();

						onResume();
					}
				});

				djumpJump.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();

						finish();

						Intent intentstart = null;
						try {
							// The target activity is chosen by name, FullMassage_Step1 to
							// FullMassage_Step4, from the shown number.
							intentstart = new Intent(FullMassage_Step2.this,
									Class.forName("com.drasanix.eyetrainerpro.FullMassage_Step"
											+ stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);

					}
				});

				djumpLeft.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Going left from 1 wraps to 4, so the number stays within 1..4.
						if (stepx == 1) {
							stepx = 4; // Steps' maximum value
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});

				djumpRight.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Going right from 4 wraps back to 1.
						if (stepx == 4) { // Steps' maximum value
							stepx = 1;
						} else {
							stepx++;
						}

						jumpstep.setText(String.valueOf(stepx));
					}
				});

				dialogjump.setOnCancelListener(FullMassage_Step2.this);
				dialogjump.show();
			}
		});
	}

	
	// Timer Method
		private void TimerMethod() {
			
			introSound = null;

			this.runOnUiThread(Timer_Tick);
		}

		/**
		 * Runs on the UI thread through TimerMethod, because the Timer thread may not touch views.
		 */
		private Runnable Timer_Tick = new Runnable() {

			//Voice controller initiate
			public void run() {
				voice_controller = 1;
				
				//After 120 ticks, move on to the next step
				if (intentcounter == 120) {
	myTimer.cancel();
					finish();
					Intent intentstart = new Intent(FullMassage_Step2.this,
							FullMassage_Step3.class);
					startActivity(intentstart);
				}

				// animPhase only cycles through 0→1→2→3→0, showing frames a, b, c and d. Every
				// phase adds one to intentcounter.
				if (animPhase == 0) {
					varImage.setBackgroundResource(R.drawable.fullmass_b_a);
					intentcounter++;
					animPhase = 1;
					// Replaces the "STARTING" text set in onCreate once the first frame is shown.
					inst.setText("MASSAGE");
				} else if (animPhase == 1) {
					varImage.setBackgroundResource(R.drawable.fullmass_b_b);
					intentcounter++;
					animPhase = 2;
				} else if (animPhase == 2) {
					varImage.setBackgroundResource(R.drawable.fullmass_b_c);
					intentcounter++;
					animPhase = 3;
				} else if (animPhase == 3) {
					varImage.setBackgroundResource(R.drawable.fullmass_b_d);
					intentcounter++;
					animPhase = 0;
				}

			}
		};
	
		public boolean onKeyDown(int keyCode, KeyEvent event){
			
			boolean exited = false;
			// Returning true for the back key stops the default back action. The activity closes
			// only through the dialog's buttons.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				onPause();
				//New Dialog Creator
				dialog = new Dialog(FullMassage_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				//Objects from the layout
				dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
				dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
				dCont = (Button)dialog.findViewById(R.id.dialogContinue);
				dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
				//Set Typeface of the text
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				//Set text for the dialog
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				//Listener for Quit-button
				dQuit.setOnClickListener(new View.OnClickListener() {
		            
					public void onClick(View v) {
						myTimer.cancel();
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(FullMassage_Step2.this, Trainings.class);
						startActivity(intentstart);
						
					}
				});
				//Listener for Continue-button
				dCont.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	dialog.dismiss();
		            	//Continue the training from where it was paused
		            	onResume();
		            	
		            }
		        });
				//Listener for Restart-button
				dRest.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	dialog.cancel();
		            	finish();
		            	Intent intentstart = new Intent(FullMassage_Step2.this, FullMassage_Step2.class);
						startActivity(intentstart);
		            	
		            }
		        });
		        dialog.setOnCancelListener(FullMassage_Step2.this);
		        dialog.show();
		        //If back button was pressed exit is true
			exited = true;
			}
			
			else {
				//Otherwise just run the superclass
			exited = super.onKeyDown(keyCode, event);
			}
			return exited;
	}
		
		protected void onPause() {
			
			super.onPause();
			
			// Before the sound ends, pausing keeps its position in length. After it ends, the
			// timer is cancelled, and onResume must replace it.
			if (introSound == null) {
				
				//Pause is true
				paused = 1;
				// If media is stopped stop the Timer
				myTimer.cancel();
				
			} else if (introSound != null) {
				
				//Pause is true
				paused = 1;
				// If it's not, then stop the music
				introSound.pause();
				//get the status of this stopped point
				length = introSound.getCurrentPosition();
			}

		}
		
		protected void onResume() {
			super.onResume();

			if (introSound == null) {
				//A new Timer will start
				myTimer.cancel();
				myTimer = new Timer();
				// The ticks restart only after a real pause. On the first resume after onCreate
				// the sound is still playing, so this branch is not reached.
				if (paused == 1) {
					//If it's starting from a point of pause then start the looping 
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
						}

					}, 0, del);
				}

				// Else If media is not stopped, then start it
			} else if (introSound != null) {
				mediaStarted = 1;
				// Resumes the sound from the position saved in onPause. The listener is set again
				// so the timer still starts when the sound ends.
				if (paused == 1) {
					//To the point where it stopped seek and start it
					introSound.seekTo(length);
					introSound.start();
					introSound
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer introSound) {
									FullMassage_Step2.this.introSound = null;
									myTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											TimerMethod();
											introSound.release();
										}

									}, 0, del);
								}
							});

				}

			}

		}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Quit, Restart and Jump cancel the dialog and then finish. Only a plain cancel should
		// restart the sound or timer.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is null once the sound has completed.
		if (introSound != null) introSound.release();
	}
}
