/*
 * Dialog in the Dialog style that shows the loadingdialog layout centred on screen without dimming
 * the content behind it; setLoadText changes its message.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.healthcare.android.independences.R;

public class LoadingDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;
	private WindowManager.LayoutParams lp;
	public LoadingDialog (Context context) {
		super(context, R.style.Dialog);   
		mContext = context;
		
		// The string is the value of Context.LAYOUT_INFLATER_SERVICE.
		inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
		View view = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) view.findViewById(R.id.loading_text);
		
		this.setContentView(view);  
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dim amount of 0 leaves the screen behind the dialog undarkened, and alpha 1 keeps the
		// dialog itself fully opaque.
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);
	}
	
	
	
	public void setLoadText(String s) {
		loadtext.setText(s);
	}
	
}
