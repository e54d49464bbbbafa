/*
 * A pass-through screen that starts the notification push service as soon as it is created and
 * opens MainActivity whenever it becomes visible. On destroy it clears the stored login state,
 * cancels all notifications and stops the service.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.service.NotificationPushService;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.PushServiceUtils;

/**
 * This activity starts the push service (polled every minute) and passes straight on to
 * MainActivity. Destroying it clears the stored login state and stops the push service.
 */
public class BlankActivity extends BaseActivity {
	AppContext appContext;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		PushServiceUtils.startPushService(this, 60, NotificationPushService.class, NotificationPushService.ACTION);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// sp is assigned only here, and onDestroy uses it, so onDestroy depends on onStart having
		// run at least once.
		sp = appContext.preferences;
		// Because this runs in onStart rather than onCreate, MainActivity is started again each
		// time this activity returns to the foreground, not just once.
		Intent intent = new Intent(BlankActivity.this, MainActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("dd", "-----------blank activity  onResume-----------");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("dd", "-----------blank activity  onStop-----------");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("dd", "-----------blank activity  onDestroy-----------");

		// Login and HOME are written as null and the MSG counter is reset to 0.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Login", null);
		editor.putString("HOME", null);
		editor.putInt("MSG", 0);
		// commit writes synchronously, so the cleared values are stored before notifications are
		// cancelled and the service is stopped.
		editor.commit();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		PushServiceUtils.stopPushService(this, NotificationPushService.class  , "com.jky.android.service.NotificationPushService");		
		stopService(new Intent(BlankActivity.this, NotificationPushService.class));
	}
}
