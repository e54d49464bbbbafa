package com.cmcc.bracelet.lsjx.libs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the "Dingdang" bracelet library's settings screen (the library is not in the tree):
 * it shows the bound bracelet's id from the sports settings ("config").
 */
public class DingdangSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("叮当手环设置");
        TextView text = new TextView(this);
        text.setPadding(30, 30, 30, 30);
        text.setText("手环：" + getSharedPreferences("config", 0).getString("deviceid", ""));
        setContentView(text);
    }
}
