/*
 * A title bar whose left, middle and right parts are child views found by id once inflation
 * finishes, so its XML must contain them. Callers set it up with setTitleActionBar. The type picks
 * which side containers show, null texts get default strings, and this view becomes the click
 * listener of both side containers. Clicks are forwarded as a TitleButton value to one
 * TitleActionBarListener. A static minimum margin is loaded from resources once and shared by
 * every instance.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.utils.ViewUtils;
import com.cmcc.healthcare.android.independences.R;

public class TitleActionBar extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * Layout types. Any other value shows both side containers like TITLE_TYPE_NORMAL, but
	 * setTitleActionBar then fills neither side's text.
	 */
	public static final int TITLE_TYPE_NORMAL = 1;
	public static final int TITLE_TYPE_NO_BUTTON = 2;
	public static final int TITLE_TYPE_ONLY_LEFT = 3;
	public static final int TITLE_TYPE_ONLY_RIGHT = 4;
    private int type = TITLE_TYPE_NORMAL;

	
	private View titleWrapper_View;
	private Button mTitleButton_Left;
	private Button mTitleButton_Right;
	private TextView mTitleTextView_Middle;
	private View mTitleView_Left;
	private View mTitleView_Right;
	private TitleActionBarListener mListener;
	
	/**
	 * Shared by all instances; 0 also means the value is not loaded yet.
	 */
	private static int MARGIN_MIN = 0;
	
	public TitleActionBar(Context context) {
		this(context,null);
	}
	
	public TitleActionBar(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public TitleActionBar(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// Called only to fill the static cache; the returned value is not needed here.
		getMinMargin(context);
	}
	
	private int getMinMargin(Context context) {
		// In the layout editor no resource is read and nothing is cached.
		if (isInEditMode()) {
			return 0;
		} else {
			if (MARGIN_MIN == 0) {
				MARGIN_MIN = context.getResources().getDimensionPixelSize(R.dimen.title_button_margin);
			}
			return MARGIN_MIN;
		}
	}
	
	@Override
	public void onClick(View view) {

		// With no listener set, clicks are dropped. The container and the inner button of a side
		// map to the same TitleButton, and MIDDLE is never sent from here.
		if (mListener != null) {
			if (view == mTitleView_Left || view == mTitleButton_Left) {
				mListener.OnActionButtonClicked(TitleButton.LEFT);
			} else if (view == mTitleView_Right || view == mTitleButton_Right) {
				mListener.OnActionButtonClicked(TitleButton.RIGHT);
			}
		}
	}
	
	public static enum TitleButton {
		LEFT, MIDDLE, RIGHT
	}
	
	@Override
	protected void onFinishInflate() {
		// Runs after the XML children exist. Every other method uses these fields, so they must
		// only be called after inflation.
		super.onFinishInflate();
		
		titleWrapper_View = findViewById(R.id.common_title_wrapper);
		
		mTitleView_Left = findViewById(R.id.common_title_left);
		mTitleButton_Left = (Button) findViewById(R.id.common_title_left_button);

		mTitleTextView_Middle = (TextView) findViewById(R.id.common_title_middle_tv);
		
		mTitleView_Right = findViewById(R.id.common_title_right);
		mTitleButton_Right = (Button) findViewById(R.id.common_title_right_button);
	}
	
    private void setViewsVisibility() {
        if (type == TITLE_TYPE_NO_BUTTON) {
            mTitleView_Left.setVisibility(View.GONE);
            mTitleView_Right.setVisibility(View.GONE);
        } else if (type == TITLE_TYPE_ONLY_LEFT) {
            mTitleView_Left.setVisibility(View.VISIBLE);
            mTitleView_Right.setVisibility(View.GONE);
        } else if (type == TITLE_TYPE_ONLY_RIGHT) {
            mTitleView_Left.setVisibility(View.GONE);
            mTitleView_Right.setVisibility(View.VISIBLE);
        } else {
            mTitleView_Left.setVisibility(View.VISIBLE);
            mTitleView_Right.setVisibility(View.VISIBLE);
        }
        // The middle text is shown for every type, though setMiddleTitle may hide it again when an
        // image id is given.
        mTitleTextView_Middle.setVisibility(View.VISIBLE);
    }
    
    private void setViewsListener() {
        mTitleView_Left.setOnClickListener(this);
        mTitleView_Right.setOnClickListener(this);
    }
    
    public void setTitleActionBar(int type,
            String leftTitle, int LeftimageId,          
            String middleTitle, int middleImageId,
            String rightTitle, int rightImageId) {
        // Visibility is applied before the texts and measuring comes last. For example,
        // TITLE_TYPE_ONLY_LEFT with a null left title shows the left container, hides the right
        // one and puts the default back text on the left button.
        this.type = type;
        setViewsVisibility();
        setViewsListener();
        if (type == TITLE_TYPE_NORMAL) {
            setLeftTitle(leftTitle, LeftimageId,false);
            setRightTitle(rightTitle, rightImageId,false);
        } else if (type == TITLE_TYPE_ONLY_LEFT) {
            setLeftTitle(leftTitle, LeftimageId,false);
        } else if (type == TITLE_TYPE_ONLY_RIGHT) {
            setRightTitle(rightTitle, rightImageId,false);
        }      
        setMiddleTitle(middleTitle, middleImageId);
        updateTitleDimensions();        
    }
    
    
    private void updateTitleDimensions() {
    	// Measures the wrapper against the display width and a 44dp height before the side widths
    	// are read.
    	titleWrapper_View.measure(ViewUtils.getDisplayWidth(getContext()), ViewUtils.dipToPx(getContext(), 44));
        
        // A hidden side counts as MARGIN_MIN wide instead of its measured width.
        int leftBtnWidth = MARGIN_MIN;
        if (mTitleView_Left.getVisibility() == View.VISIBLE) {
            leftBtnWidth = mTitleView_Left.getMeasuredWidth();
        }
        int rightBtnWidth = MARGIN_MIN;
        if (mTitleView_Right.getVisibility() == View.VISIBLE) {
        } 
          
    }
    
    public void setTitleActionBar(int type, String leftTitle, int LeftimageId,  
            String middleTitle, String rightTitle) {
        // Passes 0 for the middle and right image ids, so those parts always take their text
        // branches.
        setTitleActionBar(type, leftTitle, LeftimageId,
                middleTitle, 0, rightTitle, 0);
    }
    
    
    
	
	public static interface TitleActionBarListener {

		void OnActionButtonClicked(TitleButton titleBtn);

	}
	
	public void setTitleActionBarListener(TitleActionBarListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 设置右按钮可点击状态
	 */
	public void setRightButtonClickable(boolean clickable){
		// Only the inner button's enabled state changes; the right container keeps this view as
		// its click listener.
		mTitleButton_Right.setEnabled(clickable);
	}
	
	private void setMiddleTitle(String middleTitle, int imageId) {
		// Any positive image id hides the text. With no image and a null title, the current text
		// and visibility stay as they were.
		if (imageId > 0) {
			mTitleTextView_Middle.setVisibility(View.GONE);
		} else if (middleTitle != null) {
			mTitleTextView_Middle.setVisibility(View.VISIBLE);
			mTitleTextView_Middle.setText(middleTitle);
		}
	}
	
	private void setLeftTitle(String leftTitle, int imageID,boolean update) {
		// A positive image id hides the button, and null text falls back to the default back
		// string.
		if (imageID > 0) {
			mTitleButton_Left.setVisibility(View.GONE);
		} else if (leftTitle != null) {
			mTitleButton_Left.setVisibility(View.VISIBLE);
			mTitleButton_Left.setText(leftTitle);
		}else{
			//如果左边按钮里什么内容都没有,就显示默认的：“返回”文字
			mTitleButton_Left.setVisibility(View.VISIBLE);
			mTitleButton_Left.setText(R.string.common_back);
		}
		if(update){
			updateTitleDimensions();
		}
	}
	
	private void setRightTitle(String rightTitle, int imageID,boolean update) {
		if (imageID > 0) {
			// Unlike the null-text branch, this one also shows the right container.
			mTitleView_Right.setVisibility(View.VISIBLE);
			mTitleButton_Right.setVisibility(View.GONE);
		} else if (rightTitle != null) {
			mTitleView_Right.setVisibility(View.VISIBLE);
			mTitleButton_Right.setVisibility(View.VISIBLE);
			mTitleButton_Right.setText(rightTitle);
		}else{
			//如果右边按钮的内容为null,就显示默认的：“确定”文字
			mTitleButton_Right.setVisibility(View.VISIBLE);
			mTitleButton_Right.setText(R.string.common_confirm);
		}
		// The public text setters pass true so the bar is remeasured; setTitleActionBar passes
		// false and measures once at its end.
		if(update){
			updateTitleDimensions();
		}
	}
	
	public void setLeftVisible(boolean isVisible){
		// GONE rather than INVISIBLE, so the hidden side frees its space.
		mTitleView_Left.setVisibility(isVisible ?View.VISIBLE: View.GONE);
	}
	public void setRightVisible(boolean isVisible){
		mTitleView_Right.setVisibility(isVisible ?View.VISIBLE: View.GONE);
	}
	
	public void setRightText(String text){
		setRightTitle(text, 0, true);
	}
	
	public void setMiddleText(String text){
		// Does not remeasure, and a null text leaves the old title in place.
		setMiddleTitle(text, 0);
	}
	
	public void setLeftText(String text){
		setLeftTitle(text, 0, true);
	}
	
}
