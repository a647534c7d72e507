/*
 * Runs one timed eye-exercise step. An intro clip plays first; when it ends, a one-second timer
 * drives three phases (close eyes, focus on an object, close and keep seeing it). Each phase
 * updates the instruction text and pose image, and plays a cue sound on its first tick. After the
 * third phase the step opens Dip_Step3. The field diplopiaSound doubles as the mode flag: while it
 * is non-null the intro is playing, and once it is null the timer is running, so onPause and
 * onResume either pause and seek the clip or cancel and rebuild the timer. The pause button and
 * the back key both pause and open the same quit/continue/restart dialog, and a jump dialog starts
 * a step chosen by number.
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

public class Dip_Step2 extends Activity implements DialogInterface.OnCancelListener {

	String intentclass;
	String state;
	TextView help;
	TextView inst;
	ImageView fejImage;
	ImageView poseImage;
	Dialog dialog;
	Dialog dialogjump;
	TextView dialogtext;
	Button dCont;
	Button dQuit;
	Button dRest;
	Button pauseb;
	Button jump;
	TextView jumpstep;
	TextView jumptext;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	MediaPlayer focus;
	MediaPlayer close;
	/**
	 * Only values 0 to 2 are handled by the tick; after phase 2 it becomes 3, and the next tick
	 * leaves the step.
	 */
	int phase = 0; // fázisok megadása
	/**
	 * Timer period in milliseconds, so each tick and each holdCount unit is one second.
	 */
	long del = 1000; // idő megadás 1mp
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	int intentcounter = 0;
	int voice_controller = 0;
	/**
	 * Ticks spent in the current phase; it is reset to 0 on each phase change, so the cue sound
	 * plays once per phase.
	 */
	int holdCount = 0;
	int stepx;
	int paused = 0;
	int playStarted = 0;
	/**
	 * Intro clip position in milliseconds, saved on pause and passed to seekTo on resume.
	 */
	int length;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	Timer myTimer;

	MediaPlayer diplopiaSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream the clips play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xdip_step2);
		// Keeps the screen awake through the roughly minute-long timed exercise.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb3);
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Close your eyes and breathe into your belly. When you hear Focus, look at some object and focus on it. Then close your eyes and continue seeing that object until the end of the exercise.");
		inst.setText("STARTING");
		fejImage = (ImageView) findViewById(R.id.Step3fej);
		poseImage = (ImageView) findViewById(R.id.Step3var);
		fejImage.setBackgroundResource(R.drawable.fej_def);
		poseImage.setBackgroundResource(R.drawable.yoga_closed);

		phase = 0;
		diplopiaSound = MediaPlayer.create(Dip_Step2.this, R.raw.diplopia_b);
		focus = MediaPlayer.create(Dip_Step2.this, R.raw.focus);
		close = MediaPlayer.create(Dip_Step2.this, R.raw.close);

		myTimer = new Timer();
		paused = 0;
		// When the intro finishes, the field is nulled to switch into timer mode and the tick
		// timer starts at once, unless the user paused in the meantime. Inside run, diplopiaSound
		// is the listener's parameter, that is the finished player, not the field.
		diplopiaSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer diplopiaSound) {
				Dip_Step2.this.diplopiaSound = null;
				if (paused == 0) {
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							diplopiaSound.release();
						}
					}, 0, del);
				}
			}
		});

		// playStarted is 0 on a fresh instance, so the intro starts here; onResume sets it to 1
		// afterwards.
		if (playStarted == 0) {
			diplopiaSound.start();
		}

		pauseb.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Calls the activity's own onPause directly so the clip or timer stops while the
				// dialog is open.
				onPause();

				dialog = new Dialog(Dip_Step2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the timer first so no further tick posts Timer_Tick after the
						// activity finishes.
						myTimer.cancel();
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Dip_Step2.this, Trainings.class);
						startActivity(intentstart);
					}
				});

				dCont.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onResume();

					}
				});

				dRest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						finish();
						// Restart opens a new instance of this activity, which begins again with
						// the intro and phase 0.
						Intent intentstart = new Intent(Dip_Step2.this, Dip_Step2.class);
						startActivity(intentstart);
					}
				});
				// Dismissing the dialog by cancelling it goes through onCancel, which resumes
				// unless the activity is finishing.
				dialog.setOnCancelListener(Dip_Step2.this);
				dialog.show();
			}
		});

		// Jump ide ugrás gomb
		jump = (Button) findViewById(R.id.jumps3);
		jump.setOnClickListener(new OnClickListener() {

			public void onClick(View arg2) {
				onPause();

				dialogjump = new Dialog(Dip_Step2.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);

				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				// The jump dialog starts on this step's own number.
				jumpstep.setText("2");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}
				});

				djumpJump.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the target class name from the shown number, so 3 gives
						// Dip_Step3.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Dip_Step2.this, Class.forName("com.drasanix.eyetrainerpro.Dip_Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
					}
				});

				djumpLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Steps down with wrap-around: from the initial 2, Left gives 1 and Left
						// again gives 3.
						if (stepx == 1) {
							stepx = 3;
						} else {
							stepx--;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});

				djumpRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Steps up with wrap-around, so 3 goes back to 1.
						if (stepx == 3) {
							stepx = 1;
						} else {
							stepx++;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				dialogjump.setOnCancelListener(Dip_Step2.this);
				dialogjump.show();
			}
		});

	}

	/**
	 * Runs on the Timer's background thread, so the view updates are posted to the UI thread
	 * through runOnUiThread.
	 */
	private void TimerMethod() {
		diplopiaSound = null;
		runOnUiThread(Timer_Tick);
	}

	/**
	 * Called once per second. The phases last 15, 20 and 30 ticks, and intentcounter counts
	 * finished phases. After 15 + 20 + 30 = 65 ticks intentcounter is 3, and the following tick
	 * ends the step.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			voice_controller = 1;

			// Checked before the phase branches, so the tick that finds 3 finishes the activity
			// and then falls through all of them, because phase is 3 by then.
			if (intentcounter == 3) {
				myTimer.cancel();
				finish();
				focus.release();
				close.release();
				Intent intentstart = new Intent(Dip_Step2.this, Dip_Step3.class);
				startActivity(intentstart);
			}

			if (phase == 0) {
				// Recreates the cue player if the field has been nulled; onCreate normally leaves
				// it set.
				if (close == null) {
					close = MediaPlayer.create(Dip_Step2.this, R.raw.close);
				}
				// The cue sound plays only on the first tick of the phase; later ticks just
				// refresh the image and text.
				if (holdCount == 0) {
					close.start();
				}

				close.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer close) {
					}
				});
				poseImage.setBackgroundResource(R.drawable.yoga_closed);
				holdCount++;
				// 15 ticks at del = 1000 ms holds the closed-eyes phase for about 15 seconds
				// before moving to focus.
				if (holdCount == 15) {
					intentcounter++;
					holdCount = 0;
					phase = 1;
				}
				inst.setText("CLOSE");
			} else if (phase == 1) {
				if (focus == null) {
					focus = MediaPlayer.create(Dip_Step2.this, R.raw.focus);
				}
				if (holdCount == 0) {
					focus.start();
				}
				focus.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer focus) {
					}
				});
				poseImage.setBackgroundResource(R.drawable.look_def);
				holdCount++;
				// The focus phase lasts 20 ticks, about 20 seconds.
				if (holdCount == 20) {
					intentcounter++;
					holdCount = 0;
					phase = 2;
				}
				inst.setText("FOCUS");

			} else if (phase == 2) {
				if (close == null) {
					close = MediaPlayer.create(Dip_Step2.this, R.raw.close);
				}
				if (holdCount == 0) {
					close.start();
				}

				close.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer close) {
					}
				});
				poseImage.setBackgroundResource(R.drawable.closed_look_def);
				holdCount++;
				// The last phase lasts 30 ticks. Setting phase to 3 makes later ticks skip all
				// branches until the intentcounter check ends the step.
				if (holdCount == 30) {
					intentcounter++;
					holdCount = 0;
					phase = 3;
				}
				inst.setText("CLOSE AND FOCUS");
			}
		}
	};

	// a visszagomb nem lép ki, hanem megnyitja a szünet dialógust
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the activity stays open and shows the pause
		// dialog instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onPause();

			dialog = new Dialog(Dip_Step2.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Dip_Step2.this, Trainings.class);
					startActivity(intentstart);
				}
			});

			dCont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onResume();

				}
			});

			dRest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Dip_Step2.this, Dip_Step2.class);
					startActivity(intentstart);
				}
			});
			dialog.setOnCancelListener(Dip_Step2.this);
			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// ezek a paused pedeig a menü miatt kellenek
	protected void onPause() {
		super.onPause();
		// In timer mode the timer is cancelled. During the intro the clip is paused and its
		// position is kept in length. In both cases paused is set to 1 so that onResume restarts
		// the right thing.
		if (diplopiaSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (diplopiaSound != null) {
			paused = 1;
			diplopiaSound.pause();
			length = diplopiaSound.getCurrentPosition();
		}
	}

	protected void onResume() {
		super.onResume();
		// A cancelled java.util.Timer cannot schedule again, so a new one is created. It only
		// starts ticking if a pause happened, so the first resume after onCreate does not start
		// the timer before the intro ends.
		if (diplopiaSound == null) {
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
		} else if (diplopiaSound != null) {
			// In intro mode the clip resumes from the saved position and gets the same completion
			// handling as in onCreate, starting the timer when it ends.
			playStarted = 1;
			if (paused == 1) {
				diplopiaSound.seekTo(length);
				diplopiaSound.start();
				diplopiaSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer diplopiaSound) {
						Dip_Step2.this.diplopiaSound = null;
						myTimer.schedule(new TimerTask() {
							@Override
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

	@Override
	public void onCancel(DialogInterface dialog) {
		// Quit, Restart and Jump cancel their dialog and then finish the activity; this check
		// keeps those paths from resuming the timer or clip.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is released only while its field is still non-null.
		if (focus != null) focus.release();
		if (close != null) close.release();
		if (diplopiaSound != null) diplopiaSound.release();
	}
}
