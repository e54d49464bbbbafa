/*
 * Hosts SettingFragmentApp as the whole screen content.
 */
package ixrator.mhealth.portal.sports.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ixrator.mhealth.portal.sports.appversion.SettingFragmentApp;

/**
 * 爱动力(运动健身)的入口：显示运动设置。extra "com.cmcc.jky.android.ACCOUNT"为当前用户的uid。
 */
public class PreLoadActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the existing fragment, so adding only on
		// a first launch avoids a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SettingFragmentApp()).commit();
		}
	}
}
