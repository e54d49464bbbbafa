/*
 * Shows a "more" screen with a title, a back button and three third-party entries. The back button
 * closes the activity, and one entry starts a BluzStart session that is handed this activity and
 * mHandler. Messages sent to that handler run on the main thread, where each message code becomes
 * a short toast.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonor.ble.lib.main.BluzStart;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

public class TheMoreListActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView title;
    private Button mBtnBack;
    private TextView more3rdHwyl;
    private TextView more3rdBdk;
    private TextView more3rdAdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_more_list);

        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.common_more));

        mBtnBack = (Button) findViewById(R.id.title_left_button);
        mBtnBack.setOnClickListener(this);


        more3rdHwyl = (TextView) findViewById(R.id.more_3rd_hwyl);
        more3rdBdk = (TextView) findViewById(R.id.more_3rd_bdk);
        more3rdAdl = (TextView) findViewById(R.id.more_3rd_adl);

        more3rdHwyl.setOnClickListener(this);
        more3rdBdk.setOnClickListener(this);
        more3rdAdl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Picks the action by view id. Ids that are not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.title_left_button:
                finish();
                break;

            case R.id.more_3rd_hwyl:
                launcherHwyl();
                break;

            case R.id.more_3rd_bdk:
                launcherBdk();
                break;

            default:
                break;
        }
    }

    private void launcherHwyl() {
    }

    private void launcherBdk() {
        // A new BluzStart is built on every click and bound to this activity and mHandler, so its
        // results reach handleMessage below.
        BluzStart bs = new BluzStart(this, mHandler);
        bs.recieveEcgData();
    }


    /**
     * The Handler is created in a field initializer, so it binds to the Looper of the thread that
     * constructs the activity, which is the main thread. That lets handleMessage show toasts
     * directly, using the outer activity as their context.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the event, and codes not listed are ignored. 1003 and 1004 carry a
            // string in the message Bundle under the keys read below, and that string is appended
            // to the toast text.
            switch (msg.what) {
                case 1004:
                    String ch = msg.getData().getString("device_chuanhao");
                    Toast.makeText(TheMoreListActivity.this, "解析到串号：" + ch, Toast.LENGTH_SHORT).show();
                    break;

                case 1003:
                    String devicemac = msg.getData().getString("device_mac");
                    Toast.makeText(TheMoreListActivity.this, "读到设备Mac：" + devicemac, Toast.LENGTH_SHORT).show();
                    break;

                case 1006: {
                    String aa = msg.getData().getString("device_ecg");
                    Toast.makeText(TheMoreListActivity.this, "收到数据了", Toast.LENGTH_SHORT).show();
                    break;
                }
                // connection state changes, the state is in arg1
                case 1000:
                    // arg1 holds the state. The toasts report connecting (1), connected (2),
                    // connection failed (3), connection lost (8) and no ECG device found (1001);
                    // any other value shows nothing.
                    switch (msg.arg1) {
                        case 1:
                            Toast.makeText(TheMoreListActivity.this, "蓝牙设备正在连接", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(TheMoreListActivity.this, "蓝牙设备连接成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(TheMoreListActivity.this, "蓝牙设备连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 8:
                            Toast.makeText(TheMoreListActivity.this, "蓝牙设备连接丢失", Toast.LENGTH_SHORT).show();
                            break;
                        case 1001:
                            Toast.makeText(TheMoreListActivity.this, "没有有搜索到心电设备", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };
}
