package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;

/**
 * 扫一扫。没有摄像头识别时，由用户输入二维码的内容。
 * 结果放在extra "result"：为返回结果而打开时交回调用者，否则打开CaptureResultActivity显示。
 */
public class CaptureActivity extends BaseActivity {

	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText("扫一扫");
		title.setTextSize(20);
		layout.addView(title);
		input = new EditText(this);
		input.setHint("二维码/条形码内容");
		layout.addView(input);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResult(input.getText().toString().trim());
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	private void handleResult(String result) {
		if (StringUtils.isEmpty(result)) {
			showShortToast("扫描失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", result);
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, intent);
		} else {
			intent.setClass(this, CaptureResultActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
