package com.drasanix.eyetrainerpro;

import android.app.Application;

public class GlobalVars extends Application {
	
	/**onoff*/
	 private static int onoff;
	 public static int getEset() {
	  return onoff;
	   }
	 public static void setEset(int onoroff) {
		 onoff = onoroff;
	  }  
	
   /**idid*/
	 private static int idid;
   public static int getidid() {
   return idid;
    }
   public static void setidid(int idd) {
     idid = idd;
    }
	 
	    	
}
