/*
 * Builds a dialog without a title in code: a spinning ProgressBar with a text label beside it.
 * createDialog is the only way to get one, and it makes touches outside the dialog not cancel it.
 * setMessage returns the dialog, so calls can be chained before show().
 */
package ixrator.mhealth.portal.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈加提示文字的进度对话框
 */
public class CustomProgressDialog extends Dialog {

    private final TextView mMessage;

    private CustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(20, 0, 0, 0);
        layout.addView(mMessage);
        setContentView(layout);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public CustomProgressDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }
}
