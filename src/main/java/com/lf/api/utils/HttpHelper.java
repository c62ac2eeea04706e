/*
 * Reports whether the device currently has a connected active network, turning every failure into
 * false.
 */
package com.lf.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class HttpHelper{	
	 public static boolean  isOnline(Context context) { 
         try{ 
        	 ConnectivityManager cm = (ConnectivityManager)                 
	                     context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        	 // With no default network getActiveNetworkInfo returns null; the resulting
        	 // NullPointerException, like a missing network-state permission, ends in the catch.
        	 Log.d("netorkwoksate.valueeeeee",String.valueOf(cm.getActiveNetworkInfo().isConnected()));
        	 return cm.getActiveNetworkInfo().isConnected();
         }catch(Exception e){
        	Log.e("InternetConnectivityCheck","check if network state is in the Maninfest");
       	 	return  false;
         }
       	
    }
}
