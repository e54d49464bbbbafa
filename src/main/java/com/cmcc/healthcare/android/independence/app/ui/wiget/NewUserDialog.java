/*
 * Dialog that shows a given string in red as three lines cut at fixed positions, and closes itself
 * three seconds after being shown.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcc.healthcare.android.independences.R;

public class NewUserDialog extends Dialog {

	private TextView complete_txt;
	Handler handler;
	
	public NewUserDialog(Context context) {
		super(context, R.style.new_user_dialog);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View dialogView = mInflater.inflate(R.layout.new_user_dialog, null);
		complete_txt = ((TextView) dialogView.findViewById(R.id.complete_txt));
		this.setContentView(dialogView);
	}

	@Override
	public void show() {
		super.show();
		// The Handler is created on the calling thread, so show must be called from a thread with
		// a Looper, such as the main thread.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		}, 3 * 1000);
	}

	public void setDialogText(String txt) {
		// Needs at least 15 characters or substring throws; a 20-character string gives lines of
		// 4, 11 and 5 characters.
		String top = txt.substring(0, 4);
		String days = txt.substring(4, 15);
		String endText = txt.substring(15);
		// The text is parsed as HTML, so any markup characters in it are interpreted rather than
		// shown.
		Spanned str = Html.fromHtml("<font color=red>" + top + "<br/>" + days + "<br/>" + endText + "</font>");
		complete_txt.setText(str);
		show();
	}
	
	
	public void isShowFirstDialog(boolean isTodayFirst, String pointInfo) {
		// Shows only when isTodayFirst is true and pointInfo is non-null.
		if(isTodayFirst && pointInfo!=null) {
			setDialogText(pointInfo);
		}
	}
}
