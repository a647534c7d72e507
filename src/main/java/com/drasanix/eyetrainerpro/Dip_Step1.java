/*
 * Runs a timed near/far focus drill. An intro clip plays first; when it ends, a repeating timer
 * alternates the screen between a near and a far prompt, each with its own voice cue, and after
 * ten phases it opens the second step. The intro player reference, the timer and the pause flag
 * are shared by the completion listeners, onPause and onResume. A null intro reference marks the
 * drill stage: pausing then cancels the timer, and resuming builds a new one. The pause button or
 * Back opens a quit/continue/restart dialog, and a jump dialog cycles through step numbers 1 to 3
 * and opens the chosen step class by name.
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

public class Dip_Step1 extends Activity implements DialogInterface.OnCancelListener {
	Button pauseb, dQuit, dCont, dRest, jump, djumpJump, djumpLeft, djumpRight, djumpCont;

	TextView help, inst, dialogtext, jumptext, jumpstep;
	ImageView fejImage, var;
	MediaPlayer diplopiaSound, opene, closee;
	Timer myTimer;
	Dialog dialog, dialogjump;
	/**
	 * 0 shows the NEAR prompt and 1 shows the FAR prompt; Timer_Tick flips it after every ten
	 * ticks.
	 */
	int focusPhase = 0;
	/**
	 * Tick period in milliseconds, so each phase of ten ticks lasts about 10 * 350 = 3500 ms.
	 */
	long del = 350;
	/**
	 * statecounter counts ticks within the current phase (0 to 9); intentcounter counts finished
	 * phases; paused becomes 1 in onPause and is not reset in the shown code.
	 */
	int statecounter = 0, inTimer = 0, palmcounter = 0, intentcounter = 0,
			voice_controller = 0, first_voice_done = 0, paused = 0, started = 0;
	/**
	 * Intro playback position in milliseconds, saved on pause and sought back to on resume.
	 */
	int length;
	int stepx;
	String intentclass, state;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Routes the volume keys to the media stream that the clips play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xdip_step1);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb5);
		help = (TextView) findViewById(R.id.Step5help);
		inst = (TextView) findViewById(R.id.Step5inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Put your thumb in front of your eyes approx. 15 cm or 0.5 feet far and focus on it. When you hear Far focus on an object that is 5-10 m or 20-30 feet far.");
		inst.setText("STARTING");
		fejImage = (ImageView) findViewById(R.id.Step5fej);
		var = (ImageView) findViewById(R.id.Step5var);

		fejImage.setBackgroundResource(R.drawable.near_focus_five);

		var.setBackgroundResource(R.drawable.look_def);
		var.setVisibility(ImageView.INVISIBLE);

		focusPhase = 0;

		diplopiaSound = MediaPlayer.create(this, R.raw.diplopia_a);
		opene = MediaPlayer.create(this, R.raw.near);
		closee = MediaPlayer.create(this, R.raw.far);
		myTimer = new Timer();
		paused = 0;

		// Nulling the field on completion is the signal onPause and onResume use to tell the intro
		// stage from the drill stage; the timer starts at once and repeats every del ms unless a
		// pause came first.
		diplopiaSound.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(final MediaPlayer diplopiaSound) {
				Dip_Step1.this.diplopiaSound = null;

				if (paused == 0) {
					myTimer.schedule(new TimerTask() {
						public void run() {
							TimerMethod();
							diplopiaSound.release();
						}
					}, 0, del);
				}

			}
		});
		if (started == 0) {
			diplopiaSound.start();
		}
		pauseb.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Calls onPause directly to halt the intro or cancel the timer while the dialog is
				// open.
				onPause();

				dialog = new Dialog(Dip_Step1.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));

				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue "
								+ "the training by pressing Continue or you can restart from this step by pressing Restart step.");

				/* quit button */
				dQuit.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Stops ticking and frees both cue players before going to the training
						// list.
						myTimer.cancel();
						opene.release();
						closee.release();
						dialog.cancel();
						Dip_Step1.this.finish();
						Intent intentstart = new Intent(Dip_Step1.this,
								Trainings.class);
						startActivity(intentstart);

					}
				});
				/* continue button */
				dCont.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						// onResume replaces the cancelled timer with a new one, because a
						// cancelled Timer cannot take new tasks.
						onResume();

					}
				});
				/* restart step button */
				dRest.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.cancel();
						// Starts a fresh instance, so every counter starts again from zero.
						Dip_Step1.this.finish();
						Intent intentstart = new Intent(Dip_Step1.this,
								Dip_Step1.class);
						startActivity(intentstart);
					}
				});

				// A cancelled dialog, for example one closed with Back, goes to onCancel, which
				// resumes the drill.
				dialog.setOnCancelListener(Dip_Step1.this);
				dialog.show();
			}

		});
		jump = (Button) findViewById(R.id.jumps5);
		jump.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Dip_Step1.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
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
				// The jump picker always opens at step 1.
				jumpstep.setText("1");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				/* continue button */
				djumpCont.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});

				/* jump button */
				djumpJump.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The class name is built by appending the shown number, so 2 gives
						// Dip_Step2.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						Dip_Step1.this.finish();
						Intent intentjump = null;
						try {
							intentjump = new Intent(Dip_Step1.this,
									Class.forName("com.drasanix.eyetrainerpro.Dip_Step"
											+ stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentjump);

					}
				});

				/* left button click events */
				djumpLeft.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps downward so the value stays within 1 to 3: 1 becomes 3, and 2
						// becomes 1.
						if (stepx == 1) {
							stepx = 3;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}

				});

				/* right button click events */
				djumpRight.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward: 3 becomes 1, and other values go up by one.
						if (stepx == 3) {
							stepx = 1;
						} else {
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));
					}

				});

				dialogjump.setOnCancelListener(Dip_Step1.this);
				dialogjump.show();
			}

		});

	}

	/**
	 * Clearing the intro reference on each tick keeps onPause and onResume on their timer branch.
	 */
	private void TimerMethod() {

		// This method is called directly by the timer
		// and runs in the same thread as the timer.

		// We call the method that will work with the UI
		// through the runOnUiThread method.

		diplopiaSound = null;
		this.runOnUiThread(Timer_Tick);

	}

	/**
	 * Each tick shows the current phase and counts it, and every tenth tick switches phase and
	 * adds one to intentcounter. After five near and five far phases (100 ticks, about 35 s)
	 * intentcounter is 10, and the next tick opens step 2.
	 */
	private Runnable Timer_Tick = new Runnable() {

		public void run() {

			// Plays the near cue on the very first tick only; voice_controller then stays 1.
			if (voice_controller == 0)
				opene.start();
			voice_controller = 1;

			if (focusPhase == 0) {

				// This check runs before the counting block, so the tick after the tenth phase
				// makes the switch, and the block below is skipped because the count is no longer
				// under 10.
				if (intentcounter == 10) {
					myTimer.cancel();
					Dip_Step1.this.finish();
					closee.release();
					opene.release();
					Intent intentstart = new Intent(Dip_Step1.this,
							Dip_Step2.class);
					startActivity(intentstart);

				}
				if (intentcounter < 10) {

					avoidSoundproblem();

					// first_voice_done skips the cue on the first tick, where it has just played
					// above; after that, the near cue plays on the first tick of each near phase.
					if (first_voice_done == 1 && statecounter == 0)
						opene.start();
					first_voice_done = 1;

					fejImage.setBackgroundResource(R.drawable.near_focus_five);
					inst.setText("NEAR");
					statecounter++;
					if (statecounter == 10) {
						focusPhase = 1;
						statecounter = 0;
						intentcounter++;
					}

				}
			} else if (focusPhase == 1) {

				if (intentcounter == 10) {
					myTimer.cancel();
					Dip_Step1.this.finish();
					closee.release();
					opene.release();
					Intent intentstart = new Intent(Dip_Step1.this,
							Dip_Step2.class);
					startActivity(intentstart);

				}
				if (intentcounter < 10) {
					// The far cue plays only on the first tick of each far phase.
					if (statecounter == 0)
						closee.start();

					fejImage.setBackgroundResource(R.drawable.far_focus_five);
					inst.setText("FAR");
					statecounter++;
					if (statecounter == 10) {
						focusPhase = 0;
						statecounter = 0;
						intentcounter++;
					}
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the same pause dialog instead of leaving, and returning true consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();

			dialog = new Dialog(Dip_Step1.this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));

			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue "
							+ "the training by pressing Continue or you can restart from this step by pressing Restart step.");
			/* quit button */
			dQuit.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					myTimer.cancel();
					opene.release();
					closee.release();
					dialog.cancel();
					Dip_Step1.this.finish();
					Intent intentstart = new Intent(Dip_Step1.this,
							Trainings.class);
					startActivity(intentstart);

				}
			});
			/* continue button */
			dCont.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					onResume();

				}
			});
			/* restart step button */
			dRest.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.cancel();
					Dip_Step1.this.finish();
					Intent intentstart = new Intent(Dip_Step1.this,
							Dip_Step1.class);
					startActivity(intentstart);
				}
			});

			dialog.setOnCancelListener(Dip_Step1.this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();

		// In the drill stage the timer is cancelled; during the intro the clip is paused and its
		// position is kept in length.
		if (diplopiaSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (diplopiaSound != null) {
			paused = 1;

			diplopiaSound.pause();
			length = diplopiaSound.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new Timer is always made, but it is scheduled only after a pause, so no ticks run
		// until the drill actually resumes.
		if (diplopiaSound == null) {

			myTimer.cancel();
			myTimer = new Timer();
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}
		} else if (diplopiaSound != null) {
			// Resuming the intro seeks back to the saved position and replaces the completion
			// listener, so the drill still starts once the clip ends.
			started = 1;
			if (paused == 1) {
				diplopiaSound.seekTo(length);
				diplopiaSound.start();

				diplopiaSound.setOnCompletionListener(new OnCompletionListener() {

					public void onCompletion(final MediaPlayer diplopiaSound) {
						Dip_Step1.this.diplopiaSound = null;

						myTimer.schedule(new TimerTask() {
							public void run() {
								TimerMethod();

								diplopiaSound.release();
							}
						}, 0, del);

					}
				});
			}

		}

	}

	/**
	 * Recreates either cue player if its reference is null, before the near prompt uses them.
	 */
	protected void avoidSoundproblem() {
		if (opene == null) {
			opene = MediaPlayer.create(this, R.raw.near);
		}
		if (closee == null) {
			closee = MediaPlayer.create(this, R.raw.far);
		}

	}


	/**
	 * Skips resuming once finish() has been called, so leaving through quit, restart or jump does
	 * not restart the drill.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	/**
	 * Frees whichever players are still referenced; the intro reference is already null once the
	 * drill has begun.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (diplopiaSound != null) diplopiaSound.release();
		if (opene != null) opene.release();
		if (closee != null) closee.release();
	}
}
