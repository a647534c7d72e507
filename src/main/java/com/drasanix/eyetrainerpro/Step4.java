/*
 * Runs the fourth training step: an intro audio clip plays, and when it ends a timer fires every
 * del milliseconds to move an on-screen figure through left, right, up and down, then opens Step5.
 * The player field doubles as phase state: non-null means the intro is still playing, and null
 * means the timer phase. onPause and onResume branch on it, either pausing and seeking the audio
 * or cancelling and rescheduling the timer. The pause button, the back key and the jump button
 * first call onPause and then open a dialog, and cancelling a dialog resumes through onCancel.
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

public class Step4 extends Activity implements DialogInterface.OnCancelListener {
	Dialog dialog,dialogjump;
	Button dQuit,dCont,dRest,pauseb,jump,djumpCont,djumpJump,djumpLeft,djumpRight;
	TextView help,inst,dialogtext,jumptext,jumpstep;
	ImageView lookImage,headImage;
	int stepx, direction=0;
	/**
	 * Timer period in milliseconds; with the 62-tick limit in Timer_Tick, the movement phase lasts
	 * about 62 × 400 = 24800 ms.
	 */
	long del=400;
	/**
	 * paused is cleared only in onCreate and set to 1 by onPause, so after the first pause it
	 * stays 1; length holds the intro position in milliseconds for seekTo.
	 */
	int rub_stat = 0,inTimer=0,palmcounter=0,intentcounter=0,voice_controller=0,paused=0,length,introPlayed=0;
	Timer myTimer;
	MediaPlayer player;
	String state,intentclass;
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.step4);
		// Keeps the display awake for the whole exercise, since the user only watches and does not
		// touch the screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//buttons
		pauseb = (Button) findViewById(R.id.pauseb4);
		//textviews
		help = (TextView) findViewById(R.id.Step4help);
		inst = (TextView) findViewById(R.id.Step4inst);
		
		//setting fonts
		help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		//setting texts
		help.setText("Choose a comfortable speed and move your eyes according to the instructions showed by the figure: left, right, up and down for 30 seconds.");
		inst.setText("STARTING");
	
		
		//animations
		headImage = (ImageView) findViewById(R.id.Step4fej);
		lookImage = (ImageView) findViewById(R.id.Step4var);

		headImage.setBackgroundResource(R.drawable.fej_def);
		lookImage.setBackgroundResource(R.drawable.look_def);
		direction=0;
		
		// MediaPlayer.create returns a prepared player, so start can be called without a separate
		// prepare step.
		player=MediaPlayer.create(Step4.this, R.raw.step_four_moving_lrud);
		myTimer = new Timer();
		paused=0;
		//music player
		player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
            	// Nulling the field switches onPause and onResume over to their timer branches.
            	Step4.this.player = null;
            
                // This listener fires only if the intro was never paused, because onResume
                // installs its own listener when it restarts paused audio.
                if(paused==0){
    				myTimer.schedule(new TimerTask() 
    					{	@Override
    						public void run() 
    							{
    								TimerMethod();
    								// player here is the onCompletion parameter, not the field
    								// nulled above, and this release call runs on every tick.
    								player.release();
    							}
    						}, 0, del);
    		}
            }
    });
		
		if(introPlayed==0)
		
		player.start();
		
		
	
		pauseb.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Stops the audio or the timer before the dialog appears, so nothing advances
				// while the user chooses.
				onPause();
				dialog = new Dialog(Step4.this);
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialog.setContentView(R.layout.dialogback);
		    	dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
		    	dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
		    	dCont = (Button) dialog.findViewById(R.id.dialogContinue);
		    	dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
		    	dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    	dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
		    	dQuit.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		// Cancelling the timer first keeps a later tick from opening Step5 after
			    		// the user has left.
			    		myTimer.cancel();
			    		dialog.cancel();
			    		finish();
						Intent intentstart = new Intent(Step4.this,TrainingStep0.class);
						startActivity(intentstart);
			    	}
		    	});
		    	dCont.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		dialog.dismiss();
						// Restarts whichever phase was running, using the state saved by onPause.
						onResume();
			    	}
		    	});
		    	dRest.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		// Launching a new Step4 starts over from onCreate, so the intro audio
			    		// plays again.
			    		dialog.cancel();
			    		finish();
						Intent intentstart = new Intent(Step4.this,Step4.class);
						startActivity(intentstart);
			    	}
		    	});
		    	// Back or an outside tap on the dialog reaches onCancel, which resumes the step.
		    	dialog.setOnCancelListener(Step4.this);
		    	dialog.show();				
			}
		});
		
		
		
		jump = (Button) findViewById(R.id.jumps4);
		jump.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				onPause();
				dialogjump = new Dialog(Step4.this);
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
		    	// The picker starts at this step's number and the arrow buttons change it.
		    	jumpstep.setText("4");
		    	jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
		    	jumptext.setText("Choose a step you would like to jump to!");
		    	djumpCont.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		dialogjump.dismiss();
						onResume();
			    	}
		    	});
		    	djumpJump.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		// The text always holds a number from 1 to 12, because only the wrapping
			    		// arrow handlers change it.
			    		stepx = Integer.parseInt(jumpstep.getText().toString());
			    		dialogjump.cancel();
			    		finish();
			    		Intent intentstart = null;
			    		try {
							// The target class is found by name; for example, 7 gives
							// com.drasanix.eyetrainerpro.Step7.
							intentstart = new Intent(Step4.this,Class.forName("com.drasanix.eyetrainerpro.Step"+stepx));
						
			    		} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						startActivity(intentstart);
			    	}
		    	});
		    	djumpLeft.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		stepx = Integer.parseInt(jumpstep.getText().toString());
			    		// Wraps downward, so pressing left at 1 shows 12.
			    		if(stepx==1)
			    			stepx=12;
			    		else stepx--;
			    		jumpstep.setText(String.valueOf(stepx));
			    	}
		    	});
		    	djumpRight.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
			    		stepx = Integer.parseInt(jumpstep.getText().toString());
			    		// Wraps upward, so pressing right at 12 shows 1.
			    		if(stepx==12)
			    			stepx=1;
			    		else stepx++;
			    		jumpstep.setText(String.valueOf(stepx));			    		
			    	}
		    	});
		    	dialogjump.setOnCancelListener(Step4.this);
		    	dialogjump.show();				
			}
		});
	}
	
	
	protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;
	/**
	 * Called on the Timer's background thread, so the view changes are posted to the UI thread,
	 * the only thread allowed to touch views.
	 */
	private void TimerMethod()
	{
		// the intro audio is over; from here on the timer alone drives the exercise
		player=null;
	    this.runOnUiThread(Timer_Tick);
	}
	
	
	/**
	 * Each call moves the figure one direction forward, so a full left, right, up, down cycle
	 * takes 4 ticks, or 1600 ms.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			voice_controller=1;
			// The check comes before the counter is raised, so it passes on the 63rd tick; with
			// zero initial delay, that tick runs 62 × 400 = 24800 ms after the first.
			if(intentcounter==62){
				myTimer.cancel();
				finish();
				Intent intentstart = new Intent(Step4.this,Step5.class);
				startActivity(intentstart);
			}
			// direction names the look to show next: 0 shows LEFT and sets 1, and 3 shows DOWN and
			// goes back to 0.
			if(direction==0){
				lookImage.setBackgroundResource(R.drawable.look_left);
				intentcounter++;
				direction=1;
				inst.setText("LEFT");
			} else if(direction==1){
				lookImage.setBackgroundResource(R.drawable.look_right);
				intentcounter++;
				direction=2;
				inst.setText("RIGHT");
			} else if(direction==2){
				lookImage.setBackgroundResource(R.drawable.look_up);
				intentcounter++;
				direction=3;
				inst.setText("UP");
			} else if(direction==3){
				lookImage.setBackgroundResource(R.drawable.look_down);
				intentcounter++;
				direction=0;
				inst.setText("DOWN");
			}
		}
	};
	
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back opens the same quit, continue or restart dialog as the pause button, and
	        // returning true keeps the activity from closing.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
          
	        	onPause();
	        	dialog = new Dialog(Step4.this);
     	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     	    	dialog.setContentView(R.layout.dialogback);
     	    	dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
     	    	dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
     	    	dCont = (Button) dialog.findViewById(R.id.dialogContinue);
     	    	dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
     	    	dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
     	    	dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
     	    	dQuit.setOnClickListener(new OnClickListener() {
     		    	public void onClick(View v) {
     		    		myTimer.cancel();
     		    		dialog.cancel();
     		    		finish();
     					Intent intentstart = new Intent(Step4.this,TrainingStep0.class);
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
     					Intent intentstart = new Intent(Step4.this,Step4.class);
     					startActivity(intentstart);
     		    	}
     	    	});
     	    	dialog.setOnCancelListener(Step4.this);
     	    	dialog.show();

	            return true;
	        }
	        
	        return super.onKeyDown(keyCode, event);
	    }
	 
	 
	 @Override
		protected void onPause() {
			super.onPause();	
				// A null player means the timer phase. A cancelled java.util.Timer cannot take new
				// tasks, so onResume builds a new one.
				if(player==null){
				paused=1;
				myTimer.cancel();
				}
				else if (player != null) {
				    paused=1;
					player.pause();
					 // Saves the playback position so onResume can continue the intro from the
					 // same point.
					 length = player.getCurrentPosition();
				}				
			}
	 
			@Override
			protected void onResume() {
				super.onResume();
					if(player==null){
						// The current timer is cancelled before it is replaced, so no task
						// scheduled on the old one keeps firing beside the new schedule.
						myTimer.cancel();
						myTimer = new Timer();
						// The first onResume after onCreate sees paused as 0, so it does not start
						// a second schedule next to the one set on completion.
						if(paused==1){
						myTimer.schedule(new TimerTask() 
						{	@Override
							public void run() 
								{
									TimerMethod();
								}
							}, 0, del);
						}
				}
				else if (player != null) {
					introPlayed=1;
					if(paused==1){
						// Continues the intro from the position saved in onPause.
						player.seekTo(length);
						player.start();
						// Replaces the onCreate listener. myTimer is still the onCreate instance
						// and has not been cancelled, because the audio branch of onPause leaves
						// the timer alone.
						player.setOnCompletionListener(new OnCompletionListener() {
				            @Override
				            public void onCompletion(MediaPlayer player) {
				            	Step4.this.player = null;
				      
				            		myTimer.schedule(new TimerTask() {					    					
				    					                        
				    					@Override
				    					public void run() 
				    					{
				    						TimerMethod();
				    						player.release();
				    					}
				    				}, 0, del);
				            	}		
				    	});
					}
				}
			}

	@Override
	public void onCancel(DialogInterface dialog) {
		// When Quit, Restart or Jump has already called finish, a late cancel callback does not
		// restart the audio or the timer.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the intro completes, the field is null, so this release call only covers an intro
		// that is still loaded.
		if (player != null) player.release();
	}
}
