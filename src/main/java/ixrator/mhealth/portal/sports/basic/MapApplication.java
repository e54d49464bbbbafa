/*
 * Keeps the application Context and the Application instance in static fields set in onCreate, so
 * both are null until the Application has been created. finishActivity delegates to AppManager's
 * finishAllActivity.
 */
package ixrator.mhealth.portal.sports.basic;

import android.app.Application;
import android.content.Context;

import com.cmcc.healthcare.android.independence.app.AppManager;

/**
 * 应用程序基类，保存全局的 Context
 */
public class MapApplication extends Application {

	public static Context mContext;
	private static MapApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		instance = this;
	}

	public static MapApplication getInstance() {
		return instance;
	}

	/**
	 * 结束已打开的界面（退出登录时）
	 */
	public void finishActivity() {
		AppManager.getAppManager().finishAllActivity();
	}
}
