/*
 * A ChartView base that supplies no charts of its own, since bindChart returns null, plus two
 * helpers that turn fixed dip paddings into pixels for the current screen density.
 */
package com.chinamobile.chart;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

public class BaseLineChartView extends ChartView
{	
	public BaseLineChartView(Context context) {
		super(context);
	}
	
	public BaseLineChartView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs,defStyle);
    }
	
	public BaseLineChartView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
	
	@Override
	public List<XChart> bindChart() {		
		// Returns null instead of a list; HeartChartView overrides this to hand its own chart to
		// the view.
		return null;
	}

	protected int[] getBarLnDefaultSpadding()
    {
    	// The order is left, top, right, bottom, and each side is 10dp in pixels, so at a density
    	// of 2.0 every entry is 20.
    	int [] ltrb = new int[4];
    	ltrb[0] = DensityUtil.dip2px(getContext(), 10); 
    	ltrb[1] = DensityUtil.dip2px(getContext(), 10); 
    	ltrb[2] = DensityUtil.dip2px(getContext(), 10); 
    	ltrb[3] = DensityUtil.dip2px(getContext(), 10); 
    	return ltrb;     	
    }
	
	protected int[] getPieDefaultSpadding()
    {
    	int [] ltrb = new int[4];
    	ltrb[0] = DensityUtil.dip2px(getContext(), 20); 
    	// The top side gets 65dp, which is well above the 20dp used on the other three sides.
    	ltrb[1] = DensityUtil.dip2px(getContext(), 65); 
    	ltrb[2] = DensityUtil.dip2px(getContext(), 20); 
    	ltrb[3] = DensityUtil.dip2px(getContext(), 20); 
    	return ltrb;    	
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// This only delegates; HeartChartView overrides it to pass the new size on to its chart.
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
}
