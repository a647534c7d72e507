/*
 * Runs one timed step of a myopia exercise: a spoken intro plays first, then a java.util.Timer
 * ticking every del milliseconds drives a counter that swings the head image back and forth and,
 * after 115 ticks, opens the next step. Timer ticks reach the UI thread through TimerMethod and
 * Timer_Tick. A null introSound field marks that the intro has finished, and onPause and onResume
 * use it to choose between pausing the audio and cancelling and rebuilding the timer. The pause
 * button and the back key show the same quit, continue or restart dialog, and the jump dialog
 * opens a chosen step from 1 to 5 by class name.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that both dialogs can hand a cancel back to onCancel, which
 * resumes the exercise.
 */
public class Myopia_Step4 extends Activity implements DialogInterface.OnCancelListener {
	// Variables *************************************************************//
	int phase = 0;

	// Period of the timer in milliseconds
	long del = 310;

	// Timer
	Timer myTimer;

	int rub_stat = 0;

	// Variable for animation
	RotateAnimation moveFirst;
	RotateAnimation moveLR;
	RotateAnimation moveRL;

	// Images
	ImageView fejImage;
	ImageView var;
	ImageView var2;

	// dialogs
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
	int inTimer = 0;

	// IntentCounter
	int intentcounter = 0;

	// Palmcounter
	int palmcounter = 0;

	// counter for controlling the voice
	int voice_controller = 0;

	// Signal to activate animation
	int animSignal = 10;

	// Set after the first tick so the starting animation runs only once
	int animHelper = 0;

	// Infos to show
	String state;
	String intentclass;
	TextView help;
	TextView inst;
	int stepx;
	long mElapsedAtPause = 0;
	boolean mPaused = false;
	// Sounds
	MediaPlayer introSound;
	/**
	 * stretch and pullin are created in onCreate, recreated by avoidSoundproblem when null, and
	 * released in onDestroy.
	 */
	MediaPlayer stretch;
	MediaPlayer pullin;
	/**
	 * Set to 0 in onCreate and to 1 by onPause; onResume restarts the timer or the intro only when
	 * it is 1, while the first completion listener starts the timer only when it is 0.
	 */
	int paused = 0;
	/**
	 * Playback position of the intro in milliseconds, saved by onPause and passed to seekTo in
	 * onResume.
	 */
	int length;
	/**
	 * Set to 1 by onResume; onCreate starts the intro only while it is still 0.
	 */
	int playStarted = 0;

	// Buttons
	Button pauseb;
	Button jump;

	// / *************************************************************//
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the music stream that the MediaPlayer sounds use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Set the layout
		setContentView(R.layout.xmyopia_step4);
		// Keeps the display on for the whole exercise, since the user is not expected to touch the
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// / *************************************************************//
		// Pause button
		pauseb = (Button) findViewById(R.id.pauseb10);

		// Helper and instruction text
		help = (TextView) findViewById(R.id.Step10help);
		inst = (TextView) findViewById(R.id.Step10inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes and turn your head toward the sun's light. Slowly move your head back and forth. ");
		inst.setText("STARTING");

		// / *************************************************************//
		fejImage = (ImageView) findViewById(R.id.Step10fej);
		// Picture of eye target
		var = (ImageView) findViewById(R.id.Step10var);
		// Picture of the head to animate
		var2 = (ImageView) findViewById(R.id.Step10var2);
		// Assign to pictures
		fejImage.setBackgroundResource(R.drawable.myopia_c_a);
		var.setBackgroundResource(R.drawable.distant_focus);
		// The distant-focus target stays hidden in this step; only the head image is animated.
		var.setVisibility(View.GONE);
		var2.setBackgroundResource(R.drawable.fejtoanimmyopia);
		// Initialize phase
		phase = 0;

		// Get the sound from R resource
		introSound = MediaPlayer.create(Myopia_Step4.this, R.raw.myopiastep_d);
		stretch = MediaPlayer.create(Myopia_Step4.this, R.raw.stretch);
		pullin = MediaPlayer.create(Myopia_Step4.this, R.raw.pullin);

		// Create the timer
		myTimer = new Timer();

		// Set Paused value
		paused = 0;
		// The timer starts only when the intro has finished, so the head does not move while the
		// instructions are spoken.
		introSound.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer introSound) {
				// Clearing the field tells onPause and onResume that the intro is over and the
				// timer is now the thing to pause and restart.
				Myopia_Step4.this.introSound = null;
				if (paused == 0) {
					// A delay of 0 makes the first tick, with counter 0, run at once, so the first
					// sweep starts right after the intro.
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							introSound.release();
						}

					}, 0, del);
				}
			}
		});
		if (playStarted == 0) {
			introSound.start();
		}

		// / *************************************************************//

		// Pause button Listener
		pauseb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Calls onPause directly so the intro or the timer stops while the dialog is open.
				onPause();
				// Simple Question dialog
				dialog = new Dialog(Myopia_Step4.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				// Quit Button listener

				dQuit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Cancelling the timer first keeps a tick from running, and perhaps
						// starting the next step, after the user has chosen to quit.
						myTimer.cancel();
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Myopia_Step4.this,
								Trainings.class);
						startActivity(intentstart);
					}
				});

				// Continue Button listener

				dCont.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						// onResume restarts whichever was stopped: the intro from its saved
						// position, or a new timer.
						onResume();
					}
				});

				// Restart step Button Listener

				dRest.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.cancel();
						finish();
						// Relaunching this class gives a fresh activity whose tick counter starts
						// again at 0.
						Intent intentstart = new Intent(Myopia_Step4.this,
								Myopia_Step4.class);
						startActivity(intentstart);
					}
				});
				// A cancel, for example from the back key, goes to onCancel, which resumes unless
				// the activity is finishing.
				dialog.setOnCancelListener(Myopia_Step4.this);
				dialog.show();
			}
		});

		// / *************************************************************//

		// Jump Button listener

		jump = (Button) findViewById(R.id.jumps10);

		jump.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onPause();
				// Simple Question dialog
				dialogjump = new Dialog(Myopia_Step4.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				// Cancelable, so back or an outside touch cancels the dialog and onCancel resumes
				// the exercise.
				dialogjump.setCancelable(true);

				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The chooser starts at 4, the number of this step.
				jumpstep.setText("4");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				// Continue Button listener

				djumpCont.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});

				djumpJump.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The class name is built from the shown number, so a choice of 2 opens
						// Myopia_Step2.
						stepx = Integer.parseInt(jumpstep.getText().toString());

						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Myopia_Step4.this,
									Class.forName("com.drasanix.eyetrainerpro.Myopia_Step"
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
						// The choice wraps from 1 to 5 going left, so the arrows cycle through
						// steps 1 to 5.
						if (stepx == 1) {
							stepx = 5;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				djumpRight.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Going right wraps from 5 back to 1, for example 4, 5, 1, 2.
						if (stepx == 5) {
							stepx = 1;
						} else {
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				// Shares the onCancel handling with the pause dialog.
				dialogjump.setOnCancelListener(Myopia_Step4.this);
				dialogjump.show();
			}
		});

	}

	// ///// MAIN FUNCTION METHOD
	// **************************************************//

	private Runnable Timer_Tick = new Runnable() {
		// Runs on the UI thread once per tick; intentcounter counts the ticks since the timer
		// started.
		public void run() {
			// Put the head into its starting position on the first tick
			if (animHelper == 0) {
				// Only the first tick sets the starting pose, because animHelper is set to 1 right
				// after.
				AnimationFirst();
			}
			animHelper = 1;

			// At 115 ticks, about 115 × 310 = 35650 ms after the intro ends, the timer stops and
			// step 5 opens.
			if (intentcounter == 115) {
				myTimer.cancel();
				finish();
				Intent intentstart = new Intent(Myopia_Step4.this,
						Myopia_Step5.class);
				startActivity(intentstart);
			}
			// Return sweeps start 8 ticks after each outward sweep: 8 × 310 = 2480 ms, about when
			// the 2500 ms outward sweep ends.
			if (intentcounter == 8 || intentcounter == 24 || intentcounter == 40
					|| intentcounter == 56 || intentcounter == 72
					|| intentcounter == 88 || intentcounter == 104
					|| intentcounter == 120)

			{
				inst.setText("SUNNING");
				AnimationLeftToRight();
			}

			// Outward sweeps start every 16 ticks from tick 0, so each full back-and-forth cycle
			// lasts 16 × 310 = 4960 ms.
			if (intentcounter == 0 || intentcounter == 16 || intentcounter == 32
					|| intentcounter == 48 || intentcounter == 64
					|| intentcounter == 80 || intentcounter == 96
					|| intentcounter == 112)

			{
				inst.setText("SUNNING");
				AnimationRightToLeft();
			}

			intentcounter++;
		}

	};

	/**
	 * Runs on the Timer's background thread; views may only be changed on the UI thread, so the
	 * tick is posted there.
	 */
	private void TimerMethod() {

		introSound = null;
		this.runOnUiThread(Timer_Tick);

	}

	// ###### Pausing #######################################//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the quit, continue or restart dialog instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();

			// Simple Question dialog
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			// Quit Button listener

			dQuit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Myopia_Step4.this,
							Trainings.class);
					startActivity(intentstart);
				}
			});

			// Continue Button listener

			dCont.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					onResume();
				}
			});

			// Restart step Button Listener

			dRest.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Myopia_Step4.this,
							Myopia_Step4.class);
					startActivity(intentstart);
				}
			});
			dialog.setOnCancelListener(Myopia_Step4.this);
			dialog.show();
			// Returning true consumes the key, so the default back handling does not close the
			// activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Once the intro has finished, pausing means cancelling the timer; the tick counter keeps
		// its value for resume.
		if (introSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (introSound != null) {
			paused = 1;
			introSound.pause();
			// The position is saved so that onResume can continue the intro where it stopped.
			length = introSound.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (introSound == null) {
			// A cancelled java.util.Timer takes no new tasks, so the old one is cancelled and a
			// new one is made before scheduling.
			myTimer.cancel();
			myTimer = new Timer();
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}

		} else if (introSound != null) {
			// onResume also runs after onCreate; there paused is still 0, so only this flag
			// changes and the playing intro is left alone.
			playStarted = 1;
			if (paused == 1) {

				// Resumes the intro from the position saved in onPause.
				introSound.seekTo(length);
				introSound.start();
				// Replaces the first listener so the timer starts once the resumed intro ends,
				// whatever the paused flag is.
				introSound
						.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer introSound) {
								Myopia_Step4.this.introSound = null;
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

	// #############################################//
	// ### Animation #######//
	// #############################################//

	// Animation for starting position of head
	public void AnimationFirst() {
		// A 0-to-0 rotation held with fillAfter resets the head to its unrotated pose before the
		// first sweep.
		moveFirst = new RotateAnimation(0, 0, 0, 0);
		moveFirst.setDuration(60);
		moveFirst.setFillAfter(true);
		var2.startAnimation(moveFirst);
	}

	public void AnimationRightToLeft() {
		// The pivot is given in pixels and the choice depends on screen density: 110 for medium,
		// 140 for high and any other density, 95 for low.
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			// Turns the head from 0 to -30 degrees, counterclockwise, over 2500 ms; fillAfter
			// keeps it at -30 until the next sweep.
			moveLR = new RotateAnimation(0, -30, 110, 110);
			moveLR.setDuration(2500);
			moveLR.setFillAfter(true);
			var2.startAnimation(moveLR);
			break;
		case DisplayMetrics.DENSITY_HIGH:
		// Any density that is not low or medium uses the high-density pivot of 140.
		default:
			moveLR = new RotateAnimation(0, -30, 140, 140);
			moveLR.setDuration(2500);
			moveLR.setFillAfter(true);
			var2.startAnimation(moveLR);
			break;
		case DisplayMetrics.DENSITY_LOW:
			moveLR = new RotateAnimation(0, -30, 95, 95);
			moveLR.setDuration(2500);
			moveLR.setFillAfter(true);
			var2.startAnimation(moveLR);
			break;
		}
	}

	public void AnimationLeftToRight() {
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			// Mirrors AnimationRightToLeft, turning from -30 back to 0 around the same
			// density-based pivot.
			moveLR = new RotateAnimation(-30, 0, 110, 110);
			moveLR.setDuration(2500);
			moveLR.setFillAfter(true);
			var2.startAnimation(moveLR);
			break;
		case DisplayMetrics.DENSITY_HIGH:
		default:
			moveLR = new RotateAnimation(-30, 0, 140, 140);
			moveLR.setDuration(2500);
			moveLR.setFillAfter(true);
			var2.startAnimation(moveLR);
			break;
		case DisplayMetrics.DENSITY_LOW:
			moveLR = new RotateAnimation(-30, 0, 95, 95);
			moveLR.setDuration(2500);
			moveLR.setFillAfter(true);
			var2.startAnimation(moveLR);
			break;
		}
	}

	// Recreate the sound players if they are missing
	protected void avoidSoundproblem() {

		if (stretch == null) {
			stretch = MediaPlayer.create(Myopia_Step4.this, R.raw.stretch);
		}
		if (pullin == null) {
			pullin = MediaPlayer.create(Myopia_Step4.this, R.raw.pullin);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// When a cancel comes from Quit, Restart or Jump after finish() has been called, this
		// check keeps the timer or the intro from restarting.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// introSound is released here only when onCreate's intro has not yet finished, since its
		// field is set to null when playback completes.
		if (introSound != null) introSound.release();
		if (stretch != null) stretch.release();
		if (pullin != null) pullin.release();
	}
}
