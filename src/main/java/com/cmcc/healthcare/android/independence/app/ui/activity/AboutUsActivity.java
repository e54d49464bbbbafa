/*
 * Shows the about-us screen. onCreate loads the layout, fills the title bar and the app name, and
 * makes the title bar's left button close the screen. getVersion reads the installed package's
 * versionName and returns it after the app name and a colon.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

public class AboutUsActivity extends BaseActivity {
	private Button mBtnBack;

	private TextView title;

	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.about_us));
		name = (TextView) findViewById(R.id.name);
		// The app name comes from the com.cmcc.healthcare R class, not from the R class this
		// module imports.
		name.setText(getString(com.cmcc.healthcare.R.string.app_name));

		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	// 获取版本号
	public String getVersion() {
		// v stays empty if the package lookup throws, so callers get "" instead of an exception. A
		// versionName of 1.2 gives "<app name>:1.2".
		String v = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			v = getString(com.cmcc.healthcare.R.string.app_name) + ":" + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
