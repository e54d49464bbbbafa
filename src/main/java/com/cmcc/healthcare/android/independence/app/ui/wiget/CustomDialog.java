package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题、内容、一排按钮的对话框。加上第一个按钮时即显示。
 */
public class CustomDialog extends Dialog {

	private TextView titleView;
	private FrameLayout contentLayout;
	private LinearLayout buttonLayout;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(20, 20, 20, 20);
		contentLayout = new FrameLayout(context);
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(titleView);
		root.addView(contentLayout);
		root.addView(buttonLayout);
		super.setContentView(root);
	}

	public void setTitleName(String title) {
		titleView.setText(title);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentLayout.removeAllViews();
		contentLayout.addView(view, params);
	}

	public void setButton(String text, int backgroundRes, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setBackgroundResource(backgroundRes);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(10, 10, 10, 10);
		buttonLayout.addView(button, lp);
		if (!isShowing()) {
			show();
		}
	}
}
