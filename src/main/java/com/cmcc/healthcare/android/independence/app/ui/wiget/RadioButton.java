/*
 * A toggle tab built as a RelativeLayout holding one centered TextView, whose background swaps
 * between two resources by checked state. The constructor reads the state, the id and both
 * backgrounds from the custom_attr styleable. A click then flips the state, repaints through
 * updateBg and reports the view's id and new state to the registered listener. The bgs array is
 * shared by every method that paints: index 0 holds the unchecked background and index 1 the
 * checked one.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independences.R;

public class RadioButton extends RelativeLayout {

	private boolean checked = false;
	private OnCheckedChangedListener onCheckedChangedListener;
	private TextView tv_text;
	private int id;
	private int[] bgs = new int[2];

	@SuppressLint("NewApi")
	public RadioButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutParams tv_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tv_params.addRule(CENTER_IN_PARENT);
		
		tv_text = new TextView(context);
		tv_text.setLayoutParams(tv_params);
		
		this.addView(tv_text);
		
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.custom_attr);
		// Styleable index 3 is the view id; -1 means absent, so setId is skipped and -1 is what
		// the listener later receives.
		id = ta.getResourceId(3,-1);
		if(id != -1)
			setId(id);
		checked = ta.getBoolean(0,false);
		
		// The colour defaults apply when the layout omits styleable indexes 2 and 1.
		bgs[0] = ta.getResourceId(2, R.color.tab_bg_normal);
		bgs[1] = ta.getResourceId(1, R.color.tab_bg_select);
		updateBg();
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each click toggles, so clicking a checked button unchecks it again.
				checked = !checked;
				updateBg();
				if(onCheckedChangedListener != null)
					onCheckedChangedListener.onCheckedChaged(id,checked);
			}
		});
		
		ta.recycle();
	}

	@SuppressLint("NewApi")
	public RadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void setText(String text){
		tv_text.setText(text);
	}
	public void setTextColor(int resource){
		// The value goes straight to TextView.setTextColor, which takes a colour int.
		tv_text.setTextColor(resource);
	}
	public void setTextSize(float size){
		tv_text.setTextSize(size);
	}
	
	/**
	 * Repaints but does not notify the listener; only clicks do.
	 */
	public void setChecked(boolean checked){
		this.checked = checked;
		updateBg();
	}
	
	/**
	 * Takes effect only at the next updateBg call, for example from setChecked or a click.
	 */
	public void setCheckedBg(int resId){
		bgs[1] = resId;
	}
	
	public void setUnCheckedBg(int resId){
		bgs[0] = resId;
	}
	

	private void updateBg(){
		if(checked)
			this.setBackgroundResource(bgs[1]);
		else
			this.setBackgroundResource(bgs[0]);
	}
	
	/**
	 * Arrays shorter than two are ignored; from longer ones only the first two entries are copied,
	 * unchecked first, then checked.
	 */
	public void setBg(int[] bgs){
		if(bgs.length >= 2){
			this.bgs[0] = bgs[0];
			this.bgs[1] = bgs[1];
		}
	}
	
	public interface OnCheckedChangedListener{
		void onCheckedChaged(int id, boolean isCheck);
	}
	
	public void setOnCheckChangedListener(OnCheckedChangedListener onCheckedChangedListener){
		this.onCheckedChangedListener = onCheckedChangedListener;
	}
	
	
	

}
