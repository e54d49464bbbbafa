package com.cmcc.healthcare.android.independence.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 后台轮询服务(NotificationPushService)的定时启动
 */
public class PushServiceUtils {

	/** 取消按action定时启动cls的闹钟，并停止服务 */
	public static void stopPushService(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
		context.stopService(intent);
	}
}
