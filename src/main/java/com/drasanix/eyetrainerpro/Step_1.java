/*
 * Cycles an on-screen eye-movement direction once per second. A Handler-posted Runnable advances
 * phase through LEFT, RIGHT, UP and DOWN, swapping the target image and the instruction text each
 * time. The Runnable reposts itself until onDestroy sets isComplete.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

public class Step_1 extends Activity {
	TextView help;
	TextView inst;
	ImageView fejImage;
	ImageView targetImage;
	private Timer myTimer;
	int phase = 0;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread and may touch views.
	 */
	protected Handler _taskHandler=new Handler();
	protected Boolean isComplete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step1);
		
		help=(TextView)findViewById(R.id.Step1help);
		inst=(TextView)findViewById(R.id.Step1inst);
		
		help.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		inst.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		
		help.setText("Move your eyes according to the instructions showed by the figure: up, down, left then right for 30 seconds.");
		inst.setText("DEFAULT");
		
		fejImage=(ImageView)findViewById(R.id.Step1fej);
		targetImage=(ImageView)findViewById(R.id.Step1var);
		
		fejImage.setBackgroundResource(R.drawable.fej_def);
		targetImage.setBackgroundResource(R.drawable.look_def);
		
		phase=0;
		setTimer(1000);
	}
	
	protected void setTimer(long time) {
	    // Reposts itself 1000 ms after each step while isComplete is false; the first step fires
	    // 1000 ms after the initial post.
	    Runnable t = new Runnable() {
	        @Override
	        public void run() {
	            runNextTask();
	            if(!isComplete) {
	                _taskHandler.postDelayed(this, 1000);
	            }
	        }
	    };
	     _taskHandler.postDelayed(t, 1000);
	}
	
	/**
	 * A four-state cycle: phase 0 shows LEFT and moves to 1, 1 shows RIGHT, 2 shows UP, and 3
	 * shows DOWN and returns to 0, so one full round takes 4 s.
	 */
	protected void runNextTask() {
		if (phase==0)
		{targetImage.setBackgroundResource(R.drawable.look_left);
		phase=1;
		inst.setText("LEFT");}
		else if (phase==1)
        {targetImage.setBackgroundResource(R.drawable.look_right);
		phase=2;
		inst.setText("RIGHT");}
	    else if (phase==2)
		{targetImage.setBackgroundResource(R.drawable.look_up);
		phase=3;
		inst.setText("UP");}
	    else if (phase==3)
	    {targetImage.setBackgroundResource(R.drawable.look_down);
		phase=0;
		inst.setText("DOWN");}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the reposting. A run that is already posted still executes once before the chain
		// ends.
		isComplete = true;
	}
}
