package com.chinamobile.cmecg;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.CommonClass;
import com.solmeza.ecg.core.EcgDataProFactory;

public class EcgDetailsActivity extends Activity implements View.OnClickListener {
	// 擦除区域宽度（像素）
	private static int ECG_GRAPH_ERASE_WIDTH = 10;
	/**
	 * Both statics are overwritten by every call to GetDrawEcgGraphPara, so all instances share
	 * the values from the last call.
	 */
	private static int mEarseSpaceDataNum = 0;

	// 网格1mm间隔的像素数
	private int m1mmSpacePixNum;
	
	private float[][] mEcgPlayerDataBuf;
	private ComEcgClass mComEcgClass;
	private EcgDataProFactory mEcgDataPro;
	

	
	// 按默认增益、速度和缩放计算绘图参数
	private void GetDrawEcgGraphPara() {
		
		// 网格像素
		if (m1mmSpacePixNum > 0) {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;
		} else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;
		}
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		// One grid unit is the gap plus a 1-pixel line, and every size below is a multiple of it.
		// Example: m1mmSpacePixNum 4 gives 5, so 5 mm = 50, 10 mm and 1 mV = 100, and 20 mm = 200
		// pixels.
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum
				+ mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;

		// 电压轴
		mComEcgClass.mDrawEcgPara.mVoltageVal = 1;
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum
				* 2 * 5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum * 2;
		// 1mV对应10mm
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		mComEcgClass.mEcgGridPix.foVoltageRate = 1;
		mComEcgClass.mDrawEcgPara.mVoltageZoom = 3;
		mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		

		// 时间轴
		mComEcgClass.mDrawEcgPara.mTimeSpeed = 1;
		mComEcgClass.mEcgGridPix.foSpeedRate = 1;
		// With us1mmPixNum 5: 40 ms = 10, 200 ms = 50 and 1 s = 250 pixels before foSpeedRate is
		// applied.
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum * 5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum * 5;

		// 采样参数
		mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
		mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
		mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
		mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
		// Both gains must be nonzero. Full-scale input is the ADC reference divided by the total
		// gain.
		mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal /
				(mComEcgClass.mEcgDataPro.usHWGain * mComEcgClass.mEcgDataPro.usSWGain);
		// Must be set before the per-sample scale below divides by it. Example: input max 5, 1 mV
		// = 100 px, rate 1 and max sample 4096 give 2 * 5 * 100 / 4096 ≈ 0.24 px per count.
		mComEcgClass.mEcgDataPro.ulADCMaxSampleVal = mEcgDataPro.getAdcMaxSampleVal();
		
		// 每个采样值在电压方向上的像素数
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = 2 * mComEcgClass.mEcgDataPro.foInputMaxVolVal
				* mComEcgClass.mEcgGridPix.us1mVPixNum * mComEcgClass.mEcgGridPix.foVoltageRate
				/ mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;

		// 每个采样值在时间方向上的像素数
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum * mComEcgClass.mEcgGridPix.foSpeedRate
				/ mComEcgClass.mEcgDataPro.usSampleRate;
		
		
		// 200ms对应的采样点数
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum
				/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		// 1s对应的采样点数
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		// With 250 px per second and a 500 Hz sample rate, one sample is 0.5 px, so 200 ms holds
		// 100 samples and 1 s holds 500. The erase strip is the 200 ms width, 50 px here, and
		// mEarseSpaceDataNum is its sample count.
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
		
		// 缓冲区可容纳10屏宽度的数据，导联数至少按19个分配
		if (null == mEcgPlayerDataBuf) {
			// Allocated only while the buffer is null, so later calls with another speed keep the
			// first length. Example: mLcdWidth 1080 and 0.5 px per sample give 10 * 1080 / 0.5 =
			// 21600 samples per lead.
			int iCreateDataBufLen = (int)(10 * mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
			// At least 19 lead rows are allocated even when fewer leads are displayed.
			if (mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum < 19) {
				float[][] pdefault = new float[19][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			} else {
				float[][] pdefault = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			}
		}
		

	}
	
	// 按指定的电压增益、走纸速度和缩放计算绘图参数，参数越界时不作修改
	private void GetDrawEcgGraphPara(int voltageGain, int timeSpeed,
			int voltageZoom) {
		// Only upper bounds are checked. An out-of-range call returns before changing anything.
		// Gain or speed values other than 1 and 2, including negatives, take the 0.5 rate.
		if (voltageGain >= 3) {
			return;
		}
		if (timeSpeed >= 3) {
			return;
		}
		if (voltageZoom >= 9) {
			return;
		}
		// 网格像素
		if (m1mmSpacePixNum > 0) {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;
		} else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;
		}
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum
				+ mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;

		// 电压轴
		mComEcgClass.mDrawEcgPara.mVoltageVal = voltageGain;
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum
				* 2 * 5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		if (1 == voltageGain) {
			mComEcgClass.mEcgGridPix.foVoltageRate = 1;
		} else if (2 == voltageGain) {
			mComEcgClass.mEcgGridPix.foVoltageRate = 2;
		} else {
			mComEcgClass.mEcgGridPix.foVoltageRate = 0.5f;
		}

		// 缩放
		mComEcgClass.mDrawEcgPara.mVoltageZoom = voltageZoom;
		// A zoom below 0 matches no branch, so foVolZoomVal keeps its previous value while
		// mVoltageZoom takes the new one.
		if (voltageZoom == 0) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.3f;
		} else if (1 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.5f;
		} else if (2 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.75f;
		} else if (3 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		} else if (4 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.25f;
		} else if (5 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.5f;
		} else if (6 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.0f;
		} else if (7 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.5f;
		} else if (8 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 3.5f;
		}

		// 时间轴
		mComEcgClass.mDrawEcgPara.mTimeSpeed = timeSpeed;
		if (1 == timeSpeed) {
			mComEcgClass.mEcgGridPix.foSpeedRate = 1;
		} else if (2 == timeSpeed) {
			mComEcgClass.mEcgGridPix.foSpeedRate = 2;
		} else {
			mComEcgClass.mEcgGridPix.foSpeedRate = 0.5f;
		}
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum * 5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum * 5;

		// 采样参数
		mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
		mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
		mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
		mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
		mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal /
				(mComEcgClass.mEcgDataPro.usHWGain * mComEcgClass.mEcgDataPro.usSWGain);
		mComEcgClass.mEcgDataPro.ulADCMaxSampleVal = mEcgDataPro.getAdcMaxSampleVal();

		// 每个采样值在电压方向上的像素数
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = mComEcgClass.mEcgDataPro.foInputMaxVolVal
				* 2 * mComEcgClass.mEcgGridPix.us1mVPixNum * mComEcgClass.mEcgGridPix.foVoltageRate
				/ mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;

		// 每个采样值在时间方向上的像素数
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum * mComEcgClass.mEcgGridPix.foSpeedRate
				/ mComEcgClass.mEcgDataPro.usSampleRate;

		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum
				/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum
				/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;

		// 缓冲区可容纳10屏宽度的数据，导联数至少按19个分配
		if (null == mEcgPlayerDataBuf) {
			int iCreateDataBufLen = (int)(10 * mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
			if (mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum < 19) {
				float[][] pdefault = new float[19][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			} else {
				float[][] pdefault = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			}
		}
	}

	/******************************************************************************************
	* 函数名称 : void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas)
	* 功能描述 :  绘制心电网格
	* 输入参数 : int gridpenColor----》格颜色，Rect rect-->绘制区域，Canvas canvas
	* 输出参数 : 
	 */
	private void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas) {
		int lslCurrPosX = 0;
		int lslCurrPosY = 0;
		int lslGridSpace = 0;
		int lslWeidthSpace = 0;
		int lslPenWeidth = 0;
		int lslbigGridSpace = 0;
		// Line spacing is two grid units, 10 px when us1mmPixNum is 5, and a big square is 50 px.
		lslGridSpace = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		// 大格
		lslbigGridSpace = lslGridSpace * 5;
		// 线宽1像素
		lslWeidthSpace = lslGridSpace - 1;
		// Always 1, since the space is the spacing minus one.
		lslPenWeidth = lslGridSpace - lslWeidthSpace;

		Paint mGridPaint = new Paint();
		mGridPaint.setColor(gridpenColor);
		mGridPaint.setStrokeWidth(lslPenWeidth);

		// 绘制横线
		lslCurrPosX = rect.left;
		int lslCnt = 0;
		int pixCnt = 0;
		for (lslCurrPosY = rect.top; lslCurrPosY < rect.bottom; lslCurrPosY += lslGridSpace) {
			// The test uses absolute y, so only rows on a multiple of the big square are drawn,
			// whatever rect.top is. Other rows only advance the counters and draw nothing.
			if ((lslCurrPosY % lslbigGridSpace) == 0) {
				canvas.drawLine(rect.left, lslCurrPosY, rect.right,
						lslCurrPosY, mGridPaint);
			} else {
				// 统计横向像素与线数
				pixCnt = rect.left;
				while (pixCnt < rect.right) {
					pixCnt = pixCnt + lslWeidthSpace + lslPenWeidth;
					lslCnt = lslCnt + lslWeidthSpace + lslPenWeidth;
				}
			}
		}

		// 绘制竖线
		lslCurrPosX = rect.left;
		lslCurrPosY = rect.top;
		lslCnt = 0;
		// Steps by a big square. Every fifth line after the first is drawn at double width. The
		// stroke width is set on each pass because the Paint is shared.
		for (lslCurrPosX = rect.left; lslCurrPosX < rect.right; lslCurrPosX += lslbigGridSpace) {
			if (0 < lslCnt && 0 == (lslCnt % 5)) {
				// 绘制加粗线
				mGridPaint.setStrokeWidth(lslPenWeidth * 2);
				canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom,
						mGridPaint);
			} else {
				// 绘制普通线
				mGridPaint.setStrokeWidth(lslPenWeidth);
				canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom,
						mGridPaint);
			}
			lslCnt++;
		}
	}

	/******************************************************************************************
	* 函数名称 : void DisplayString(Canvas canvas, int color, String str, Float fontSize, int Xpos, int YPos)
	* 功能描述 :  绘制字符串
	* 输入参数 : Canvas canvas，int color-->画笔颜色，String str-->字符，Float fontSize-->字体大小
	* 			int Xpos-->X坐标，int YPos-->Y坐标
	* 输出参数 : 
	 */
	private void DisplayString(Canvas canvas, int color, String str,
			Float fontSize, int Xpos, int YPos) {
		// Any exception, including unboxing a null fontSize, is swallowed and nothing is drawn.
		try {
			Paint mPaintString = new Paint();
			mPaintString.setTextSize(fontSize);
			mPaintString.setColor(color);
			// 绘制字符
			canvas.drawText(str, Xpos,YPos, mPaintString);
		} catch (Exception ex) {

		}
	}
	
	/******************************************************************************************
	* 函数名称 : void DrawWaveParaInfo(Canvas canvas)
	* 功能描述 :  显示增益，缩放，波形速度等信息
	* 输入参数 : Canvas canvas
	* 输出参数 : 
	 */
	private void DrawWaveParaInfo(Canvas canvas) {
	
		String strVoltageGain = "10mm/amV";
		String strSpeed = "25mm/s";
		String strZoom ;
		Paint mPaintWaveParaInfo = new Paint();
		// Three quarters of the longer side is passed first. Orientations other than landscape and
		// portrait keep the Paint's default text size.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth * 3 / 4, 
					mComEcgClass.mDrawEcgGraph.mLcdHeight));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdHeight * 3 / 4,
					mComEcgClass.mDrawEcgGraph.mLcdWidth));
		}
		
		mPaintWaveParaInfo.setColor(Color.RED);

		// Values outside 0 to 2 keep the initial labels.
		if (mComEcgClass.mDrawEcgPara.mVoltageVal == 0) {
			strVoltageGain = "5mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 1) {
			strVoltageGain = "10mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 2) {
			strVoltageGain = "20mm/mV";
		} 
		
		if (mComEcgClass.mDrawEcgPara.mTimeSpeed == 0) {
			strSpeed = "12.5mm/s";
		}else if ( mComEcgClass.mDrawEcgPara.mTimeSpeed == 1) {
			strSpeed = "25mm/s";
		} else if ( mComEcgClass.mDrawEcgPara.mTimeSpeed == 2) {
			strSpeed = "50mm/s";
		}
		
		// The gain label's height raises the baseline above the bottom edge of the screen.
		Rect strRect = GetStringDisplayRect(strVoltageGain);
		
		// 缩放百分比
		strZoom = String.format("%1$d%%", (int)(mComEcgClass.mDrawEcgPara.foVolZoomVal * 100.0f));
		canvas.drawText(strSpeed + "  " + strVoltageGain 
				+ "    \u7f29\u653e" + strZoom, 
				mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos, 
				mComEcgClass.mDrawEcgGraph.mLcdHeight - strRect.height(),
				mPaintWaveParaInfo);
	}
	

}
