/*
 * Runs a timed eye exercise. A narration clip plays first. When it completes, a Timer fires every
 * 400 ms and each tick runs on the UI thread, alternating OPEN and CLOSE labels and voice cues
 * until Step12 is launched. The pause button and the back key pause the exercise and offer Quit
 * (to TrainingStep0), Continue or Restart. The jump dialog cycles a step number from 1 to 12 and
 * starts the activity class named by it. A null drawingPlayer marks the narration as finished, and
 * onPause and onResume use that to choose between pausing the clip and cancelling the Timer.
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

public class Step11 extends Activity implements DialogInterface.OnCancelListener {

	TextView help,inst;
	Button pauseb,jump;
	Button djumpCont,djumpJump,djumpLeft,djumpRight;
	TextView jumptext,jumpstep;
	Button dQuit,dCont,dRest;
	TextView dialogtext;
	Dialog dialog,dialogjump;
	MediaPlayer drawingPlayer,opene,closee;
	ImageView fej,var;
	/**
	 * Playback position of the narration in milliseconds, saved by onPause and restored by
	 * onResume.
	 */
	int length;
	Timer myTimer;
	String state;
	/**
	 * 0 shows OPEN and 1 shows CLOSE; Timer_Tick flips it after ten ticks.
	 */
	int phase=0;
	/**
	 * Tick period in milliseconds, so each ten-tick phase lasts about 4 seconds.
	 */
	long del = 400;
	int rub_stat=0;
	int inTimer=0;
	/**
	 * Ticks counted in the current phase, from 0 to 10; it is reset to 0 when the phase flips.
	 */
	int statecounter=0;
	/**
	 * Number of completed phases. Step12 starts once it reaches 10.
	 */
	int intentcounter=0;
	/**
	 * Set to 1 after the first tick, so that first tick alone plays the opening cue
	 * unconditionally.
	 */
	int voice_controller=0;
	/**
	 * Keeps the OPEN cue at 262 from playing a second time on the first tick, which already played
	 * it at 243.
	 */
	int first_voice_done=0;
	/**
	 * Set by onPause. onResume reschedules ticks or resumes the narration only when it is 1.
	 */
	int paused =0;
	int started = 0;
	String intentclass;
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	int stepx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step11);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb = (Button)findViewById(R.id.pauseb11);
		help = (TextView)findViewById(R.id.Step11help);
		inst = (TextView)findViewById(R.id.Step11inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("Open your eyes and imagine a giant figure of eight that is turned on it's side in front of you and start tracing it with your eyes in a comfortable speed. When you hear Close trace it with your closed eyes, when you hear Open trace it with open eyes.");
		inst.setText("STARTING");
		fej=(ImageView)findViewById(R.id.Step11fej);
		var=(ImageView)findViewById(R.id.Step11var);
		fej.setBackgroundResource(R.drawable.fej_def);
		var.setBackgroundResource(R.drawable.infinite);
		fej.setVisibility(View.GONE);
		
		phase=0;
		
		drawingPlayer = MediaPlayer.create(this, R.raw.step_eleven_drawing);
		opene = MediaPlayer.create(this, R.raw.open);
		closee = MediaPlayer.create(this, R.raw.close);
		
		myTimer = new Timer();
	
		paused=0;

		drawingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing the field switches onPause and onResume to their Timer branches.
				Step11.this.drawingPlayer = null;
				// If the activity paused just as the clip ended, no ticks are scheduled here and
				// onResume schedules them instead.
				if(paused==0)
					myTimer.schedule(new TimerTask(){

						@Override
						public void run() 
						{
							TimerMethod();
							mp.release();
						}
					},0,del);										
			}
		});
		// started is still 0 on a new instance, so the narration begins as soon as the screen is
		// created.
		if (started == 0) drawingPlayer.start();
		
		pauseb.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			
				// Stops the narration or the Timer before the dialog covers the screen.
				onPause();
				dialog = new Dialog(Step11.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
				dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
				dCont = (Button)dialog.findViewById(R.id.dialogContinue);
				dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
			
				dQuit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						myTimer.cancel();
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Step11.this,TrainingStep0.class);									      	
						startActivity(intentstart);
					}
				});
				dCont.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						// Calls the lifecycle method directly to restart the narration or the
						// ticks from where they stopped.
						onResume();
					}
				});		
				dRest.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						dialog.cancel();
						finish();
						Intent intentstart = new Intent(Step11.this,Step11.class);
						startActivity(intentstart);
					}
				});
							
				// Dismissing the dialog by cancelling it resumes the exercise through onCancel.
				dialog.setOnCancelListener(Step11.this);
				dialog.show();	
			}	
		});
		
		jump = (Button)findViewById(R.id.jumps11);
		jump.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step11.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext = (TextView)dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView)dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button)dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button)dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button)dialogjump.findViewById(R.id.jumpRight);
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The selector starts at this step's own number.
				jumpstep.setText("11");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
			
				djumpCont.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						dialogjump.dismiss();
						onResume();
					}
				});		
			
				djumpJump.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							// Builds the class name from the chosen number, so 3 gives Step3 in
							// this package.
							intentstart = new Intent(Step11.this,Class.forName("com.drasanix.eyetrainerpro.Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
					}
				});
				
				djumpLeft.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps below 1 to 12; for example 1 becomes 12 and 7 becomes 6.
						if(stepx == 1)stepx=12;
						else stepx--;
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				djumpRight.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps above 12 to 1; for example 12 becomes 1 and 7 becomes 8.
						if(stepx == 12)stepx=1;
						else stepx++;
						jumpstep.setText(String.valueOf(stepx));
					}
				});
				
				
				dialogjump.setOnCancelListener(Step11.this);
				dialogjump.show();	
			}	
		});
		
	}

	/**
	 * Runs on the Timer's background thread. It hands the tick to the UI thread because the tick
	 * changes views and starts players.
	 */
	private void TimerMethod()
	{
		this.drawingPlayer=null;
		this.runOnUiThread(Timer_Tick);

	}
	
	// Alternates OPEN and CLOSE phases of ten ticks each; after ten phases moves on to Step12.
	private Runnable Timer_Tick = new Runnable() {
		public void run()
		{	
			if (voice_controller==0)
			{
				opene.start();
			}
			
			voice_controller=1;
			if(phase==0)
			{
						// Reached on the tick after the tenth phase completes. Phases end
						// 0,1,0,1..., so the tenth completion ends a CLOSE phase and sets phase
						// back to 0. That gives 100 ticks, about 40 seconds, before the switch.
						if(intentcounter==10)
						{
							myTimer.cancel();
							finish();
							closee.release();
							opene.release();
							Intent intentstart = new Intent(Step11.this,Step12.class);
							startActivity(intentstart);
						}
						
						if(intentcounter<10)
						{							
							// Recreates either cue player if its field is null before the OPEN cue
							// is used.
							avoidSoundproblem();
							// The OPEN cue plays only on the first tick of each OPEN phase after
							// the very first one.
							if (first_voice_done==1 && statecounter==0)
							{
								opene.start();
							}
							first_voice_done=1;
							inst.setText("OPEN");
							statecounter++;
							// On the tenth tick, the phase flips and the completed-phase count
							// rises by one.
							if(statecounter==10)
							{							
								phase=1;
								statecounter=0;
								intentcounter++;
							}
						}
						
			}
			else if(phase==1)
			{
					if(intentcounter==10)
					{
						myTimer.cancel();
						finish();
						closee.release();
						opene.release();
						Intent intentstart = new Intent(Step11.this,Step12.class);
						startActivity(intentstart);
					}
					
					if(intentcounter<10)
					{
						// The CLOSE cue plays once, on the first tick of each CLOSE phase.
						if (statecounter==0)
						{
							closee.start();
						}
						inst.setText("CLOSE");
						statecounter++;
						if(statecounter==10)
						{					
							phase=0;
							statecounter=0;
							intentcounter++;							
						}
					}
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key brings up the same pause dialog as the pause button, and the event is
		// consumed. Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			onPause();
			dialog = new Dialog(Step11.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
			dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
			dCont = (Button)dialog.findViewById(R.id.dialogContinue);
			dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		
			dQuit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					myTimer.cancel();
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Step11.this,TrainingStep0.class);									      	
					startActivity(intentstart);
				}
			});
			dCont.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					onResume();
				}
			});		
			dRest.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					dialog.cancel();
					finish();
					Intent intentstart = new Intent(Step11.this,Step11.class);
					startActivity(intentstart);
				}
			});
						
			dialog.setOnCancelListener(Step11.this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// After the narration has finished, pausing stops the ticks. Before that, it pauses the
		// clip and saves its position.
		if (drawingPlayer == null)
		{
			paused=1;
			myTimer.cancel();
		}
		else if (drawingPlayer != null)
		{
			paused=1;
			drawingPlayer.pause();
			length=drawingPlayer.getCurrentPosition();
		}
		

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		

		if (drawingPlayer == null)
		{
			// A cancelled Timer is replaced with a new one, and ticks are scheduled on it only
			// after a pause. The first resume after onCreate schedules nothing; the narration's
			// completion schedules the ticks instead.
			myTimer.cancel();
			myTimer = new Timer();
			if (paused==1)
			myTimer.schedule(new TimerTask(){
				@Override
				public void run()
				{
					TimerMethod();
				}
			},0,del); 
		}
		else if (drawingPlayer != null)
		{
			// The narration is still playing, so it resumes from the saved position after a pause.
			started=1;
			if (paused==1)
			{
				drawingPlayer.seekTo(length);
				drawingPlayer.start();
				// Sets a completion listener again. This one schedules ticks without checking
				// paused.
				drawingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
						@Override
						public void onCompletion(MediaPlayer drawingPlayer) {
							Step11.this.drawingPlayer = null;
							myTimer.schedule(new TimerTask(){
								@Override
								public void run() 
									{
										TimerMethod();
										drawingPlayer.release();
									}
							},0,del);
				
						}
				});
			}
		}


	}
	
	protected void avoidSoundproblem()
	{
		// Each null cue player is rebuilt from a different raw resource than the one used in
		// onCreate.
		if(opene == null)opene = MediaPlayer.create(Step11.this, R.raw.near);
		if(closee == null)closee = MediaPlayer.create(Step11.this, R.raw.far);
	}
	

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog resumes the exercise, but not once finish() has been called.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases each player that is still referenced.
		if (drawingPlayer != null) drawingPlayer.release();
		if (opene != null) opene.release();
		if (closee != null) closee.release();
	}
}
