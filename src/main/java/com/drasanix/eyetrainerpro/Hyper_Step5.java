/*
 * Runs one timed step of a guided eye exercise: an intro voice clip plays, then a timer ticking
 * every three seconds shows the focus image and FOCUS text on the UI thread, and after ten counted
 * ticks the next tick opens Hyper_Step6. Playback and the timer share the introSound and paused
 * fields. introSound is nulled once the clip ends, and onPause and onResume test it to choose
 * between pausing and resuming the clip or cancelling and recreating the timer. The pause button
 * and the back key both open a Quit, Continue or Restart dialog. The jump button opens a step
 * picker that starts another Hyper_Step class by name.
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

public class Hyper_Step5 extends Activity implements DialogInterface.OnCancelListener {
	MediaPlayer introSound,focus,close;
	Timer myTimer;
	/**
	 * Timer period in milliseconds; the first tick fires at once, so the eleventh tick, which
	 * changes step, comes about 30 seconds after the intro ends.
	 */
	long del = 3000;
	/**
	 * length holds the clip position in milliseconds saved by onPause, paused becomes 1 whenever
	 * onPause runs, and intentcounter counts ticks toward the step change.
	 */
	int length, stepx, a = 0, rub_stat = 0,inTimer = 0, palmcounter = 0,intentcounter = 0,voice_controller = 0,paused = 0;
	String intentclass,state;
	ImageView var,fej,stepp;
	Button pauseb,jump;
	Dialog dialog,dialogjump;
	Button dQuit, dCont, dRest, djumpCont, djumpJump,djumpLeft,djumpRight;
	TextView help,inst, dialogtext, jumptext, jumpstep;
	/**
	 * Becomes 1 when onResume runs while the intro clip is still loaded, which is always after
	 * onCreate has tested it.
	 */
	int p =0;
	/* Handler object */
	protected Handler _taskHandler = new Handler();

	/* Keep track of when we're done */
	protected Boolean isComplete = false;
	
	/* The runnable which will be used to handle the continuous updates */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			
			voice_controller = 1;
			// Ticks one to ten raise intentcounter from 0 to 10; the eleventh sees 10, stops the
			// timer, releases focus and close, and starts Hyper_Step6.
			if(intentcounter == 10){
				myTimer.cancel();
				finish();
				focus.release();
				close.release();
				Intent intentstart = new Intent(Hyper_Step5.this,Hyper_Step6.class);
				Hyper_Step5.this.startActivity(intentstart);
			}
			// Nothing sets a to anything but 0, so this block runs on every tick, including the
			// one that changes step.
			if (a == 0) {
				var.setBackgroundResource(R.drawable.yoga_b_b);
				intentcounter++;
				a = 0;
				inst.setText("FOCUS");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xhyper_step5);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pauseb = (Button) findViewById(R.id.pauseb3);
		stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);
		help = (TextView) findViewById(R.id.Step3help);
		inst = (TextView) findViewById(R.id.Step3inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Close your eyes and imagine the flame it is between your eyebrows. This may be hard at first time but keep practicing and it gets easier.");
		inst.setText("STARTING");
		
		fej = (ImageView) findViewById(R.id.Step3fej);
		var = (ImageView) findViewById(R.id.Step3var);

		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.yoga_b_b);

			// Get current voice a create a instance of MediaPlayer to play voice
			a = 0;
			// MediaPlayer.create returns prepared players, so introSound can be started without a
			// prepare call.
			introSound = MediaPlayer.create(Hyper_Step5.this,R.raw.hyper_e);
			focus = MediaPlayer.create(Hyper_Step5.this,R.raw.focus);
			close = MediaPlayer.create(Hyper_Step5.this,R.raw.close);
			myTimer = new Timer();
			paused = 0;
			// Nulling the field on completion tells onPause and onResume that the timer phase has
			// begun; the timer is scheduled with no delay and a period of del only while paused is
			// still 0.
			introSound.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer introSound) {
					Hyper_Step5.this.introSound = null;
					if(paused == 0){
						// Timer tasks run on the Timer's own background thread, so TimerMethod
						// hands the view changes to the UI thread.
						myTimer.schedule(new TimerTask() {
							public void run() {
								TimerMethod();
								introSound.release();
							}
						}, 0, del);
					}
				}
			});
			// p starts at 0 and onResume only runs after onCreate, so the clip starts on every
			// creation.
			if(p == 0){
			introSound.start();
			}

		pauseb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Calls the lifecycle method directly to pause the clip or cancel the timer while
				// the dialog is open.
				Hyper_Step5.this.onPause();
				dialog = new Dialog(Hyper_Step5.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

				// if button is clicked, close the custom dialog
				dQuit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						myTimer.cancel();
						dialog.cancel();
						Hyper_Step5.this.finish();
						Intent intentstart = new Intent(Hyper_Step5.this,Trainings.class);
						Hyper_Step5.this.startActivity(intentstart);
						
					}
				});
				// if button is clicked, close the custom dialog
				dCont.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// dismiss does not fire the cancel listener, so playback or the timer is
						// resumed by calling onResume directly.
						dialog.dismiss();
						Hyper_Step5.this.onResume();
					}
				});

				dRest.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Restarts this step as a new instance; the old one finishes and onDestroy
						// releases its clips.
						dialog.cancel();
						Hyper_Step5.this.finish();
						Intent intentstart = new Intent(Hyper_Step5.this,Hyper_Step5.class);
						Hyper_Step5.this.startActivity(intentstart);
						
					}
				});

				// Cancelling the dialog, for example with the back key, resumes through onCancel.
				dialog.setOnCancelListener(Hyper_Step5.this);
				dialog.show();
			}
		});
		
		jump = (Button)findViewById(R.id.jumps3);
		jump.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Hyper_Step5.this.onPause();
				dialogjump = new Dialog(Hyper_Step5.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                dialogjump.setCancelable(true);
                
                jumptext = (TextView)dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep = (TextView)dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont = (Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump = (Button)dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
                djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);
                
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                // The picker starts at this step's own number.
                jumpstep.setText("5");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");
               			
				djumpCont.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogjump.dismiss();
						Hyper_Step5.this.onResume();
					}
				});
				
				djumpJump.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The step class is found by name, so a picked 3 opens Hyper_Step3 and a
						// picked 5 restarts this step.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						Hyper_Step5.this.finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Hyper_Step5.this,Class.forName("com.drasanix.eyetrainerpro.Hyper_Step" + stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						Hyper_Step5.this.startActivity(intentstart);
						
					}
				});
				
				djumpLeft.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps downward: from 1 the picker goes to 8.
						if(stepx == 1){stepx = 8;}else{stepx = stepx - 1;}
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward: from 8 the picker goes back to 1, keeping the choice
						// within 1 to 8.
						if(stepx == 8){stepx = 1;}else{stepx = stepx + 1;}
						jumpstep.setText(String.valueOf(stepx));
					}
				});

				dialogjump.setOnCancelListener(Hyper_Step5.this);
				dialogjump.show();
			}
		});
	}

	/**
	 * Nulls introSound so later onPause and onResume calls take the timer branch, then posts
	 * Timer_Tick to the UI thread because it changes views.
	 */
	private void TimerMethod(){
		 introSound = null;
	this.runOnUiThread(Timer_Tick);
	}
	/* If the user presses the back (history) button */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Shows the same pause dialog as the pause button instead of leaving; returning true
		// consumes the key so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Hyper_Step5.this.onPause();
			dialog = new Dialog(Hyper_Step5.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
			dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
			dCont = (Button) dialog.findViewById(R.id.dialogContinue);
			dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);

			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));

			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

			// if button is clicked, close the custom dialog
			dQuit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					Hyper_Step5.this.finish();
					Intent intentstart = new Intent(Hyper_Step5.this,Trainings.class);
					Hyper_Step5.this.startActivity(intentstart);
					
				}
			});
			// if button is clicked, close the custom dialog
			dCont.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Hyper_Step5.this.onResume();
				}
			});

			dRest.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					Hyper_Step5.this.finish();
					Intent intentstart = new Intent(Hyper_Step5.this,Hyper_Step5.class);
					Hyper_Step5.this.startActivity(intentstart);
					
				}
			});

			dialog.setOnCancelListener(Hyper_Step5.this);
			dialog.show();
			return true;

		}

		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);

	}
	
	/* Pause the voice or the timer when the activity leaves the foreground */
	@Override
	protected void onPause() {
		super.onPause();
		// With the clip gone only the timer runs; a cancelled Timer cannot be scheduled again, so
		// onResume builds a new one.
		if(introSound == null){
			paused = 1;
			myTimer.cancel();
		}else if(introSound != null){
		paused = 1;
		introSound.pause();
		// The saved position in milliseconds lets onResume seek back to where playback stopped.
		length = introSound.getCurrentPosition();
		}
	}
	
	/* Resume the voice or restart the timer when we're in the foreground again */
	@Override
	protected void onResume() {
		super.onResume();
		if(introSound == null){
			// The old timer is cancelled before a new one is made so its ticks stop; the new one
			// is scheduled only after a pause, since the completion listener starts the first
			// timer.
			myTimer.cancel();
			myTimer = new Timer();
			if(paused == 1){
				myTimer.schedule(new TimerTask() {
					public void run() {
						TimerMethod();
					}
				}, 0, del);
			}
		}else if(introSound != null){
		// The first call after onCreate lands here with paused still 0 and changes nothing but p.
		p = 1;
		if(paused == 1){
		introSound.seekTo(length);
		introSound.start();
		// This replacement listener schedules the timer when the resumed clip ends, without
		// checking paused.
		introSound.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer introSound) {
				Hyper_Step5.this.introSound = null;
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

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel that comes together with finish() would otherwise restart the clip or timer on
		// a closing activity.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases whichever clips still exist; introSound is already null once the intro has
		// finished.
		if (introSound != null) introSound.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
