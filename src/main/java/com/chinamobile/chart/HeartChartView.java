/*
 * A horizontally scrolling heart-rate view that wraps one EcgLineChart. It hands the chart out
 * through bindChart, resizes it on size changes and draws it in render. setChartDataSet builds a
 * single series in chartData, and setChartRender gives that same list to the chart along with
 * axes, grid, colours and click settings. Later setChartDataSet calls therefore change what is
 * drawn without setting the source again. Touch handling blocks panning past the left edge and, on
 * release, reports the touched point's 1-based index to the listener.
 */
package com.chinamobile.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.chinamobile.cmecg.utils.Utils;
import com.chinamobile.interfc.OnPointClickListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class HeartChartView extends BaseLineChartView {

	private String TAG = "LineChartView";
	
	private EcgLineChart chart = null;
	
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	
	/**
	 * Number of labels, which setChartRender uses to widen the plot for panning.
	 */
	private int count = 0;
	
	List<String> dateList;
	
	/**
	 * X position of the last ACTION_DOWN, used to measure the drag.
	 */
	private float oldX;
	
	private OnPointClickListener listener;
	
	public HeartChartView(Context context) {
		super(context);		
		initLineChart(context);
	}
	
	public HeartChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLineChart(context);
	}
	
	public HeartChartView(Context context, AttributeSet attrs){
        super(context, attrs);
		initLineChart(context);
    }
	
	/**
	 * 函数功能说明 ： 初始化定义的类。  
	 */
	private void initLineChart(Context context){				
		chart = new EcgLineChart(context);		
	}

	/**
	 * 设置图表显示的X轴上标签
	 * @param labels	X轴上标签
	 */
	public void setChartLabels(List<String> labels) {
		chart.setCategories(labels);
		// labels must not be null. Set them before setChartRender, because their count fixes the
		// plot width there.
		count = labels.size();
	}
	
	public void setChartDate(List<String> dateList) {
		this.dateList = dateList;
	}
	
	public EcgLineChart getLineChart(){
		return chart;
	}
	/**
	 * 设置图表显示的数值
	 */
	public void setChartDataSet(List<Double> heartList) {
		// Replaces any earlier series with one yellow series that has hidden labels and plain
		// dots. Line type 2 turns each dot into a red, blue or green bubble based on the chart's
		// max and min normal values.
		chartData.clear();
		LineData lineData2 = new LineData("心率", heartList,
				 Color.rgb(244,203,56));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);
		chart.setLineType(2);
	}
	
	/**
	 * 设置图表的渲染样式
	 * @param step 		y轴刻度大小
	 */
	public void setChartRender(double maxValue,double minValue,double step) {
		// Any exception here is only logged, so a failure part-way leaves the chart partly
		// configured.
		try {
			
			chart.setDataSource(chartData);
			//数据轴最大最小值
			chart.getDataAxis().setAxisMax(maxValue);
			chart.getDataAxis().setAxisMin(minValue);
			chart.getDataAxis().setAxisSteps(step);
			//隐藏图例
			chart.getPlotLegend().hide();
			
			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().showVerticalLines();	
			//背景色
			chart.getPlotGrid().showOddRowBgColor();
			chart.getPlotGrid().showEvenRowBgColor();
			chart.getPlotGrid().getOddRowsBgColorPaint().setColor(getResources().getColor(Utils.getIdByName(getContext(), "hwyl_chart_bg", "color")));
			chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(getResources().getColor(Utils.getIdByName(getContext(), "hwyl_chart_bg", "color")));
			//网格
			chart.getPlotGrid().getHorizontalLinePaint().setColor(getResources().getColor(Utils.getIdByName(getContext(), "hwyl_chart_grid", "color")));
			chart.getPlotGrid().getVerticalLinePaint().setColor(getResources().getColor(Utils.getIdByName(getContext(), "hwyl_chart_grid", "color")));
			chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DASH);
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);
			
			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			// Both axes are hidden, so only the grid, the line and the dots are drawn.
			chart.getCategoryAxis().hide();
			chart.getDataAxis().hide();
			//监听点线
			chart.ActiveListenItemClick();
			// This widens the click hit range around each point by 15.
			chart.extPointClickRange(15);
			chart.showClikedFocus();			
			//关闭缩放
			chart.disableScale();
			//设置拉动模式
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL); //水平滑动
			int width = getResources().getDisplayMetrics().widthPixels;
			// Each label beyond the first ten adds a tenth of the screen width. For a 1080px
			// screen and 25 labels that is 108 * 15 = 1620px of extra width. The division happens
			// first, so widths not divisible by 10 round down.
			chart.getPlotArea().extWidth(width / 10 * Math.max(0, count - 10));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public List<XChart> bindChart() {
		List<XChart>  lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing range equal to the view's size.
		chart.setChartRange(w,h);		
	}
	
	@Override
	public void render(Canvas canvas) {
		// Render errors are logged and swallowed rather than thrown from drawing.
		try {			
			chart.render(canvas);
		} catch (Exception e){ 
			Log.e(TAG, e.toString());			
		}
	}	
	
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        float[] txy = chart.getTranslateXY();
        float translateX = txy[0];
        switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            oldX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
            // If the drag would move the content right past its start, the translation resets to
            // zero and the event is consumed. Example: a translation of -50 plus a drag of +80
            // gives 30, so the chart snaps back.
            if (txy[0] + newX - oldX >= 0) {
            	chart.setTranslateXY(0, 0);
            	invalidate((int)chart.getLeft(), (int)chart.getTop(), (int)chart.getRight(), (int)chart.getBottom());
            	return true;
            }
			break;
		case MotionEvent.ACTION_UP:
			// Every release runs a point lookup, even one that ends a drag.
			triggerClick(event.getX(),event.getY());
			break;
		default:
			break;
		}
        return super.onTouchEvent(event);  
    } 
	
	private void triggerClick(float x,float y) {
		// Nothing happens unless item click listening is active, which setChartRender turns on.
		if(!chart.getListenItemClickStatus()) return;
		
		PointPosition record = chart.getPositionRecord(x,y);
		if(null == record) {
			// A miss triggers a redraw only while the dynamic line is shown.
			if(chart.getDyLineVisible()){
				invalidate();
			}
		}else {
			if (listener != null) {
				// Child IDs start at 0, so the listener receives 1 for the first drawn dot, and
				// the second argument is always 0.
				listener.onPointClick(record.getDataChildID() + 1, 0);
			}
		}
        
		
	}

	
	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}
	
	
}
