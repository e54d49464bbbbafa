/*
 * When an alarm broadcast arrives, shows a long toast and opens AlarmActivity, passing along the
 * broadcast's alertMessage extra.
 */
package com.cmcc.healthcare.android.independence.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.ui.activity.AlarmActivity;

/**
 * 闹钟广播接收类
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "你设置的闹钟时间到了", Toast.LENGTH_LONG).show();
        //开启AlarmActivity页面
        Intent i = new Intent(context, AlarmActivity.class);
        i.putExtra("alertMessage", intent.getStringExtra("alertMessage"));
        // A receiver's context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
