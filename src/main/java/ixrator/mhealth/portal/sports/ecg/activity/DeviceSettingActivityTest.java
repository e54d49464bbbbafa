/*
 * Builds a form in code that shows the account from the "PHONENUM" extra, offers one radio button
 * per device type with the stored type already checked, and fills in the stored device number. The
 * bind button checks the choice and writes both values to the "config" preferences, then closes
 * the screen. onCreate and bind() share the keys "devicetype" and "deviceid", so whatever bind()
 * saves is what the form shows the next time it opens.
 */
package ixrator.mhealth.portal.sports.ecg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 绑定设备：标题为extra "sampletitle"，为账号（extra "PHONENUM"）选择设备类型并填写设备号，
 * 保存到config/devicetype、deviceid
 */
public class DeviceSettingActivityTest extends Activity {

    /**
     * TYPES[i] is the value stored for the label NAMES[i], so both arrays must keep the same
     * length and order; a radio button's id is that shared index plus one.
     */
    private static final int[] TYPES = {0, 10, 20, 21, 22};
    private static final String[] NAMES = {"手机计步", "计步器", "心率手环", "叮当手环", "叮当计步器"};
    private RadioGroup mTypes;
    private EditText mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("sampletitle"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        TextView account = new TextView(this);
        account.setText("账号：" + getIntent().getStringExtra("PHONENUM"));
        layout.addView(account);
        mTypes = new RadioGroup(this);
        // The default -1 matches no entry of TYPES, so when nothing is stored no button starts
        // checked.
        int current = getSharedPreferences("config", 0).getInt("devicetype", -1);
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked; bind() maps an
            // id back with checked - 1, e.g. id 3 gives TYPES[2] = 20.
            button.setId(i + 1);
            button.setText(NAMES[i]);
            mTypes.addView(button);
            if (TYPES[i] == current) {
                mTypes.check(i + 1);
            }
        }
        layout.addView(mTypes);
        mDeviceId = new EditText(this);
        mDeviceId.setHint("设备号");
        mDeviceId.setText(getSharedPreferences("config", 0).getString("deviceid", ""));
        layout.addView(mDeviceId);
        Button bind = new Button(this);
        bind.setText("绑定");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        layout.addView(bind);
        setContentView(layout);
    }

    private void bind() {
        int checked = mTypes.getCheckedRadioButtonId();
        String deviceId = mDeviceId.getText().toString().trim();
        // Type 0, the first entry, is the only type that may be saved without a device number. Any
        // other type with an empty or all-blank number, or no choice at all (checked is -1), shows
        // the toast and saves nothing.
        if (checked < 1 || (TYPES[checked - 1] != 0 && TextUtils.isEmpty(deviceId))) {
            Toast.makeText(this, "请选择设备类型并填写设备号", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit() writes synchronously, so both values are on disk before finish() closes the
        // screen.
        getSharedPreferences("config", 0).edit().putInt("devicetype", TYPES[checked - 1]).putString("deviceid", deviceId).commit();
        finish();
    }
}
