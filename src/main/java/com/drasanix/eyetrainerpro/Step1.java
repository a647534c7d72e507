/*
 * Runs a timed exercise in which the user rubs their hands and then covers their eyes with their
 * palms. An intro sound plays first, and when it completes a Timer fires every del milliseconds,
 * posting Timer_Tick to the UI thread on each tick. Each tick either flips between two rub images
 * or shows the palm image, and after three rub-and-palm cycles it starts Step2. The pause button,
 * back key and jump button stop progress through onPause and open dialogs that resume, restart,
 * quit to TrainingStep0 or open another step. Whether introSound is null is the shared signal that
 * tells onPause and onResume whether the intro has finished.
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

public class Step1 extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * myTimer drives the exercise ticks; it is cancelled on pause and replaced with a new Timer in
	 * onResume, because a cancelled Timer cannot schedule again.
	 */
	Timer myTimer, myTimer2;

	MediaPlayer palm, rubSound, introSound;

	String intentclass;
	ImageView palmView, var;
	Dialog dialogjump, dialog;
	TextView help, inst, dialogtext, jumptext, jumpstep;
	/**
	 * Selects the next rub image during rubbing: 0 shows rub_one, 1 shows rub_two.
	 */
	int frameIndex = 0;
	/**
	 * Tick period in milliseconds, so 15 rub ticks last 3 s and 30 palm ticks last 6 s.
	 */
	long del = 200;
	/**
	 * Counts rubbing ticks; reaching 15 switches state to palming.
	 */
	int rub_stat = 0;
	/**
	 * Either "rubbing" or "palming"; Timer_Tick branches on it.
	 */
	String state = "rubbing";
	int inTimer = 0;
	/**
	 * Counts palming ticks; reaching 30 ends the palm phase.
	 */
	int palmcounter = 0;
	/**
	 * Counts completed rub-and-palm cycles; a value of 3 moves on to Step2.
	 */
	int intentcounter = 0;
	/**
	 * Set to 1 on the first rubbing tick so rubSound is started here only once; later cycles start
	 * it from the palming branch.
	 */
	int voice_controller = 0;
	Button dQuit, dCont, dRest, djumpCont, djumpJump, pauseb, jump, djumpLeft,
			djumpRight;
	/**
	 * paused becomes 1 in onPause, and onResume reschedules ticks only when it is 1; started marks
	 * that onResume saw the intro still pending.
	 */
	int paused = 0, started = 0;
	/**
	 * Intro playback position in milliseconds, saved by onPause and passed to seekTo in onResume.
	 */
	int length;
	/**
	 * Step number shown in the jump dialog, kept between 1 and 12 by the arrow buttons.
	 */
	int stepx;

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	// Sound Pool variables
	int soundID = 1;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundsMap;
	private AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes the volume keys adjust the music stream that the MediaPlayers use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.step1);
		// Keeps the screen awake while the user's eyes are closed during palming.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		pauseb = (Button) findViewById(R.id.pauseb1);

		help = (TextView) findViewById(R.id.Step1help);
		inst = (TextView) findViewById(R.id.Step1inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/berlin-sans-fb-demi-bold.ttf"));

		help.setText("Rub your hands together until they feel warm."
				+ " When you hear palm, close your eyes, and cover them with your warm palms.");

		inst.setText("STARTING");

		palmView = (ImageView) findViewById(R.id.Step1fej);
		var = (ImageView) findViewById(R.id.Step1var);
		palmView.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.rub_one);

		palmView.setVisibility(View.INVISIBLE);
		frameIndex = 0;
		palm = MediaPlayer.create(this, R.raw.palm);
		rubSound = MediaPlayer.create(this, R.raw.rub);
		introSound = MediaPlayer.create(this, R.raw.xxx);

		myTimer = new Timer();

		paused = 0;

		// the exercise timer starts once the intro sound has finished
		introSound.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(final MediaPlayer introSound) {
				Step1.this.introSound = null;
				if (paused == 0) {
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

		if (started == 0) {
			introSound.start();
		}

		pauseb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling onPause directly stops the timer or pauses the intro before the dialog
				// shows; Continue undoes this through onResume.
				Step1.this.onPause();

				dialog = new Dialog(Step1.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext
						.setText("If you wish to quit from the training, press Quit."
								+ " You can continue the training by pressing Continue or "
								+ "you can restart from this step by pressing Restart step.");

				dQuit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The timer is cancelled before the players are released, so no later tick
						// can start a released player.
						myTimer.cancel();
						palm.release();
						rubSound.release();
						dialog.cancel();
						Step1.this.finish();
						Intent intentstart = new Intent(Step1.this,
								TrainingStep0.class);
						startActivity(intentstart);
					}
				});

				dCont.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Step1.this.onResume();
					}
				});

				// Restart launches a fresh Step1, so all counters and the intro begin again.
				dRest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						Step1.this.finish();
						Intent intentstart = new Intent(Step1.this, Step1.class);
						startActivity(intentstart);
					}
				});

				// Cancelling by the back key or an outside touch reaches onCancel, which resumes
				// the exercise.
				dialog.setOnCancelListener(Step1.this);
				dialog.show();
			}
		});

		// This dialog is built once here because onKeyDown reuses it instead of creating its own.
		dialog = new Dialog(Step1.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);

		dialogjump = new Dialog(Step1.this);
		dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogjump.setContentView(R.layout.dialogjump);
		dialogjump.setCancelable(true);

		jump = (Button) findViewById(R.id.jumps1);

		jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Step1.this.onPause();
				dialogjump = new Dialog(Step1.this);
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
				// The chooser always opens at step 1.
				jumpstep.setText("1");

				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/berlin-sans-fb-demi-bold.ttf"));

				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogjump.dismiss();
						Step1.this.onResume();
					}
				});

				djumpJump.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The target class is found by name, for example 5 gives
						// com.drasanix.eyetrainerpro.Step5.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						Step1.this.finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Step1.this, Class
									.forName("com.drasanix.eyetrainerpro.Step"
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
						// Wraps around, so going left from 1 gives 12.
						if ((stepx) == 1) {
							stepx = 12;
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
						// Wraps around, so going right from 12 gives 1.
						if (stepx == 12) {
							stepx = 1;
						} else {
							stepx = stepx + 1;
						}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				dialogjump.setOnCancelListener(Step1.this);
				dialogjump.show();
			}
		});
	}

	/**
	 * Runs on the Timer thread; it hands the tick to the UI thread because views may only be
	 * changed there.
	 */
	private void TimerMethod() {
		this.introSound = null;
		this.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			// Recreates any player that is null, for example after killSound, before it is
			// started.
			avoidSoundproblem();

			if (state.equals("rubbing")) {
				if (voice_controller == 0) {
					rubSound.start();
					rubSound
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
								}
							});
				}
				voice_controller = 1;
				// Each tick flips frameIndex and both frames count toward rub_stat, so the two
				// images alternate for 15 ticks in total. The return stops the palming branch from
				// running on the same tick.
				if (frameIndex == 0) {

					var.setVisibility(View.VISIBLE);
					palmView.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_one);
					frameIndex = 1;
					inst.setText("RUB");
					rub_stat++;

					if (rub_stat == 15) {
						frameIndex = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
					return;

				} else if (frameIndex == 1) {

					var.setVisibility(View.VISIBLE);
					palmView.setVisibility(View.INVISIBLE);
					var.setBackgroundResource(R.drawable.rub_two);
					frameIndex = 0;
					inst.setText("RUB");
					rub_stat++;

					if (rub_stat == 15) {
						frameIndex = 0;
						state = "palming";
						rub_stat = 0;
						palm.start();
					}
					return;
				}
			}

			// After 30 palm ticks the state goes back to rubbing and the cycle count rises. Cycles
			// one and two restart the rub sound here, because voice_controller keeps the rubbing
			// branch from starting it again.
			if (state.equals("palming")) {

				var.setVisibility(View.INVISIBLE);
				palmView.setVisibility(View.VISIBLE);
				palmView.setBackgroundResource(R.drawable.palm_pic);
				palmcounter++;
				inst.setText("PALM");

				if (palmcounter == 30) {
					palmcounter = 0;
					state = "rubbing";
					intentcounter++;
					if (intentcounter < 3) {
						avoidSoundproblem();
						rubSound.start();
						rubSound
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
									}
								});
					}

					// On the third completed cycle, the code stops ticks, frees both players,
					// finishes this activity and opens Step2.
					if (intentcounter == 3) {

						avoidSoundproblem();

						myTimer.cancel();
						rubSound.release();
						palm.release();

						Step1.this.finish();
						Intent intentstart = new Intent(Step1.this, Step2.class);
						startActivity(intentstart);
					}
				}
			}
		}
	};

	/**
	 * The back key reuses the dialog built in onCreate and rebinds its buttons; returning true
	 * consumes the key so the activity is not closed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Step1.this.onPause();

			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext
					.setText("If you wish to quit from the training, press Quit."
							+ " You can continue the training by pressing Continue or "
							+ "you can restart from this step by pressing Restart step.");

			dQuit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rubSound.release();
					dialog.cancel();
					Step1.this.finish();
					Intent intentstart = new Intent(Step1.this,
							TrainingStep0.class);
					startActivity(intentstart);
				}
			});

			dCont.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Step1.this.onResume();
				}
			});

			dRest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Step1.this.finish();
					Intent intentstart = new Intent(Step1.this, Step1.class);
					startActivity(intentstart);
				}
			});
			dialog.setOnCancelListener(Step1.this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Once the intro has finished, pausing cancels the timer; otherwise it pauses the intro and
	 * stores its position so it can resume from the same spot.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (introSound == null) {
			paused = 1;
			myTimer.cancel();
		} else if (introSound != null) {
			paused = 1;
			introSound.pause();
			this.length = introSound.getCurrentPosition();
		}

	}

	/**
	 * After the intro, a fresh Timer is created, and ticks restart only if onPause ran first, so
	 * the first onResume after onCreate leaves scheduling to the intro's listener. While the intro
	 * is pending, playback resumes from length and a new completion listener schedules the ticks.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (introSound == null) {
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
			started = 1;
			if (paused == 1) {
				introSound.seekTo(length);
				introSound.start();

				introSound
						.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(final MediaPlayer introSound) {
								Step1.this.introSound = null;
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
	 * Lazily recreates the rub and palm players when they are null, so callers can start them
	 * without null checks.
	 */
	protected void avoidSoundproblem() {
		if (rubSound == null) {
			rubSound = MediaPlayer.create(this, R.raw.rub);
		}
		if (palm == null) {
			palm = MediaPlayer.create(this, R.raw.palm);
		}
	}

	/**
	 * Drops the rubSound reference without releasing it; the next avoidSoundproblem call creates a
	 * new player.
	 */
	public void killSound() {
		rubSound = null;
	}

	/**
	 * Volume is the current music volume over its maximum, for example 5 of 15 gives 0.33 on both
	 * channels; the sound plays at priority 1 with no loop at rate fSpeed. soundPool and soundsMap
	 * must already hold the given sound.
	 */
	public void playSound(int sound, float fSpeed) {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, fSpeed);
	}


	/**
	 * The isFinishing check skips resuming when a dialog was cancelled by Quit, Restart or Jump,
	 * which finish the activity.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	/**
	 * Releases whichever players are still referenced when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (palm != null) palm.release();
		if (rubSound != null) rubSound.release();
		if (introSound != null) introSound.release();
	}
}
