/*
 * Edits the target weight, kept as a string under "targetweight" in the "config" preferences and
 * empty when unset. save() accepts only a positive decimal, stores it and closes with RESULT_OK.
 */
package ixrator.mhealth.portal.sports.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 设置目标体重（config/targetweight，千克）
 */
public class SettingTargetWeightActivity extends Activity {

    private EditText mEditWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("目标体重");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        TextView label = new TextView(this);
        label.setText("目标体重（千克）");
        layout.addView(label);
        mEditWeight = new EditText(this);
        // The decimal flag lets the keyboard enter a fraction such as 62.5; without it only whole
        // numbers could be typed.
        mEditWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditWeight.setText(getSharedPreferences("config", 0).getString("targetweight", ""));
        layout.addView(mEditWeight);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    private void save() {
        float weight;
        try {
            // Empty or unparseable text becomes 0 and is rejected along with zero and negative
            // values.
            weight = Float.parseFloat(mEditWeight.getText().toString().trim());
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight <= 0) {
            Toast.makeText(this, "请输入正确的体重", Toast.LENGTH_SHORT).show();
            return;
        }
        // String.valueOf(float) reformats the number, so input "70" is saved as "70.0" and shown
        // that way the next time the screen opens.
        getSharedPreferences("config", 0).edit().putString("targetweight", String.valueOf(weight)).commit();
        setResult(RESULT_OK);
        finish();
    }
}
