package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项列表：标题、若干选项、取消
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;
	private int itemCount = 0;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(Color.GRAY);
		txt_title.setPadding(20, 20, 20, 20);
		txt_title.setVisibility(View.GONE);
		root.addView(txt_title);
		lLayout_content = new LinearLayout(context);
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		root.addView(lLayout_content);
		TextView txt_cancel = newItem("取消", Color.BLACK);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(txt_cancel);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView newItem(String text, int color) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(18);
		item.setTextColor(color);
		item.setGravity(Gravity.CENTER);
		item.setPadding(20, 30, 20, 30);
		return item;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** which从1开始 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		final int which = ++itemCount;
		TextView item = newItem(strItem, color == SheetItemColor.Red ? Color.RED : Color.BLUE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(which);
				}
				dialog.dismiss();
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue, Red
	}
}
