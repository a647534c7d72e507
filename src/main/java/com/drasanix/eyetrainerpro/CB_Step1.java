/*
 * Runs a fifteen-question color vision quiz that starts once an intro audio clip has finished.
 * From then on a java.util.Timer fires every del milliseconds, and each tick posts Timer_Tick to
 * the UI thread, which acts on the current phase. Even phases 0 to 28 show plate1 to plate15 for
 * ten ticks each. Odd phases 1 to 29 stop the timer and wait for a typed answer, and phase 30
 * shows a score band out of 15. The fields phase, stat, stepcounter and correctcounter carry the
 * quiz across ticks, and a null mediaPlayer marks that the timer, not the audio, is driving the
 * screen. onPause and onResume are also called directly by the pause, jump and back handlers, and
 * each dialog's cancel goes through onCancel, which resumes unless the activity is finishing.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also registers itself as the cancel listener of every dialog it builds, so a
 * dialog closed by cancel() or a back press resumes the quiz through onCancel instead of needing
 * its own resume code.
 */
public class CB_Step1 extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * bt submits the current answer, bt2 leaves the result screen, and pauseb and jump open
	 * dialogs. The djump buttons belong to the jump dialog and are looked up again each time that
	 * dialog is built.
	 */
	Button bt,bt2,pauseb,jump,djumpCont,djumpJump,djumpLeft,djumpRight;
	/**
	 * Buttons of the pause dialog and the back-key dialog, which share the layout dialogback; both
	 * builders reassign them, so they refer to whichever of the two dialogs was built last.
	 */
	Button dQuit,dCont,dRest;
	/**
	 * Answer field; its text is compared with String.equals, so surrounding spaces or a leading
	 * zero make an answer count as wrong.
	 */
	EditText et;
	/**
	 * tv holds the question prompt, tv2 the "Step n/15" label and tv3 the final result text.
	 */
	TextView tv,tv2,tv3;
	ImageView var;
	String state;
	ImageView plateImage;
    TextView jumpstep;
    /**
     * Replaced with a new Timer before any rescheduling that follows a cancel, because a cancelled
     * java.util.Timer throws IllegalStateException when given a new task.
     */
    Timer myTimer;
	TextView help,inst,jumptext;
	LinearLayout lay;
	Dialog dialog,dialogjump;
	TextView dialogtext;
	/**
	 * Intro audio player. It is set to null when playback completes and again on every tick, and
	 * onPause and onResume test it for null to choose between handling the audio and handling the
	 * timer.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Even values 0 to 28 show plate number phase/2+1, for example phase 6 shows plate4. Odd
	 * values 1 to 29 wait for the answer to the plate just shown, and 30 shows the score.
	 */
	int phase=0;
	/**
	 * Tick period in milliseconds. Ticks fall at 0, 350, 700 ms and so on, so stat reaches 10 on
	 * the tenth tick at 3150 ms and the question replaces the plate on the eleventh tick at 3500
	 * ms.
	 */
	long del=350;
	/**
	 * stat counts ticks on the current plate and is reset when a question appears. stepcounter
	 * starts at 1 and grows on every submit, whatever the answer. correctcounter counts exact
	 * matches, paused becomes 1 on any onPause and is cleared only in onCreate, and stepx is the
	 * step chosen in the jump dialog.
	 */
	int rub_stat=0,inTimer=0,palmcounter=0,intentcounter=0,voice_controller=0,stat=0,quitRequested=0,stepcounter=1,correctcounter=0,paused=0,mediaStarted=0,stepx;
	String intentclass;
    /**
     * Playback position in milliseconds, saved by onPause while the intro is playing and restored
     * with seekTo in onResume.
     */
    int length;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the hardware volume keys at the music stream while this screen is in front, so
		// they change the volume of the intro audio.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xcb_step1);
		// Keeps the display on because plates advance on a timer without any touch that would
		// reset the screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						
		pauseb=(Button)findViewById(R.id.xYoga_pauseb1);
		et=(EditText)findViewById(R.id.et1);
		tv=(TextView)findViewById(R.id.tv1);
		bt=(Button)findViewById(R.id.bt1);
		bt2=(Button)findViewById(R.id.bt2);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
		lay=(LinearLayout)findViewById(R.id.thelay);
				help=(TextView)findViewById(R.id.xYoga_Step1help);
				inst=(TextView)findViewById(R.id.xYoga_Step1inst);
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		help.setText("COLOR BLINDNESS TEST");
		inst.setText("STARTING");
		// At start only the plate area and the header labels are visible; Timer_Tick later
		// switches between the plate and the answer widgets, and phase 30 reveals tv3 and bt2.
		bt2.setVisibility(View.GONE);
		
		plateImage=(ImageView)findViewById(R.id.xYoga_Step1fej);
		bt.setVisibility(View.GONE);
		et.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
		tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tv2.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tv3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		// Shows "Step 1/15" before the first tick, which rewrites the label from stepcounter on
		// every plate tick.
		tv2.setText("Step "+stepcounter+"/15");
		// inv fills the plate area while the intro plays; the first tick of phase 0 replaces it
		// with plate1.
		plateImage.setBackgroundResource(R.drawable.inv);

        // phase 0 and the default stat of 0 make the first tick enter the plate1 block and count
        // from 1.
        phase=0;
		mediaPlayer=MediaPlayer.create(this,R.raw.dom_noth);
		myTimer=new Timer();
        paused=0;
        // On completion the field is cleared first, so later pauses take the timer path. A
        // repeating task with no initial delay then starts driving Timer_Tick, provided no onPause
        // has happened yet.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	CB_Step1.this.mediaPlayer = null;

                // Once any onPause has set paused to 1, onResume installs its own completion
                // listener, which schedules without this check.
                if(paused==0){
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            TimerMethod();
                            // The task keeps the finished player as mp and releases it from the
                            // timer thread, since the field no longer refers to it.
                            mp.release();
                        }
                    }, 0, del);
                }
            }
        });

        // mediaStarted is set only in onResume, which runs after onCreate, so on a fresh instance
        // this test passes and the intro plays.
        if (mediaStarted==0)
        mediaPlayer.start();


        // Calls onPause by hand so the audio or the ticks stop while the dialog is open, because
        // showing a Dialog does not pause the activity by itself.
        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPause();
                dialog= new Dialog(CB_Step1.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
                dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
                dCont=(Button)dialog.findViewById(R.id.dialogContinue);
                dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stops the ticks before finishing so that no later Timer_Tick changes the
                        // views of the closing activity.
                        myTimer.cancel();
                        // cancel() fires onCancel, which only calls onResume while isFinishing()
                        // is false.
                        dialog.cancel();
                        finish();
                        // Opens the Trainings screen as a new activity start, not by popping the
                        // back stack.
                        Intent intentstart = new Intent(CB_Step1.this ,Trainings.class);
                        startActivity(intentstart);
                    }
                });
                dCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // dismiss() does not invoke the cancel listener, so the quiz is resumed by
                        // calling onResume directly.
                        dialog.dismiss();
                        onResume();
                    }
                });
                dRest.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                        // Starts a new CB_Step1 whose onCreate rebuilds every field, so the test
                        // begins again at plate 1 with a score of 0 and the intro audio.
                        Intent intentstart = new Intent(CB_Step1.this ,CB_Step1.class);
                        startActivity(intentstart);
                    }
                });
                // A back press on the dialog cancels it, which resumes through onCancel just as
                // Continue does.
                dialog.setOnCancelListener(CB_Step1.this);
                dialog.show();
            }
        });

        jump=(Button)findViewById(R.id.xYoga_jump1);
        jump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses first, as the pause button does, so ticks or audio stop while a step is
                // being chosen.
                onPause();
                dialogjump= new Dialog(CB_Step1.this);
                dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogjump.setContentView(R.layout.dialogjump);
                dialogjump.setCancelable(true);
                jumptext=(TextView)dialogjump.findViewById(R.id.jumpdialogtext);
                jumpstep=(TextView)dialogjump.findViewById(R.id.jumpdialogstep);
                djumpCont=(Button)dialogjump.findViewById(R.id.jumpdialogcontinue);
                djumpJump=(Button)dialogjump.findViewById(R.id.jumpdialogjump);
                djumpLeft=(Button)dialogjump.findViewById(R.id.jumpLeft);
                djumpRight=(Button)dialogjump.findViewById(R.id.jumpRight);
                jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                // The chosen step lives only in this TextView's text; the arrow and Jump buttons
                // read it back with Integer.parseInt, so it must stay a plain integer.
                jumpstep.setText("1");
                jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
                jumptext.setText("Choose a step you would like to jump to!");
                djumpCont.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogjump.dismiss();
                        onResume();
                    }
                });
                djumpJump.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The value read here is kept within 1 to 8 by the arrow buttons.
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        dialogjump.cancel();
                        finish();
                        Intent intentstart = null;
                        try {
                            // Builds the class name from the step number, for example step 3 gives
                            // com.drasanix.eyetrainerpro.Hyper_Step3, and loads that class by
                            // reflection to make the Intent.
                            intentstart = new Intent(CB_Step1.this ,Class.forName("com.drasanix.eyetrainerpro.Hyper_Step"+stepx ));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        startActivity(intentstart);
                    }
                });
                djumpLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        // Left wraps from 1 back to 8, for example 2 → 1 → 8, so the shown step
                        // cycles through 1 to 8.
                        if (stepx==1)
                        {
                            stepx=8;
                        }else{
                            stepx--;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                djumpRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        stepx=Integer.parseInt(jumpstep.getText().toString());
                        // Right wraps from 8 to 1, for example 7 → 8 → 1, the mirror of the left
                        // button.
                        if (stepx==8)
                        {
                            stepx=1;
                        }else{
                            stepx++;
                        }
                        jumpstep.setText(String.valueOf(stepx));
                    }
                });
                // A back press on this dialog cancels it and resumes through onCancel; Continue
                // resumes directly because dismiss() skips the listener.
                dialogjump.setOnCancelListener(CB_Step1.this);
                dialogjump.show();
            }
        });
    }

		/**
		 * Runs on the Timer's background thread. Clearing mediaPlayer on every tick keeps onPause
		 * and onResume on the timer path, and runOnUiThread moves the view work to the main
		 * thread, the only thread allowed to touch views.
		 */
		private void TimerMethod()
        {
            mediaPlayer=null;
            runOnUiThread(Timer_Tick);
        }
		
		// Even phases show a plate for 10 ticks, odd phases ask for the number seen on it.
		private Runnable Timer_Tick = new Runnable() {
			// Each tick enters at most one phase block. Each even block and the odd block after it
			// are joined by else-if, and every pair is a separate if, yet an even block only moves
			// phase to an odd value that no later test matches. A phase change made inside a block
			// is therefore handled on the next tick.
			public void run() {
	             voice_controller=1;
	             
	             // First plate block; unlike the later plate blocks it does not clear et, because
	             // no answer has been typed yet.
	             if(phase==0){ 
	            		             		 
	            	 plateImage.setVisibility(View.VISIBLE);
	            	 tv.setVisibility(View.GONE);
	            	 et.setVisibility(View.GONE);
	            	 bt.setVisibility(View.GONE);
	            	 inst.setVisibility(View.VISIBLE);
	 				inst.setText("IDENTIFY");
	            	 // Closes any keyboard still open from a previous screen, using the window
	            	 // token of the answer field.
	            	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	 imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	            	 tv2.setText("Step "+stepcounter+"/15");
	            	 plateImage.setBackgroundResource(R.drawable.plate1);
	            	 // stat runs 1 to 10 on plate1; at 10 the phase becomes 1 and the question
	            	 // replaces the plate on the next tick.
	            	 stat=stat+1;
	            	 if(stat==10){
	            	 phase=1;
	            	}
	            	 
	            	}else if(phase==1)
	            	{
		            	// stat is reset so the next plate block counts its ten ticks from 1 again.
		            	stat=0;
	            		 // Stops the ticks while the user types. The fresh Timer is made now
	            		 // because the cancelled one could not accept the task that the submit
	            		 // button schedules.
	            		 myTimer.cancel();
	                     myTimer=new Timer();
	            		 plateImage.setVisibility(View.GONE);
	                 	 tv.setVisibility(View.VISIBLE);
	                 	 et.setVisibility(View.VISIBLE);
	                 	 bt.setVisibility(View.VISIBLE);
	                 	 inst.setVisibility(View.GONE);
	                 	 tv.setText("What number did you see?");
	                 	// setOnClickListener replaces the previous question's listener, so a press
	                 	// always scores against the plate just shown and then sets the next even
	                 	// phase.
	                 	bt.setOnClickListener(new View.OnClickListener() {
	                 		public void onClick(View v) {
	                 			// phase is set before ticking restarts, so the first new tick,
	                 			// which runs at once, already shows plate2.
	                 			phase=2;
	                 			stepcounter=stepcounter+1;
	                 			// Only the exact text "12" scores here; an empty field or "12 " is
	                 			// taken as a wrong answer, and the step still advances.
	                 			if(et.getText().toString().equals("12")){
	                 			correctcounter=correctcounter+1;
	                 			}
		            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            			 // toggleSoftInput flips the keyboard's current state; the next
		            			 // plate block hides it again with hideSoftInputFromWindow.
		            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	    					     // Ticks restart at once on the Timer created when this question
	    					     // appeared, with no initial delay.
	    					     myTimer.schedule(new TimerTask() {
				         	        @Override
				         	        public void run() {
				         	         TimerMethod();
				         	        }

				         	        }, 0,del);
	                 		}
	                 	});
	            	 }
	            	 
	            	 // Same tick logic as phase 0 for plate2. It also empties et on each tick, so
	            	 // the previous answer is not shown when the next question appears.
	            	 if(phase==2){ 		             		 
	            		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            	 imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		            	 plateImage.setVisibility(View.VISIBLE);
		            	 tv.setVisibility(View.GONE);
		            	 et.setVisibility(View.GONE);
		            	 bt.setVisibility(View.GONE);
		            	 inst.setVisibility(View.VISIBLE);
		            	 et.setText("");
		            	 // stepcounter already grew on submit, so this label now reads "Step
		            	 // 2/15".
		            	 tv2.setText("Step "+stepcounter+"/15");
		            	 plateImage.setBackgroundResource(R.drawable.plate2);
		            	 stat=stat+1;
		            	 // After ten ticks on plate2 the phase becomes 3, and the second question
		            	 // appears on the next tick.
		            	 if(stat==10){
		            	 phase=3;
		            	}
		            	}else if(phase==3)
		            	{
			            	// Same as phase 1 except that et is emptied again here before the
			            	// field is shown.
			            	stat=0;
		            		 myTimer.cancel();
		                     myTimer=new Timer();
		                     et.setText("");
		            		 plateImage.setVisibility(View.GONE);
		                 	 tv.setVisibility(View.VISIBLE);
		                 	 et.setVisibility(View.VISIBLE);
		                 	 bt.setVisibility(View.VISIBLE);
		                 	 inst.setVisibility(View.GONE);
		                 	 tv.setText("What number did you see?");
		                 	bt.setOnClickListener(new View.OnClickListener() {
		                 		public void onClick(View v) {
		                 			phase=4;
		                 			stepcounter=stepcounter+1;
		                 		// The second answer must equal "8" exactly to add to
		                 		// correctcounter.
		                 		if(et.getText().toString().equals("8")){
		                 			correctcounter=correctcounter+1;
		                 			}
			            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		    					     myTimer.schedule(new TimerTask() {
					         	        @Override
					         	        public void run() {
					         	         TimerMethod();
					         	        }

					         	        }, 0,del);
		                 		}
		                 	});
		            	 }

		            // Plate3 block; it follows the phase 2 pattern and hands over to phase 5 after
		            // ten ticks.
		            if(phase==4){ 		             		 
		        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			            plateImage.setVisibility(View.VISIBLE);
			            tv.setVisibility(View.GONE);
			            et.setVisibility(View.GONE);
			            bt.setVisibility(View.GONE);
			            inst.setVisibility(View.VISIBLE);
			            et.setText("");
			            tv2.setText("Step "+stepcounter+"/15");
			            plateImage.setBackgroundResource(R.drawable.plate3);
			            stat=stat+1;
			            	if(stat==10){
			            	 phase=5;
			            	}
			                    }else if(phase==5)
			            	{
		            	// Third question; the field text is kept unless a plate block ran after
		            	// the last submit.
		            	stat=0;
			            		 myTimer.cancel();
			                     myTimer=new Timer();
			            		 plateImage.setVisibility(View.GONE);
			                 	 tv.setVisibility(View.VISIBLE);
			                 	 et.setVisibility(View.VISIBLE);
			                 	 bt.setVisibility(View.VISIBLE);
			                 	 inst.setVisibility(View.GONE);
			                 	 tv.setText("What number did you see?");
			                 	bt.setOnClickListener(new View.OnClickListener() {
			                 		public void onClick(View v) {
			                 			phase=6;
			                 			stepcounter=stepcounter+1;
			                 		// The third answer scores only as the exact text "29".
			                 		if(et.getText().toString().equals("29")){
			                 			correctcounter=correctcounter+1;
			                 			}
				            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			    					     myTimer.schedule(new TimerTask() {
						         	        @Override
						         	        public void run() {
						         	         TimerMethod();
						         	        }

						         	        }, 0,del);
			                 		}
			                 	});
			            	 }

			            // Plate4 block; the label now reads "Step 4/15".
			            if(phase==6){ 		             		 
			        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				            plateImage.setVisibility(View.VISIBLE);
				            tv.setVisibility(View.GONE);
				            et.setVisibility(View.GONE);
				            bt.setVisibility(View.GONE);
				            inst.setVisibility(View.VISIBLE);
				            et.setText("");
				            tv2.setText("Step "+stepcounter+"/15");
				            plateImage.setBackgroundResource(R.drawable.plate4);
				            stat=stat+1;
				            	if(stat==10){
				            	 phase=7;
				            	}
				                    }else if(phase==7)
				            	{
			            	// Fourth question, handled like the others: it stops the ticks, resets
			            	// stat and installs a new submit listener.
			            	stat=0;
				            		 myTimer.cancel();
				                     myTimer=new Timer();
				            		 plateImage.setVisibility(View.GONE);
				                 	 tv.setVisibility(View.VISIBLE);
				                 	 et.setVisibility(View.VISIBLE);
				                 	 bt.setVisibility(View.VISIBLE);
				                 	 inst.setVisibility(View.GONE);
				                 	 tv.setText("What number did you see?");
				                 	bt.setOnClickListener(new View.OnClickListener() {
				                 		public void onClick(View v) {
				                 			phase=8;
				                 			stepcounter=stepcounter+1;
				                 		// The fourth answer scores only as "5"; a submit moves the
				                 		// phase to 8.
				                 		if(et.getText().toString().equals("5")){
				                 			correctcounter=correctcounter+1;
				                 			}
					            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				    					     myTimer.schedule(new TimerTask() {
							         	        @Override
							         	        public void run() {
							         	         TimerMethod();
							         	        }

							         	        }, 0,del);
				                 		}
				                 	});
				            	 }

				            // Plate5 block, ten ticks as before.
				            if(phase==8){ 		             		 
				        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					            plateImage.setVisibility(View.VISIBLE);
					            tv.setVisibility(View.GONE);
					            et.setVisibility(View.GONE);
					            bt.setVisibility(View.GONE);
					            inst.setVisibility(View.VISIBLE);
					            et.setText("");
					            tv2.setText("Step "+stepcounter+"/15");
					            plateImage.setBackgroundResource(R.drawable.plate5);
					            stat=stat+1;
					            	if(stat==10){
					            	 phase=9;
					            	}
					                    }else if(phase==9)
					            	{
				            	// Fifth question; a new Timer is made here because the submit
				            	// handler schedules on myTimer.
				            	stat=0;
					            		 myTimer.cancel();
					                     myTimer=new Timer();
					            		 plateImage.setVisibility(View.GONE);
					                 	 tv.setVisibility(View.VISIBLE);
					                 	 et.setVisibility(View.VISIBLE);
					                 	 bt.setVisibility(View.VISIBLE);
					                 	 inst.setVisibility(View.GONE);
					                 	 tv.setText("What number did you see?");
					                 	bt.setOnClickListener(new View.OnClickListener() {
					                 		public void onClick(View v) {
					                 			phase=10;
					                 			stepcounter=stepcounter+1;
					                 		// The fifth answer scores only as "3".
					                 		if(et.getText().toString().equals("3")){
					                 			correctcounter=correctcounter+1;
					                 			}
						            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					    					     myTimer.schedule(new TimerTask() {
								         	        @Override
								         	        public void run() {
								         	         TimerMethod();
								         	        }

								         	        }, 0,del);
					                 		}
					                 	});
					            	 }

					            // Plate6 block; after ten ticks the phase becomes 11.
					            if(phase==10){ 		             		 
					        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
						            plateImage.setVisibility(View.VISIBLE);
						            tv.setVisibility(View.GONE);
						            et.setVisibility(View.GONE);
						            bt.setVisibility(View.GONE);
						            inst.setVisibility(View.VISIBLE);
						            et.setText("");
						            tv2.setText("Step "+stepcounter+"/15");
						            plateImage.setBackgroundResource(R.drawable.plate6);
						            stat=stat+1;
						            	if(stat==10){
						            	 phase=11;
						            	}
						                    }else if(phase==11)
						            	{
					            	// Sixth question block.
					            	stat=0;
						            		 myTimer.cancel();
						                     myTimer=new Timer();
						            		 plateImage.setVisibility(View.GONE);
						                 	 tv.setVisibility(View.VISIBLE);
						                 	 et.setVisibility(View.VISIBLE);
						                 	 bt.setVisibility(View.VISIBLE);
						                 	 inst.setVisibility(View.GONE);
						                 	 tv.setText("What number did you see?");
						                 	bt.setOnClickListener(new View.OnClickListener() {
						                 		public void onClick(View v) {
						                 			phase=12;
						                 			stepcounter=stepcounter+1;
						                 		// The sixth answer scores only as "15"; the submit
						                 		// moves the phase to 12.
						                 		if(et.getText().toString().equals("15")){
						                 			correctcounter=correctcounter+1;
						                 			}
							            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						    					     myTimer.schedule(new TimerTask() {
									         	        @Override
									         	        public void run() {
									         	         TimerMethod();
									         	        }

									         	        }, 0,del);
						                 		}
						                 	});
						            	 }

						            // Plate7 block.
						            if(phase==12){ 		             		 
						        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							            plateImage.setVisibility(View.VISIBLE);
							            tv.setVisibility(View.GONE);
							            et.setVisibility(View.GONE);
							            bt.setVisibility(View.GONE);
							            inst.setVisibility(View.VISIBLE);
							            et.setText("");
							            tv2.setText("Step "+stepcounter+"/15");
							            plateImage.setBackgroundResource(R.drawable.plate7);
							            stat=stat+1;
							            	if(stat==10){
							            	 phase=13;
							            	}
							                    }else if(phase==13)
							            	{
						            	// Seventh question block.
						            	stat=0;
							            		 myTimer.cancel();
							                     myTimer=new Timer();
							            		 plateImage.setVisibility(View.GONE);
							                 	 tv.setVisibility(View.VISIBLE);
							                 	 et.setVisibility(View.VISIBLE);
							                 	 bt.setVisibility(View.VISIBLE);
							                 	 inst.setVisibility(View.GONE);
							                 	 tv.setText("What number did you see?");
							                 	bt.setOnClickListener(new View.OnClickListener() {
							                 		public void onClick(View v) {
							                 			phase=14;
							                 			stepcounter=stepcounter+1;
							                 			// The seventh answer scores only as "74".
							                 			if(et.getText().toString().equals("74")){
							                 			correctcounter=correctcounter+1;
								                 			}
								            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
							    					     myTimer.schedule(new TimerTask() {
										         	        @Override
										         	        public void run() {
										         	         TimerMethod();
										         	        }

										         	        }, 0,del);
							                 		}
							                 	});
							            	 }

							            // Plate8 block; the label reads "Step 8/15".
							            if(phase==14){ 		             		 
							        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
								            plateImage.setVisibility(View.VISIBLE);
								            tv.setVisibility(View.GONE);
								            et.setVisibility(View.GONE);
								            bt.setVisibility(View.GONE);
								            inst.setVisibility(View.VISIBLE);
								            et.setText("");
								            tv2.setText("Step "+stepcounter+"/15");
								            plateImage.setBackgroundResource(R.drawable.plate8);
								            stat=stat+1;
								            	if(stat==10){
								            	 phase=15;
								            	}
								                    }else if(phase==15)
								            	{
							            	// Eighth question block.
							            	stat=0;
								            		 myTimer.cancel();
								                     myTimer=new Timer();
								            		 plateImage.setVisibility(View.GONE);
								                 	 tv.setVisibility(View.VISIBLE);
								                 	 et.setVisibility(View.VISIBLE);
								                 	 bt.setVisibility(View.VISIBLE);
								                 	 inst.setVisibility(View.GONE);
								                 	 tv.setText("What number did you see?");
								                 	bt.setOnClickListener(new View.OnClickListener() {
								                 		public void onClick(View v) {
								                 			phase=16;
								                 			stepcounter=stepcounter+1;
								                 			// The eighth answer scores only as "6".
								                 			if(et.getText().toString().equals("6")){
								                 			correctcounter=correctcounter+1;
								                 			}
									            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								    					     myTimer.schedule(new TimerTask() {
											         	        @Override
											         	        public void run() {
											         	         TimerMethod();
											         	        }

											         	        }, 0,del);
								                 		}
								                 	});
								            	 }

								            // Plate9 block.
								            if(phase==16){ 		             		 
								        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								        	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
									            plateImage.setVisibility(View.VISIBLE);
									            tv.setVisibility(View.GONE);
									            et.setVisibility(View.GONE);
									            bt.setVisibility(View.GONE);
									            inst.setVisibility(View.VISIBLE);
									            et.setText("");
									            tv2.setText("Step "+stepcounter+"/15");
									            plateImage.setBackgroundResource(R.drawable.plate9);
									            stat=stat+1;
									            	if(stat==10){
									            	 phase=17;
									            	}
									                    }else if(phase==17)
									            	{
								            	// Ninth question block.
								            	stat=0;
									            		 myTimer.cancel();
									                     myTimer=new Timer();
									            		 plateImage.setVisibility(View.GONE);
									                 	 tv.setVisibility(View.VISIBLE);
									                 	 et.setVisibility(View.VISIBLE);
									                 	 bt.setVisibility(View.VISIBLE);
									                 	 inst.setVisibility(View.GONE);
									                 	 tv.setText("What number did you see?");
									                 	bt.setOnClickListener(new View.OnClickListener() {
									                 		public void onClick(View v) {
									                 			phase=18;
									                 			stepcounter=stepcounter+1;
									                 			// The ninth answer scores only as "45"; the submit
									                 			// moves the phase to 18.
									                 			if(et.getText().toString().equals("45")){
									                 			correctcounter=correctcounter+1;
									                 			}
										            			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										            			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
									    					     myTimer.schedule(new TimerTask() {
												         	        @Override
												         	        public void run() {
												         	         TimerMethod();
												         	        }

												         	        }, 0,del);
									                 		}
									                 	});
									            	 }

													// Plate10 block.
													if(phase==18){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.VISIBLE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.VISIBLE);
														et.setText("");
																		tv2.setText("Step "+stepcounter+"/15");
														plateImage.setBackgroundResource(R.drawable.plate10);
														stat=stat+1;
														if(stat==10){
															phase=19;
														}
													}else if(phase==19)
													{
														// Tenth question block.
														stat=0;
														myTimer.cancel();
														myTimer=new Timer();
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.VISIBLE);
														et.setVisibility(View.VISIBLE);
														bt.setVisibility(View.VISIBLE);
														inst.setVisibility(View.GONE);
														tv.setText("What number did you see?");
														bt.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																phase=20;
																stepcounter=stepcounter+1;
																// The tenth answer scores only as "5".
																if(et.getText().toString().equals("5")){
																	correctcounter=correctcounter+1;
																}
																InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
																myTimer.schedule(new TimerTask() {
																	@Override
																	public void run() {
																		TimerMethod();
																	}

																}, 0,del);
															}
														});
													}

													// Plate11 block.
													if(phase==20){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.VISIBLE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.VISIBLE);
														et.setText("");
														tv2.setText("Step "+stepcounter+"/15");
														plateImage.setBackgroundResource(R.drawable.plate11);
														stat=stat+1;
														if(stat==10){
															phase=21;
														}
													}else if(phase==21)
													{
														// Eleventh question block.
														stat=0;
														myTimer.cancel();
														myTimer=new Timer();
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.VISIBLE);
														et.setVisibility(View.VISIBLE);
														bt.setVisibility(View.VISIBLE);
														inst.setVisibility(View.GONE);
														tv.setText("What number did you see?");
														bt.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																phase=22;
																stepcounter=stepcounter+1;
																// The eleventh answer scores only as "7".
																if(et.getText().toString().equals("7")){
																	correctcounter=correctcounter+1;
																}
																InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
																myTimer.schedule(new TimerTask() {
																	@Override
																	public void run() {
																		TimerMethod();
																	}

																}, 0,del);
															}
														});
													}

													// Plate12 block.
													if(phase==22){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.VISIBLE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.VISIBLE);
														et.setText("");
														tv2.setText("Step "+stepcounter+"/15");
														plateImage.setBackgroundResource(R.drawable.plate12);
														stat=stat+1;
														if(stat==10){
															phase=23;
														}
													}else if(phase==23)
													{
														// Twelfth question block.
														stat=0;
														myTimer.cancel();
														myTimer=new Timer();
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.VISIBLE);
														et.setVisibility(View.VISIBLE);
														bt.setVisibility(View.VISIBLE);
														inst.setVisibility(View.GONE);
														tv.setText("What number did you see?");
														bt.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																phase=24;
																stepcounter=stepcounter+1;
																// The twelfth answer scores only as "16".
																if(et.getText().toString().equals("16")){
																	correctcounter=correctcounter+1;
																}
																InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
																myTimer.schedule(new TimerTask() {
																	@Override
																	public void run() {
																		TimerMethod();
																	}

																}, 0,del);
															}
														});
													}

													// Plate13 block.
													if(phase==24){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.VISIBLE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.VISIBLE);
														et.setText("");
														tv2.setText("Step "+stepcounter+"/15");
														plateImage.setBackgroundResource(R.drawable.plate13);
														stat=stat+1;
														if(stat==10){
															phase=25;
														}
													}else if(phase==25)
													{
														// Thirteenth question block.
														stat=0;
														myTimer.cancel();
														myTimer=new Timer();
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.VISIBLE);
														et.setVisibility(View.VISIBLE);
														bt.setVisibility(View.VISIBLE);
														inst.setVisibility(View.GONE);
														tv.setText("What number did you see?");
														bt.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																phase=26;
																stepcounter=stepcounter+1;
																// The thirteenth answer scores only as "73".
																if(et.getText().toString().equals("73")){
																	correctcounter=correctcounter+1;
																}
																InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
																myTimer.schedule(new TimerTask() {
																	@Override
																	public void run() {
																		TimerMethod();
																	}

																}, 0,del);
															}
														});
													}

													// Plate14 block.
													if(phase==26){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.VISIBLE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.VISIBLE);
														et.setText("");
														tv2.setText("Step "+stepcounter+"/15");
														plateImage.setBackgroundResource(R.drawable.plate14);
														stat=stat+1;
														if(stat==10){
															phase=27;
														}
													}else if(phase==27)
													{
														// Fourteenth question block.
														stat=0;
														myTimer.cancel();
														myTimer=new Timer();
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.VISIBLE);
														et.setVisibility(View.VISIBLE);
														bt.setVisibility(View.VISIBLE);
														inst.setVisibility(View.GONE);
														tv.setText("What number did you see?");
														bt.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																phase=28;
																stepcounter=stepcounter+1;
																// The fourteenth answer scores only as "26".
																if(et.getText().toString().equals("26")){
																	correctcounter=correctcounter+1;
																}
																InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
																myTimer.schedule(new TimerTask() {
																	@Override
																	public void run() {
																		TimerMethod();
																	}

																}, 0,del);
															}
														});
													}

													// Last plate block, plate15, shown as "Step 15/15".
													if(phase==28){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.VISIBLE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.VISIBLE);
														et.setText("");
														tv2.setText("Step "+stepcounter+"/15");
														plateImage.setBackgroundResource(R.drawable.plate15);
														stat=stat+1;
														if(stat==10){
															phase=29;
														}
													}else if(phase==29)
													{
														// Last question block; its submit leads to the
														// result screen instead of another plate.
														stat=0;
														myTimer.cancel();
														myTimer=new Timer();
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.VISIBLE);
														et.setVisibility(View.VISIBLE);
														bt.setVisibility(View.VISIBLE);
														inst.setVisibility(View.GONE);
														tv.setText("What number did you see?");
														bt.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																// Moving to 30 ends the quiz; stepcounter becomes
																// 16, but tv2 is hidden from the next tick on, so
																// that value is never shown.
																phase=30;
																stepcounter=stepcounter+1;
																// The fifteenth answer scores only as "42", which
																// makes correctcounter final once this handler
																// returns.
																if(et.getText().toString().equals("42")){
																	correctcounter=correctcounter+1;
																}
																InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
																myTimer.schedule(new TimerTask() {
																	@Override
																	public void run() {
																		TimerMethod();
																	}

																}, 0,del);
															}
														});
													}

													// Result screen. It hides every quiz widget and the
													// lay container and shows tv3 and bt2. The timer is
													// not cancelled in this block, so it runs again on
													// every tick and re-sets the same text and listener.
													if(phase==30){
														InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
														plateImage.setVisibility(View.GONE);
														tv.setVisibility(View.GONE);
														et.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														inst.setVisibility(View.GONE);
														bt.setVisibility(View.GONE);
														tv2.setVisibility(View.GONE);
														lay.setVisibility(View.GONE);
														tv3.setVisibility(View.VISIBLE);
														bt2.setVisibility(View.VISIBLE);
														// The four bands split 0 to 15 with no gap or
														// overlap: 12–15, 9–11, 7–8 and 0–6. For example, 10
														// correct picks the second band and 6 picks the
														// last.
														if(correctcounter>=12){
															tv3.setText("Your Result: "+correctcounter+"/15"+"\n"+"You are not color blind."+"\n"+"\n"+"For more precise results please contact an eye doctor. Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
														}
														if(correctcounter==10 || correctcounter==11 || correctcounter==9){
															tv3.setText("Your Result: "+correctcounter+"/15"+"\n"+"You might have slight red-green color blindness."+"\n"+"\n"+"For more precise results please contact an eye doctor. Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
														}
														if(correctcounter==8 || correctcounter==7){
															tv3.setText("Your Result: "+correctcounter+"/15"+"\n"+"You might have serious red-green color blindness."+"\n"+"\n"+"For more precise results please contact an eye doctor. Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
														}
														// correctcounter only ever grows from 0, so this
														// band covers 0 to 6.
														if(correctcounter<7){
															tv3.setText("Your Result: "+correctcounter+"/15"+"\n"+"You are color blind."+"\n"+"\n"+"For more precise results please contact an eye doctor. Please note that various mobile phones may reproduce colors in very different ways, so this result are only for guiding purposes.");
														}
														// Finishing before starting Trainings removes this
														// test from the back stack.
														bt2.setOnClickListener(new View.OnClickListener(){
														public void onClick(View v) {
														finish();
                                                        Intent intentstart = new Intent(CB_Step1.this ,Trainings.class);
                                                        startActivity(intentstart);
														}
														});
													}
	}

	    };
	    
	
	    /**
	     * Back opens a quit-or-continue dialog instead of leaving, and returning true consumes the
	     * key so the default back handling does not run.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    	
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	             quitRequested=1;
	             // Stops the audio or the ticks while the dialog is open, as the pause button
	             // does.
	             onPause();
	        dialog= new Dialog(CB_Step1.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogback);
			// A back press on this dialog cancels it, and onCancel then resumes the quiz.
			dialog.setCancelable(true);  
			dialog.setOnCancelListener(this);
			dialogtext=(TextView)dialog.findViewById(R.id.dialogtext);
			dQuit=(Button)dialog.findViewById(R.id.dialogQuit);
			dCont=(Button)dialog.findViewById(R.id.dialogContinue);
			dRest=(Button)dialog.findViewById(R.id.dialogRestartStep);
            // This dialog offers only Quit and Continue; the restart button from the shared layout
            // is hidden.
            dRest.setVisibility(View.GONE);
			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
			dialogtext.setText("If you wish to quit from the test, press Quit. You can continue the test by pressing Continue.\n\n\n\n");
			dQuit.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					myTimer.cancel();
					dialog.cancel();
					finish();
		            Intent intentstart = new Intent(CB_Step1.this ,Trainings.class);
					startActivity(intentstart);
				}
			});
			// Continue uses cancel() rather than dismiss(), so the quiz resumes through onCancel
			// instead of a direct onResume call.
			dCont.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dRest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					finish();
		            Intent intentstart = new Intent(CB_Step1.this ,CB_Step1.class);
			    	startActivity(intentstart);
				}
			});
	        dialog.show();
	        
	            return true;
	        }
	        
	        // Any key other than back gets the default Activity handling.
	        return super.onKeyDown(keyCode, event);
	    }

	    /**
	     * Called by the system and directly by the pause, jump and back handlers. While the intro
	     * is still playing it pauses the player and saves its position. Once the intro is over it
	     * cancels the timer, and ticks stop until onResume schedules a new task.
	     */
	    @Override
	    protected void onPause()
	    {
	    	super.onPause();
	    	if(mediaPlayer==null)
	    	{
	    		// paused is set on both paths; onResume reads it to decide whether to restart
	    		// ticks or playback.
	    		paused=1;
	    		myTimer.cancel();
	    	}
	    	else if (mediaPlayer!=null)
            {
                paused=1;
                mediaPlayer.pause();
                length=mediaPlayer.getCurrentPosition();
	    	}
	    }
	    
	    
	    /**
	     * Mirrors onPause. On the timer path it replaces the Timer and reschedules only after a
	     * pause. On the audio path it resumes playback from the saved position and attaches a
	     * listener that starts the ticks when the intro ends.
	     */
	    @Override
	    protected void onResume(){
	    	super.onResume();
	        if(mediaPlayer==null)
		    {
		    	// Cancelling before replacing means no older Timer keeps ticking beside the new
		    	// one when onResume runs more than once.
		    	myTimer.cancel();
		    	myTimer=new Timer();
		    	// Resuming during a plate phase keeps stat, so a plate paused at stat 4 stays for
		    	// six more ticks. Resuming during a question runs that question block again, which
		    	// redraws the prompt and stops the ticks, and the typed text is kept.
		    	if(paused==1){
                    myTimer.schedule(new TimerTask() {
		         	        @Override
		         	        public void run() {
		         	         TimerMethod();
		         	        }

		         	        }, 0,del);
            }
		    }
	        else if (mediaPlayer!=null)
            {
                // mediaStarted is read only in onCreate, so setting it here has no effect on the
                // running instance.
                mediaStarted=1;
                if (paused==1) {
                    // Resumes the intro where onPause stopped it, using the position saved in
                    // length.
                    mediaPlayer.seekTo(length);
                    mediaPlayer.start();
                    // Replaces the onCreate listener; this one schedules ticks without testing
                    // paused, which stays 1 from here on.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                        	CB_Step1.this.mediaPlayer = null;
                            myTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    TimerMethod();
                                    mp.release();
                                }
                            }, 0, del);
                        }
                    });
                }
            }

	    }
	    
	    /**
	     * Shared by every dialog built here. Resuming is skipped once the activity is finishing,
	     * as after Quit, Restart or Jump.
	     */
	    @Override
	    public void onCancel(DialogInterface dialog) {
			if (!isFinishing()) {
				onResume();
			}
      }


	/**
	 * mediaPlayer is still set only if the intro never completed, since both completion listeners
	 * clear it, so this releases a player that no timer task holds.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) mediaPlayer.release();
	}
}
