package ixrator.mhealth.portal.sports.basic;

import android.app.Application;
import android.content.Context;

/**
 * 应用程序基类，保存全局的 Context
 */
public class MapApplication extends Application {

	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}
}
