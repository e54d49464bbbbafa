/*
 * Edits the daily step goal, kept as a string under "targetstep" in the "config" preferences and
 * shown as 10000 when none is saved. onCreate builds the form in code, and save() checks the
 * input, writes it and closes with RESULT_OK.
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
 * 设置每日目标步数（config/targetstep）
 */
public class SettingTargetStepActivity extends Activity {

    private EditText mEditStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("目标步数");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        TextView label = new TextView(this);
        label.setText("每日目标步数（步）");
        layout.addView(label);
        mEditStep = new EditText(this);
        mEditStep.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The goal is stored as a string, not an int, so every reader of this key must use
        // getString.
        mEditStep.setText(getSharedPreferences("config", 0).getString("targetstep", "10000"));
        layout.addView(mEditStep);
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
        int step;
        try {
            // Empty text, non-numeric text or a number beyond int range throws
            // NumberFormatException and becomes 0. For example, "" or "abc" gives 0 and gets the
            // same toast as zero or a negative.
            step = Integer.parseInt(mEditStep.getText().toString().trim());
        } catch (NumberFormatException e) {
            step = 0;
        }
        if (step <= 0) {
            Toast.makeText(this, "请输入正确的步数", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit() writes to disk before returning, and this happens ahead of setResult and
        // finish.
        getSharedPreferences("config", 0).edit().putString("targetstep", String.valueOf(step)).commit();
        setResult(RESULT_OK);
        finish();
    }
}
