/*
 * Runs the first step of a head-massage exercise. An intro clip plays first; when it completes, a
 * Timer fires every del milliseconds and posts Timer_Tick to the UI thread, which cycles four
 * frames and opens Head_Step2 after 80 ticks. A null introSound marks that the clip has finished,
 * and onPause and onResume branch on it, either pausing and seeking the clip or cancelling and
 * rebuilding the Timer. The pause button and the back key open a quit, continue or restart dialog,
 * and the jump button opens a dialog that starts any step from 1 to 5.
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

public class Head_Step1 extends Activity implements DialogInterface.OnCancelListener{
	
	Timer myTimer;					//TIMER
	ImageView fejImage;
	ImageView var;
	Button pauseb;
	Button jump;
	/**
	 * Each tick shows the frame for the current phase and then advances it, so the frames repeat
	 * in the order a, b, c, d.
	 */
	int phase = 0; 					//phase => az animacio fazisa (0, 1, 2, 3)
	/**
	 * Period of the Timer in milliseconds. With 80 ticks before the next step, the animation runs
	 * about 80 × 250 = 20000 ms, which is 20 full four-frame cycles.
	 */
	long del = 250;					//a varakozasi ido a timerben
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts animation ticks. Each phase branch adds one, and Timer_Tick moves on to the next step
	 * when the count reaches 80.
	 */
	int intentcounter = 0;

	String intentclass;
	String state;
	
	MediaPlayer introSound;
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause. The first completion listener only starts the Timer while it is 0, and
	 * onResume only reschedules or restarts playback when it is 1.
	 */
	int paused = 0;
	/**
	 * Playback position in milliseconds saved by onPause, so onResume can seekTo it.
	 */
	int length;
	int mediaStarted = 0;

	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // Volume keys control the music stream, which MediaPlayer uses by default.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	     setContentView(R.layout.xhead_step1);
	     
	     // Keeps the display on during the timed exercise, which has no touch input.
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	     
	     pauseb = (Button) findViewById(R.id.xYoga_pauseb1);
	     
	     help = (TextView) findViewById(R.id.xYoga_Step1help);
	     inst = (TextView) findViewById(R.id.xYoga_Step1inst);
	     help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
	     inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		 help.setText("Close your eyes and breathe into your belly. Use your thumb to gently massage the middle of your forehead with circular movements. ");
		 inst.setText("STARTING");
		 fejImage = (ImageView) findViewById(R.id.xYoga_Step1fej);
		 var = (ImageView) findViewById(R.id.xYoga_Step1var);
		 fejImage.setBackgroundResource(R.drawable.headache_basic);
		 var.setBackgroundResource(R.drawable.head_a_a);
		 phase = 0;
		 
			introSound = MediaPlayer.create(Head_Step1.this, R.raw.head_a);		
			 
			 myTimer = new Timer();
			 
			 paused = 0;
			 
			 // When the clip ends, introSound is set to null so the lifecycle methods treat the
			 // audio as done. The Timer is started only if no pause has happened; after a pause,
			 // onResume installs its own listener.
			 introSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(final MediaPlayer introSound) {
						Head_Step1.this.introSound = null;
						if(paused == 0)							
							myTimer.schedule(new TimerTask(){
								@Override
								public void run() {
									TimerMethod();
									introSound.release();
								}
							}, 0, del);						
					}
				});
		 
			// On a new instance mediaStarted is still 0, so playback always starts here. onResume
			// sets it to 1 afterwards.
			if (mediaStarted == 0)	
		 introSound.start();
		    
		    // Vissza gomb
			pauseb.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// onPause is called directly to stop the clip or the Timer while the dialog is
					// shown.
					onPause();
					dialog = new Dialog(Head_Step1.this);
					// requestWindowFeature must be called before setContentView, or Android
					// throws.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialogback);
					dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
					dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
					dCont = (Button) dialog.findViewById(R.id.dialogContinue);
					dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
					dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
					dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
					
					dQuit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancelling the Timer stops ticks that would otherwise move on to
							// Head_Step2 after this activity has closed.
							myTimer.cancel();
							dialog.cancel();			
							finish();
							
					        Intent intentstart = new Intent(Head_Step1.this, Trainings.class);

					        startActivity(intentstart);
						}
					});
					
					dCont.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// onResume restarts whichever part was paused, either the clip from
							// the saved position or a new Timer.
							onResume();

						}
					});
					
					dRest.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();	
							finish();
							
					        // Restart starts a fresh instance of this same step, so every counter
					        // and the intro clip begin from zero again.
					        Intent intentstart = new Intent(Head_Step1.this, Head_Step1.class);

					        startActivity(intentstart);	
						}
					});
					
					// Cancelling the dialog, for example with the back key, reaches onCancel
					// below.
					dialog.setOnCancelListener(Head_Step1.this);
					dialog.show();		
					
				}});
			
			jump = (Button) findViewById(R.id.xYoga_jump1);
			jump.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					onPause();
					
					dialogjump = new Dialog(Head_Step1.this);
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
					// The chosen step is kept only as the text of this label, and each handler
					// parses it back to an int.
					jumpstep.setText("1");
					jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
					jumptext.setText("Choose a step you would like to jump to!");
					
					djumpCont.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							dialogjump.dismiss();
							onResume();
						}
					});
					
					djumpJump.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							stepx = Integer.parseInt(jumpstep.getText().toString());	
							
							dialogjump.cancel();
							
							finish();	
							
							Intent intentstart = null;
							try {
								// The target class is built from the step number. For example,
								// stepx 3 gives com.drasanix.eyetrainerpro.Head_Step3.
								intentstart = new Intent(Head_Step1.this, Class.forName("com.drasanix.eyetrainerpro.Head_Step" + stepx));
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
							
							// Wraps downward, so from 1 it goes to 5 and from 4 it goes to 3.
							if(stepx == 1)
								stepx = 5;
							else
								stepx = stepx - 1;
								
							jumpstep.setText(String.valueOf(stepx));
						}
					});
					
					djumpRight.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							stepx = Integer.parseInt(jumpstep.getText().toString());				
							
							// Wraps upward, so from 5 it goes to 1.
							if(stepx == 5)
								stepx = 1;
							else
								stepx = stepx + 1;
								
							jumpstep.setText(String.valueOf(stepx));
						}
					});
					
					dialogjump.setOnCancelListener(Head_Step1.this);
					dialogjump.show();
				}
			});
	    
	}//ONCREATE - VEGE 

	private void TimerMethod(){		//TIMER RUN
		// Runs on the Timer thread. It also clears introSound, and the view updates are posted to
		// the UI thread because views may only be changed there.
		introSound = null;
		this.runOnUiThread(Timer_Tick);		
	}
	
	private Runnable Timer_Tick = new Runnable(){
		public void run(){
			
			 voice_controller = 1;
		
			 // The check runs before the phase branch, so on the tick that finds 80 the next frame
			 // is still drawn and the count goes to 81 before the activity closes.
			 if(intentcounter==80)
			    {
			    	 myTimer.cancel();
			 		 finish();
			    	 Intent intentstart = new Intent(Head_Step1.this, Head_Step2.class);
			    	 startActivity(intentstart);
			    }
			    
			if(phase == 0){				//ELSO POZICIO
				 var.setBackgroundResource(R.drawable.head_a_a);				 				
				 intentcounter++;
				 phase = 1;
				 inst.setText("MASSAGE");
			}//IF - first
			
			else if(phase == 1){			//MASODIK POZICIO
				var.setBackgroundResource(R.drawable.head_a_b);				 
				 intentcounter++;
				 phase = 2;
			}//ELSE IF - second
			
			else if(phase == 2){			//HARMADIK POZICIO
				var.setBackgroundResource(R.drawable.head_a_c);				
				 intentcounter++;
				 phase = 3;
			}//ELSE IF - third
			
			else if(phase == 3){			//NEGYEDIK POZICIO
				var.setBackgroundResource(R.drawable.head_a_d);				
				 intentcounter++;
				 phase = 0;
			}//ELSE IF - fourth
		}
	};//Runnable - VEGE
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	        // The back key shows the same dialog as the pause button and is reported as handled,
	        // so the default back action never runs.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            handled = true;
				onPause();
				dialog = new Dialog(Head_Step1.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
				
				dQuit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myTimer.cancel();
						dialog.cancel();			
						finish();
				        
				        Intent intentstart = new Intent(Head_Step1.this, Trainings.class);

				        startActivity(intentstart);
					}
				});
				
				dCont.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onResume();

					}
				});
				
				dRest.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();	
						finish();
						
				        Intent intentstart = new Intent(Head_Step1.this, Head_Step1.class);

				        startActivity(intentstart);	
					}
				});
				
				dialog.setOnCancelListener(Head_Step1.this);
				dialog.show();		
	        }
	            else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	 }

	@Override
	protected void onPause() {
		super.onPause();
		
		// A null player means the clip has finished and the Timer is running, so only the Timer is
		// cancelled. Otherwise the clip is paused and its position saved.
		if(introSound == null){
			paused = 1;
			myTimer.cancel();
		}
		
		else if(introSound != null){
			 paused = 1;
			 introSound.pause();
			 length = introSound.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(introSound == null){
			myTimer.cancel();
			// A cancelled java.util.Timer cannot schedule new tasks, so a new one is made. On the
			// first resume paused is 0 and nothing is scheduled here, because the completion
			// listener set in onCreate starts the ticks.
			myTimer = new Timer();
			if(paused == 1)
				myTimer.schedule(new TimerTask(){
					@Override
					public void run() {
						TimerMethod();
					}	
				}, 0, del);
		}
		
		else if(introSound != null){ 			
			// Only when paused is 1 does the clip restart from the saved length. Its completion
			// listener is replaced with one that starts the Timer without checking paused.
			mediaStarted = 1;			 	
			 if(paused == 1){
			 introSound.seekTo(length);
			 introSound.start();
			 
				introSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(final MediaPlayer introSound) {
						Head_Step1.this.introSound = null;
						myTimer.schedule(new TimerTask(){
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

	TextView help;
	TextView inst;
	TextView jumptext;
	TextView jumpstep;
	TextView dialogtext;
	
	Button djumpCont;
	Button djumpJump;
	Button dQuit, dCont, dRest;
	
	Button djumpLeft;
	Button djumpRight;
	
	Dialog dialog;
	Dialog dialogjump;
	
	int stepx;

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released only while the field still refers to it. After the clip
		// completes, the field is null and this does nothing.
		if (introSound != null) introSound.release();
	}
}//CLASS - VEGE
