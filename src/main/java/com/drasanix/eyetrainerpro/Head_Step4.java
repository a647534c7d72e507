/*
 * Runs one timed exercise step: it shows instructions, plays a spoken intro, then ticks every
 * three seconds and opens the next step after ten counted ticks. The intro player and the tick
 * timer share state through introSound, which becomes null once the intro ends, and through paused
 * and length. onPause and onResume choose their branch from introSound, so they pause and resume
 * either the audio at its saved position or the timer. The pause button and the back key open the
 * same quit, continue or restart dialog, and a jump dialog lets the user pick one of five steps.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the cancel listener for every dialog it builds, so cancelling a dialog can restart
 * the paused sound or timer.
 */
public class Head_Step4 extends Activity implements DialogInterface.OnCancelListener {
	
	MediaPlayer introSound;
	MediaPlayer focus;
	MediaPlayer close;
	Timer myTimer;
	Button pauseb;
	Button dCont;
	Button dQuit;
	Button dRest;
	TextView dialogtext;
	Dialog dialog;
	TextView help;
	TextView inst;
	ImageView fejImage;
	ImageView var;
	/**
	 * Tick period in milliseconds. With ten counted ticks plus the one that advances, the step
	 * lasts about 30 seconds after the intro ends.
	 */
	long del=3000;
	int rub_stat=0;
	/**
	 * onCreate sets this to 0 and onPause sets it to 1; nothing clears it afterwards, so onResume
	 * only reschedules once a pause has happened. length holds the intro's playback position in
	 * milliseconds at that pause.
	 */
	int paused;
	int started;
	int length;
	String state;
	int inTimer=0;
	int palmcounter=0;
	/**
	 * Counts the ticks handled by Timer_Tick; reaching 10 moves on to the next step.
	 */
	int intentcounter=0;
	Button jump;
	int stepx;
	String intentclass;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	TextView jumpstep;
	TextView jumptext;
	Dialog dialogjump;
	int voice_controller=0;
	ImageView stepp;
	int phase;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Lets the hardware volume keys adjust the music stream that the MediaPlayers use.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xhead_step4);
        // Keeps the display awake for the whole step, since no touch input is expected while it
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pauseb=(Button)findViewById(R.id.pauseb3);
        stepp=(ImageView)findViewById(R.id.xHyper_2_4_6);
        
	    help=(TextView)findViewById(R.id.Step3help);
		inst=(TextView)findViewById(R.id.Step3inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Close your eyes and breathe into your belly. Make circles with your shoulders in the next 30 seconds. Make a few big circles in one direcetion then another few in the other direction.");
		inst.setText("STARTING");
        fejImage=(ImageView)findViewById(R.id.Step3fej);
        var=(ImageView)findViewById(R.id.Step3var);
        fejImage.setBackgroundResource(R.drawable.fej_def);
        var.setBackgroundResource(R.drawable.yoga_closed);
        phase=0;
        // create returns players that are ready to start; only introSound is played here, while
        // focus and close are only released.
        introSound = MediaPlayer.create(this, R.raw.head_d);
        focus = MediaPlayer.create(this, R.raw.focus);
        close = MediaPlayer.create(this, R.raw.close);
        myTimer = new Timer();
        paused=0;
 
      // When the intro ends, the field is cleared so that pause and resume switch to the timer
      // branch. Ticks then start at once and repeat every del ms, unless the activity was paused
      // in the meantime.
      introSound.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer introSound) {
				Head_Step4.this.introSound = null;
				if (paused==0) {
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
      
      // started is set only in onResume, which runs after onCreate, so on a fresh instance it is 0
      // and the intro plays right away.
      if (started==0) {
      introSound.start();
      }
      
      // Calls onPause directly to stop the audio or timer while the dialog is up. Continue calls
      // onResume to undo this, and a cancel reaches onCancel, which does the same.
      pauseb.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
   		onPause();
   		dialog = new Dialog(Head_Step4.this);
   		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		dialog.setContentView(R.layout.dialogback);
   		dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
   		dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
   		dCont=(Button)dialog.findViewById(R.id.dialogContinue);
   		dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
   		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
   		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
   		dQuit.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View arg0) {
   				// The timer is cancelled before finishing so that no later tick can open the next
   				// step after Trainings is shown.
   				myTimer.cancel();
   				dialog.cancel();
   				finish();
   				Intent intentstart=new Intent(Head_Step4.this, Trainings.class);
	            startActivity(intentstart);
   				
   			}
   		});
   		dCont.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View arg0) {
   				dialog.dismiss();
   				
   				onResume();
   			}
   		});
   		dRest.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View arg0) {
   				dialog.cancel();
   				finish();
   				// Restart finishes this instance and opens a new one, which begins again with the
   				// intro and a zeroed counter.
   				Intent intentstart=new Intent(Head_Step4.this,Head_Step4.class);
   				startActivity(intentstart);
   				
   			}
   		});
   		dialog.setOnCancelListener(Head_Step4.this);
   		dialog.show();
   		}
   	});
  
      jump=(Button)findViewById(R.id.jumps3);
	    
      // The jump dialog starts at 4, this step's number. The arrows change the shown number, and
      // Jump then opens that step.
      jump.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	   		onPause();
	   		dialogjump = new Dialog(Head_Step4.this);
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
	   			
	   			@Override
	   			public void onClick(View arg0) {
	   				dialogjump.dismiss();
	   				onResume();
	   			}
	   		});
	   		
	   		djumpJump.setOnClickListener(new View.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(View arg0) {
	   				
	   				// The target class name is built from the shown digit, so 2 opens Head_Step2.
	   				// stepx stays within 1 to 5 because only the arrows change the text.
	   				stepx=Integer.parseInt(jumpstep.getText().toString());
	   				dialogjump.cancel();
	   				finish();
	            	 Intent intentstart = null;
					try {
						intentstart = new Intent(Head_Step4.this,Class.forName("com.drasanix.eyetrainerpro.Head_Step" +stepx));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					startActivity(intentstart);
	   				
	   			}
	   		});
	   		
	   		// Left wraps downwards: 3 becomes 2, and 1 becomes 5.
	   		djumpLeft.setOnClickListener(new View.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(View arg0) {
	   				 stepx=Integer.parseInt(jumpstep.getText().toString());
	   				 if (stepx==1) {
	   					 stepx=5;
	   				 }
	   				 else {
	   					 stepx--;
	   				 }
	   				 jumpstep.setText(String.valueOf(stepx));
	   			}
	   		});
	   		// Right wraps upwards: 4 becomes 5, and 5 becomes 1.
	   		djumpRight.setOnClickListener(new View.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(View arg0) {
	   				 stepx=Integer.parseInt(jumpstep.getText().toString());
	   				 if (stepx==5) {
	   					 stepx=1;
	   				 }
	   				 else {
	   					 stepx++;
	   				 }
	   				 jumpstep.setText(String.valueOf(stepx));
	   			}
	   		});
	   	
	   		dialogjump.setOnCancelListener(Head_Step4.this);
	   		dialogjump.show();
	   		
	        }
	    });
	    
	        
    }
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	/**
	 * Clears introSound on every tick, so onPause and onResume treat the intro as finished from
	 * the first tick on.
	 */
	private void TimerMethod()
	{
	   //This method is called directly by the timer
	   //and runs in the same thread as the timer.
	   
	   //We call the method that will work with the UI
	   //through the runOnUiThread method.
		introSound=null;
		
	   this.runOnUiThread(Timer_Tick);

	}


    private Runnable Timer_Tick = new Runnable() {
	     	public void run() {
	     		//This method runs in the same thread as the UI.
	     		voice_controller=1;
	    
	     		
	     		// Ticks come at 0, 3, 6 … seconds after the intro, and each one checks the counter
	     		// before raising it. The eleventh tick, at 30 seconds, sees 10, so it stops the
	     		// timer, releases the two extra players and opens Head_Step5.
	     		if (intentcounter==10) {
	    			myTimer.cancel();
	    			
	    			finish();
	    			focus.release();
	    			close.release();
	    			Intent intentstart=new Intent(Head_Step4.this,Head_Step5.class);
	    			startActivity(intentstart);
	    			
	    		}
	     		
	     		// phase is only ever set to 0, so this branch runs on every tick, resetting the
	     		// image and instruction and counting the tick.
	     		if (phase==0) {
	     			var.setBackgroundResource(R.drawable.yoga_closed);
	         		intentcounter++;
	         		phase=0;
	         		inst.setText("MAKE CIRCLES");
	     		}

	    	
		}
	};
	
	/**
	 * The back key shows the same quit, continue or restart dialog as the pause button and returns
	 * true so the activity is not closed. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	onPause();
		dialog = new Dialog(Head_Step4.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
		dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
		dCont=(Button)dialog.findViewById(R.id.dialogContinue);
		dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
		dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		dQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				myTimer.cancel();
				dialog.cancel();
				finish();
				Intent intentstart=new Intent(Head_Step4.this, Trainings.class);
	            startActivity(intentstart);
				
			}
		});
		dCont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
				onResume();
			}
		});
		dRest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				finish();
				Intent intentstart=new Intent(Head_Step4.this,Head_Step4.class);
				startActivity(intentstart);
				
			}
		});
		dialog.setOnCancelListener(Head_Step4.this);
		dialog.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * If the intro has ended, the tick timer is cancelled. Otherwise the intro is paused and its
	 * position saved in length for onResume.
	 */
	protected void onPause() {
		
		super.onPause();
		
		if (introSound==null) {
			paused=1;
			myTimer.cancel();
		}
		else if (introSound!=null) {
		paused=1;
		introSound.pause();
		length=introSound.getCurrentPosition();
		

		}	
	}
	/**
	 * A cancelled java.util.Timer cannot take new tasks, so a fresh one is made before
	 * rescheduling, and ticks restart only if a pause occurred. While the intro is still pending,
	 * it resumes from the saved position, and a new completion listener starts the ticks when it
	 * ends.
	 */
	protected void onResume() {
		super.onResume();
		
		if (introSound==null) {
			myTimer.cancel();
			myTimer= new Timer();
			
			if (paused==1) {
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}

				}, 0, del);
			}
			
		}
		else if (introSound!=null) {
		started=1;
		if (paused==1) {
		introSound.seekTo(length);
		introSound.start();
		introSound.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer introSound) {
				Head_Step4.this.introSound = null;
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
		// Quit and Restart call finish() right after cancelling their dialog, so this check keeps
		// those paths from resuming the audio or ticks.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is checked first, because introSound is null once the intro has completed.
		if (introSound != null) introSound.release();
		if (focus != null) focus.release();
		if (close != null) close.release();
	}
}
