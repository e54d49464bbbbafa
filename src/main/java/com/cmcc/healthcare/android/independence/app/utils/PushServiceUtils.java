/*
 * Schedules and cancels repeated starts of a service through AlarmManager, using a PendingIntent
 * built the same way in both methods.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 后台轮询服务(NotificationPushService)的定时启动
 */
public class PushServiceUtils {

	/** 按action每隔seconds秒启动一次cls(闹钟，立即开始)；stopPushService取消的就是这个闹钟 */
	public static void startPushService(Context context, int seconds, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Using request code 0 with the same class and action lets stopPushService find this
		// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of any existing one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// An elapsed-time alarm that fires now and then every seconds; for example, 60 gives 60000
		// ms. This alarm type does not wake a sleeping device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, pendingIntent);
	}

	/** 取消按action定时启动cls的闹钟，并停止服务 */
	public static void stopPushService(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
		// The service is also stopped, so it does not keep running after its alarm is cancelled.
		context.stopService(intent);
	}
}
