/*
 * Edits province, city and county in the "config" preferences with three text fields built in
 * code. The fields start from the stored values. Saving requires all three to be non-blank and
 * only then writes them and finishes with RESULT_OK.
 */
package ixrator.mhealth.portal.sports.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 设置所在地区（config/provincename、cityname、countyname），保存后RESULT_OK
 */
public class SettingArea extends Activity {

    /**
     * KEYS and HINTS are matched by index and must have the same length; mEdits is sized from
     * KEYS.
     */
    private static final String[] KEYS = {"provincename", "cityname", "countyname"};
    private static final String[] HINTS = {"省", "市", "区/县"};
    private final EditText[] mEdits = new EditText[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("所在地区");
        // Mode 0 is MODE_PRIVATE; a missing key shows an empty field.
        SharedPreferences config = getSharedPreferences("config", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        for (int i = 0; i < KEYS.length; i++) {
            mEdits[i] = new EditText(this);
            mEdits[i].setHint(HINTS[i]);
            mEdits[i].setText(config.getString(KEYS[i], ""));
            layout.addView(mEdits[i]);
        }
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
        SharedPreferences.Editor editor = getSharedPreferences("config", 0).edit();
        for (int i = 0; i < KEYS.length; i++) {
            // Trimmed, so a field of only spaces counts as empty.
            String value = mEdits[i].getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                Toast.makeText(this, "请填写" + HINTS[i], Toast.LENGTH_SHORT).show();
                // Returning here drops the editor before commit, so no field is saved, not even
                // ones already put.
                return;
            }
            editor.putString(KEYS[i], value);
        }
        // commit writes synchronously before the activity reports success.
        editor.commit();
        // Leaving any other way keeps the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
