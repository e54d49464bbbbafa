/*
 * A singleton default uncaught-exception handler. init remembers the handler already installed and
 * puts itself in its place. On a crash it writes a log file with the package, device model, SDK
 * level, thread name and stack trace, then passes the exception to the previous handler.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.Context;
import android.os.Build;

import com.cmcc.healthcare.android.independence.app.http.StaticField;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把异常信息写入 StaticField.LOG_PATH 下的 crash 文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Guards against a repeated init making this handler its own successor, which would
		// recurse endlessly on a crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is written first because the previous handler may end the process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误信息到文件中，返回文件，失败返回 null
	 */
	File saveCrashInfo(Thread thread, Throwable ex) {
		// Timestamps have one-second resolution, so two crashes in the same second write to the
		// same file name and the later one overwrites it.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		File dir = new File(StaticField.LOG_PATH);
		dir.mkdirs();
		File file = new File(dir, "crash-" + time + ".log");
		try {
			// Any failure, such as an unwritable directory, is logged and yields null.
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println("package=" + (mContext == null ? "" : mContext.getPackageName()));
			writer.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			writer.println("thread=" + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
			return file;
		} catch (Exception e) {
			LogUtil.e("CrashHandler", e);
			return null;
		}
	}
}
