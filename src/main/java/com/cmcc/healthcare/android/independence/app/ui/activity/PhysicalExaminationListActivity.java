/*
 * Lists exam services: one entry shows a not-yet-available toast, the other opens AppWebView1 with
 * a fixed page and the screen title, and the back button closes the screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independences.R;

/**
 * 常用体检服务
 */
public class PhysicalExaminationListActivity extends BaseActivity implements View.OnClickListener {

    AppContext appContext;
    private Button mBtnBack;
    private TextView title;
    private RelativeLayout loveYouNet, tijiantong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physical_examination_list);
        appContext = (AppContext) getApplication();
        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.common_examination_service));
        mBtnBack = (Button) findViewById(R.id.title_left_button);
        loveYouNet = (RelativeLayout) findViewById(R.id.loveyou_inputLy);
        tijiantong = (RelativeLayout) findViewById(R.id.inputLy1);
        mBtnBack.setOnClickListener(this);
        loveYouNet.setOnClickListener(this);
        tijiantong.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // This entry opens no screen; it only shows a toast.
            case R.id.loveyou_inputLy:
                showShortToast("暂未开通");
                break;
            case R.id.inputLy1:
                Intent intent1 = new Intent(this,AppWebView1.class);
                // AppWebView1 receives the page under the extra key "urls" and the heading under
                // "title", reusing this screen's own title string.
                intent1.putExtra("urls"," http://health-portal.example/yjxtj/h5.php?m=app&a=index&uid=demouser");
                intent1.putExtra("title",getString(R.string.common_examination_service));
                startActivity(intent1);
                break;
            case R.id.title_left_button:
                finish();
                break;
            default:
                break;
        }
    }
}
