/*
 * Runs a head-palming exercise step: an intro track plays, then a 200 ms timer drives a rub/palm
 * animation on the UI thread, and after three rub-and-palm cycles the activity hands off to
 * Head_Step4. The headMusic field being null is the shared signal that the intro has ended, and
 * onPause, onResume and the tick all branch on it. Pause and jump dialogs call onPause and
 * onResume directly to freeze and restart the loop. Quitting, restarting or jumping finishes this
 * activity before starting the next one.
 */
package com.drasanix.eyetrainerpro;

import android.annotation.SuppressLint;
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

public class Head_Step3 extends Activity implements DialogInterface.OnCancelListener{

	ImageView palmImage,rubImage;
	Button pauseb;
	/**
	 * Timer period in milliseconds; every tick count below is measured in these steps.
	 */
	long del=200;	
	/**
	 * rubFrame toggles between 0 and 1 to alternate the two rub drawables on each tick.
	 */
	int rubFrame=0,musicStarted=0;
	Dialog dialog,dialogjump;
	TextView dialogtext;
	Button dQuit,dCont,dRest;
	Button jump,djumpCont,djumpJump,djumpLeft,djumpRight;
	TextView jumptext,jumpstep;
	TextView help,inst;
	Timer myTimer=null;
	Timer myTimer2;
	private AudioManager audio;
	MediaPlayer palmSound=null,rubSound=null,headMusic=null;
	/**
	 * Ticks spent rubbing in the current cycle; reaching 15 switches to palming.
	 */
	int rub_stat=0;
	int stepx=0;
	String state="rubbing";
	/**
	 * palmcounter counts palming ticks, intentcounter counts finished cycles, and voice_controller
	 * makes the first rubbing tick start the rub sound only once.
	 */
	int inTimer=0,palmcounter=0,intentcounter=0,voice_controller=0;
	/**
	 * paused is set to 1 by onPause; length keeps the intro playback position so onResume can seek
	 * back to it.
	 */
	int paused=0,length;
	
	int soundID=1;
	private SoundPool soundPool;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> soundsMap;
	
	protected Handler _taskHandler = new Handler();
	
	protected Boolean isComplete = false;
	
	String intentclass;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		setContentView(R.layout.xhead_step3);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        pauseb=(Button) findViewById(R.id.pauseb1);
    	help=(TextView) findViewById(R.id.Step1help);
    	inst=(TextView) findViewById(R.id.Step1inst);
    	help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    	inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    	help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
    	inst.setText("STARTING");
    	palmImage=(ImageView) findViewById(R.id.Step1fej);
    	rubImage=(ImageView) findViewById(R.id.Step1var);
    	palmImage.setBackgroundResource(R.drawable.fej_def);
    	rubImage.setBackgroundResource(R.drawable.rub_one);
    	palmImage.setVisibility(View.INVISIBLE);
    	rubFrame=0;
    	palmSound=MediaPlayer.create(this,R.raw.palm);
    	rubSound=MediaPlayer.create(this,R.raw.rub);
    	headMusic=MediaPlayer.create(this,R.raw.head_c);
    	myTimer=new Timer();
		paused=0;
		// When the intro ends, the field is cleared so later pause/resume calls take the timer
		// branch, and the tick loop starts at once unless the screen is paused.
		headMusic.setOnCompletionListener(new OnCompletionListener(){
			public void onCompletion(final MediaPlayer headMusic){
				Head_Step3.this.headMusic = null;
				if(paused==0){
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
							// This headMusic is the completed player passed to the listener, not
							// the field, which was already set to null.
							headMusic.release();
						}
						
					}, 0, del);
				}
			}
		});
		
		// musicStarted is only set by onResume, which runs after onCreate, so the intro starts
		// here on each creation.
		if(musicStarted==0){headMusic.start();}
		pauseb.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {    			
    			// Calling onPause here stops the timer or pauses the intro while the dialog is
    			// open.
    			onPause();    			
    			dialog = new Dialog(Head_Step3.this);
    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialog.setContentView(R.layout.dialogback);
    			dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
    			dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
    			dCont=(Button) dialog.findViewById(R.id.dialogContinue);
    			dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
    			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
    			dQuit.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					myTimer.cancel();
    					palmSound.release();
    					rubSound.release();
    					dialog.cancel();
    					finish();
    			    	Intent intentstart = new Intent(Head_Step3.this, Trainings.class);
    			    	startActivity(intentstart);
    				}
    			});
    			dCont.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					dialog.dismiss();
    					// Resuming recreates the timer, because a cancelled Timer cannot schedule
    					// new tasks.
    					onResume();
    				}
    			});
    			dRest.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					dialog.cancel();
    					finish();
    			    	Intent intentstart = new Intent(Head_Step3.this,Head_Step3.class);
    			    	startActivity(intentstart);	
    				}
    			});
    			dialog.setOnCancelListener(Head_Step3.this);
    			dialog.show();
    		}});
		// Prebuilt dialogs; the back key reuses this one, while the buttons build fresh ones.
		dialog=new Dialog(Head_Step3.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogback);
		dialog.setCancelable(true);
		dialogjump=new Dialog(Head_Step3.this);
		dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogjump.setContentView(R.layout.dialogjump);
		dialogjump.setCancelable(true);
    	jump=(Button) findViewById(R.id.jumps1);
    	jump.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onPause();
    			dialogjump = new Dialog(Head_Step3.this);
    			dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			dialogjump.setContentView(R.layout.dialogjump);
    			dialogjump.setCancelable(true);
    			jumptext=(TextView) dialogjump.findViewById(R.id.jumpdialogtext);
    			jumpstep=(TextView) dialogjump.findViewById(R.id.jumpdialogstep);
    			djumpCont=(Button) dialogjump.findViewById(R.id.jumpdialogcontinue);
    			djumpJump=(Button) dialogjump.findViewById(R.id.jumpdialogjump);
    			djumpLeft=(Button) dialogjump.findViewById(R.id.jumpLeft);
    			djumpRight=(Button) dialogjump.findViewById(R.id.jumpRight);
    			jumpstep.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    			// The picker starts at this step's number.
    			jumpstep.setText("3");
    			jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
    			jumptext.setText("Choose a step you would like to jump to!");
    			djumpCont.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					dialogjump.dismiss();
    					onResume();
    				}
    			});
    			djumpJump.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					// The chosen number picks the class by name, so step 2 loads Head_Step2.
    					stepx=Integer.parseInt(jumpstep.getText().toString());
    					dialogjump.cancel();
    					finish();
    					Intent intentstart = null;
    					try {
    						intentstart = new Intent(Head_Step3.this,Class.forName("com.drasanix.eyetrainerpro.Head_Step"+stepx));
        			     } catch (ClassNotFoundException e) {   e.printStackTrace();	}
    					startActivity(intentstart);
    				}
    			});
    			// Steps wrap within 1 to 5: going left from 1 gives 5.
    			djumpLeft.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					stepx=Integer.parseInt(jumpstep.getText().toString());
    					if(stepx==1){
    						stepx=5;
    					}else{
    						stepx--;
    					}
    					jumpstep.setText(String.valueOf(stepx));
    				}
    			});
    			djumpRight.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					stepx=Integer.parseInt(jumpstep.getText().toString());
    					// Going right from 5 wraps to 1.
    					if(stepx==5){
    						stepx=1;
    					}else{
    						stepx++;
    					}
    					jumpstep.setText(String.valueOf(stepx));
    				}
    			});
    			dialogjump.setOnCancelListener(Head_Step3.this);
    			dialogjump.show();
			}
		});		
	}
	// Clearing the intro player marks the exercise loop as running
	private void TimerMethod(){
		// Runs on a timer thread, so the UI work is posted to the main thread through
		// runOnUiThread.
		headMusic=null;
		runOnUiThread(Timer_Tick);
	}	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 
	     // Back opens the pause dialog instead of leaving; returning true consumes the key so the
	     // default finish does not happen.
	     if ((keyCode == KeyEvent.KEYCODE_BACK))
	     {
	    	 onPause();
	    	dialogtext=(TextView) dialog.findViewById(R.id.dialogtext);
 			dQuit=(Button) dialog.findViewById(R.id.dialogQuit);
 			dCont=(Button) dialog.findViewById(R.id.dialogContinue);
 			dRest=(Button) dialog.findViewById(R.id.dialogRestartStep);
 			dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
 			dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
 			dQuit.setOnClickListener(new OnClickListener() {
 				public void onClick(View v) {
 					myTimer.cancel();
 					palmSound.release();
					rubSound.release();
 					dialog.cancel();
 					finish();
 			    	Intent intentstart = new Intent(Head_Step3.this, Trainings.class);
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
 			    	Intent intentstart = new Intent(Head_Step3.this,Head_Step3.class);
 			    	startActivity(intentstart);	
 				}
 			});
 			dialog.setOnCancelListener(Head_Step3.this);
 			dialog.show();
 			return true;
	     }
	    return super.onKeyDown(keyCode, event);
	   }
	
	 @Override
	 protected void onPause(){
		 super.onPause();
		 // Once the intro is over, pausing cancels the timer; otherwise the intro is paused and
		 // its position saved.
		 if(headMusic==null){
				 paused=1;
				 myTimer.cancel();		 		
		 }else{
			 if(headMusic!=null){
			 paused=1;
			 headMusic.pause();
			 length=headMusic.getCurrentPosition();
			}
		} 
	 }
	 
	 @Override
	 protected void onResume(){
		  super.onResume();
		  if(headMusic==null){
			  // The old timer is cancelled and replaced, and the loop only restarts if a pause
			  // happened, so the first resume after onCreate schedules nothing.
			  myTimer.cancel();
			  myTimer=new Timer();
			  if(paused==1){
				  myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
						}
						
					}, 0, del); 
			  }
		  }else{
		  if(headMusic!=null){
		  		// Still in the intro: seek to the saved position and reinstall the completion
		  		// listener so the tick loop starts when the intro finishes.
		  		musicStarted=1;
				if(paused==1){
					headMusic.seekTo(length);
					headMusic.start();
					headMusic.setOnCompletionListener(new OnCompletionListener(){
						public void onCompletion(final MediaPlayer headMusic){
							Head_Step3.this.headMusic = null;
								myTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										TimerMethod();
										headMusic.release();
									}
									
								}, 0, del);
						}
					});
				}
			}
		  }		
		}		
		private Runnable Timer_Tick=new Runnable(){

		public void run() {
			// Recreates any player that was cleared, for example by killSound, before it is
			// started below.
			avoidSoundproblem();
			// Rubbing: each tick shows the other rub frame and adds one to rub_stat; after 15
			// ticks (3 seconds at 200 ms) the state turns to palming and the palm cue plays.
			if(state.equals("rubbing")){
				if(voice_controller==0){
					rubSound.start();			
				rubSound.setOnCompletionListener(new OnCompletionListener(){
				
				public void onCompletion(MediaPlayer mp) {
					
				}	
				});
				}
				voice_controller=1;
				if(rubFrame==0){
					rubImage.setVisibility(View.VISIBLE);
					palmImage.setVisibility(View.INVISIBLE);
					rubImage.setBackgroundResource(R.drawable.rub_one);
					rubFrame=1;
					inst.setText("RUB");
					rub_stat++;
					if(rub_stat==15){
						rubFrame=0;
						state="palming";
						rub_stat=0;
						palmSound.start();
					}
					// Returning keeps the same tick from also running the palming branch right
					// after the state switch.
					return;
				}
				if(rubFrame==1){
					rubImage.setVisibility(View.VISIBLE);
					palmImage.setVisibility(View.INVISIBLE);
					rubImage.setBackgroundResource(R.drawable.rub_two);
					rubFrame=0;
					inst.setText("RUB");
					rub_stat++;
					if(rub_stat==15){
						rubFrame=0;
						state="palming";
						rub_stat=0;
						palmSound.start();
					}
					return;
				}
								
			}
			// Palming lasts 30 ticks (6 seconds); then the state goes back to rubbing and a cycle
			// is counted.
			if(state.equals("palming")){
					rubImage.setVisibility(View.INVISIBLE);
					palmImage.setVisibility(View.VISIBLE);
					palmImage.setBackgroundResource(R.drawable.palm_pic);	
					palmcounter++;
					inst.setText("PALM");
					if(palmcounter==30){
						palmcounter=0;
						state="rubbing";
						intentcounter++;
						// Cycles one and two restart the rub sound here, since voice_controller
						// stops the rubbing branch from doing it again.
						if(intentcounter<3){
							avoidSoundproblem();
							rubSound.start();							
							rubSound.setOnCompletionListener(new OnCompletionListener(){
							
							public void onCompletion(MediaPlayer mp) {
								
							}	
							});
							}
						// On the third finished cycle the timer and players are stopped and the
						// next step starts.
						if(intentcounter==3){
							avoidSoundproblem();
							myTimer.cancel();
							rubSound.release();
							palmSound.release();
							finish();
							Intent intentstart = new Intent(Head_Step3.this, Head_Step4.class);
					    	startActivity(intentstart);
						}						
					}
			
			}
		}

	};
	/**
	 * Recreates the rub and palm players only when their fields are null, leaving existing players
	 * as they are.
	 */
	protected void avoidSoundproblem(){
		if(rubSound==null){
			rubSound=MediaPlayer.create(this,R.raw.rub);
		}
		if(palmSound==null){
			palmSound=MediaPlayer.create(this,R.raw.palm);
		}
	}
	
	 /**
	  * Clearing the field makes the next tick build a new rub player through avoidSoundproblem.
	  */
	 public void killSound(){
			rubSound=null;
	 }
	 
		public void playSound(int sound, float fSpeed){
	     AudioManager mgr=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
	     float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	     float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	     // Plays at the stream's relative volume; a current level of 6 out of a maximum of 15
	     // gives 0.4 on both channels.
	     float volume = streamVolumeCurrent / streamVolumeMax;
	    
	     soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, fSpeed);
	  }
	 

	@Override
	public void onCancel(DialogInterface dialog) {
		// A dialog cancelled by back or a tap outside resumes the loop, but not once finish has
		// been called.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is released only if its field is still set; the intro field is null once the
		// intro has ended.
		if (palmSound != null) palmSound.release();
		if (rubSound != null) rubSound.release();
		if (headMusic != null) headMusic.release();
	}
}
