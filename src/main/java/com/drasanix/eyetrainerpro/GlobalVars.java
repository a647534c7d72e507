/*
 * Holds two process-wide integers, an on/off flag and an alarm id, in static fields read and
 * written through static accessors; both start at 0.
 */
package com.drasanix.eyetrainerpro;

import android.app.Application;

public class GlobalVars extends Application {
	
	/**onoff*/
	 private static int onoff;
	 public static int getOnoff() {
	  return onoff;
	   }
	 public static void setOnoff(int onoroff) {
		 onoff = onoroff;
	  }  
	
   /**alarmId*/
	 private static int alarmId;
   public static int getAlarmId() {
   return alarmId;
    }
   public static void setAlarmId(int id) {
     alarmId = id;
    }
	 
	    	
}
