/*
 * Launches another app's activity, either a named component or the package's launch intent, using
 * the Context and optional Bundle given to the constructor. When the Bundle is non-null, its
 * extras are attached to each launch. Any exception during lookup or start is caught and shown as
 * a long toast instead of propagating.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class StartApp
{
	Context context;
	Bundle bundle;

	public StartApp(Context context, Bundle bundle) {
		this.context = context;
		this.bundle = bundle;
	}

	public void startAPP(String appPackageName, String activityName) {
		try
		{
			ComponentName compontName = new ComponentName(appPackageName,
					activityName);
			Intent it = new Intent();
			it.setComponent(compontName);
			if (bundle != null) {
				it.putExtras(bundle);
				Log.e("dd", "get useruid:"
						+ bundle.getString("com.cmcc.jky.android.ACCOUNT"));
			}
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not
			// an Activity, such as an application context.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
		catch (Exception e) {
			Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
		}
	}

	public void startAPP(String packagename) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launch intent, and
			// the failure that follows on that null lands in the catch, which shows the toast.
			Intent it = context.getPackageManager().getLaunchIntentForPackage(
					packagename);
			if (bundle != null) {
				it.putExtras(bundle);
			}
			context.startActivity(it);
		}
		catch (Exception e) {
			Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
		}
	}
}
