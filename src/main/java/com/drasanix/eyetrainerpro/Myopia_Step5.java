/*
 * Runs one blink exercise. It first plays an intro clip. When the clip completes, a fixed-rate
 * java.util.Timer starts, and each tick is posted to the UI thread. The ticks swap between an
 * open-eye and a closed-eye image until a switch count is reached, and then the Congrat screen
 * opens. The pause button and the back key open the same Quit/Continue/Restart dialog, and a
 * second dialog jumps to a step from 1 to 5. Both dialogs call onPause and onResume directly to
 * freeze and restart playback. A null introSound marks the intro as finished, which tells those
 * two methods to act on the timer instead of the clip.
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

/**
 * Implements OnCancelListener so that both dialogs can pass their cancel events to onCancel, which
 * resumes the exercise.
 */
public class Myopia_Step5 extends Activity implements DialogInterface.OnCancelListener {

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	Timer myTimer;
	long del = 32;
	// milliseconds, the time to render frames.
	MediaPlayer opene, closee;
	MediaPlayer introSound;
	Dialog dialog;
	Dialog dialogjump;
	TextView help, inst, dialogtext, jumptext, jumpstep;
	Button pauseb, dQuit, dCont, dRest;
	Button jump, djumpCont, djumpJump, djumpLeft, djumpRight;
	ImageView fejImage, var;
	/**
	 * rub_stat counts finished open/closed phases and statecounter counts ticks inside the current
	 * phase. length holds the intro position in milliseconds saved by onPause, and stepx is the
	 * step chosen in the jump dialog.
	 */
	int rub_stat = 0, inTimer = 0, palmcounter = 0, intentcounter = 0,
			voice_controller = 0, first_voice_done = 0, statecounter = 0,
			paused = 0, playStarted = 0, length, stepx;
	String state, intentclass;
	int blinkPhase = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys control the music stream, which the MediaPlayer clips use,
		// while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.xmyopia_step5);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// this activity must not made window dark because of inactivity !

		pauseb = (Button) findViewById(R.id.pauseb2);
		help = (TextView) findViewById(R.id.Step2help);
		inst = (TextView) findViewById(R.id.Step2inst);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf");
		help.setTypeface(tf);
		inst.setTypeface(tf);

		help.setText("Open your eyes now and start blinking in the next 15 seconds.");
		inst.setText("STARTING");

		fejImage = (ImageView) findViewById(R.id.Step2fej);
		var = (ImageView) findViewById(R.id.Step2var);

		fejImage.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.look_def);

		blinkPhase = 0;

		introSound = MediaPlayer.create(this, R.raw.myopiastep_e);
		opene = MediaPlayer.create(this, R.raw.open);
		closee = MediaPlayer.create(this, R.raw.close);

		myTimer = new Timer();
		paused = 0;
		// The timer only starts once the intro clip has played to its end.
		introSound.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer introSound) {
				// Clearing the field sends later onPause and onResume calls to the timer branch
				// instead of the clip branch.
				Myopia_Step5.this.introSound = null;
				if (paused == 0) {
					// Skips scheduling if a dialog paused the exercise while the clip was ending.
					// In that case the timer starts from onResume instead.
					myTimer.schedule(new TimerTask() {
						public void run() {
							TimerMethod();
							// This introSound is the callback parameter, which shadows the field
							// cleared above, so it refers to the finished intro player.
							introSound.release();
						}
					}, 0, del);
				}
			}
		});
		// A fresh instance still has playStarted at 0 here, so the intro starts when the screen is
		// created.
		if (playStarted == 0) {
			introSound.start();
		}

		pauseb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onPause is called by hand so that the clip or the timer is stopped while the
				// dialog is open.
				onPause();
				dialog = new Dialog(Myopia_Step5.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog
						.findViewById(R.id.dialogRestartStep);

				Typeface tec = Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf");
				dialogtext.setTypeface(tec);
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				dQuit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						myTimer.cancel();
						opene.release();
						closee.release();

						// Cancelling fires onCancel. The finish() that follows makes isFinishing()
						// true there, so the exercise is not resumed for a screen that is closing.
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(
								Myopia_Step5.this,
								Trainings.class);
						startActivity(intentstart);
					}
				});
				dCont.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// dismiss() does not fire the cancel listener, so onResume runs only once,
						// here.
						dialog.dismiss();
						onResume();
					}
				});
				dRest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(
								Myopia_Step5.this,
								Myopia_Step5.class);
						startActivity(intentstart);
					}
				});
				dialog.setOnCancelListener(Myopia_Step5.this);
				dialog.show();
			}
		});

		jump = (Button) findViewById(R.id.jumps2);

		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Myopia_Step5.this);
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

				Typeface bfstepjump = Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf");
				jumpstep.setTypeface(bfstepjump);
				// The picker opens on this step's own number.
				jumpstep.setText("5");

				Typeface bftextjump = Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf");
				jumptext.setTypeface(bftextjump);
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
						// The chosen number is appended to the class name prefix, so 3 opens
						// Myopia_Step3. If the class is missing, intentstart stays null.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(
									Myopia_Step5.this,
									Class.forName("com.drasanix.eyetrainerpro.Myopia_Step"
											+ stepx));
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
						// Stepping left from 1 wraps to 5, which keeps the value in the range 1 to
						// 5.
						if (stepx == 1) {
							stepx = 5;
						} else {
							stepx = stepx - 1;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Stepping right from 5 wraps back to 1.
						if (stepx == 5) {
							stepx = 1;
						} else {
							stepx = stepx + 1;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});

				dialogjump.setOnCancelListener(Myopia_Step5.this);
				dialogjump.show();
			}

		});
	}

	private void TimerMethod() {
		introSound = null;
		// Timer tasks run on the timer's own thread, and views may only be changed on the UI
		// thread, so the tick is posted there.
		this.runOnUiThread(Timer_Tick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes the back key, so the dialog opens in place of the default back
		// action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onPause();
			dialog = new Dialog(Myopia_Step5.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			Typeface tec = Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf");
			dialogtext.setTypeface(tec);
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					myTimer.cancel();
					opene.release();
					closee.release();

					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Myopia_Step5.this,
							Trainings.class);
					startActivity(intentstart);
				}
			});
			dCont.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					onResume();
				}
			});
			dRest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Myopia_Step5.this,
							Myopia_Step5.class);
					startActivity(intentstart);
				}
			});
			dialog.setOnCancelListener(Myopia_Step5.this);
			dialog.show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Each tick adds one to statecounter. After 10 ticks (about 320 ms at a 32 ms period) the
	 * image flips between open and closed and rub_stat goes up by one.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			voice_controller = 1;

			if (blinkPhase == 0) {

				// 46 flips × 10 ticks = 460 ticks × 32 ms ≈ 14.7 s, which matches the 15 seconds
				// given in the help text. At 46 the tick ends the step, and the check below is
				// false, so nothing else changes.
				if (rub_stat == 46) {
					myTimer.cancel();
					finish();
					closee.release();
					opene.release();
					Intent intentstart = new Intent(Myopia_Step5.this,
							Congrat.class);
					startActivity(intentstart);
				}

				if (rub_stat < 46) {
					var.setBackgroundResource(R.drawable.look_def);
					inst.setText("BLINK");
					statecounter++;
					if (statecounter == 10) {
						blinkPhase = 1;
						statecounter = 0;
						rub_stat++;
					}
				}
			} else if (blinkPhase == 1) {

				if (rub_stat == 46) {
					myTimer.cancel();
					 closee.release();
					 opene.release();
					finish();
					Intent intentstart = new Intent(Myopia_Step5.this,
							Congrat.class);
					startActivity(intentstart);
				}

				if (rub_stat < 46) {
					var.setBackgroundResource(R.drawable.yoga_closed);
					inst.setText("BLINK");
					statecounter++;
					if (statecounter == 10) {
						blinkPhase = 0;
						statecounter = 0;
						rub_stat++;
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// After the intro has ended, only the timer needs stopping. Before that, the clip is
		// paused and its position is saved in length for onResume.
		if (introSound == null) {
			paused = 1;
			myTimer.cancel();
		}
		else if (introSound != null) {
			paused = 1;
			introSound.pause();
			length = introSound.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (introSound == null) {
			// A cancelled java.util.Timer cannot take new tasks, so a new one is made before
			// rescheduling.
			myTimer.cancel();
			myTimer = new Timer();
			// paused is 0 on the first lifecycle resume after onCreate, so no second timer is
			// started next to the one the intro completion schedules.
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}
		}
		else if (introSound != null) {
			playStarted = 1;
			if (paused == 1) {
				// Continues the intro from the position onPause saved, not from the start.
				introSound.seekTo(length);
				introSound.start();
				introSound
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(
									final MediaPlayer introSound) {
								Myopia_Step5.this.introSound = null;
								myTimer.schedule(new TimerTask() {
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

	/**
	 * Recreates the open and close players whenever their fields are null.
	 */
	protected void avoidSoundproblem() {

		// WORKAROUND

		if (opene == null) {
			opene = MediaPlayer.create(this, R.raw.open);
		}

		if (closee == null) {
			closee = MediaPlayer.create(this, R.raw.close);
		}

		// END Workaround
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog, for example with the back key, resumes the exercise unless the
		// screen is already finishing after Quit, Restart or Jump.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The null checks skip players that were never created or whose fields were cleared, such
		// as introSound after the intro ends.
		super.onDestroy();
		if (opene != null) opene.release();
		if (closee != null) closee.release();
		if (introSound != null) introSound.release();
	}
}
