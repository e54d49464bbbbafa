/*
 * Shows the app label and its version name in a text view built in code, without a layout file.
 */
package ixrator.mhealth.portal.sports.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：应用名与版本
 */
public class SettingAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于");
        String version = "";
        try {
            // If the package lookup fails the version stays empty and only the label is shown.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView text = new TextView(this);
        text.setPadding(30, 30, 30, 30);
        text.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n版本：" + version);
        setContentView(text);
    }
}
