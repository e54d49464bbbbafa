/*
 * Reads the bound band's id once, when the screen is created. The unbind button deletes both keys
 * in one commit and closes without setting a result.
 */
package ixrator.mhealth.portal.sports.ecg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 手环设置：显示绑定的手环，可解除绑定（清除config/devicetype、deviceid）
 */
public class BraceletSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("手环设置");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        TextView text = new TextView(this);
        // With no band bound, the label shows an empty id.
        text.setText("手环：" + getSharedPreferences("config", 0).getString("deviceid", ""));
        layout.addView(text);
        Button unbind = new Button(this);
        unbind.setText("解除绑定");
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are removed through one editor so they are cleared together; no device
                // operation is called here.
                getSharedPreferences("config", 0).edit().remove("devicetype").remove("deviceid").commit();
                finish();
            }
        });
        layout.addView(unbind);
        setContentView(layout);
    }
}
