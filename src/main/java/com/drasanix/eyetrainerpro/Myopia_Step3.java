/*
 * Runs the third myopia exercise screen: it plays a spoken intro, then drives a Timer that ticks
 * every 310 ms and posts each tick to the UI thread, where a counter alternates head-swing
 * rotations of a face image and, after the last tick, opens the fourth step. A Pause button and
 * the Back key both stop the intro or timer through onPause and show a Quit/Continue/Restart
 * dialog, and a Jump button shows a step picker. Continuing or cancelling a dialog restarts work
 * through onResume. The fields introPlayer, paused, length and myTimer are shared by these paths:
 * introPlayer being null marks that the intro has finished and the timer owns playback.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Myopia_Step3 extends Activity implements DialogInterface.OnCancelListener{
	
     ImageView distantFocusImage,animatedFaceImage,faceImage;
     TextView help, inst,dialogtext,jumpstep,jumptext;
     Dialog dialog,dialogjump;
     Button pauseb,jump,dQuit,dCont,dRest, djumpCont,djumpJump,djumpLeft,djumpRight;
     String intentclass;
     String state;
     MediaPlayer introPlayer,stretch,pullin;
     Timer myTimer;
 	 /**
 	  * length holds the intro playback position in milliseconds saved by onPause so onResume can
 	  * seek back to it; stepx is the step number chosen in the jump dialog.
 	  */
 	 int stage = 0,  length, stepx;
 	 /**
 	  * Timer period in milliseconds; eight ticks (8 × 310 = 2480 ms) roughly cover one 2500 ms
 	  * swing animation.
 	  */
 	 long del = 310;
   	 int rub_stat=0;
     /**
      * intentcounter counts timer ticks and selects which swing runs; paused becomes 1 in onPause
      * and decides whether onResume reschedules anything.
      */
     int inTimer = 0,palmcounter=0,intentcounter=0,voice_controller=0; 
     /**
      * animHelper is 0 until the first tick, so the initial zero-angle rotation runs once.
      */
     int animSignal = 10, animHelper = 0;
     long mElapsedAtPause = 0;
   	 boolean mPaused = false; 
     int paused =0;
     int resumed=0;
     RotateAnimation moveFirst, moveLR, moveRL;
     
     protected Handler _taskHandler = new Handler();
     protected Boolean isComplete = false;
     
     
     
     protected void onCreate(Bundle savedInstanceState) {
    	   super.onCreate(savedInstanceState);
    	   this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
           setContentView(R.layout.xmyopia_step3); 
           // Keeps the display awake for the whole exercise, since the user follows the animation
           // without touching the screen.
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
           pauseb = (Button) findViewById(R.id.pauseb10); 
           help = (TextView) findViewById(R.id.Step10help);
           inst = (TextView) findViewById(R.id.Step10inst);
       
           help.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
           inst.setTypeface(Typeface.createFromAsset( getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
           help.setText("Hold your thumb in front of you at arm's length. Focus on your thumb and slowly move your head back and forth. ");
           inst.setText("STARTING");
          
           faceImage = (ImageView) findViewById(R.id.Step10fej);
           distantFocusImage = (ImageView) findViewById(R.id.Step10var); 
           animatedFaceImage = (ImageView) findViewById(R.id.Step10var2);
           faceImage.setBackgroundResource(R.drawable.myopia_d);
           distantFocusImage.setBackgroundResource(R.drawable.distant_focus);
           distantFocusImage.setVisibility(View.GONE);
           animatedFaceImage.setBackgroundResource(R.drawable.fejtoanimmyopia_open);
           stage = 0;
           introPlayer = MediaPlayer.create(this, R.raw.myopiastep_c);
           stretch = MediaPlayer.create(this, R.raw.stretch);
           pullin = MediaPlayer.create(this, R.raw.pullin);
           
           //timer declaration
           myTimer = new Timer();
           paused=0;
           			
          // the timer starts once the intro sound has finished
          introPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           @Override
           public void onCompletion(MediaPlayer introPlayer) {
           	// Clearing the field here is what tells onPause and onResume that the intro is over
           	// and the timer is now the thing to stop or restart.
           	Myopia_Step3.this.introPlayer = null;
		   // If the user paused during the intro, the timer is not started here; onResume
		   // schedules it instead once playback is continued.
		   if(paused==0){			   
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
          // The intro starts only while resumed is still 0; resumed is set only in onResume when
          // the intro is still in progress.
          if(resumed == 0) introPlayer.start();
 	
 	
           
 	 pauseb.setOnClickListener(new View.OnClickListener()
       {
   		public void onClick(View arg0) 
   		{
   				// onPause is called directly so the intro or timer stops while the dialog is up;
   				// Continue reverses it by calling onResume.
   				onPause();
   			 	dialog = new Dialog(Myopia_Step3.this);
   				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   				dialog.setContentView(R.layout.dialogback);
   				dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
   				dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
   				dCont = (Button) dialog.findViewById(R.id.dialogContinue);
   				dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
   				dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
   				dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
   					dQuit.setOnClickListener(new View.OnClickListener()
   						{
   							
   							@Override
   							public void onClick(View v) {
   								// The timer is stopped before leaving so no pending tick can
   								// launch the next step after the training list opens.
   								myTimer.cancel();
   								dialog.cancel();
   								finish();
	         					Intent intentstart = new Intent(Myopia_Step3.this, Trainings.class);
	         					startActivity(intentstart);
   								
   							}
   						});
   					dCont.setOnClickListener(new View.OnClickListener()
   					{	
 					@Override
 					public void onClick(View arg0) {
 						dialog.dismiss();		
 						onResume();
 						
 					}
   				});
   					dRest.setOnClickListener(new View.OnClickListener()
   					{	
 					@Override
 					public void onClick(View arg0) {
 						dialog.cancel();
 						// Restart finishes this instance and opens a fresh one, so the counter and
 						// intro begin again from zero.
 						finish();
 		  				Intent intentstart = new Intent(Myopia_Step3.this, Myopia_Step3.class);
 		  				startActivity(intentstart);
 						
 					}
   				});
			// Cancelling the dialog (for example with Back) goes to onCancel, which resumes the
			// exercise just like Continue.
			dialog.setOnCancelListener(Myopia_Step3.this);
			dialog.show(); 
        		}
      }); //pauseb.setonClickListener ends 
 	 
 	 //Jump Dialog Declaration
     jump = (Button) findViewById(R.id.jumps10);
     jump.setOnClickListener(new View.OnClickListener() {
    	 public void onClick(View v) {
    		 onPause();
			 dialogjump = new Dialog(Myopia_Step3.this);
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
				// The picker starts at this screen's own step number, 3.
				jumpstep.setText("3");
				jumptext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
				jumptext.setText("Choose a step you would like to jump to!");
 					djumpCont.setOnClickListener(new View.OnClickListener()
 					{							
						@Override
						public void onClick(View arg0) 
						{
							dialogjump.dismiss();		
							onResume();
 						}
 					});
 					djumpJump.setOnClickListener(new View.OnClickListener()
 	     					{		
	 						@Override
	 						public void onClick(View arg0) 
	 						{
	 							// The chosen number is read back from the label, so the label text
	 							// is the only place the selection is kept.
	 							stepx = Integer.parseInt(jumpstep.getText().toString());
	 	 						dialogjump.cancel();		
	 	 						finish();
	 		 					Intent intentstart = null;
							try {
								// The target activity is found by name: step 4, for example,
								// resolves to Myopia_Step4 in this package.
								intentstart = new Intent(Myopia_Step3.this, Class.forName("com.drasanix.eyetrainerpro.Myopia_Step"+ stepx));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
	 		 					startActivity(intentstart);	
	 						}
	 					});
 	         			djumpLeft.setOnClickListener(new View.OnClickListener()
 	     					{		
 							@Override
 							public void onClick(View arg0) 
 							{
 								stepx = Integer.parseInt(jumpstep.getText().toString());
					  			// Left wraps from 1 to 5, so steps cycle through 1–5 in both
					  			// directions.
					  			if(stepx == 1)
					      		{ 
					      			stepx = 5;
					      		}
					      		else
					      			stepx --;
                                 jumpstep.setText(String.valueOf(stepx)); 
 							}
 						});
 	         			djumpRight.setOnClickListener(new View.OnClickListener()
 	      					{		
 							@Override
 							public void onClick(View arg0) 
 							{	
 								stepx = Integer.parseInt(jumpstep.getText().toString());
					  			// Right wraps from 5 back to 1, mirroring the Left button.
					  			if(stepx == 5)
					      		{ 
					      			stepx = 1;
					      		}
					      		else
					      			stepx ++;	
					      		jumpstep.setText(String.valueOf(stepx)); 
 							}
 						});
					dialogjump.setOnCancelListener(Myopia_Step3.this);
					dialogjump.show(); 	
         } //OnCLick ends
     });
     
     } //OnCreate ends    
            
			/**
			 * Called on the Timer's background thread; the tick is handed to the UI thread because
			 * it changes views and starts animations.
			 */
			private void TimerMethod()
			{
				introPlayer = null;
				this.runOnUiThread(Timer_Tick);
			}
	  
             
	 		private Runnable Timer_Tick = new Runnable()
	 		{
			   	 public void run()
			   	 {			
				   if(animHelper == 0)   
				   {
					   AnimationFirst();
				   }
					animHelper = 1; 
				 // Tick 78 ends the step: at 310 ms per tick that is about 24 seconds after the
				 // first tick, after five swings each way.
				 if(intentcounter == 78)
	      		{
				  myTimer.cancel();
				  finish();
					Intent intentstart = new Intent(Myopia_Step3.this,
							Myopia_Step4.class);
					startActivity(intentstart);
	      		}	 		
				// Ticks 8, 24, 40, 56 and 72 swing back from −30° to 0°, each starting eight ticks
				// after the preceding right-to-left swing.
				if(intentcounter == 8|| intentcounter == 24|| intentcounter == 40|| intentcounter == 56|| intentcounter == 72)
	      		{
					inst.setText("SWINGING");
					AnimationLeftToRight();
	      		}
				// Ticks 0, 16, 32, 48 and 64 swing from 0° to −30°, so one full back-and-forth
				// cycle lasts 16 ticks (about 5 seconds).
				if(intentcounter == 0|| intentcounter == 16|| intentcounter == 32|| intentcounter == 48|| intentcounter == 64)
	      		{
					inst.setText("SWINGING");
					AnimationRightToLeft();
	      		}
				
				// Incremented after the checks, so the first tick sees 0 and immediately starts
				// the first swing.
				intentcounter++;	
			   	 }
		    };	
		    
             //display layout function to override the BACK button for Quit
      	    public boolean onKeyDown(int keyCode, KeyEvent event)
      	    {
      	        // Back shows the same quit dialog as the Pause button and returns true so the
      	        // activity is not closed by the default handler; other keys fall through to super.
      	        if (keyCode == KeyEvent.KEYCODE_BACK)
      	        {
      	        		onPause();
      	    			dialog = new Dialog(this);
      	    			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      	    			dialog.setContentView(R.layout.dialogback);
      	    			dialogtext = (TextView) dialog.findViewById(R.id.dialogtext);
       					dQuit = (Button) dialog.findViewById(R.id.dialogQuit);
       					dCont = (Button) dialog.findViewById(R.id.dialogContinue);
       					dRest = (Button) dialog.findViewById(R.id.dialogRestartStep);
       					dialogtext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/berlin-sans-fb-demi-bold.ttf"));
       					dialogtext.setText("If you wish to quit from the training, press Quit. You can continue the training by pressing Continue or you can restart from this step by pressing Restart step.");
       				
       					dQuit.setOnClickListener(new View.OnClickListener()
       					{
         					@Override
         					public void onClick(View arg0) 
         					{
         						myTimer.cancel();
         						dialog.cancel();	
         						finish();
         						Intent intentstart = new Intent(Myopia_Step3.this, Trainings.class);
         						startActivity(intentstart);
         						
         					}
       					});
         			
       					dCont.setOnClickListener(new View.OnClickListener()
       					{
         					@Override
         					public void onClick(View arg0) 
         					{
         						dialog.dismiss();		
         						onResume();
            						       						
         					}
       					});	
       					dRest.setOnClickListener(new View.OnClickListener()
       					{	
     					@Override
     					public void onClick(View arg0) 
     					{
     						dialog.cancel();
  	         				finish();
  	         				Intent intentstart = new Intent(Myopia_Step3.this, Myopia_Step3.class);
  	         				startActivity(intentstart);
     					}
       					});		
      	    			dialog.setOnCancelListener(Myopia_Step3.this);
      	    			dialog.show();
      	    			return true;
      	        }
      	    return super.onKeyDown(keyCode, event);
      	    }
      	    
      	    

     		@Override
     	    protected void onPause()
     	    {
     	    	super.onPause();
                 // Two cases: after the intro, the timer is cancelled outright; during the intro,
                 // playback is paused and its position saved in length for onResume.
                 if(introPlayer == null)
                 {
                 	paused=1;
                 	myTimer.cancel();
                 }
                 else if(introPlayer != null)
                 {
                 	paused=1;
     				 introPlayer.pause();
                 	 length = introPlayer.getCurrentPosition();
                 } 
     	    }

     		
     	  @Override
     	    protected void onResume()
     	    {
     		super.onResume();
             // With the intro done, any old timer is cancelled and replaced, and ticks restart
             // only if a pause happened; intentcounter is kept, so the exercise continues from the
             // same tick.
             if(introPlayer == null)
                 {
                	myTimer.cancel();
                	myTimer = new Timer();
                 	if(paused==1)
                 	{
                 	myTimer.schedule(new TimerTask() {
        				 @Override
        				 public void run() {
        				 TimerMethod();	
        				 }
        				 }, 0, del);
                 	}
                 } 
     		 else if(introPlayer != null)
     		 { 
     			// A completion listener is attached again here, so after a pause mid-intro the
     			// timer still starts when the intro ends.
     			resumed = 1;
     			if(paused==1)
                {
     			// Resumes the intro from the position saved in onPause instead of from the start.
     			introPlayer.seekTo(length);
     			introPlayer.start();       			
     			 introPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
     				       @Override
     				       public void onCompletion(MediaPlayer introPlayer) {
     				       	Myopia_Step3.this.introPlayer = null;
     				      	 
     				    	 myTimer.schedule(new TimerTask() {
    							 @Override
    							 public void run() {
    								 TimerMethod();	
    								 introPlayer.release();
    							 }
    							 }, 0, del);
   
     				       }
   		 });
     			}
   		 }
     		
     	}  		
     	  
          //Animations for left and right positions
  public void AnimationFirst() {
   		
   		// A zero-degree rotation with fill-after is applied once before any swing, on the first
   		// tick.
   		moveFirst = new RotateAnimation(0,0,0,0);
   		moveFirst.setDuration(60);  
   		moveFirst.setFillAfter(true);
   		animatedFaceImage.startAnimation(moveFirst);
   		}

 public void AnimationRightToLeft() {

     // The pivot is given in pixels, so it is chosen from the screen density: 85 for low, 110 for
     // medium, and 140 for high and any other density.
     int dpi = this.getResources().getDisplayMetrics().densityDpi;
     switch (dpi) {
     case DisplayMetrics.DENSITY_LOW: 
         // Rotates from 0° to −30° around the pixel point (85, 85); fill-after keeps the face at
         // −30° until the next swing starts.
         moveLR = new RotateAnimation(0,-30,85,85);
         moveLR.setDuration(2500);  
         moveLR.setFillAfter(true);
         animatedFaceImage.startAnimation(moveLR);
    	break;
     case DisplayMetrics.DENSITY_MEDIUM:
         moveLR = new RotateAnimation(0,-30,110,110);
         moveLR.setDuration(2500);  
         moveLR.setFillAfter(true);
         animatedFaceImage.startAnimation(moveLR);
       break;
     case DisplayMetrics.DENSITY_HIGH: 
     default:
         moveLR = new RotateAnimation(0,-30,140,140);
         moveLR.setDuration(2500);  
         moveLR.setFillAfter(true);
         animatedFaceImage.startAnimation(moveLR);
       	break;
     	} 
    		       		        		
  	} 	

 public void AnimationLeftToRight() {

     int dpi = this.getResources().getDisplayMetrics().densityDpi;
     switch (dpi) {
     case DisplayMetrics.DENSITY_LOW: 
         // The reverse swing, −30° back to 0°, begins where the previous animation left the image
         // because that one kept its end angle.
         moveLR = new RotateAnimation(-30,0,85,85);
         moveLR.setDuration(2500);  
         moveLR.setFillAfter(true);
         animatedFaceImage.startAnimation(moveLR);
    	break;
     case DisplayMetrics.DENSITY_MEDIUM:
        moveLR = new RotateAnimation(-30,0,110,110);
        moveLR.setDuration(2500);  
        moveLR.setFillAfter(true);
        animatedFaceImage.startAnimation(moveLR);
       break;
     case DisplayMetrics.DENSITY_HIGH: 
     default:
        moveLR = new RotateAnimation(-30,0,140,140);
        moveLR.setDuration(2500);  
        moveLR.setFillAfter(true);
        animatedFaceImage.startAnimation(moveLR);
       	break;
     	} 
    		       		        		
  	} 	

 
 /**
  * Recreates either of the two extra sound players only if it is null, so existing players are
  * kept.
  */
 protected void avoidSoundproblem(){
		if(stretch == null){
			stretch = MediaPlayer.create(this, R.raw.stretch);
		}
		if(pullin == null){
			pullin = MediaPlayer.create(this, R.raw.pullin);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Once finish() has been called, resuming would restart the intro or timer on a closing
		// screen, so it is skipped then.
		if (!isFinishing()) {
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is released only if it exists; introPlayer is null here once the intro has
		// completed.
		if (introPlayer != null) introPlayer.release();
		if (stretch != null) stretch.release();
		if (pullin != null) pullin.release();
	}
}  // Main Class ends
