/*
 * Broadcast receiver that asks NetworkHelper, on each broadcast, whether a network is available,
 * and shows a short toast only when none is.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.chinamobile.cmecg.utils.NetworkHelper;
import com.cmcc.healthcare.android.independences.R;

/**
 * 网络状态广播
 *
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// No state is kept, so each broadcast received while offline shows its own toast.
		if(!NetworkHelper.isNetworkAvailable(context)){
			Toast.makeText(context, R.string.common_net_not_available, Toast.LENGTH_SHORT).show();
		};
	}
}
