/*
 * Forwards each message this Handler receives, on the thread whose Looper it was created on, to
 * the BaseActivity given at construction through onHandleMessage; with a null activity the message
 * is dropped.
 */
package com.solmeza.healthe100;

import android.os.Handler;
import android.os.Message;

import com.chinamobile.cmecg.BaseActivity;

public class UiHnadler extends Handler {
	public final int STAUS_JSONCLIENT_RESULT_SUCC = 10;
	public final int STAUS_JSONCLIENT_RESULT_FAIL = 11;
	
	private final BaseActivity mBaseActivity;
	
	public UiHnadler(BaseActivity activity){
		super();		
		this.mBaseActivity = activity;
		
	}
	
	@Override
    public void handleMessage(Message msg) { 
		if(mBaseActivity!=null)
			mBaseActivity.onHandleMessage(msg);
    }

}
