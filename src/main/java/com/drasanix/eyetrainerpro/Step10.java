/*
 * Runs one timed eye exercise in two phases. A narration clip plays first. When it ends, a
 * java.util.Timer fires every 310 ms on a background thread and hands each tick to the UI thread,
 * where Timer_Tick alternates PULL IN and STRETCH phases with matching sounds and thumb
 * animations, then moves on to Step11. The lifecycle methods, the completion listeners and the
 * tick all share focusPlayer, paused, length, myTimer and intentcounter; onPause and onResume use
 * them to decide whether the narration or the timer must be stopped and restarted. A pause button
 * and the back key open a quit/continue/restart dialog, and a jump button opens a dialog that
 * starts another step class by number.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Step10 extends Activity implements DialogInterface.OnCancelListener {

	Dialog dialog;
	TextView	dialogtext;
	Button dQuit, dCont, dRest;
	
	TranslateAnimation moveLR, moveFirst; 
	TranslateAnimation moveRL;
	MediaPlayer focusPlayer, stretch, pullin;
	ImageView profileImage, distantView;
	ImageView thumbView;	
	
	TextView help, inst;
	
	int initFlag = 0;
	/**
	 * Timer period in milliseconds. Phases switch every 16 ticks, so each phase lasts about 16 ×
	 * 310 = 4960 ms, a little longer than the 4500 ms animations.
	 */
	long del = 310;
	
	int rub_stat = 0;
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Counts ticks since the timer first started. It is not reset on pause, so a resumed timer
	 * continues the exercise where it stopped.
	 */
	int intentcounter = 0;
	int voice_controller = 0;
	int animSignal = 10;
	int animHelper = 0;
	long mElapsedAtPause = 0;
	Timer myTimer;	
	boolean mPaused = false;
	/**
	 * Set to 1 by each onPause and not cleared afterwards. onResume restarts playback or ticking
	 * only when it is 1, so the first onResume after onCreate restarts nothing.
	 */
	int paused = 0;
	int resumeFlag = 0;
	

	
	protected Handler _taskHandler = new Handler();

	protected Boolean isComplete = false;
	
	Button pauseb;
	Dialog dialogjump;
	String intentclass;
	String state;
	int stepx;
	TextView jumptext, jumpstep;
	Button djumpCont, djumpJump, jump, djumpLeft, djumpRight;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the music stream, which the three clips play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step10);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		pauseb = (Button) findViewById(R.id.pauseb10);
	  	help = (TextView) findViewById(R.id.Step10help);
	  	inst = (TextView) findViewById(R.id.Step10inst);
	  	help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
  	  	inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	  	help.setText("Hold your thumb in front of you at arm's length. Focus on your thumb, then move your arm slowly to your nose until you can't keep it in focus. When you hear Stretch repeat it. ");
		inst.setText("STARTING");
		
		// Profile picture
		profileImage = (ImageView) findViewById(R.id.Step10fej);
		distantView = (ImageView) findViewById(R.id.Step10var);
		thumbView = (ImageView) findViewById(R.id.Step10var2);
		profileImage.setBackgroundResource(R.drawable.fej_profile);
		distantView.setBackgroundResource(R.drawable.distant_focus);
		distantView.setVisibility(View.GONE);
		thumbView.setBackgroundResource(R.drawable.just_a_thumb);
		initFlag = 0;
		// Narration clip. Its field is set to null once it finishes, and onPause and onResume read
		// null as meaning the timer phase has begun.
		focusPlayer = MediaPlayer.create(this, R.raw.step_ten_dynamic_focusing);
	    stretch = MediaPlayer.create(this, R.raw.stretch);
		pullin = MediaPlayer.create(this, R.raw.pullin);
		myTimer = new Timer();
		paused = 0;
		
		// The field is nulled before scheduling, so later lifecycle calls take the timer branch.
		// Ticks start at once (delay 0) and repeat every del ms.
		focusPlayer.setOnCompletionListener (new OnCompletionListener() {
	           public void onCompletion(final MediaPlayer focusPlayer) {
	           	Step10.this.focusPlayer = null;
	              if (paused == 0) {
		           myTimer.schedule(new TimerTask() {				
					@Override
					public void run() {
						TimerMethod(); 
						focusPlayer.release();
					}
					}, 0, del); 
	            }
	           }
	        });
		// resumeFlag is only set in onResume, which runs after onCreate, so the narration starts
		// here on every creation.
		if(resumeFlag == 0)
		  focusPlayer.start();
		
		pauseb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the lifecycle method directly to stop the narration or the timer while the
				// dialog is open.
				onPause();
				dialog = new Dialog(Step10.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialogback);
		        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
		        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
		        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
		        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by " +
					"pressing Continue or you can restart from this step by pressing Restart step.");
						
				dQuit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						 // Stops the tick thread before leaving, so no further ticks run against
						 // this finished activity.
						 myTimer.cancel(); 
						 dialog.cancel();
						 finish();
						 Intent intentstart = new Intent(Step10.this, TrainingStep0.class);
						 startActivity(intentstart);
					}

				});
				
				dCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						 // Unlike cancel, dismiss does not trigger onCancel, so onResume has to be
						 // called here explicitly.
						 dialog.dismiss();
						 onResume();
					}

				});
				
				dRest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						 // Starts a fresh instance, whose tick counter begins again at 0.
						 dialog.cancel();
						 finish();
						 Intent intentstart = new Intent(Step10.this, Step10.class);
						 startActivity(intentstart);
					}

				});
		        // Cancelling the dialog, for example with the back key, resumes the exercise
		        // through onCancel.
		        dialog.setOnCancelListener(Step10.this);
		        dialog.show();
			}
			
		});	
		
		jump = (Button) findViewById(R.id.jumps10);
		jump.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step10.this);
				dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogjump.setContentView(R.layout.dialogjump);
				dialogjump.setCancelable(true);
				jumptext = (TextView) dialogjump.findViewById(R.id.jumpdialogtext);
				jumpstep = (TextView) dialogjump.findViewById(R.id.jumpdialogstep);
				djumpCont = (Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
				djumpJump = (Button) dialogjump.findViewById(R.id.jumpdialogjump);
				djumpLeft = (Button) dialogjump.findViewById(R.id.jumpLeft);
				djumpRight = (Button) dialogjump.findViewById(R.id.jumpRight);
				
				jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				// The picker starts at this activity's own step number.
				jumpstep.setText("10");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
				djumpCont.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						 dialogjump.dismiss();
						 onResume();
					}

				});

				djumpJump.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					
						// The class name is built from the number, for example 7 gives
						// com.drasanix.eyetrainerpro.Step7. The arrow buttons keep the displayed
						// number within 1 to 12.
						stepx = Integer.parseInt(jumpstep.getText().toString());
						dialogjump.cancel();
						finish();
						Intent intentstart = null;
						try {
							intentstart = new Intent(Step10.this, Class.forName("com.drasanix.eyetrainerpro.Step"+stepx));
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
						// Wraps downward: 1 goes to 12, otherwise the number drops by one, for
						// example 10 becomes 9.
						if(stepx==1){
							stepx=12;
						}
						else stepx--;
						jumpstep.setText(String.valueOf(stepx));
					}

				});
				
				
				djumpRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
		
						stepx = Integer.parseInt(jumpstep.getText().toString());
						// Wraps upward: 12 goes to 1, otherwise the number rises by one.
						if(stepx==12){
							stepx=1;
						}
						else stepx++;
						jumpstep.setText(String.valueOf(stepx));
					}

				});
								
				
				dialogjump.setOnCancelListener(Step10.this);
				dialogjump.show();
			}
			
		});	
	
		
	}

	/**
	 * Runs on the Timer's background thread, so all view and MediaPlayer work is handed to the UI
	 * thread via runOnUiThread.
	 */
	private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
		focusPlayer = null;
        // Keeping the field null here keeps onPause and onResume on the timer branch.
        this.runOnUiThread(Timer_Tick);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key shows the same dialog as the pause button and consumes the event instead of
		// finishing. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onPause();
				dialog = new Dialog(Step10.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialogback);
		        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
		        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
		        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
		        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by " +
					"pressing Continue or you can restart from this step by pressing Restart step.");
						
				dQuit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						 myTimer.cancel(); 
						 dialog.cancel();
						 finish();
						 Intent intentstart = new Intent(Step10.this, TrainingStep0.class);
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
						 Intent intentstart = new Intent(Step10.this, Step10.class);
						 startActivity(intentstart);
					}

				});
		        dialog.setOnCancelListener(Step10.this);
		        dialog.show();
				return true;
			}

		else return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also called directly by the pause button, the jump button and the back key. If narration is
	 * over, it cancels the timer. Otherwise it pauses the narration and stores the position in
	 * length for onResume.
	 */
	protected void onPause(){
		super.onPause();
		if(focusPlayer == null){ 
			paused = 1;
			myTimer.cancel();
			}
		else if(focusPlayer != null){
			paused = 1;
			focusPlayer.pause();
			// Playback position in milliseconds, used later by seekTo in onResume.
			length = focusPlayer.getCurrentPosition();
			}
	}
	
	int length;
	/**
	 * Mirrors onPause. In the timer phase, a new Timer replaces the old one, because a cancelled
	 * java.util.Timer cannot schedule again, and ticks restart from the current intentcounter. In
	 * the narration phase, the clip seeks back to length and plays on. Nothing restarts unless
	 * paused is 1.
	 */
	protected void onResume(){
		super.onResume();
		if(focusPlayer == null){ 
		myTimer.cancel();
		myTimer = new Timer();
		if(paused == 1){
        myTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				TimerMethod();
			}
		}, 0, del);
		}
		}
		else if(focusPlayer != null){
			resumeFlag = 1;
			if(paused == 1){
			focusPlayer.seekTo(length);
			focusPlayer.start();
			// Replaces the onCreate listener. This one starts the ticks on completion without
			// checking paused.
			focusPlayer.setOnCompletionListener (new OnCompletionListener() {
		           public void onCompletion(final MediaPlayer focusPlayer) {
		           	Step10.this.focusPlayer = null;
		              myTimer.schedule(new TimerTask() {				
						@Override
						public void run() {
							TimerMethod(); 
							focusPlayer.release();
						}
						}, 0, del); 
		           }
		        });
			}
		}
	}
	
	public void AnimationFirst() {
	    // Pushes the thumb 175 px right in 60 ms and holds it there with fill-after. This matches
	    // the high-density stretch end point.
	    moveFirst = new TranslateAnimation(0.0f,  175.0f,  0.0f, 0.0f); 
	    moveFirst.setDuration(60);
	    moveFirst.setFillAfter(true);
	    thumbView.startAnimation(moveFirst);
		}
	
	public void AnimationRightToLeft() {
		 // Travel distance in pixels depends on screen density: 85 for low, 115 for medium, and
		 // 175 for high or any other density. Each run takes 4500 ms and stays at its end point.
		 switch (this.getResources().getDisplayMetrics().densityDpi)
		 {
		 case DisplayMetrics.DENSITY_LOW:
			 moveLR = new TranslateAnimation(85.0f,  0.0f,  0.0f, 0.0f); 
			    moveLR.setDuration(4500);
			    moveLR.setFillAfter(true);
			    thumbView.startAnimation(moveLR);
			    break;
			
		 case DisplayMetrics.DENSITY_MEDIUM:
			  moveLR = new TranslateAnimation(115.0f,  0.0f,  0.0f, 0.0f); 
			    moveLR.setDuration(4500);
			    moveLR.setFillAfter(true);
			    thumbView.startAnimation(moveLR);
		     break;
			
		 case DisplayMetrics.DENSITY_HIGH:
		 default:
			  moveLR = new TranslateAnimation(175.0f,  0.0f,  0.0f, 0.0f); 
			    moveLR.setDuration(4500);
			    moveLR.setFillAfter(true);
			    thumbView.startAnimation(moveLR);
			   break;
		  } 
		}
	
	/**
	 * Inverse of AnimationRightToLeft, with the same distances and duration.
	 */
	public void AnimationLeftToRight() {
		 switch (this.getResources().getDisplayMetrics().densityDpi)
		 {
		 case DisplayMetrics.DENSITY_LOW:
			 moveLR = new TranslateAnimation(0.0f,  85.0f,  0.0f, 0.0f); 
			    moveLR.setDuration(4500);
			    moveLR.setFillAfter(true);
			    thumbView.startAnimation(moveLR);
			    break;
			
		 case DisplayMetrics.DENSITY_MEDIUM:
			  moveLR = new TranslateAnimation(0.0f,  115.0f,  0.0f, 0.0f); 
			    moveLR.setDuration(4500);
			    moveLR.setFillAfter(true);
			    thumbView.startAnimation(moveLR);
		     break;
			
		 case DisplayMetrics.DENSITY_HIGH:
		 default:
			  moveLR = new TranslateAnimation(0.0f,  175.0f,  0.0f, 0.0f); 
			    moveLR.setDuration(4500);
			    moveLR.setFillAfter(true);
			    thumbView.startAnimation(moveLR);
			   break;
		  } 
		}
	
	 /**
	  * Recreates either cue player if its field is null. The tick repeats the same checks inline
	  * before playing.
	  */
	 protected void avoidSoundproblem() {
		 if(stretch == null)
		     stretch = MediaPlayer.create(this, R.raw.stretch);
			if(pullin == null)
			    pullin = MediaPlayer.create(this, R.raw.pullin);
			}
	    
	
	/**
	 * Tick schedule: counters 0, 32, 64 and 96 start PULL IN, and 16, 48, 80 and 112 start
	 * STRETCH, giving four pull-in/stretch cycles of 32 ticks. At 128, about 128 × 310 ≈ 39.7 s
	 * after the first tick, the activity moves on to Step11.
	 */
	private Runnable Timer_Tick = new Runnable() {
	    public void run(){

		 //This method runs in the same thread as the UI.  
			if(animHelper == 0)
				AnimationFirst();
				// Runs on every tick, whatever the if above decides. The flag only keeps
				// AnimationFirst from running after the first tick.
				animHelper = 1;
	
			  // The timer is cancelled first so no more ticks are scheduled. The rest of this run
			  // still executes, but 128 matches neither phase, so nothing more plays.
			  if(intentcounter == 128){
					myTimer.cancel();
					finish();
					Intent intentstart = new Intent(Step10.this, Step11.class);
					startActivity(intentstart);
				}
	
		
		    // At counter 0 this runs in the same tick as AnimationFirst, and its startAnimation on
		    // the same view replaces that animation.
		    if(intentcounter == 0 || intentcounter == 32 || intentcounter == 64 || intentcounter == 96){
		    	inst.setText("PULL IN");
		    	if(stretch == null)
		    	     stretch = MediaPlayer.create(Step10.this, R.raw.stretch);
				if(pullin == null)
				     pullin = MediaPlayer.create(Step10.this, R.raw.pullin);
				pullin.start();
		    	pullin.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer pullin) {
					}

				});
		    	AnimationRightToLeft();
		    }
	
		    if(intentcounter == 16 || intentcounter == 48 || intentcounter == 80 || intentcounter == 112){
		    	inst.setText("STRETCH");
		    	if(stretch == null)
		   	         stretch = MediaPlayer.create(Step10.this, R.raw.stretch);
		    	if(pullin == null)
				    pullin = MediaPlayer.create(Step10.this, R.raw.pullin);
		    	stretch.start();
		    	stretch.setOnCompletionListener(new OnCompletionListener() {

		    		@Override
					public void onCompletion(MediaPlayer stretch) {
		       
					}

				});

			
		    	AnimationLeftToRight();
		  }
		    // Incremented after the checks, so the first tick sees 0.
		    ++intentcounter;
	  }
	};
	

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel by the back key or a touch outside resumes the exercise. Once finish() has been
		// called, as the Quit, Restart and Jump buttons do, the resume is skipped.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// focusPlayer is null once the narration has finished, so it is released here only if the
		// activity ends during narration.
		if (focusPlayer != null) focusPlayer.release();
		if (stretch != null) stretch.release();
		if (pullin != null) pullin.release();
	}
}
