/*
 * A title bar that inflates its own layout into itself when built and exposes a left button, a
 * right button and a title text. Clicks on the two buttons go through onClick to a
 * TitleBarOnClickListener. Both constructors install a default listener: its left click finishes
 * the activity passed to setmActivity and its right click shows a toast. So setmActivity must be
 * called first, or setmClickListener must replace the default. The right button can also run a
 * refresh animation loaded at construction.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independences.R;

public class TitleBar extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private LinearLayout layout;
	private RelativeLayout rlTitleBarBody;	//title bar layout
	private TextView btnLeft;	// left button
	private TextView btnRight;	// right button
	private TextView titleName;		// title stirng
	private Activity mActivity;
	private TitleBarOnClickListener mClickListener;
	private Animation refreshAnimation;
	
	public TitleBar(Context context) {
		super(context);
		mContext = context;
		// Passing null installs DeafultClickListenerImp; no constructor takes a caller's listener.
		initWidget(null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initWidget(null);
	}

	private void initWidget(TitleBarOnClickListener clickListener) {

		if (clickListener == null) {
			mClickListener = new DeafultClickListenerImp();
		} else {
			mClickListener = clickListener;
		}
		// With attachToRoot true, inflate returns the root, so layout is this TitleBar itself and
		// the lookups below search its new children.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.widget_title_bar, this, true);
		rlTitleBarBody = (RelativeLayout)layout.findViewById(R.id.widget_title_bar);
		btnLeft = (TextView) layout.findViewById(R.id.title_left_btn);
		btnLeft.setOnClickListener(this);
		btnRight = (TextView) layout.findViewById(R.id.title_right_btn);
		btnRight.setOnClickListener(this);
		titleName = (TextView) layout.findViewById(R.id.title_name);
		refreshAnimation = AnimationUtils.loadAnimation(mContext, R.anim.title_bar_refresh);
		// A linear interpolator keeps the animation at a constant rate instead of the default
		// easing.
		refreshAnimation.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the current fields, so it only matches the views stored in
		// btnLeft or btnRight.
		if (btnLeft == v) {
			mClickListener.onBtnLeftClick();
		} else if (btnRight == v) {
			mClickListener.onBtnRightClick();
		}
	}

	/**
	 * @param show
	 *            是否显示留白（由于没有回到上一页面的左按钮，只显示留白）,true 显示；false不显示
	 */
	public void showBtnLeft(boolean show) {
		if (show) {
			btnLeft.setVisibility(View.VISIBLE);
		} else
			btnLeft.setVisibility(View.INVISIBLE);
	}

	/**
	 * @param show
	 *            是否显示右按钮或者留白,true 显示,false 不显示
	 */
	public void showBtnRight(boolean show) {
		if (show) {
			btnRight.setVisibility(View.VISIBLE);
		} else
			btnRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置标题文字
	 */
	public void setTitleName(String titName) {
		titleName.setText(titName);
	}

	public void setTitleName(int titName) {
		titleName.setText(titName);
	}

	public Activity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public TextView getBtnLeft() {
		return btnLeft;
	}

	public void setBtnLeft(Button btnLeft) {
		// Only the reference changes; the passed view gets no click listener and is not added to
		// the layout.
		this.btnLeft = btnLeft;
	}

	public TextView getBtnRight() {
		return btnRight;
	}

	public void setBtnRight(Button btnRight) {
		this.btnRight = btnRight;
	}

	public TextView getTitle() {
		return titleName;
	}

	public void setTitle(TextView titleName) {
		this.titleName = titleName;
	}
	
	public void showRefresh(){
		if(refreshAnimation != null && btnRight != null){
			// An animation that has already started is cleared first, so each call restarts it
			// from its beginning.
			if(refreshAnimation.hasStarted()){
				btnRight.clearAnimation();
			}
			btnRight.startAnimation(refreshAnimation);
		}
	}
	
	public void hideRefresh(){
			// Stops the refresh animation on the right button; when none is running this has no
			// visible effect.
			btnRight.clearAnimation();
	}

	private class DeafultClickListenerImp implements TitleBarOnClickListener {

		@Override
		public void onBtnLeftClick() {
			// Uses the activity given to setmActivity.
			TitleBar.this.mActivity.finish();
		}

		@Override
		public void onBtnRightClick() {
			Toast.makeText(TitleBar.this.mActivity, "您点击了右边按钮", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * @return the mClickListener
	 */
	public TitleBarOnClickListener getmClickListener() {
		return mClickListener;
	}

	/**
	 * @param mClickListener
	 *            the mClickListener to set
	 */
	public void setmClickListener(TitleBarOnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/**
	 * 接口类
	 */
	public interface TitleBarOnClickListener {
		void onBtnLeftClick();

		void onBtnRightClick();
	}

	public void setTitleBarBackGround(int drwableId){
		// The body is null when the inflated layout has no widget_title_bar view, and this check
		// skips that case.
		if(rlTitleBarBody != null){
			rlTitleBarBody.setBackgroundResource(drwableId);
		}
	}
}
