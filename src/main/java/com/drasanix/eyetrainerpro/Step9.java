/*
 * Runs the distant-focus exercise step. An intro voice clip plays first, then a java.util.Timer
 * ticks every 250 ms and, on the UI thread, counts ticks until it finishes this screen and opens
 * Step10. The pause button and the back key both stop the clip or timer through onPause() and show
 * a Quit/Continue/Restart dialog. A jump dialog picks a step from 1 to 12 and opens the matching
 * Step class by name. The fields introSound, paused, length and myTimer are shared by the
 * lifecycle methods and listeners, and a null introSound means the clip has finished.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that cancelling either dialog reports to onCancel, which resumes
 * the exercise.
 */
public class Step9 extends Activity implements DialogInterface.OnCancelListener {
	TextView help;
	TextView inst;
	TextView jumptext;
	Dialog dialog;
	Dialog dialogjump;
	Button dCont;
	Button dRest;
	Button dQuit;
	Button jump;
	TextView dialogtext;
	String intentclass;
	TextView jumpstep;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;

	ImageView fejImage;
	ImageView focusImage;
	/**
	 * Intro clip player. It is set to null when playback completes, and after that null tells
	 * onPause and onResume to act on the timer instead of the clip.
	 */
	MediaPlayer introSound;
	Button pauseb;
	String state;
	int phase = 0;
	int stepx;
	/**
	 * Playback position in milliseconds, saved by onPause so that onResume can seekTo it.
	 */
	int length;
	/**
	 * Replaced with a new Timer on each resume after the intro, because a cancelled Timer cannot
	 * accept further schedules.
	 */
	Timer myTimer;
	/**
	 * Tick period of the focus timer, in milliseconds.
	 */
	long del = 250;
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts UI ticks. It is never reset on pause, so elapsed exercise time carries over a pause
	 * and resume.
	 */
	int intentcounter = 0;
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause and not cleared anywhere else; onResume only reschedules the timer or
	 * restarts playback when it is 1.
	 */
	int paused = 0;
	/**
	 * Starts at 0 so that onCreate plays the intro; onResume sets it to 1 while the clip is still
	 * pending.
	 */
	int playStarted = 0;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the music stream, which is the stream the clip
		// plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step9);

		// Keeps the display on for the whole exercise, since the user is looking away from the
		// phone.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb9);

		help = (TextView) findViewById(R.id.Step9help);
		inst = (TextView) findViewById(R.id.Step9inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Focus on a distant object that is at least 15 m or 50 feet far for 25 seconds.");
		inst.setText("STARTING");

		fejImage = (ImageView) findViewById(R.id.Step9fej);
		focusImage = (ImageView) findViewById(R.id.Step9var);

		fejImage.setBackgroundResource(R.drawable.fej_def);
		focusImage.setBackgroundResource(R.drawable.distant_focus);

		fejImage.setVisibility(View.GONE);

		phase = 0;

		introSound = MediaPlayer.create(Step9.this,
				R.raw.step_nine_distant_focusing);

		myTimer = new Timer();
		paused = 0;
		// When the clip ends, the field is nulled first so that later onPause/onResume calls take
		// the timer branch. Ticking then starts at once (delay 0) and repeats every del ms, unless
		// the user paused in the meantime.
		introSound
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(final MediaPlayer introSound) {
						Step9.this.introSound = null;
						if (paused == 0)
							myTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									TimerMethod();
									introSound.release();

								}
							}, 0, del);
					}
				});

		// playStarted is still 0 on creation, so the clip starts immediately.
		if (playStarted == 0)
			introSound.start();

		pauseb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Called directly to stop the clip or cancel the timer before the dialog appears;
				// the dialog's buttons or its cancel later undo this through onResume.
				onPause();
				dialog = new Dialog(Step9.this);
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

				dQuit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The timer is cancelled before leaving so that its ticks cannot later
						// open Step10.
						myTimer.cancel();
						dialog.cancel();
						// finish() before starting the next screen keeps this step off the back
						// stack.
						finish();
						Intent intentstart = new Intent(Step9.this,
								TrainingStep0.class);
						startActivity(intentstart);
					}
				});

				dCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();
						// Undoes the earlier onPause(), either restarting the clip from its saved
						// position or scheduling a fresh timer.
						onResume();
					}
				});

				dRest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Restarts the step: a new Step9 begins with its counter at 0 and replays
						// the intro.
						dialog.cancel();


						finish();

						Intent intentstart = new Intent(Step9.this,
								Step9.class);
						startActivity(intentstart);
					}
				});

				// Cancelling, for example with the back key on the dialog, routes to onCancel,
				// which resumes unless the activity is already finishing.
				dialog.setOnCancelListener(Step9.this);
				dialog.show();
			}
		});
		
		
		
		jump = (Button) findViewById(R.id.jumps9);

		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onPause();

				dialogjump = new Dialog(Step9.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				// Cancelable, so back or an outside touch closes it and, through onCancel, resumes
				// the exercise.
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
				// The selector starts at this step's own number.
				jumpstep.setText("9");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogjump.dismiss();
						onResume();
					}
				});

				djumpJump.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The class is looked up by name; with 10 selected this resolves
						// com.drasanix.eyetrainerpro.Step10.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();

						Intent intentstart = null;
						try {
							intentstart = new Intent(Step9.this,
									Class.forName("com.drasanix.eyetrainerpro.Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
					}
				});

				// ===============================================================
				// =============== Dialog listener for choosing a step
				// ===============================================================
				djumpLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						stepx = Integer.parseInt(jumpstep.getText().toString());

						// Wraps within 1 to 12: left from 1 goes to 12, and any other value
						// decrements.
						if (stepx == 1)
							stepx = 12;
						else
							stepx--;

						jumpstep.setText(String.valueOf(stepx));
					}
				});

				djumpRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						stepx = Integer.parseInt(jumpstep.getText().toString());

						// Right from 12 wraps to 1; any other value increments.
						if (stepx == 12)
							stepx = 1;
						else
							stepx++;

						jumpstep.setText(String.valueOf(stepx));
					}
				});

				dialogjump.setOnCancelListener(Step9.this);
				dialogjump.show();
			}
		});

		
	}



	/**
	 * Runs on the Timer's background thread, so the view work is handed to the UI thread through
	 * runOnUiThread.
	 */
	private void TimerMethod() {
		introSound = null;
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Each tick shows FOCUS. The tick on which intentcounter equals 80 leaves for Step10: with the
	 * first tick at delay 0 and del = 250, that is the 81st tick, at 80 × 250 = 20000 ms of
	 * uninterrupted ticking.
	 */
	private Runnable Timer_Tick = new Runnable() {
		@Override
		public void run() {

			// This method runs in the same thread as the UI.

			inst.setText("FOCUS");
			if (intentcounter == 80) {
				myTimer.cancel();
				finish();

				Intent intentstart = new Intent(Step9.this, Step10.class);
				startActivity(intentstart);
			}
			intentcounter++;
		}
	};

	// ===============================================================
	// Listener for the back button
	// ===============================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the same pause dialog as the pause button and returns true, so the default
		// back handling does not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onPause();
			dialog = new Dialog(Step9.this);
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

			dQuit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Step9.this,
							TrainingStep0.class);
					startActivity(intentstart);
				}
			});

			dCont.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					onResume();
				}
			});

			dRest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.cancel();

					finish();

					Intent intentstart = new Intent(Step9.this, Step9.class);
					startActivity(intentstart);
				}
			});

			dialog.setOnCancelListener(Step9.this);
			dialog.show();

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// If the clip is done, the timer is cancelled; otherwise the clip is paused and its
		// position is kept in length. Both paths set paused so that onResume knows there is
		// something to restore.
		if (introSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (introSound != null) {
			paused = 1;
			introSound.pause();
			length = introSound.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Timer phase: a cancelled Timer cannot schedule again, so it is replaced before ticking
		// resumes at delay 0.
		if (introSound == null) {
			myTimer.cancel();
			myTimer = new Timer();
			if (paused == 1)
				myTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						TimerMethod();

					}
				}, 0, del);
		} else if (introSound != null) {
			// Clip still pending. On the first onResume after onCreate, paused is 0 and nothing
			// happens here, because onCreate already started playback.
			playStarted = 1;
			if (paused == 1) {
				// Resumes from the position saved by onPause and installs a completion listener
				// that starts the timer without checking paused.
				introSound.seekTo(length);
				introSound.start();
				introSound
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(
									final MediaPlayer introSound) {
								Step9.this.introSound = null;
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
		// A dialog cancel that comes with finish(), as with Quit, Restart or Jump, must not
		// restart the clip or the timer.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player only while the intro is still pending; once it has finished, the
		// field is already null.
		if (introSound != null) introSound.release();
	}
}
