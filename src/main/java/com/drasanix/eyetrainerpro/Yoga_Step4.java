/*
 * Runs one hand-rubbing and palming exercise step: an intro narration plays first, then a
 * java.util.Timer fires every del ms and posts Timer_Tick to the UI thread. Each tick swaps the
 * rub frames or shows the palm image and starts the rub or palm cue, and after three rounds the
 * activity finishes and opens Yoga_Step5. A null introPlayer marks the narration as over, and
 * onPause and onResume use it to decide whether to pause the narration or stop and restart the
 * timer. The pause button and the back key call onPause directly and show a Quit, Continue or
 * Restart dialog. The jump button lets the user pick a step from 1 to 6 and opens the matching
 * Yoga_Step activity by class name.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCancelListener so that cancelling either dialog, by the back key or a touch outside
 * it, is routed to onCancel.
 */
public class Yoga_Step4 extends Activity implements DialogInterface.OnCancelListener{
	Button djumpCont,djumpJump,djumpLeft,djumpRight,pauseb,dQuit,dCont,dRest,jump;
	String intentclass;
	/**
	 * length holds the intro narration position in milliseconds, saved by onPause so that onResume
	 * can seek back to it.
	 */
	int length,stepx;
	Dialog dialog,dialogjump;
	ImageView rubImage,palmImage;
	TextView dialogtext,jumpstep,jumptext,inst,help;
	Timer myTimer,myTimer2;
	/**
	 * 0 means the next rubbing tick shows rub_one and 1 means it shows rub_two.
	 */
	int rubToggle = 0;
	/**
	 * Timer period in milliseconds: 15 rubbing ticks take 3 s and 30 palming ticks take 6 s, so
	 * one round is 9 s and three rounds are about 27 s.
	 */
	long del = 200;
	MediaPlayer palm,rub,introPlayer;
	/**
	 * Counts rubbing ticks in the current round and is reset to 0 when it reaches 15.
	 */
	int rub_stat = 0;
	/**
	 * Holds either "rubbing" or "palming" and is compared with equals on every tick.
	 */
	String state = "rubbing";
	int inTimer = 0;
	int palmcounter = 0;
	/**
	 * Number of finished palming phases; when it reaches 3 the activity moves on to step 5.
	 */
	int intentcounter = 0; 
	private AudioManager audio;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundsMap;
    /**
     * Stays 0 until the first rubbing tick, so only that tick starts the rub cue here; in later
     * rounds the cue starts when palming ends.
     */
    int voice_controller = 0;
    int paused = 0; // when the current training is paused paused = 1...
	int resumed = 0; // set to 1 when resuming while the intro player still exists
	int soundID = 1;
    protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
	

    @Override
    protected void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      setContentView(R.layout.xyoga_step4);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      pauseb = (Button) findViewById(R.id.pauseb1);
      help = (TextView) findViewById(R.id.Step1help);
	  inst = (TextView) findViewById(R.id.Step1inst); 
	  help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	  inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	  help.setText("Rub your hands together until they feel warm. When you hear palm, close your eyes, and cover them with your warm palms.");
	  inst.setText("STARTING");
	  palmImage = (ImageView) findViewById(R.id.Step1fej);
	  rubImage = (ImageView) findViewById(R.id.Step1var);
	  palmImage.setBackgroundResource(R.drawable.fej_def);
	  rubImage.setBackgroundResource(R.drawable.rub_one);
	  palmImage.setVisibility(View.INVISIBLE);
	  rubToggle = 0;
	  palm = MediaPlayer.create(this, R.raw.palm);
	  rub = MediaPlayer.create(this, R.raw.rub);
	  introPlayer = MediaPlayer.create(this,R.raw.yogastep_d); 
	  myTimer = new Timer();
	  paused = 0; 
	  // When the narration ends the field is cleared, which switches onPause and onResume to the
	  // timer branch. Ticks then start with no delay, but only if no pause has happened.
	  introPlayer.setOnCompletionListener(new OnCompletionListener(){
      	@Override
      	public void onCompletion(final MediaPlayer introPlayer){
      		Yoga_Step4.this.introPlayer = null;
      		if (paused == 0){
      			myTimer.schedule(new TimerTask() {
      				@Override
      			    public void run() {
      			    	TimerMethod();
      			    	introPlayer.release();
      			       }
      			   }, 0, del);
      		}
      	}
      });
	     
	  // resumed is set only in onResume, which the platform calls after onCreate, so a new
	  // instance always starts the narration here.
	  if(resumed == 0){
		introPlayer.start(); 
	  }
	     
	  pauseb.setOnClickListener(new View.OnClickListener() {
		  	@Override
		    public void onClick(View v) {
			  // Calling onPause directly stops the timer or the narration before the dialog opens,
			  // and sets paused to 1, which onResume needs before it will reschedule anything.
			  onPause();
			  // A new dialog replaces the one built below in onCreate, so the back key later
			  // reuses this one.
			  dialog = new Dialog(Yoga_Step4.this);
	      	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      	  dialog.setContentView(R.layout.dialogback);
	      	  dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
	      	  dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	      	  dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	      	  dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	      	  dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
	      	  dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	      	  dQuit.setOnClickListener(new View.OnClickListener() {
	      		  @Override
	      		  public void onClick(View v) {
	      			  	// The timer is cancelled before the players are released so no further
	      			  	// ticks are scheduled against them.
	      			  	myTimer.cancel();
	      			  	palm.release();
	      			  	rub.release();
	      			  	dialog.cancel();
	      			  	finish();
	      			    Intent intentstart = new Intent(Yoga_Step4.this, Trainings.class);
	      			    startActivity(intentstart);
	      		     }});
		       // dismiss does not fire the cancel listener, so onResume runs only once, from this
		       // call.
		       dCont.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
			 			dialog.dismiss();
			 			onResume();}});
		       dRest.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
			 			// Restarting creates a new instance, so every counter and the narration
			 			// start over.
			 			dialog.cancel();
			 			finish();
			 			Intent intentstart = new Intent(Yoga_Step4.this, Yoga_Step4.class);
	      			    startActivity(intentstart);
			 		}});
		       dialog.setOnCancelListener(Yoga_Step4.this);
		       dialog.show();}});
	 	// This default dialog serves the back key until the pause button replaces it. The
	 	// dialogjump built next is replaced each time the jump button is pressed.
	 	dialog = new Dialog(this); 
	 	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	dialog.setContentView(R.layout.dialogback);
	   	dialog.setCancelable(true);
	   	dialogjump = new Dialog(this);
	   	dialogjump.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	dialogjump.setContentView(R.layout.dialogjump);
	   	dialogjump.setCancelable(true);
	   	jump = (Button) findViewById(R.id.jumps1);
	   	jump.setOnClickListener(new View.OnClickListener() {
		  	@Override
		    public void onClick(View v) {
		  		onPause();
		  		dialogjump = new Dialog(Yoga_Step4.this); 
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
		    	// The picker starts at this step, 4.
		    	jumpstep.setText("4");
		    	jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		    	jumptext.setText("Choose a step you would like to jump to!");
			    djumpCont.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
			 			dialogjump.dismiss();
			 			onResume();
			 		}});
		       djumpJump.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
			 			// The class name is built from the shown number, so 2 gives
			 			// com.drasanix.eyetrainerpro.Yoga_Step2.
			 			stepx = Integer.parseInt(jumpstep.getText().toString());
			 			dialogjump.cancel();
			 			finish();
			 			Intent intentstart = null;
						try {
							 intentstart = new Intent(Yoga_Step4.this, Class.forName("com.drasanix.eyetrainerpro.Yoga_Step"+stepx));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
	      			    startActivity(intentstart);
			 		}});
		       djumpLeft.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
			 			stepx = Integer.parseInt(jumpstep.getText().toString());
			 			// Steps wrap within 1 to 6: from 4, three presses of Left give 3, 2, 1 and
			 			// a fourth gives 6.
			 			if(stepx==1)
			 				stepx = 6;
			 			else
			 				stepx--;
			 			jumpstep.setText(String.valueOf(stepx));
			 		}});
		       djumpRight.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View v) {
			 			stepx = Integer.parseInt(jumpstep.getText().toString());
			 			// Right wraps the other way, so from 6 the next press gives 1.
			 			if(stepx==6)
			 				stepx = 1;
			 			else
			 				stepx++;
			 			jumpstep.setText(String.valueOf(stepx));
			 		}});
			   	
			   	dialogjump.setOnCancelListener(Yoga_Step4.this);
			   	dialogjump.show();
		    }});
   
	}
    
    /**
     * Runs on the timer thread. Clearing introPlayer keeps later pauses on the timer branch, and
     * the tick is posted to the UI thread because it changes views.
     */
    private void TimerMethod(){
    	 introPlayer = null;
  	     this.runOnUiThread(Timer_Tick);
  	   }
    // Alternates the rub images for 15 ticks, then palms for 30 ticks; after three rounds moves on to step 5.
    private Runnable Timer_Tick = new Runnable() {
    	public void run() {
    	     // Recreates either player if its field is null, for example after killSound.
    	     avoidSoundproblem();

    	     if(state.equals("rubbing")){
    	    	    if(voice_controller == 0){
    	     			rub.start();
    	     			rub.setOnCompletionListener(new OnCompletionListener(){
    	     	    		@Override
    	     	    		public void onCompletion(MediaPlayer rub) {	     	    		
    	     	      		
    	     	    		}	
    	     			});
    	     		}
    	    	    voice_controller = 1;
    	    	    
    	     	    // The frames alternate, but both branches count toward 15. Odd ticks show
    	     	    // rub_one, so the 15th tick switches the phase from the first branch.
    	     	    if(rubToggle == 0){
    	     	    	rubImage.setVisibility(View.VISIBLE);
    	     			palmImage.setVisibility(View.INVISIBLE);
    	     			rubImage.setBackgroundResource(R.drawable.rub_one);
    	     			rubToggle = 1;
    	     			inst.setText("RUB");
    	     			rub_stat++;
    	     			
    	     			if(rub_stat == 15){
    	     				// Resetting the toggle makes the next round start again on rub_one.
    	     				rubToggle = 0;
    	     				state = "palming";
    	     				rub_stat = 0;
    	     				// The palm cue starts on the switching tick, but the palm image
    	     				// appears only on the next tick.
    	     				palm.start();
    	     			}
    	     		}else if(rubToggle == 1){
    	     			rubImage.setVisibility(View.VISIBLE);
    	     			palmImage.setVisibility(View.INVISIBLE);
    	     			rubImage.setBackgroundResource(R.drawable.rub_two);
    	     			rubToggle = 0;
    	     			inst.setText("RUB");
    	     			rub_stat++;
    	     			
    	     			if(rub_stat == 15){
    	     				rubToggle = 0;
    	     				state = "palming";
    	     				rub_stat = 0;
    	     				palm.start();
    	     			}
    	     		}
    	     }else if(state.equals("palming")){
    	    	 	rubImage.setVisibility(View.INVISIBLE);
    	    	 	palmImage.setVisibility(View.VISIBLE);
    	     		palmImage.setBackgroundResource(R.drawable.palm_pic);
    	     		palmcounter++;
    	     		inst.setText("PALM");
    	    	 	// After 30 palming ticks the state goes back to rubbing and the finished round
    	    	 	// is counted.
    	    	 	if(palmcounter == 30){
    	     			palmcounter = 0;
    	     			state = "rubbing";
    	     			intentcounter++;
    	     			
    	     			// Rounds one and two start the rub cue here; the third round's end leads
    	     			// to step 5 instead.
    	     			if(intentcounter < 3){
    	     				avoidSoundproblem();
    	     				
    	     				rub.start();
    	     				rub.setOnCompletionListener(new OnCompletionListener(){
    	        	     	    		@Override
    	        	     	    		public void onCompletion(MediaPlayer rub) {	     	    	
    	        	     	    		}										
    	        	     			});
    	     			}
    	     			if(intentcounter == 3){
    	     				avoidSoundproblem();
    	     				// Stops ticking before the players are released and the next step is
    	     				// opened.
    	     				myTimer.cancel();
    	     				 
	    	     			 rub.release();
	    	     			 palm.release();
	    	     			 finish();
	    	     			 Intent intentstart = new Intent(Yoga_Step4.this, Yoga_Step5.class);
	    	     			 startActivity(intentstart);
    	     				
    	     			}
    	     		}
    	     	}

      }};
    
      @Override
  	public boolean onKeyDown(int keyCode, KeyEvent event){
  		  boolean handled;
  		  // The back key opens the pause dialog, and returning true stops the default back action
  		  // from finishing the activity. Other keys go to the superclass.
  		  if (keyCode == KeyEvent.KEYCODE_BACK){
  			  onPause();
  			  // Reuses the current dialog, either the one from onCreate or the last one from the
  			  // pause button, and attaches its listeners again each time.
  			  dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
  		      dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
  		      dCont = (Button) dialog.findViewById(R.id.dialogContinue);
  		      dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
  		      dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
  		      dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
  		      dQuit.setOnClickListener(new View.OnClickListener() {
  		    	  @Override
  		    	  public void onClick(View v) {
  		    		  	myTimer.cancel();
  		    		  	palm.release();
  		    		  	rub.release();
  		    		  	dialog.cancel();
  		    		  	finish();
  		    		  Intent intentstart = new Intent(Yoga_Step4.this, Trainings.class);
  		    		  startActivity(intentstart);
  		    	     }});
  		      dCont.setOnClickListener(new View.OnClickListener() {
	 		 		@Override
	 		 		public void onClick(View v) {
	 		 			dialog.dismiss();
	 		 			onResume();}});
  		      dRest.setOnClickListener(new View.OnClickListener() {
  		    	  @Override
  		    	  public void onClick(View v) {
  		    		  dialog.cancel();
  		    	      finish();
  		    		  Intent intentstart = new Intent(Yoga_Step4.this, Yoga_Step4.class);
  		    		  startActivity(intentstart); }});
  			  dialog.setOnCancelListener(Yoga_Step4.this);
  			  dialog.show();
  			  handled = true;
  			  }else{
  				  handled = super.onKeyDown(keyCode, event); }
  		  return handled; }
      @Override
	  protected void onPause(){
		  super.onPause();
		  // A null introPlayer means the narration has ended, so only the timer needs stopping.
		  // Otherwise the narration is paused and its position saved.
		  if(introPlayer == null){
			  paused = 1;
			  myTimer.cancel(); }else if(introPlayer != null){
				  paused = 1;
				  introPlayer.pause();
				  length = introPlayer.getCurrentPosition(); } }
         
          @Override
          protected void onResume() {
        	  super.onResume();
        	  // A cancelled java.util.Timer cannot schedule again, so a new one is made.
        	  // Cancelling the old one first ensures at most one timer drives the ticks.
        	  if(introPlayer == null){
        	  myTimer.cancel();
        	  myTimer = new Timer();
    	      // Ticks restart only after an onPause. The counters and state keep their values, so
    	      // the exercise continues from the same tick.
    	      if(paused == 1){
    	    	  myTimer.schedule(new TimerTask() {
    	   	    	 @Override
    			     public void run() {
    			    	 TimerMethod(); }
    			 }, 0, del); } }else if(introPlayer != null){
    				 resumed = 1;
    				 if(paused == 1){
    					 // The narration continues from the saved position. Its new completion
    					 // listener schedules ticks without checking paused, since a pause has
    					 // already happened.
    					 introPlayer.seekTo(length);
    					 introPlayer.start();
    				     introPlayer.setOnCompletionListener(new OnCompletionListener(){
    				          @Override
    				          public void onCompletion(final MediaPlayer introPlayer) {
    				          	Yoga_Step4.this.introPlayer = null;
    				            myTimer.schedule(new TimerTask() {
    				  			      @Override
    				  				public void run() {
    				  			    	TimerMethod();
    				  			    	introPlayer.release(); }
    				  			      }, 0, del); } }); } } }
  
          /**
           * Lazily recreates the rub or palm player when its field is null, so a tick never calls
           * start on a null player.
           */
          protected void avoidSoundproblem(){
        	     if(rub == null)
        	    	 rub = MediaPlayer.create(this, R.raw.rub);
        	     if(palm == null)
        	    	 palm = MediaPlayer.create(this, R.raw.palm);
        	     }
          
          /**
           * After this, the next tick recreates rub through avoidSoundproblem.
           */
          public void killSound(){
        	  rub = null;
          }
          
          /**
           * Volume is the current music stream level over its maximum, so 5 of 15 gives about 0.33
           * on both channels. It plays at priority 1, with no loop, at rate fSpeed.
           */
          public void playSound( final int sound, final float fSpeed ){
        	    	AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        	        float streamVolumeCurrent = mgr.getStreamVolume( AudioManager.STREAM_MUSIC );
        	        float streamVolumeMax = mgr.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        	        float volume = streamVolumeCurrent / streamVolumeMax;

        	        soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, fSpeed);
        	    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Skips resuming once finish() has been called, as on the Quit, Restart and Jump paths,
		// which cancel the dialog and then finish.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks are needed because killSound and the narration's completion listener can
		// leave these fields null.
		if (palm != null) palm.release();
		if (rub != null) rub.release();
		if (introPlayer != null) introPlayer.release();
	}
}
