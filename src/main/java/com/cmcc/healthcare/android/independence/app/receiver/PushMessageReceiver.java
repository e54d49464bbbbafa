/*
 * Listens for the app's own push-message broadcast action and reads its type and param string
 * extras; broadcasts with any other action are ignored.
 */
package com.cmcc.healthcare.android.independence.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * APP SERVER推送信息
 */
public class PushMessageReceiver extends BroadcastReceiver {

	private static final String action = "cmcc.health.intent.action.push.message";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (action.equals(intent.getAction())) {
			String type = intent.getStringExtra("type");
			String param = intent.getStringExtra("param");
		}

	}


}
