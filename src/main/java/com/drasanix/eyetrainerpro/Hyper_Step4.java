/*
 * Runs the fourth step of a training sequence: it plays a spoken instruction, then counts twenty
 * timer ticks spread over the user's saved focus time before opening Hyper_Step5. The audio player
 * field doubles as the phase marker: while it is non-null the step is in its audio phase, and once
 * playback completes it is set to null and a java.util.Timer takes over, posting each tick to the
 * UI thread. onPause and onResume, which the pause button, back key and dialogs also call
 * directly, either pause and seek the audio or cancel and recreate the timer. The paused flag and
 * tick counter carry progress across these calls.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Hyper_Step4  extends Activity implements DialogInterface.OnCancelListener {

	ImageView backgroundImage;
	ImageView closedImage;
	/**
	 * Starts at 0 and is only ever set back to 0, so every tick takes the counting branch in
	 * Timer_Tick.
	 */
	int timerFlag=0;
	/**
	 * Tick period in milliseconds; the 250 is replaced in onCreate by the saved focus time divided
	 * into twenty ticks.
	 */
	long del=250; 
	int rub_stat=0;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Number of ticks shown so far; a tick that finds it at 20 moves on to the next step, and it
	 * survives pauses so a rescheduled timer carries on from where it stopped.
	 */
	int intentcounter=0;



	MediaPlayer audioPlayer;
	Timer myTimer;
	int voice_controller=0;
	/**
	 * Playback position in milliseconds saved by onPause so onResume can seek back to it.
	 */
	int length;
	/**
	 * Set to 1 on the first pause and not cleared afterwards; onResume only reschedules the timer
	 * or restarts audio when it is 1.
	 */
	int paused=0;
	int resumed=0;

	Button pauseb;
	Button jump;
	Dialog dialog, dialogjump;
	TextView dialogtext, inst, help;
	Button dQuit, dCont, dRest;


	TextView jumptext, jumpstep;
	Button djumpCont, djumpJump, djumpLeft, djumpRight;

	ImageView stepp;
	int stepx;
	SharedPreferences sharedPreferences;
	long focusTimeSeconds;

	String state;
	String intentclass;


	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.xhyper_step4);


		LoadFtime();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



		// Splits the focus time into twenty ticks: with the default of 15 seconds, 15 * 1000 / 20
		// gives a 750 ms period, so twenty periods span the full 15 seconds.
		del=focusTimeSeconds*1000/20;
		pauseb = (Button) this.findViewById(R.id.xYoga_pauseb1);
		stepp = (ImageView) findViewById(R.id.xHyper_2_4_6);
		help = (TextView) findViewById(R.id.xYoga_Step1help);
		inst = (TextView) findViewById(R.id.xYoga_Step1inst);

		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Open your eyes and focus on the candle light again without blinking. You may feel the urge to move your eyes or close them but try to resist. Your eyes may start watering but it is normal.");
		inst.setText("STARTING");


		backgroundImage = (ImageView) this.findViewById(R.id.xYoga_Step1fej);
		closedImage = (ImageView) this.findViewById(R.id.xYoga_Step1var);
		backgroundImage.setBackgroundResource(R.drawable.hyper_b);
		closedImage.setBackgroundResource(R.drawable.yoga_closed);
		closedImage.setVisibility(View.GONE);		
		timerFlag=0;
		audioPlayer = MediaPlayer.create(this, R.raw.hyper_d);
		myTimer = new Timer();
		paused=0;

		// once the spoken instruction ends, the focus timer starts ticking
		audioPlayer.setOnCompletionListener(new OnCompletionListener(){
			// Nulling the field switches onPause and onResume to timer handling; the timer starts
			// here only if the user has not paused, otherwise onResume starts it.
			public void onCompletion(MediaPlayer audioPlayer){
				Hyper_Step4.this.audioPlayer = null;
				if(paused==0){
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							audioPlayer.release();
						}
					},0, del);}}
		});


		// resumed is still 0 on a fresh instance because onResume has not run yet, so the
		// instruction starts here.
		if(resumed==0)
			audioPlayer.start();







		pauseb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Called directly to stop audio or timer while the dialog is open, even though the
				// activity stays in the foreground.
				onPause();

				dialog = new Dialog(Hyper_Step4.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);

				dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
				dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
				dCont=(Button)dialog.findViewById(R.id.dialogContinue);
				dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);


				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");


				dQuit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Stops ticking so no later tick can open Hyper_Step5 after the user has
						// quit.
						myTimer.cancel();
						dialog.cancel();

						finish();
						Intent intentstart = new Intent(Hyper_Step4.this,
								Trainings.class);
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
						// Restart opens a new instance of this activity, which begins again with
						// the instruction and a zero tick counter.
						dialog.cancel();

						finish();
						Intent intentstart = new Intent(Hyper_Step4.this,
								Hyper_Step4.class);
						startActivity(intentstart);
					}
				});

				// Cancelling by back key or outside touch goes to onCancel, which resumes the
				// step.
				dialog.setOnCancelListener(Hyper_Step4.this);
				dialog.show();

			}});



		jump = (Button) this.findViewById(R.id.xYoga_jump1);

		jump.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onPause();

				dialogjump = new Dialog(Hyper_Step4.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);


				jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
				djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);


				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumpstep.setText("4");

				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");

				djumpCont.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogjump.dismiss();
						onResume();
					}});
				djumpJump.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {


						// The number shown in the dialog, which starts at 4 and is changed only by
						// the arrow buttons, picks the target activity by name, e.g. 6 opens
						// Hyper_Step6.
						stepx=Integer.parseInt(jumpstep.getText().toString());

						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Hyper_Step4.this, Class.forName("com.drasanix.eyetrainerpro.Hyper_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
					}});


				djumpLeft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Steps wrap around within 1 to 8: left from 1 goes to 8.
						if(stepx==1) stepx=8; else stepx--;
						jumpstep.setText(String.valueOf(stepx));
					}});

				djumpRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stepx=Integer.parseInt(jumpstep.getText().toString());
						// Right from 8 wraps back to 1.
						if(stepx==8) stepx=1; else stepx++;
						jumpstep.setText(String.valueOf(stepx));
					}});


				dialogjump.setOnCancelListener(Hyper_Step4.this);
				dialogjump.show();

			}});








	}

	/**
	 * Runs on the timer thread; it clears the player reference so the lifecycle methods treat the
	 * step as being in its timer phase, and hands the tick to the UI thread because the tick
	 * touches views.
	 */
	private void TimerMethod()
	{
		audioPlayer=null;
		this.runOnUiThread(Timer_Tick);
	}

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	/**
	 * One tick on the UI thread. The first tick runs with no delay, so the tick that finds twenty
	 * counted comes twenty periods later, about one focus time, and stops the timer and starts
	 * Hyper_Step5. Every tick, that one included, sets the closed-eye image and shows FOCUS.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run(){
			voice_controller=1;

			if(intentcounter==20){
				myTimer.cancel();				
				finish();
				Intent intentstart = new Intent(Hyper_Step4.this,
						Hyper_Step5.class);
				startActivity(intentstart);
			}

			if(timerFlag==0){		
				closedImage.setBackgroundResource(R.drawable.yoga_closed);
				intentcounter++;
				timerFlag=0;
				inst.setText("FOCUS");
			}
		}
	};





	/**
	 * Back shows the same pause dialog as the pause button and consumes the key; other keys get
	 * the default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onPause();

			dialog = new Dialog(Hyper_Step4.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);

			dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
			dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
			dCont=(Button)dialog.findViewById(R.id.dialogContinue);
			dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);


			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");


			dQuit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();

					finish();
					Intent intentstart = new Intent(Hyper_Step4.this,
							Trainings.class);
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
					Intent intentstart = new Intent(Hyper_Step4.this,
							Hyper_Step4.class);
					startActivity(intentstart);
				}
			});

			dialog.setOnCancelListener(Hyper_Step4.this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);	}

	/**
	 * A null player means the timer phase: the timer is cancelled, which ends it for good, so
	 * onResume must build a new one. Otherwise the audio is paused and its position stored.
	 */
	@Override
	protected void onPause() {
		super.onPause(); 
		if(audioPlayer==null){
			paused=1;
			myTimer.cancel();
		}
		else if (audioPlayer!=null)
		{	
			paused=1;
			audioPlayer.pause(); 
			length=audioPlayer.getCurrentPosition(); 
		}
	}

	@Override
	protected void onResume(){
		super.onResume(); 
		// A cancelled Timer cannot be scheduled again, so a fresh one is created; ticks resume at
		// once with the same period and the kept tick counter.
		if(audioPlayer==null){
			myTimer.cancel();
			myTimer = new Timer();
			if(paused==1){
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();}},
						0, del);}
		}
		else if (audioPlayer!=null)
		{
			resumed=1;
			if(paused==1){ 
				audioPlayer.seekTo(length); 
				audioPlayer.start();  


				// The listener is installed again after a pause; unlike the one set in onCreate,
				// it schedules ticks without checking paused.
				audioPlayer.setOnCompletionListener(new OnCompletionListener(){
					public void onCompletion(MediaPlayer audioPlayer){
						Hyper_Step4.this.audioPlayer = null;
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								TimerMethod();
								audioPlayer.release();
							}
						},0, del);}
				});}}
	}



	/**
	 * Reads the focus time in seconds from the default shared preferences under ftime, using 15
	 * when nothing is stored; onCreate calls it before deriving the tick period.
	 */
	public void LoadFtime(){
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		focusTimeSeconds = sharedPreferences.getLong("ftime", 15);
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Skips resuming when the activity is already finishing, as after Quit, Restart or Jump.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here only while still in the audio phase; after playback
		// completes the field is null.
		if (audioPlayer != null) audioPlayer.release();
	}
}
