/*
 * Presents the training menu. Nine labels get the bundled font and their titles, and each of nine
 * buttons finishes this menu and opens the first screen of one training. The back button and the
 * hardware back key both return to EyeTraineActivity. Every navigation calls finish() before
 * startActivity(), so the menu is not kept on the back stack.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class Trainings extends Activity {
	
	/**
	 * Returns to the main screen.
	 */
	Button back;
	/**
	 * Labels are paired by resource id with the buttons: tr1/tb1 daily, tr2/tb2 full massage,
	 * tr3/tb3 yoga, tr4/tb4 headache, tr5/tb5 nearsightedness, tr6/tb6 farsightedness, tr7/tb7
	 * double vision, tr8/tb8 dominant eye, and tr9/tb9 color blindness.
	 */
	TextView tr1;
	TextView tr2;
	TextView tr3;
	TextView tr4;
	TextView tr5;
	TextView tr6;
	TextView tr7;
	TextView tr8;
	TextView tr9;
	Button tb1;
	Button tb2;
	Button tb3;
	Button tb4;
	Button tb5;
	Button tb6;
	Button tb7;
	Button tb8;
	Button tb9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The volume keys on this screen control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.trainings);
		
		tr1=(TextView)findViewById(R.id.trx_daily);
		tr2=(TextView)findViewById(R.id.trx_fullmass_);
		tr3=(TextView)findViewById(R.id.trx_yoga);
		tr4=(TextView)findViewById(R.id.trx_head);
		tr5=(TextView)findViewById(R.id.trx_near);
		tr6=(TextView)findViewById(R.id.trx_far);
		tr7=(TextView)findViewById(R.id.trx_dip);
		tr8=(TextView)findViewById(R.id.trx_dom);
		tr9=(TextView)findViewById(R.id.trx_cb);
		
		tb1=(Button)findViewById(R.id.tbb_daily);
		tb2=(Button)findViewById(R.id.tbb_fullmass);
		tb3=(Button)findViewById(R.id.tbb_yoga);
		tb4=(Button)findViewById(R.id.tbb_head);
		tb5=(Button)findViewById(R.id.tbb_near);
		tb6=(Button)findViewById(R.id.tbb_far);
		tb7=(Button)findViewById(R.id.tbb_dip);
		tb8=(Button)findViewById(R.id.tbb_dom);
		tb9=(Button)findViewById(R.id.tbb_cb);
		
		back=(Button)findViewById(R.id.back000);
		
		// Each createFromAsset call loads the font file from the assets again.
		tr1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr2.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr4.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr5.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr6.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr7.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr8.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		tr9.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/berlin-sans-fb-demi-bold.ttf"));
		
		tr1.setText("Daily Training");
		tr2.setText("Full Massage");
		tr3.setText("Relaxing Eye Yoga");
		tr4.setText("Release Headache");
		tr5.setText("Nearsight-edness");
		tr6.setText("Farsight-edness");
		tr7.setText("Double Vision");	
		tr8.setText("Dominant Eye");
		tr9.setText("Color Blind-ness Test");
		
		
		back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, EyeTraineActivity.class);
				startActivity(intentstart);
            	
            }
        });
		
		// Daily training starts at its welcome screen, TrainingStep0.
		tb1.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, TrainingStep0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// Full massage opens FullMassage_Step0.
		tb2.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, FullMassage_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// Relaxing eye yoga opens Yoga_Step0.
		tb3.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, Yoga_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// Listeners are registered out of button order; tb8, the dominant eye test, opens
		// DominantEye0.
		tb8.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, DominantEye0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// tb5, labeled Nearsightedness, opens Myopia_Step0.
		tb5.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, Myopia_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// tb6, labeled Farsightedness, opens Hyper_Step0.
		tb6.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, Hyper_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// Double vision opens Dip_Step0.
		tb7.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, Dip_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// Headache release opens Head_Step0.
		tb4.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, Head_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
		// The color blindness test opens CB_Step0.
		tb9.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	finish();
				
				Intent intentstart = new Intent(Trainings.this, CB_Step0.class);
				startActivity(intentstart);
            	
            }
        });
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the back button; returning true consumes the key so the default
		// finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			
			Intent intentstart = new Intent(Trainings.this, EyeTraineActivity.class);
			startActivity(intentstart);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
