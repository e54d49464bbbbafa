/*
 * Draws a vertical gauge made of a background image and an arrow image beside it, with the arrow's
 * vertical offset derived from a value from 0 to 100. init and setArr compute the shared size and
 * position fields from drawable sizes, onMeasure reports the width and height they set, and onDraw
 * decodes and paints both bitmaps. setArr supplies the arrow drawable id that onDraw decodes, so
 * it needs to run before the view is drawn. D-pad key presses are re-dispatched with their
 * directions swapped.
 */
package com.chinamobile.cmecg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class MySeekbarHeart extends View  {
	
	/**
	 * Called by callBackColor, which needs a listener to have been set first.
	 */
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;
	
	public enum MoveColor{
		GREEN,AQUA,YELLOW,ORANGE,RED
	}
	
	//声明变量 获取进度
	public interface OnMyVerticalSeekbarChangeListener {
		void onProgressChanged(MoveColor moveColor);
	}
	/**
	 * x is read only by the constructors, where it is still 0; arr holds the arrow drawable id
	 * given to setArr.
	 */
	int x,arr;
	private float spacing = 0,paddingTop = 0,paddingLeft = 0,imgHeight = 0,height = 0,width = 0;
	private float arrowMinHeight = 0,arrowMaxHeight = 0,arrowCurHeight = 0;
	private float imgX = 0,imgY = 0;
	
	/**
	 * The one- and two-argument constructors run init with x equal to 0, which puts the arrow at
	 * its lowest offset; the three-argument one leaves every size at 0 until setArr.
	 */
	public MySeekbarHeart(Context context) {
		super(context);
		init(x);
	}
	
	public MySeekbarHeart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(x);
	}
	
	public MySeekbarHeart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Maps x from 0..100 to arrowCurHeight = (100-x)*(height-imgHeight)/100: with height 200 and
	 * imgHeight 40, x 25 gives 120, x 100 gives 0 and x 0 gives 160.
	 */
	public void init(int x){
		
		Drawable backgroundResId = getResources().getDrawable(R.drawable.abc_ic_menu_share_holo_light);
		Drawable arrowResId = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
		
		Drawable imgXY = getResources().getDrawable(R.drawable.abc_ic_clear_search_api_disabled_holo_light);
		
		// spacing, set below, leaves room for six images of this height in the background and
		// splits the rest into four gaps.
		imgHeight = imgXY.getMinimumHeight();
		height = backgroundResId.getMinimumHeight() ;
		
		width =  backgroundResId.getMinimumWidth()+arrowResId.getMinimumWidth();
		//背景图距离顶端的空白位置
		paddingTop = arrowResId.getMinimumHeight()/5;
		//背景图距离左端的空白位置
		paddingLeft = arrowResId.getMinimumWidth();
		//光标间隔
		spacing = (backgroundResId.getMinimumHeight()-imgHeight*6)/4;
		
		//光标起始位置
		arrowMinHeight = imgHeight/2;
		//ecg具体进度显示在哪个点上
		arrowCurHeight = (100-x)*(height-imgHeight)/100;
		//光标结束位置
		arrowMaxHeight = arrowMinHeight+imgHeight*5+spacing*4;
		
		imgX = (float) (paddingLeft+width/4.5);
		imgY = imgHeight/2+paddingTop;
	
	}
	
	/**
	 * Recomputes everything like init but sizes it from the arrow drawable arr: height grows by
	 * half the arrow's height, and the top padding is half the arrow's height.
	 */
	public void setArr(int x,int arr){
		this.arr = arr;
		
		Drawable backgroundResId = getResources().getDrawable(R.drawable.abc_ic_menu_share_holo_light);
		Drawable arrowResId2 = getResources().getDrawable(arr);
		
		Drawable imgXY = getResources().getDrawable(R.drawable.abc_ic_clear_search_api_disabled_holo_light);
		
		imgHeight = imgXY.getMinimumHeight();
		height = backgroundResId.getMinimumHeight()+arrowResId2.getMinimumHeight()/2;
		
		width =  backgroundResId.getMinimumWidth()+arrowResId2.getMinimumWidth();
		//背景图距离顶端的空白位置
		paddingTop = arrowResId2.getMinimumHeight()/2;
		//背景图距离左端的空白位置
		paddingLeft = arrowResId2.getMinimumWidth();
		//光标间隔
		spacing = (backgroundResId.getMinimumHeight()-imgHeight*6)/4;
		
		//光标起始位置
		arrowMinHeight = imgHeight/2;
		//ecg具体进度显示在哪个点上
		arrowCurHeight = (100-x)*(height-imgHeight)/100;
		//光标结束位置
		arrowMaxHeight = arrowMinHeight+imgHeight*5+spacing*4;
		
		
		imgX = (float) (paddingLeft+width/4.5);
		imgY = imgHeight/2+paddingTop;
	
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//背景色
		Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_share_holo_light);
		// Both bitmaps are decoded on every draw; the background is offset by the paddings, the
		// arrow sits at the left edge arrowCurHeight down.
		canvas.drawBitmap(bitmap, paddingLeft, paddingTop, null);					
		//按钮
		Bitmap bitmapArrow= BitmapFactory.decodeResource(getResources(), arr);
		canvas.drawBitmap(bitmapArrow, 0, arrowCurHeight, null);
		
	}
	/**
	 * Y of the image at an index: index 2 gives imgY + 2*(spacing+imgHeight).
	 */
	private float setImageY(int position){
		return imgY+(spacing+imgHeight)*position;
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// Ignores the parent's measure specs and reports the size from init or setArr, truncated
		// to whole pixels.
		setMeasuredDimension((int)width, (int)height);
	 }
	
	void callBackColor(MoveColor moveColor){
		mOnSeekBarChangeListener.onProgressChanged(moveColor);
	}
	
	 private void attemptClaimDrag() {
	        if (getParent() != null) {
	            getParent().requestDisallowInterceptTouchEvent(true);
	        }
	     }
	 

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = false;
        // Only key-down events are re-dispatched to this view's own key callbacks, with up and
        // right swapped and left and down swapped; any other action returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyEvent ke;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                    break;
                default:
                    ke = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
            }
            b = ke.dispatch(this);
        }
        return b;
    }
	
	/**
	 * The check is on the argument, so passing null keeps the previous listener.
	 */
	public void setOnMyVerticalSeekbarChangeListener(OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener) {
		if (mOnSeekBarChangeListener != null) {
			this.mOnSeekBarChangeListener = mOnSeekBarChangeListener;
		}
	}
}
