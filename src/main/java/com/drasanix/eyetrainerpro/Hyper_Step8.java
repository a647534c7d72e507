/*
 * Runs one timed exercise step: an intro clip plays first, and when it completes a Timer fires
 * every del milliseconds. Each tick hops to the UI thread to advance a rubbing/palming state
 * machine that swaps images, label text and sound clips, and after three palming rounds the
 * activity finishes and opens Congrat. The pause button and back key open a Quit/Continue/Restart
 * dialog and the jump button opens a step picker; each first calls onPause, which either cancels
 * the timer or pauses the intro and remembers its position. onResume, or a cancelled dialog,
 * restarts whichever was paused, and whether introSound is null decides which of those two paths
 * the lifecycle methods take.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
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

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step8 extends Activity implements DialogInterface.OnCancelListener {

	MediaPlayer palm;
	MediaPlayer introSound;
	MediaPlayer rub;
	ImageView var;
	/**
	 * Toggles between 0 and 1 on every rubbing tick to alternate the two rub images.
	 */
	int rubPhase = 0;
	/**
	 * Tick period in milliseconds, so 15 rubbing ticks last about 3 s and 30 palming ticks about 6
	 * s.
	 */
	long del = 200;
	int rub_stat = 0;
	TextView help;
	TextView inst;
	Button pauseb;
	Dialog dialog;
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;
	Timer myTimer;
	Timer myTimer2;
	/**
	 * Either "rubbing" or "palming"; Timer_Tick compares it with equals and switches it when a
	 * phase's tick count is reached.
	 */
	String state = "rubbing";
	ImageView fejImage;
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Number of completed palming rounds; reaching 3 ends the step.
	 */
	int intentcounter = 0;
	/**
	 * Set to 1 after the first tick so the rub clip started there plays only once; later rub clips
	 * start when a palming round ends.
	 */
	int voice_controller = 0;
	String intentclass;
	Button jump;
	Dialog dialogjump;
	TextView jumptext;
	Button djumpCont, djumpJump, djumpRight, djumpLeft;
	int stepx;
	TextView jumpstep;
	/**
	 * Becomes 1 once onPause has run; onResume only reschedules the timer or restarts the intro
	 * when it is 1.
	 */
	int paused = 0;
	/**
	 * Still 0 when onCreate reads it, because only onResume sets it, so the intro is started on
	 * every creation.
	 */
	int introPlayed = 0;
	/**
	 * Intro playback position in ms, saved by onPause and restored with seekTo in onResume.
	 */
	int length;
	private AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhyper_step8);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		pauseb = (Button) findViewById(R.id.pauseb1);
		help = (TextView) findViewById(R.id.Step1help);
		inst = (TextView) findViewById(R.id.Step1inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
		inst.setText("STARTING");

		fejImage = (ImageView) findViewById(R.id.Step1fej);
		var = (ImageView) findViewById(R.id.Step1var);
		fejImage.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.rub_one);
		fejImage.setVisibility(View.INVISIBLE);
		rubPhase = 0;

		palm = MediaPlayer.create(Hyper_Step8.this, R.raw.palm);
		rub = MediaPlayer.create(Hyper_Step8.this, R.raw.rub);
		introSound = MediaPlayer.create(Hyper_Step8.this, R.raw.hyper_h);
		myTimer = new Timer();

		paused = 0;

		introSound.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer introSound) {
				// The callback parameter shadows the field, so the outer instance is named
				// explicitly; a null field makes onPause and onResume take the timer path from now
				// on.
				Hyper_Step8.this.introSound = null;

				// When paused, the timer is not scheduled here; onResume schedules it later
				// because introSound is null by then.
				if (paused == 0) {
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							// This releases the finished intro player passed to the callback, not
							// the field, which is already null.
							introSound.release();
						}
					}, 0, del);
				}
			}
		});

		if (introPlayed == 0) {

			introSound.start();
		}

		pauseb.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Called directly to stop the timer or intro before the dialog appears; it does
				// not move the activity through the real lifecycle.
				onPause();
				dialog = new Dialog(Hyper_Step8.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext
						.setTypeface(Typeface.createFromAsset(getAssets(),
								"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The timer is cancelled first so no further ticks are scheduled against
						// the players released next.
						myTimer.cancel();
						palm.release();
						rub.release();
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Hyper_Step8.this,
								Trainings.class);
						startActivity(intentstart);

					}
				});
				dCont.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						onResume();

					}
				});
				dRest.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
						finish();
						// Restarts the step as a fresh instance of this activity after finishing
						// the current one, so every counter starts again from zero.
						Intent intentstart = new Intent(Hyper_Step8.this,
								Hyper_Step8.class);
						startActivity(intentstart);

					}
				});
				// Cancelling the dialog with back or an outside touch goes to onCancel, which
				// resumes playback.
				dialog.setOnCancelListener(Hyper_Step8.this);
				dialog.show();

			}
		});

		// The back-key handler fills in and shows this prebuilt dialog; the pause button replaces
		// it with a new one on each click.
		dialog = new Dialog(Hyper_Step8.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);

		dialogjump = new Dialog(Hyper_Step8.this);
		dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogjump.setContentView(R.layout.dialogjump);
		dialogjump.setCancelable(true);

		jump = (Button) findViewById(R.id.jumps1);
		jump.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onPause();
				// A new dialog is built on each click, so the shown step always starts at 8 with
				// fresh listeners.
				dialogjump = new Dialog(Hyper_Step8.this);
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
				jumpstep.setText("8");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();

					}

				});
				djumpJump.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The step number is read back from the label, which the left and right
						// buttons keep between 1 and 8.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							// The target class name is built by appending the number, e.g. 3 gives
							// com.drasanix.eyetrainerpro.Hyper_Step3.
							intentstart = new Intent(
									Hyper_Step8.this,
									Class.forName("com.drasanix.eyetrainerpro.Hyper_Step"
											+ stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);

					}

				});

				djumpLeft.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps around: 1 goes to 8, and any other step goes down by one, e.g. 5
						// becomes 4.
						if (stepx == 1)
							stepx = 8;
						else
							stepx--;
						jumpstep.setText(String.valueOf(stepx));

					}

				});

				djumpRight.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps around the other way: 8 goes to 1, and any other step goes up by
						// one.
						if (stepx == 8)
							stepx = 1;
						else
							stepx++;
						jumpstep.setText(String.valueOf(stepx));

					}

				});

				dialogjump.setOnCancelListener(Hyper_Step8.this);
				dialogjump.show();
			}

		});

	}

	protected void avoidSoundproblem() {
		// Recreates a player when its field is null, for example after killSound has cleared rub.
		if (rub == null) {
			rub = MediaPlayer.create(Hyper_Step8.this, R.raw.rub);
		}
		if (palm == null) {
			palm = MediaPlayer.create(Hyper_Step8.this, R.raw.palm);
		}

	}

	protected Handler _taskHandler = new Handler();

	protected Boolean isComplete = false;

	/**
	 * Runs on the Timer's background thread. It clears introSound so the lifecycle methods take
	 * the timer path, and it posts the tick to the UI thread because views are touched there.
	 */
	private void TimerMethod() {
		introSound = null;
		this.runOnUiThread(Timer_Tick);

	}

	// Alternates rubbing and palming; after the third palming round moves on to Congrat.
	private Runnable Timer_Tick = new Runnable() {

		// Each call is one tick, del ms after the previous one.
		public void run() {

			avoidSoundproblem();

			if (state.equals("rubbing")) {

				if (voice_controller == 0) {
					rub.start();
					rub.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer rub) {

						}
					});

				}
				voice_controller = 1;

				// rub_stat counts ticks across both image phases, so palming starts on the 15th
				// rubbing tick whichever image is showing.
				if (rubPhase == 0) {
					var.setVisibility(View.VISIBLE);
					fejImage.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_one);
					rubPhase = 1;
					inst.setText("RUB");
					rub_stat++;
					if (rub_stat == 15) {
						rubPhase = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
				} else if (rubPhase == 1) {

					var.setVisibility(View.VISIBLE);
					fejImage.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_two);
					rubPhase = 0;
					inst.setText("RUB");
					rub_stat++;
					if (rub_stat == 15) {
						rubPhase = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
				}
			} else if (state.equals("palming")) {

				var.setVisibility(View.INVISIBLE);
				fejImage.setVisibility(View.VISIBLE);
				fejImage.setBackgroundResource(R.drawable.palm_pic);
				palmcounter++;
				inst.setText("PALM");
				// After 30 palming ticks the state returns to rubbing, so one round is 15 + 30 =
				// 45 ticks, about 9 s at del 200.
				if (palmcounter == 30) {
					palmcounter = 0;
					state = "rubbing";

					intentcounter++;

					// Rounds 1 and 2 start the rub clip for the next rubbing phase, since
					// voice_controller keeps the top branch from starting it again.
					if (intentcounter < 3) {
						avoidSoundproblem();

						rub.start();
						rub.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer rub) {

							}
						});
					}
					// The third round stops the timer, releases the players and opens Congrat,
					// after about 135 ticks (roughly 27 s) of exercise following the intro.
					if (intentcounter == 3) {
						avoidSoundproblem();

						myTimer.cancel();
						rub.release();
						palm.release();
						finish();
						Intent intentstart = new Intent(Hyper_Step8.this,
								Congrat.class);
						startActivity(intentstart);

					}
				}
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shows the same choices as the pause button, but on the dialog built in onCreate, and
		// returns true to consume the key so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onPause();

			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Hyper_Step8.this,
							Trainings.class);
					startActivity(intentstart);

				}
			});
			dCont.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					onResume();

				}
			});
			dRest.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Hyper_Step8.this,
							Hyper_Step8.class);
					startActivity(intentstart);

				}
			});
			dialog.setOnCancelListener(Hyper_Step8.this);
			dialog.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Before the intro finishes, the intro is paused; afterwards the timer is cancelled.
		if (introSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (introSound != null) {
			paused = 1;
			introSound.pause();
			// The position is read after pausing, so onResume continues the intro from the same
			// point.
			length = introSound.getCurrentPosition();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (introSound == null) {
			// A cancelled java.util.Timer cannot schedule new tasks, so a new Timer replaces it
			// before rescheduling.
			myTimer.cancel();
			myTimer = new Timer();
			// The timer is rescheduled only after onPause has run.
			if (paused == 1) {
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}
		} else if (introSound != null) {
			introPlayed = 1;
			// The first onResume after creation sees paused as 0, so the intro started in onCreate
			// is not started twice.
			if (paused == 1) {
				introSound.seekTo(length);
				introSound.start();
				// The replacement listener schedules the timer when the intro completes; unlike
				// the one in onCreate, it does not check paused.
				introSound.setOnCompletionListener(new OnCompletionListener() {

					public void onCompletion(MediaPlayer introSound) {
						Hyper_Step8.this.introSound = null;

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

	/**
	 * Clears rub without releasing it; the next tick's avoidSoundproblem call creates a new rub
	 * player.
	 */
	public void killSound() {
		rub = null;
	}

	private SoundPool soundPool;
	// maps sound keys to SoundPool sound ids
	private HashMap<Integer, Integer> soundsMap;
	int soundID = 1;

	/**
	 * Plays the pooled sound mapped to the key sound on both channels at the stream's relative
	 * volume, with priority 1, no loop and rate fSpeed; e.g. a current level of 6 with a maximum
	 * of 15 gives 0.4.
	 */
	public void playSound(int sound, float fSpeed) {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// get the current audio level for your media...
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// get the 'max' audio level for your media...
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// playback volume is the ratio of the two
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, fSpeed);
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// The Quit, Restart step and Jump buttons cancel their dialog and finish the activity, so
		// playback is resumed only when the activity is not finishing.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player field may be null at this point, so each is checked before it is released.
		if (palm != null) palm.release();
		if (introSound != null) introSound.release();
		if (rub != null) rub.release();
	}
}
