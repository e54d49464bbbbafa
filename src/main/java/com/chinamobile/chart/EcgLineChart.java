/*
 * Draws line series on the vertical plot by making two passes through renderLine for each
 * LineData. The first pass joins consecutive points with segments, and the second draws dots,
 * coloured bubble bitmaps and optional value labels. Each point's height comes from its value's
 * position within the data axis range, and points are spaced by the category-axis step. Dot hit
 * boxes are saved for click lookup. Series with a non-empty key are gathered into mLstKey, which
 * drawClipLegend draws and then clears. Bubble colouring depends on setLineType, setMaxNormal and
 * setMinNormal being set before rendering.
 */
package com.chinamobile.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.chinamobile.cmecg.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineData;
import org.xclcharts.chart.LnData;
import org.xclcharts.common.DrawHelper;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotCustomLine;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.renderer.line.PlotLine;

public class EcgLineChart extends MyLnChart {
	
	private static final String TAG = "LineChart";
	
	// 定制中轴线的标签
	private PlotCustomLine mCustomLine = null;
	
	//数据源
	protected List<LineData> mDataSet;
	
	//中轴线相交
	private boolean mLineAxisIntersectVisible = true; 
	
	//保存各种linedata的key，以便最后显示legend
	private List<LnData> mLstKey = new ArrayList<LnData>();
    /**
     * These are bubble thresholds when lineType is 2: a value above max is red, one below min is
     * blue, and any other is green, so a value exactly equal to max or min stays green.
     */
    private double max;
	private double min;
	/**
	 * Only the value 2 makes renderLine pick bubble bitmaps; setLineType also forwards the value
	 * to setBgType.
	 */
	private int lineType = 0;
	
	public EcgLineChart(Context context)
	{
		super(context);
	}
	
	@Override
	public org.xclcharts.renderer.XEnum.ChartType getType(){
		return XEnum.ChartType.LINE;
	}
	
	public void setCategories( List<String> labels )
	{	
		// The labels are ignored while the category axis is still null.
		if( categoryAxis != null )
			{				
		       categoryAxis.setDataBuilding(labels);//设置标签					
			}	
	}
	
	/**
	 * 设置数据源
	 * @param dataSet
	 */
	public void setDataSource(LinkedList<LineData> dataSet ){
		mDataSet = dataSet;
	}
	
	public void setDesireLines( List<CustomLineData> customLineDataset )
	{	
		// The custom line helper is created lazily; drawClipPlot draws its lines only after the
		// series render succeeds.
		if(mCustomLine == null )
			mCustomLine = new PlotCustomLine();
		
		//定制中轴线
		mCustomLine.setCustomLines(customLineDataset);
	}
	
	public void setMaxNormal(double max) {
		this.max = max;
	}
	
	public void setMinNormal(double min) {
		this.min = min;
	}
	
	public void setLineType(int lineType) {
		this.lineType = lineType;
		setBgType(lineType);
	}
	
	/**
	 * 设置数据轴中轴线与线相交
	 * @param isVisble
	 */
	public void  setLineAxisIntersectVisible(boolean isVisble){
		mLineAxisIntersectVisible = isVisble;
	}
	
	public boolean getLineAxisIntersectVisible(){
		return mLineAxisIntersectVisible ;
	}
	
	/**
	 * Draws one pass of one series. "LINE" draws segments, "DOT2LABEL" draws dots and labels, and
	 * any other type logs and returns false. It also returns false when an axis, the series, the
	 * category labels or the values are missing or empty, and that false aborts
	 * renderVerticalPlot.
	 */
	private boolean renderLine(Canvas canvas,LineData lineData,String type,int dataID){
		if(categoryAxis == null || dataAxis == null) return false;
		
		if(lineData == null) return false;
		
		// Coordinates start at the plot's bottom-left corner, and a higher value is drawn higher
		// by subtracting from the bottom edge.
		float initX = plotArea.getLeft();
		float initY  = plotArea.getBottom();
		float lineStartX = initX; 
		float lineStartY = initY;
		float lineStopX = 0;
		float lineStopY = 0;

		//分类轴数据源集合
		List<String> dataSet = categoryAxis.getDataSet();		
		if(dataSet == null || dataSet.size() == 0)return false;

		//有效数据
		List<Double> chartValues = lineData.getLinePoint();
		if(chartValues == null || chartValues.size() == 0)return false;
		
		float axisScreenHeight = getPlotScreenHeight() ;
		float axisDataHeight = (float)dataAxis.getAxisRange();
		
		boolean isFirst = true;
		boolean isFirstLine = true;
		
		int pointIndex = 0;
		int childID = 0;
		
		int tickCount = dataSet.size();
		if(tickCount ==0 ) return false;
		//如果标签轴刻度数是１
		if(1 == tickCount)pointIndex = 1;
		
		//数据轴向分类轴计算步长
		int labeltickCount =  getCategoryAxisCount();						
		// XSteps is the horizontal gap between neighbouring points, derived from the category axis
		// count.
		float XSteps = getVerticalXSteps(labeltickCount) ;
		
		//数据点
		float itemAngle = lineData.getItemLabelRotateAngle();
		PlotLine pLine = lineData.getPlotLine();
		PlotDot pDot = pLine.getPlotDot(); 	
		float radius = pDot.getDotRadius();		
		
		for(Double value:chartValues)
		{  
			// The first value is never drawn, but pointIndex still advances. Normally the second
			// value therefore lands one step right of the left edge; with a single category it
			// lands two steps right.
			if(isFirst){ isFirst = false; pointIndex++;continue;}	
			
			//计算数据点在屏幕上的位置
            float vaxlen = (float)MathHelper.getInstance().sub(value,dataAxis.getAxisMin());
            // Example: with axis min 40, range 160 and plot height 400px, the value 120 gives
            // (120-40)/160 = 0.5, so it sits 200px above the bottom.
            float fvper = div(vaxlen,axisDataHeight);            
            float valuePostion = mul(axisScreenHeight,fvper);
			
			lineStopX = add(initX,  pointIndex* XSteps);
			lineStopY = sub(initY,  valuePostion);
			
			//起始位置的点，把起始点设置为stop
			if(pointIndex== 0) {lineStartX = lineStopX; lineStartY = lineStopY;}
					
			// When axis intersection is off, a value equal to the axis minimum is not drawn; it
			// only becomes the start of the next segment and advances the index.
			if(!(getLineAxisIntersectVisible()) ){	
                    if(Double.compare(value, dataAxis.getAxisMin()) == 0)
                    {//仅取大于最小值部分同时线不与轴相交
                    	 lineStartX = lineStopX; lineStartY = lineStopY;  pointIndex ++;continue;
                    }	                    
			}
			
			if (type.equalsIgnoreCase("LINE")) 
			{
				//是否要与轴的1值相交
			    if(getLineAxisIntersectVisible() || Float.compare(lineStartY,initY ) !=0  ){ 
			      //是否为第二个要展示的点
		          if(!isFirstLine ) {				        	

		        	        DrawHelper.getInstance().drawLine(
		        	        		lineData.getLineStyle(),
		        	        		lineStartX ,
		        	        		lineStartY,
		        	        		lineStopX ,
		        	        		lineStopY,
		        	        		canvas,pLine.getLinePaint()
		        	        		);					        	

		          }else{
		        	   isFirstLine = false;
		          }
			     }
				
			}else if(type.equalsIgnoreCase("DOT2LABEL"))
			{
				if(!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE))
				{
					Bitmap bitmap = null;
					// Only lineType 2 picks a bitmap; for any other type a null bitmap is passed
					// to renderDot. Example: with max 100 and min 60, 110 is red, 50 is blue and
					// 80 is green.
					switch (lineType) {
					case 2:
						if (value > max) {
							// The drawable is looked up by name and decoded again for every point
							// drawn.
							bitmap = BitmapFactory.decodeResource(context.getResources(), 
									Utils.getIdByName(context, "hwyl_bubble_red", "drawable"));
						} else if (value < min) {
							bitmap = BitmapFactory.decodeResource(context.getResources(), 
									Utils.getIdByName(context, "hwyl_bubble_blue", "drawable"));
						} else {
							bitmap = BitmapFactory.decodeResource(context.getResources(), 
									Utils.getIdByName(context, "hwyl_bubble_green", "drawable"));
						}
						break;

					default:
						break;
					}
					// After the dot is drawn, its centre and a box one radius wide on each side
					// are recorded under (dataID, childID). These are shifted by the pan offset
					// mMoveX/mMoveY so that a touch can be mapped back to the point.
					MyPlotDotRender.getInstance().renderDot(
							canvas,
							pDot,
							lineStopX,
							lineStopY,
							pLine.getDotPaint(),
							bitmap
							);	
					
					//保存数据点的记录以便监听用
					savePointRecord(dataID,childID, lineStopX + mMoveX,lineStopY+ mMoveY,
							(lineStopX - radius) + mMoveX,(lineStopY- radius)+ mMoveY,
							(lineStopX + radius) + mMoveX,(lineStopY+ radius)+ mMoveY);
					// childID counts only dots that were actually drawn, so it can differ from the
					// value's position in chartValues when values are skipped.
					childID ++;		
					
					lineStopX += radius;//数据标签右移				
					
				}
				if(lineData.getLabelVisible())
					lineData.getPlotLabel().drawLabel(canvas,pLine.getDotLabelPaint(),
										getFormatterItemLabel(value),
										lineStopX,lineStopY,
										itemAngle,
										lineData.getLineColor());									
			} else {
				Log.e(TAG, "未知的参数标识。");
				return false;
			}
			
			// The current point becomes the start of the next segment.
			lineStartX = lineStopX;
			lineStartY = lineStopY;		
			
			pointIndex ++;
		}			
		
		return true;
	}
	
	/**
	 * Returns false when there is no data source or when any series fails, which also suppresses
	 * the custom lines. The legend keys are rebuilt on every call.
	 */
	private boolean renderVerticalPlot(Canvas canvas){
		
		if(mDataSet != null){
						
			mLstKey.clear();

			int count = mDataSet.size();
			for(int i = 0;i < count; i++)
			{		
				//绘制直线
			    if(!renderLine(canvas,mDataSet.get(i),"LINE",i)) return false;	
				//绘点
			    if(!renderLine(canvas,mDataSet.get(i),"DOT2LABEL",i)) return false;	

			    //保存图例的key
			    String key = mDataSet.get(i).getLineKey();
			    // Series with an empty key are left out of the legend.
			    if(""!= key && key.length() > 0){
			       mLstKey.add(mDataSet.get(i));
			    } 
			}
			           
	      return true;
		}
		return false;
	}
	
	@Override
	protected void drawClipPlot(Canvas canvas){
		
		if(renderVerticalPlot(canvas)){
			//绘制定制的数据标签
			if(mCustomLine != null){
					// The custom lines are positioned again from the data axis and plot area on
					// every draw, so they follow changes to the axis range.
					mCustomLine.setVerticalPlot(dataAxis,plotArea,getAxisScreenHeight());					
					
					//绘制数据轴方向的定制标签线
					mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
					
			}
			
		}

	}
	
	@Override
	 protected void drawClipLegend(Canvas canvas){ 
		//绘制图例
		 plotLegend.renderLineKey(canvas,mLstKey);
		 	   
		 // Clearing after drawing means the legend only ever shows keys collected by the latest
		 // plot pass.
		 mLstKey.clear();
	 }
}
