/*
 * Runs one guided eye-exercise step. An intro audio clip plays first; then a java.util.Timer fires
 * every del milliseconds and posts Timer_Tick to the UI thread, which alternates rubbing (two
 * swapping hand images and a rub sound) with palming (a palm image and sound). After three
 * rub/palm cycles it stops the timer, releases the players, finishes and opens Congrat. The paused
 * flag, the saved clip position and whether diplopiaClip is null decide whether onPause and
 * onResume pause the clip or cancel and rebuild the timer. A pause dialog (from the button or the
 * Back key) and a jump dialog call onPause and onResume directly to freeze and restart that cycle.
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

/**
 * Implements OnCancelListener so that both dialogs send their cancellation to onCancel, which
 * resumes the step.
 */
public class Dip_Step3 extends Activity implements DialogInterface.OnCancelListener {
	
	ImageView palmImage;
	ImageView rubImage;
	Timer myTimer;
	Timer myTimer2;
	Button pauseb;
	Button jump;
	TextView help;
	TextView inst;
	/**
	 * Toggles between 0 and 1 on each rubbing tick to swap between the two rub images; it is not
	 * read while palming.
	 */
	int phase = 0; // 0 = etap1 , 1 = etap2
	/**
	 * Timer period in milliseconds; the rub and palm durations below are counted in these ticks.
	 */
	long del = 200;
	MediaPlayer palm;
	MediaPlayer rub;
	MediaPlayer diplopiaClip;
	/**
	 * Rubbing ticks in the current cycle; at 15 (3 s at del = 200) it resets and the state becomes
	 * palming.
	 */
	int rub_stat = 0;
	String state = "rubbing"; // vagy a palmin toljuk vagy nem
	int inTimer = 0;
	/**
	 * Palming ticks; at 30 (6 s at del = 200) the cycle ends.
	 */
	int palmcounter = 0;
	/**
	 * Completed rub/palm cycles; the third one ends the step.
	 */
	int intentcounter = 0;
	/**
	 * Set to 1 after the first rubbing tick, so that branch starts the rub sound only once; later
	 * cycles start it from the palming branch instead.
	 */
	int voice_controller = 0;
	/**
	 * Set to 1 by onPause and reset only in onCreate, so after the first pause onResume
	 * reschedules the timer.
	 */
	int paused = 0; // jelzi ha a felhasznalo kinyomta
	int resumeFlag = 0;
	String intentclass;
	int length; // hanyadik ezredmasodpercnel all le a Clip
	int stepx; // ugras a lepesek kozt
	Dialog dialog; // gombra visszat felugro ablak
	TextView dialogtext;
	Button dQuit;
	Button dCont;
	Button dRest;
	Dialog dialogjump; // gomb felugro ablak
	TextView jumptext;
	TextView jumpstep;
	Button djumpCont;
	Button djumpJump;
	Button djumpLeft;
	Button djumpRight;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xdip_step3);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        pauseb = (Button)findViewById(R.id.pauseb1);
        
        help = (TextView)findViewById(R.id.Step1help);
        inst = (TextView)findViewById(R.id.Step1inst);
    	help.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
    	inst.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
    	help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
    	inst.setText("STARTING");
        
        palmImage = (ImageView)findViewById(R.id.Step1fej);  
        rubImage = (ImageView)findViewById(R.id.Step1var);  
       
        palmImage.setBackgroundResource(R.drawable.fej_def);
        rubImage.setBackgroundResource(R.drawable.rub_one);
        
        palmImage.setVisibility(ImageView.INVISIBLE);
        
        phase = 0;
        palm = MediaPlayer.create(Dip_Step3.this, R.raw.palm);
        rub = MediaPlayer.create(Dip_Step3.this, R.raw.rub);
        diplopiaClip = MediaPlayer.create(Dip_Step3.this, R.raw.diplopia_c);
        
        myTimer = new Timer();
        paused = 0;
        
        diplopiaClip.setOnCompletionListener(new OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer diplopiaClip) {
				// Nulling the field tells onPause, onResume and TimerMethod that the intro is over
				// and the timer now drives the step.
				Dip_Step3.this.diplopiaClip = null;
				// If the user paused while the clip played, scheduling is left to onResume, which
				// installs its own completion listener.
				if (paused == 0) {
				myTimer.schedule(new TimerTask() {
					public void run() {
						TimerMethod();
						// The parameter shadows the field, so this refers to the finished clip
						// player, not to the field nulled above.
						diplopiaClip.release();
						}

				}, 0, del);
			}
				
			}
	
			
		});
        
        if (resumeFlag == 0)
        diplopiaClip.start();
        
        //-Pause button, jump osztalya, etc...------------------------------------------------
        
        pauseb.setOnClickListener (new OnClickListener() {

			public void onClick(View v) {
				// Showing a dialog does not pause the activity, so onPause is called directly to
				// pause the clip or cancel the timer while the dialog is up.
				onPause();
				dialog = new Dialog(Dip_Step3.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
               
                dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
                dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
                dCont = (Button)dialog.findViewById(R.id.dialogContinue);
                dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
                
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

                dQuit.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// Cancelling the timer first stops further ticks from using the players
    					// released next.
    					myTimer.cancel();
    					palm.release();
    					rub.release();
    					// onCancel checks isFinishing, so once finish() has run this cancel does
    					// not restart the timer.
    					dialog.cancel();
    					finish();

    			    	Intent intentstart = new Intent(Dip_Step3.this, Trainings.class);
    			    	Dip_Step3.this.startActivity(intentstart);	  
    				}
    			});
                
                dCont.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog.dismiss();
    					 // Restarts the clip from the saved position or rebuilds the timer,
    					 // depending on whether the intro has ended.
    					 onResume();
    				}
    			});
                
                dRest.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog.cancel();
    					finish();
    					// Restart launches a fresh instance of this activity, so every counter
    					// starts from zero again.
    					Intent intentstart = new Intent(Dip_Step3.this, Dip_Step3.class); 
    			    	Dip_Step3.this.startActivity(intentstart);	
    				}
    			});

                // Cancelling by Back or by an outside touch goes to onCancel, which resumes the
                // step like Continue.
                dialog.setOnCancelListener(Dip_Step3.this);
                dialog.show();
			}
        	
       });
        
        // This prebuilt dialog is the one the Back key reuses; the pause button builds its own
        // each time.
        dialog = new Dialog(Dip_Step3.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogback);
        dialog.setCancelable(true);
        
        
        dialogjump = new Dialog(Dip_Step3.this);
        dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogjump.setContentView(R.layout.dialogjump);
        dialogjump.setCancelable(true);
        
        jump = (Button)findViewById(R.id.jumps1);
        jump.setOnClickListener (new OnClickListener() {
			
        	
        	//-Jump button--------------------------------------------------------------------------------
        	
        	
        	public void onClick(View v) {

				onPause();
				dialogjump = new Dialog(Dip_Step3.this);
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
				// The picker starts at this step's number, 3.
				jumpstep.setText("3");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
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

    					// The displayed number is the chosen step, which stays within 1 to 3
    					// because the arrow buttons wrap.
    					stepx = Integer.parseInt(jumpstep.getText().toString());
    					dialogjump.cancel();
    					finish();
    					
    					Intent intentstart = null;
						try {
							// The target activity is looked up by name; for example, step 2 gives
							// com.drasanix.eyetrainerpro.Dip_Step2.
							intentstart = new Intent(Dip_Step3.this, Class.forName("com.drasanix.eyetrainerpro.Dip_Step"+stepx));
								
	    				} catch (ClassNotFoundException e) {
	    					e.printStackTrace();
	    				}
    					

				    	Dip_Step3.this.startActivity(intentstart);	  
    				}
    			});

				djumpLeft.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					stepx =  Integer.parseInt(jumpstep.getText().toString());
    					// Left wraps downward: 1 goes to 3, otherwise the number drops by one (3
    					// to 2 to 1).
    					if (stepx == 1) {
    						stepx = 3;
    					}
    					else {
    						stepx--;
    					}
    					jumpstep.setText(String.valueOf(stepx));
    				}
    			});

				djumpRight.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					stepx =  Integer.parseInt(jumpstep.getText().toString());
    					// Right wraps upward: 3 goes to 1, otherwise the number rises by one.
    					if (stepx == 3) {
    						stepx = 1;
    					}
    					else {
    						stepx++;
    					}
    					jumpstep.setText(String.valueOf(stepx));
    				}
    			});
				
				dialogjump.setOnCancelListener(Dip_Step3.this);
				dialogjump.show();
			}
        });
        
    }
	
    protected Handler _taskHandler = new Handler();
	protected Boolean isComplete = false;

	/**
	 * Each rubbing round lasts 15 ticks and each palming round 30, so one cycle is 45 ticks (about
	 * 9 s at del = 200), and three cycles take about 27 s after the intro clip.
	 */
	private Runnable Timer_Tick = new Runnable() {  // A timer minden tickjenel itt fut a rub/palm lepes
		public void run() {
			
			// Recreates any player whose field is null before it is started below.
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
				     
			    	// Both phase branches return, so a tick never also runs the palming block; a
			    	// switch to palming takes effect on the next tick.
			    	if (phase == 0) {
				    	rubImage.setVisibility(ImageView.VISIBLE);
			    		palmImage.setVisibility(ImageView.INVISIBLE);
			    		rubImage.setBackgroundResource(R.drawable.rub_one);
			    		phase = 1;
				    	inst.setText("RUB");
			    		rub_stat++;
			    		// The 15th tick switches the state and starts the palm cue; phase is reset
			    		// so the next rubbing round begins on rub_one.
			    		if (rub_stat == 15) {
			    			phase = 0; state = "palming"; 
			    			rub_stat = 0;
			    			palm.start();
			    		}
				    	return;
			    	}
			    	if (phase == 1) {
				    	rubImage.setVisibility(ImageView.VISIBLE);
			    		palmImage.setVisibility(ImageView.INVISIBLE);
			    		rubImage.setBackgroundResource(R.drawable.rub_two);
			    		phase = 0;
				    	inst.setText("RUB");
			    		rub_stat++;
			    		if (rub_stat == 15) {
			    			phase = 0; state = "palming"; 
			    			rub_stat = 0;
			    			palm.start();
			    		}
				    	return;
			    	}
				    
				 }
				 if (state.equals("palming")) {
					 rubImage.setVisibility(ImageView.INVISIBLE);
				     palmImage.setVisibility(ImageView.VISIBLE);
				     palmImage.setBackgroundResource(R.drawable.palm_pic);
				     palmcounter++;
			    	 inst.setText("PALM");
				     // On the 30th palming tick the cycle ends: the counters reset, the state
				     // returns to rubbing and intentcounter grows, so 1 and 2 continue and 3 ends
				     // the step.
				     if (palmcounter == 30) {
				    	 	palmcounter = 0;
				    	 	state = "rubbing";
				    	    intentcounter++;
							
				     		// voice_controller stays 1, so the rubbing branch will not start the
				     		// sound; cycles 2 and 3 start it here.
				     		if (intentcounter < 3) {
				    	 		avoidSoundproblem();
				    	 		rub.start();
				    	 		rub.setOnCompletionListener(new OnCompletionListener() {
				    				@Override
				    				public void onCompletion(MediaPlayer rub) {
				    				}
				    	    		
				    	    	});
				     		}
				     		if (intentcounter == 3) { // Itt kilepunk !
				     			avoidSoundproblem();
				     			
				     			// Cancelling the timer here keeps later ticks from touching the
				     			// players released next.
				     			myTimer.cancel();
								
				    			rub.release();
					    		palm.release();
					    		finish();
				     			
					    		Intent intentstart = new Intent(Dip_Step3.this, Congrat.class);
				    	    	Dip_Step3.this.startActivity(intentstart);
				     		}
				     }
				 }
		}
	};
	
	/**
	 * Called on the Timer thread. Timer_Tick changes views, so it is posted to the UI thread
	 * instead of being run here; clearing diplopiaClip marks the intro as over.
	 */
	private void TimerMethod()
	{
		diplopiaClip = null;
		this.runOnUiThread(Timer_Tick); // a Timer_Tick-et a UI szalon futtatja
	}

	/**
	 * Back opens the same pause dialog as the button, reusing the dialog built in onCreate and
	 * rebinding its listeners each time. Returning true consumes Back so the activity stays open;
	 * other keys get the default handling.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) { // Back gomb kezelese
		switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			onPause();
			dialogtext = (TextView)dialog.findViewById(R.id.dialogtext);
            dQuit = (Button)dialog.findViewById(R.id.dialogQuit);
            dCont = (Button)dialog.findViewById(R.id.dialogContinue);
            dRest = (Button)dialog.findViewById(R.id.dialogRestartStep);
            
            dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
            dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");

            dQuit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myTimer.cancel();
					palm.release();
					rub.release();
					dialog.cancel();
					finish();

			    	Intent intentstart = new Intent(Dip_Step3.this, Trainings.class);
			    	Dip_Step3.this.startActivity(intentstart);	  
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
					Intent intentstart = new Intent(Dip_Step3.this, Dip_Step3.class);
			    	Dip_Step3.this.startActivity(intentstart);	
				}
			});
            
			dialog.setOnCancelListener(Dip_Step3.this);
			dialog.show();
			return true;
		default:
		return super.onKeyDown(keycode, e);
		}
	}

	@Override
	protected void onPause() {
	        super.onPause();
	        // Once the intro is over, pausing means cancelling the timer; a cancelled Timer cannot
	        // be scheduled again, so onResume builds a new one. During the intro, the clip is
	        // paused instead and its position in ms is stored in length.
	        if (diplopiaClip == null) {
	        paused = 1;
	       
	        myTimer.cancel();
	    }
	        else if (diplopiaClip != null) {
	        	paused = 1;
	        	diplopiaClip.pause();
	        	length = diplopiaClip.getCurrentPosition();
	        } 
	       
	}

	@Override
	protected void onResume() {
	        super.onResume();
	        // This also runs right after onCreate; the clip is playing then and paused is 0, so
	        // nothing changes.
	        if (diplopiaClip == null) {
	        // Cancelling the current timer before replacing it keeps a repeated onResume call from
	        // leaving an earlier timer ticking alongside the new one.
	        myTimer.cancel();
	        myTimer = new Timer();
	        if (paused == 1) {
	        	myTimer.schedule(new TimerTask() {
	        		
		        	public void run() {
				
							TimerMethod();
						}
				}, 0, del);
	        	
	        }
	        }
	        else if (diplopiaClip != null) {
			        	resumeFlag = 1;
			        	if (paused == 1) {
			        		// Continues the clip from the position saved by onPause.
			        		diplopiaClip.seekTo(length);
				        	diplopiaClip.start();
						
				        	// Replaces the onCreate listener, which would skip scheduling because
				        	// paused is now 1; this listener schedules unconditionally.
				        	diplopiaClip.setOnCompletionListener(new OnCompletionListener(){

							public void onCompletion(MediaPlayer diplopiaClip) {
								Dip_Step3.this.diplopiaClip = null;
			
								myTimer.schedule(new TimerTask() {
									public void run() {
										TimerMethod();
										diplopiaClip.release();
										}

								}, 0, del);
							}
						});
			        	}
	        	
	        }

	}
	
	/**
	 * Recreates rub or palm from their raw resources when the field is null, for example after
	 * killSound.
	 */
	protected void avoidSoundproblem() {
		if (rub == null)
			 rub = MediaPlayer.create(Dip_Step3.this, R.raw.rub);
		if (palm == null)
			palm = MediaPlayer.create(Dip_Step3.this, R.raw.palm);
	}
	
	private AudioManager audio;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundsMap;
    int soundID = 1;
    
    /**
     * Nulling rub makes the next avoidSoundproblem call create a new rub player.
     */
    public void killSound() {
    	rub = null;
    }
    
    /**
     * Plays at the music stream's volume as a fraction of its maximum: for example, 6 of 15 gives
     * 0.4 on both channels, with priority 1, no loop and rate fSpeed. The sound key is mapped to a
     * pool id through soundsMap.
     */
    public void playSound(int sound, float fSpeed)
    {
    	 AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
         float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
         float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
         float volume = streamVolumeCurrent / streamVolumeMax;
        
        this.soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, fSpeed);
    }


	@Override
	public void onCancel(DialogInterface dialog) {
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases whichever players are still referenced.
		super.onDestroy();
		if (palm != null) palm.release();
		if (rub != null) rub.release();
		if (diplopiaClip != null) diplopiaClip.release();
	}
}
