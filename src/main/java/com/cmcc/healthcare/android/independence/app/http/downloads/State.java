/*
 * Integer flags for a queued download's state; items are compared against these values with ==.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

public class State {
	public static int wait_for_download=-1 ;  
	public static int downloading=0;  
	public static int pause_download=1; 
	public static int done_download=2; 
	public static int down_exception=3; 
	
}
