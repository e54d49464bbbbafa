/*
 * Compound view that inflates a label, a progress bar and a background view, and shows either the
 * background or the progress bar. setStatus maps an integer code to a label and to which of the
 * two is visible. setMax and setProgress drive the bar, and setProgress also writes the label.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.healthcare.android.independences.R;

public class DownloadBtn extends FrameLayout{

	TextView textView;
	ProgressBar progressBar;
	View backView;
	/**
	 * Last code passed to setStatus; it is 0 until the first call.
	 */
	int status = 0;
	
	public DownloadBtn(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and looks up the child views; the one-argument
	 * constructor leaves these fields null.
	 */
	public DownloadBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService (Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.application_download_btn, this);
		textView = (TextView)this.findViewById(R.id.tv_download_text);
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		backView = (View)this.findViewById(R.id.view);
		backView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void setText(String text) {
		this.textView.setText(text);
	}
	
	public void setMax(long max) {
		// The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE does not reach
		// the bar unchanged.
		this.progressBar.setMax((int) max);
	}
	
	public void setProgress(int progress){
		this.progressBar.setProgress(progress);
		// The label shows the raw progress value with a percent sign, not a share of max: after
		// setMax(200) and setProgress(50) the bar is half full and the label reads "50%".
		this.textView.setText(String.valueOf(progress) + "%");
	}
	
	public void setStatus(int status) {
		this.status = status;
		switch (status) {
		case 0:
			this.textView.setText("下载");
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 1:
			this.textView.setText("下载");
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		// Status 2 leaves the label unchanged, so it keeps whatever setProgress last wrote while
		// the bar is visible.
		case 2:
			backView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 3:
			this.textView.setText("暂停");
			backView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 4:
			this.textView.setText("启动");
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 5:
			this.textView.setText("申请中\u00b7\u00b7");
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 6:
			this.textView.setText("下载");
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 7:
			this.textView.setText("等待中\u00b7\u00b7");
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		// Unknown codes keep the current label and show the background.
		default:
			backView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}
	
	int getStatus() {
		return status;
	}
}
