/*
 * Main menu. The training, options and help buttons each finish this screen and open their target,
 * and exit just finishes. On each launch, unless the stored rated preference is the string true,
 * it reads a stored run count. It then either shows a rate prompt at certain counts or increments
 * and saves the count. The Load and Save helpers read and write the app's default shared
 * preferences, keeping loaded values in fields for onCreate to test.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class EyeTraineActivity extends Activity implements View.OnClickListener{
	
	
	
	Button mbut_train, mbut_options, mbut_help, mbut_exit;
	int loadedruns;
	String loadedrated;
	SharedPreferences sharedPreferences;
	    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    
	    
	    setContentView(R.layout.main);
	    // Must run before the rated check below, which reads loadedrated.
	    LoadRated();
	    
	    mbut_train = (Button) findViewById (R.id.Mbutton_train);
	    mbut_options = (Button) findViewById (R.id.Mbutton_options);
	    mbut_help = (Button) findViewById (R.id.Mbutton_help);
	    mbut_exit = (Button) findViewById (R.id.Mbutton_exit);

	    
	    mbut_train.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	          	Intent intentstart = new Intent(EyeTraineActivity.this, Trainings.class);
	        	startActivity(intentstart);
	    	}
	    });
	    
	    mbut_options.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	          	Intent intentstart = new Intent(EyeTraineActivity.this, Options.class);
	        	startActivity(intentstart);
	    	}
	    });
	    
	    mbut_help.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	          	Intent intentstart = new Intent(EyeTraineActivity.this, Help.class);
	        	startActivity(intentstart);
	    	}
	    });
	    
	    mbut_exit.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	    	}
	    });
	    
	   if (loadedrated.equals("false"))    {
		    LoadRuns();
		   // Prompts only at these run counts. Example: a stored 9 is saved as 10 with no prompt,
		   // and the next launch reads 10 and shows the dialog.
		   if (loadedruns == 250 || loadedruns == 10 || loadedruns == 20 
				   || loadedruns == 35 || loadedruns == 50 || loadedruns == 75 || loadedruns == 100
				   || loadedruns == 150 || loadedruns == 200 || loadedruns == 300 || loadedruns == 400){

		    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle("Rate app");
			alertDialog.setMessage("You have been using Eye Trainer Pro for a while now.\nWould you like to rate it, or leave a comment?");
			alertDialog.setIcon(R.drawable.myiconblue);
			alertDialog.setButton("Yes!", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
			    		"https://play.google.com/store/apps/details?id=com.drasanix.eyetrainerpro"));
			        startActivity(rateIntent);
			        // Saving rated as true skips this whole block on later launches, so the count
			        // is no longer read or updated.
			        SaveRated("rated","true");
			  }
			});

			// Set the Cancel button
			alertDialog.setButton2("Later", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
			    // Later moves the count past the milestone, so the next prompt waits for the next
			    // listed value. Closing the dialog without a button leaves the count unchanged, so
			    // the prompt appears again at the next launch.
			    loadedruns++;
			    SaveRuns("runs",loadedruns);
			  }
			});
			alertDialog.show();
		   } else {
			loadedruns++;
		    SaveRuns("runs",loadedruns);
		   }
	    }

	}	    
	
	@Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result; 
	 
	    switch (keyCode) { 
	      case KeyEvent.KEYCODE_BACK: 
	        finish();
	        result = true; 
	        break; 
	 
	      default: 
	        result = super.onKeyDown(keyCode, event); 
	        break; 
	    } 
	    return result; 
	  } 

	/**
	 * Required by View.OnClickListener; the buttons use their own listeners, so this does nothing.
	 */
	@Override
	public void onClick(View v) {
	  
	}
	
	public void SaveRated(String skey, String tdata) {
        	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
	    		     this.getApplicationContext());
	    			SharedPreferences.Editor editor = sharedPreferences.edit();
	    			editor.putString(skey, tdata);
	    			// Commit the edits!
	    			editor.commit();
	}
	
	public void LoadRated() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
	    this.getApplicationContext());
	    // A missing key reads as false, so a fresh install counts as not rated.
	    loadedrated = sharedPreferences.getString("rated", "false");
	}
	
	public void SaveRuns(String skey, int tdata) {
    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
    		     this.getApplicationContext());
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putInt(skey, tdata);
    			// Commit the edits!
    			editor.commit();
	}
	
	public void LoadRuns() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
	    this.getApplicationContext());
	    // Defaults to 1 when nothing is stored, so the first launch saves 2 and shows no prompt.
	    loadedruns = sharedPreferences.getInt("runs", 1);
	}

}
