/*
 * A process-wide singleton that copies this process's logcat lines into a daily file. start
 * launches a LogDumper thread, which runs logcat and appends each line containing this process id
 * to logcat-<day>.log. stop clears the thread's flag and destroys the logcat process so the
 * blocked read ends. Both start and stop are synchronized, and a start after stop creates a fresh
 * thread.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.Context;
import android.os.Process;

import com.cmcc.healthcare.android.independence.app.http.StaticField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的 logcat 输出保存到 StaticField.LOG_PATH 下的日志文件
 */
public class LogcatHelper {

	private static LogcatHelper instance;
	private final int mPid;
	private LogDumper mLogDumper;

	private LogcatHelper(Context context) {
		mPid = Process.myPid();
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	public synchronized void start() {
		// Only one dumper runs at a time; start does nothing while one is active.
		if (mLogDumper == null) {
			mLogDumper = new LogDumper(String.valueOf(mPid), StaticField.LOG_PATH);
			mLogDumper.start();
		}
	}

	public synchronized void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	private static class LogDumper extends Thread {
		private final String mPid;
		private final String mDir;
		/**
		 * Volatile because stopLogs runs on a different thread from the loop that reads it.
		 */
		private volatile boolean mRunning = true;
		private java.lang.Process logcatProc;

		LogDumper(String pid, String dir) {
			super("LogDumper");
			mPid = pid;
			mDir = dir;
		}

		void stopLogs() {
			mRunning = false;
			if (logcatProc != null) {
				// Destroying the process closes its output, so a readLine blocked waiting for
				// lines returns or throws, and the loop ends.
				logcatProc.destroy();
			}
		}

		@Override
		public void run() {
			// The file name uses the day the thread started, so a dumper that runs past midnight
			// keeps writing to the earlier day's file.
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
			FileOutputStream out = null;
			try {
				new File(mDir).mkdirs();
				// Opened in append mode, so restarts on the same day add to one file.
				out = new FileOutputStream(new File(mDir, "logcat-" + day + ".log"), true);
				logcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
				String line;
				while (mRunning && (line = reader.readLine()) != null) {
					// A line is kept when the pid text appears anywhere in it; the time format
					// puts the pid in each line's header.
					if (line.contains(mPid)) {
						out.write((line + "\n").getBytes("UTF-8"));
					}
				}
			} catch (Exception e) {
				LogUtil.d("LogcatHelper: " + e);
			} finally {
				if (logcatProc != null) {
					logcatProc.destroy();
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
