/*
 * Runs the fourth step of the full eye massage: a voice instruction plays first, and when it ends
 * a java.util.Timer ticks every del milliseconds. Each tick posts Timer_Tick to the UI thread,
 * which cycles four background frames until intentcounter reaches 80 and then opens Congrat. The
 * player field doubles as a state flag: while it is non-null the voice is still playing. Once the
 * completion listener nulls it, onPause and onResume cancel and recreate the timer instead of
 * pausing and seeking the audio. The pause dialog (from the pause button or Back) and the jump
 * dialog both call onPause before showing, and playback resumes through onResume or onCancel.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class FullMassage_Step4 extends Activity implements DialogInterface.OnCancelListener{
	
	/**set phase*/
	int phase = 0;
	/**
	 * Tick period in milliseconds; with 80 ticks before finishing, the animation lasts about 80 ×
	 * 375 = 30000 ms, i.e. 30 seconds.
	 */
	long del = 375;
	int rub_stat = 0;
	int inTimer = 0;

	int palmcounter = 0;
	
	/**for steps*/
	int intentcounter = 0;
	int voice_controller = 0;
	/**for control*/
	int paused = 0;
	int musicStarted = 0;
	
	/**for playing*/
	Timer myTimer;
	protected Handler _taskHandler = new Handler();
    protected Boolean isComplete = false;
	MediaPlayer player;
	
	/**for jumping*/
	Dialog dialogjump;
    Button djumpCont;
    Button djumpJump;
    Button djumpLeft;
    Button djumpRight;
    TextView jumptext;
	TextView jumpstep;
	/**
	 * Step number read from the jump dialog's label, kept within 1 to 4 by the arrow buttons.
	 */
	int stepx;
	Button jump;
	
	/**for pause*/
    Dialog dialog;
    TextView dialogtext;
    Button dQuit;
    Button dCont;
    Button dRest;
	String intentclass;
	
    /**
     * Playback position in milliseconds, saved by onPause and restored with seekTo in onResume.
     */
    int length;
    
    /**for image importing*/
	ImageView figureImage;
    ImageView backgroundImage;
    TextView inst;
    TextView help;
    Button pauseb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
    	// Lets the hardware volume keys adjust the media stream that the voice instruction plays
    	// on.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xfullmass_step4);
        // Keeps the display on while the exercise runs without the user touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        /**pause*/
        pauseb = (Button)findViewById(R.id.xYoga_pauseb1);
        
        /**importing help*/
        help = (TextView)findViewById(R.id.xYoga_Step1help);
        inst = (TextView)findViewById(R.id.xYoga_Step1inst);
        help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
        inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
        help.setText("Press your temple with your thumb and keep it that way until the end. Curve your other fingers and massage the whole area around your eyes with the knuckles of your index fingers by creating circles.");
        inst.setText("STARTING");
        
        //importing
        figureImage = (ImageView)findViewById(R.id.xYoga_Step1fej);
        backgroundImage = (ImageView)findViewById(R.id.xYoga_Step1var);
        figureImage.setBackgroundResource(R.drawable.fullmassage_basic_four);
        backgroundImage.setBackgroundResource(R.drawable.fullmass_d_a);
    	phase = 0;
    	
    	/**start*/
    	player = MediaPlayer.create(this, R.raw.fullmassstep_d);
    	
        // The timer is created now but scheduled only once the voice instruction completes.
        myTimer = new Timer();
        paused = 0;
        
        // when the voice instruction ends, the animation timer starts
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
       	 public void onCompletion(final MediaPlayer player) {
       	 	// Nulls the field, not the shadowing parameter, so later onPause and onResume calls
       	 	// take their timer branch.
       	 	FullMassage_Step4.this.player = null;
            	// After a pause, onResume installs its own completion listener that replaces this
            	// one, so this branch covers the uninterrupted case.
            	if(paused == 0){
            		// Delay 0 makes the first frame change immediately, then one tick follows
            		// every del ms.
            		myTimer.schedule(new TimerTask() {
                    	@Override
                		public void run() {
                			TimerMethod();
                			player.release();
                	        }
                	}, 0, del);
            	}
            }
        });
        
        if(musicStarted == 0){
        	player.start();
        }
        /**endstart*/
        
        /**for back*/
        pauseb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Calls onPause directly to stop the audio or timer while the dialog is shown,
            	// since showing a dialog alone does not pause the activity.
            	onPause();
            	dialog = new Dialog(FullMassage_Step4.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogback);
                dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
                dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
                dCont = (Button) dialog.findViewById(R.id.dialogContinue);
                dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
                dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
                dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
                dQuit.setOnClickListener(new Button.OnClickListener(){
                 public void onClick(View v){
                	 // The timer is cancelled before finishing so no later tick can open Congrat
                	 // after the user has left.
                	 myTimer.cancel();
                	 dialog.cancel();
                	 finish();
                	 Intent intentstart = new Intent(FullMassage_Step4.this, Trainings.class);
                     startActivity(intentstart);  
                 }
                });
                dCont.setOnClickListener(new Button.OnClickListener(){
                     public void onClick(View v){
                    	 // Dismiss, unlike cancel, does not trigger onCancel, so onResume is
                    	 // called here explicitly to restart playback.
                    	 dialog.dismiss();
                    	 onResume();
                     }
                    });
                dRest.setOnClickListener(new Button.OnClickListener(){
	                 public void onClick(View v){
	                	 // Restarting launches a fresh instance of this same step, so phase,
	                	 // counters and the voice start over.
	                	 dialog.cancel();
	                	 finish();
	                	 Intent intentstart = new Intent(FullMassage_Step4.this, FullMassage_Step4.class);
	                     startActivity(intentstart);  
	                 }
                });
                // Cancelling by Back or by touching outside reaches onCancel, which resumes
                // playback.
                dialog.setOnCancelListener(FullMassage_Step4.this);
                dialog.show();
            }
        });
        /**for back*/
        
        /**for jump*/
	        jump = (Button)findViewById(R.id.xYoga_jump1);
	        jump.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	onPause();
	            	dialogjump = new Dialog(FullMassage_Step4.this);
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
	                // The selector starts on this step's own number.
	                jumpstep.setText("4");
	                jumptext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
	                jumptext.setText("Choose a step you would like to jump to!");
	                djumpCont.setOnClickListener(new Button.OnClickListener(){
	                     public void onClick(View v){
	                    	 dialogjump.dismiss();
	                    	 onResume();
	                     }
	                    });
	                djumpJump.setOnClickListener(new Button.OnClickListener(){
		                 public void onClick(View v){
		                	 // Reads the chosen step back from the label and resolves the activity
		                	 // class by name; for example, 2 gives FullMassage_Step2.
		                	 stepx = Integer.parseInt(jumpstep.getText().toString());
		                	 dialogjump.cancel();
		                	 finish();
		                	 Intent intentstart = null;
		                	 try {
		                		 intentstart = new Intent(FullMassage_Step4.this, Class.forName("com.drasanix.eyetrainerpro.FullMassage_Step"+stepx));
		                	     
		                	 } catch (ClassNotFoundException e) {
		                	     e.printStackTrace();
		                	     
		                	 }
		                     startActivity(intentstart);  
		                 }
	                });
	                djumpLeft.setOnClickListener(new Button.OnClickListener(){
		                 public void onClick(View v){
		                	 stepx = Integer.parseInt(jumpstep.getText().toString());
		                	 // Wraps around: left from 1 goes to 4, otherwise the step goes down
		                	 // by one, e.g. 3 becomes 2.
		                	 if(stepx==1){stepx=4;}
		                	 else{stepx= stepx-1;}
		                	 jumpstep.setText(String.valueOf(stepx));
		                 }
	                });
	                djumpRight.setOnClickListener(new Button.OnClickListener(){
		                 public void onClick(View v){
		                	 stepx = Integer.parseInt(jumpstep.getText().toString());
		                	 // Wraps the other way: right from 4 goes to 1, otherwise the step
		                	 // goes up by one.
		                	 if(stepx==4){stepx=1;}
		                	 else{stepx= stepx+1;}
		                	 jumpstep.setText(String.valueOf(stepx));
		                 }
	                });
	                dialogjump.setOnCancelListener(FullMassage_Step4.this);
	                dialogjump.show();
	            }
	        });
        /**for jump*/
        
    }
        
    private void TimerMethod()
    {
    	// Clears the player reference on the timer thread before posting the UI work.
    	player = null;
        //This method is called directly by the timer and runs in the same thread as the timer.
 	   /**We call the method that will work with the UI through the runOnUiThread method.*/
        this.runOnUiThread(Timer_Tick);
    }
    
    
    /**
     * Advances the animation by one frame per tick: phases 0 to 3 show four background images in a
     * loop, so 80 ticks make 20 full circles.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
         //This method runs in the same thread as the UI.
     	   
     	   voice_controller = 1;
    	   // intentcounter counts ticks and is checked before it is incremented, so this is true
    	   // on the 81st tick, which arrives 80 × 375 = 30000 ms after the first tick at 0 ms.
    	   if (intentcounter == 80){
    		   myTimer.cancel();
    		   finish();
        	   Intent intentstart = new Intent(FullMassage_Step4.this, Congrat.class);
        		startActivity(intentstart);  
    	   };
     	   
     	   // Phase 0 also switches the label from STARTING to MASSAGE; nothing sets it back, so it
     	   // keeps that text on later passes.
     	   if(phase == 0){
        		   backgroundImage.setBackgroundResource(R.drawable.fullmass_d_b);
        		   intentcounter++;
            	   phase = 1;
            	   inst.setText("MASSAGE");
              }
           else if(phase == 1){
      		   backgroundImage.setBackgroundResource(R.drawable.fullmass_d_c);
      		   intentcounter++;
          	   phase = 2;
            }
     	 else if(phase == 2){
   		   backgroundImage.setBackgroundResource(R.drawable.fullmass_d_d);
   		   intentcounter++;
       	   phase = 3;
         } 
     	 else if(phase == 3){
		   backgroundImage.setBackgroundResource(R.drawable.fullmass_d_e);
		   intentcounter++;
    	   phase = 0;
     	 }
     	  }
   };
   
   /**
    * Back shows the same quit/continue/restart dialog as the pause button and consumes the key by
    * returning true; other keys get the default handling.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event){
       boolean bHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onPause();
	    	dialog = new Dialog(FullMassage_Step4.this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.dialogback);
	        dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
	        dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
	        dCont = (Button) dialog.findViewById(R.id.dialogContinue);
	        dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
	        dialogtext.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf")); 
	        dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
	        dQuit.setOnClickListener(new Button.OnClickListener(){
	     	   public void onClick(View v){
	     		   myTimer.cancel();
	     		   dialog.cancel();
	     		   finish();
	     		   Intent intentstart = new Intent(FullMassage_Step4.this, Trainings.class);
	     		   startActivity(intentstart);  
	     	   }
	        });
	        dCont.setOnClickListener(new Button.OnClickListener(){
	            public void onClick(View v){
	            	dialog.dismiss();
	            	onResume();
	            }
	           });
          dRest.setOnClickListener(new Button.OnClickListener(){
	             public void onClick(View v){
	            	 dialog.cancel();
	            	 finish();
	            	 Intent intentstart = new Intent(FullMassage_Step4.this, FullMassage_Step4.class);
	                 startActivity(intentstart);  
	             }
	           });
	        dialog.setOnCancelListener(FullMassage_Step4.this);
	        dialog.show();
	        return true;
	    }
	    else
	         bHandled = super.onKeyDown(keyCode, event); 

		return bHandled;
	}
   
 @Override
     protected void onPause() {
      super.onPause();
      // With player null, the voice has ended and the timer is running, so the timer is cancelled;
      // a cancelled java.util.Timer cannot schedule again, which is why onResume builds a new one.
      if(player == null){
	        paused = 1;
	        myTimer.cancel();
      }
      else if(player!=null){
    	  // While the voice is playing, the audio is paused and its position is saved into length
    	  // for onResume.
    	  paused = 1;
    	  player.pause();
    	  length=player.getCurrentPosition();
      }
     }

 @Override
     protected void onResume() {
      super.onResume();
      // Timer branch: the previous timer is cancelled and replaced, and ticks restart at once when
      // paused is 1.
      if(player == null){
    	   myTimer.cancel();
    	   myTimer = new Timer();
	       if(paused == 1){
		       myTimer.schedule(new TimerTask() {
	           	@Override
	       		public void run() {
	       			TimerMethod();
	               	        }
	       	}, 0, del);}
      }
      else if(player!=null){
    	  // Audio branch: at launch onResume runs with paused 0, so the voice started in onCreate
    	  // simply keeps playing.
    	  musicStarted = 1;
    	  if(paused == 1){
	          // Resumes the voice from the position saved by onPause.
	          player.seekTo(length);
	          player.start();  
	          // Replaces the completion listener from onCreate; this one schedules the ticks
	          // without checking paused, on the timer that the audio branch of onPause left
	          // uncancelled.
	          player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	              @Override
	         	 public void onCompletion(final MediaPlayer player) {
	         	 	FullMassage_Step4.this.player = null;
	              	 myTimer.schedule(new TimerTask() {
	                      @Override
	              		public void run() {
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
		// Keeps playback from resuming when the cancel came from a button that also finishes the
		// activity, such as Quit, Restart step or Jump.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the voice player if the activity ends before the instruction finishes; after
		// completion, the field is already null.
		if (player != null) player.release();
	}
}
