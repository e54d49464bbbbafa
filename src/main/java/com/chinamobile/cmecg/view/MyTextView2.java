/*
 * Draws its text one character at a time with its own Paint, wrapping by measured width and at
 * newlines, then sets its height to fit the lines drawn. Size, color, paddings and margins come
 * from android-namespace attributes in the constructor, with defaults when absent; onDraw skips
 * TextView's own drawing and reads getText() on each pass.
 */
package com.chinamobile.cmecg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.chinamobile.cmecg.utils.Utils;

import org.xclcharts.common.DensityUtil;

public class MyTextView2 extends TextView {

	private Paint paint1;
	private String text;
	private float textSize;
	private int textColor;
	
	private float paddingLeft,paddingRight;
	
	private float marginLeft,marginRight;
	
	private float textShowWidth;
	
	private final String namespace="http://schemas.android.com/apk/res/android";
	
	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint1 = new Paint();

		text = attrs.getAttributeValue(namespace, "text");
		textSize = attrs.getAttributeIntValue(namespace, "textSize", DensityUtil.dip2px(getContext(), 18));
		 textColor = attrs.getAttributeIntValue(namespace, "textColor", context.getResources().getColor(Utils.getIdByName(context, "hwyl_history_color_time", "color")));
		 
		// Paddings default to 5 and margins to 0 when the attributes are absent.
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 5);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 5);
		
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);
	}
	
	/**
	 * Only the paint changes; the new color appears on the next draw.
	 */
	public void setMyTextColor(int color){
		paint1.setColor(color);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		float x = 0;
		int lineCount = 0;
		// The usable width excludes both paddings and both margins.
		textShowWidth = getWidth() - paddingLeft -paddingRight-marginLeft-marginRight;
		text = getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			for (int i = 0; i < textCharArray.length; i++) {
				float charWidth = paint1.measureText(textCharArray, i, 1);
				//判断换行
				if(textCharArray[i] == '\n'){
					lineCount ++;
					x = 0;
					continue;
				}
				// Wraps before drawing when the remaining width cannot fit this character.
				if (textShowWidth - x < charWidth) {
					lineCount ++;
					x = 0;
				}
				
				if(lineCount==0){
					canvas.drawText(textCharArray, i, 1, x+paddingLeft, textSize * (lineCount+1), paint1);
				}else{
					canvas.drawText(textCharArray, i, 1, x+paddingLeft, (lineCount * 8 +(lineCount+1)*textSize), paint1);
				}
				
				x = x + charWidth;
			}
			//动态设置高度
			this.setHeight(( int) ((lineCount+1)*textSize+(lineCount+1)*8));
		}
	}
}
