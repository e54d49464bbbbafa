package com.chinamobile.cmecg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.CommonClass;
import com.solmeza.ecg.core.EcgDataProFactory;

public class EcgDetailsActivity extends Activity implements View.OnClickListener {

	/* 控件 */

	private SurfaceView sfv;
	private SurfaceHolder sfh;

	// 进度条对话框
	private ProgressDialog progressBar;

	private int LCD_HEIGHT;
	private int LCD_WIDTH;
	private byte[] buffer;// 测量界面或者查看界面获取的byte[]
	private short[] inputS16DataBuf;// 仅回放界面可能获取的short[]
	private int lslDataLen;// 当前正在显示的数据总数目

	private int[] inputS32DataBuf;// 仅回放界面可能获取的int[]
	private EcgDataProFactory mEcgDataPro;
	boolean mScreenChange;
	int mDisplayEcgVoltageGain, mDisplayEcgTimeSpeed, mDisplayEcgVoltageZoom;
	int mDisplayEcgLeadOrder;

	private DisplayEcgThread mDisplayEcgThread;
	private Rect mRect;

	private ComEcgClass mComEcgClass;
	private float mScreenDragOffset;
	float[] mMultiLeadEcgPointBuf;
	/**
	 * A value of -1 or below means there is no saved position to resume.
	 */
	private int mslCurrDisplayEcgDataIndex;
	/**
	 * Number of samples per lead that one playback step advances.
	 */
	private int m_EcgPlayerStep = 10;

	/* 画低通滤波电图 */
	private void voDrawGraph() {
		try {
			if (buffer == null && inputS16DataBuf == null
					&& inputS32DataBuf == null) {
				// 弹出对话框
				showBackDialog("没找到ECG数据，是否退出？");
				return;
			} else {

				mComEcgClass = new ComEcgClass();
				mComEcgClass.mDrawEcgGraph = mComEcgClass.new DRAW_ECG_GRAPH();
				mComEcgClass.mDrawEcgPara = mComEcgClass.new DRAW_ECG_GRAPH_PARA();
				mComEcgClass.mEcgDataPro = mComEcgClass.new DRAW_ECG_DATA_PRO();
				mComEcgClass.mEcgGridPix = mComEcgClass.new ECG_GRID_PIX();
				mComEcgClass.mEcgHardwarePara = mComEcgClass.new ECG_HARD_WARE_PARA();
				mComEcgClass.mEcgSoftWaraPara = mComEcgClass.new ECG_SOFT_WARE_PARA();
				mComEcgClass.mEcgTimeSpeed = mComEcgClass.new ECG_TIME_SPEED();
				mComEcgClass.mEcgVolPPZoom = mComEcgClass.new VOLTAGE_PP_ZOOM();
				mComEcgClass.mEcgVoltageValue = mComEcgClass.new ECG_VOLTAGE_VALUE();

				mComEcgClass.mDisplayEcgData = mComEcgClass.new DISPLAY_ECG_DATA();
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate = mComEcgClass.new ECG_DISPLAY_COORDINATE();

				mComEcgClass.mEcgTimeIndex = mComEcgClass.new ECG_PIECE_HEAD_TIME();
				/* 初始化心电数组段头 */
				mComEcgClass.mEcgPieceHead = mComEcgClass.new ECG_PIECE_HEAD();
				mComEcgClass.mEcgPieceHead.aucDateTime = new int[6];

				// 将心电分析引擎，抽取的导联转入显示引擎
				mComEcgClass.mLeadIndexBuf = new byte[19];
				// Copies getLeadsCount bytes into the 19-slot buffer. More than 19 leads, or a
				// shorter dictionary, throws, and the handler below catches it.
				System.arraycopy(mEcgDataPro.getLeadDictionary(), 0,
						mComEcgClass.mLeadIndexBuf, 0,
						mEcgDataPro.getLeadsCount());

				mComEcgClass.mDrawEcgGraph.mLcdHeight = mRect.bottom
						- mRect.top;
				mComEcgClass.mDrawEcgGraph.mLcdWidth = mRect.right
						- mRect.left;

				/* 屏幕长宽实际计算 */
				mComEcgClass.mDrawEcgGraph.mLcdHeight = (int) (LCD_HEIGHT * 1.0f);
				mComEcgClass.mDrawEcgGraph.mLcdWidth = LCD_WIDTH;

				mComEcgClass.mabEnableDisplayLead = new boolean[19];
				int i;
				for (i = 0; i < 19; i++) {
					mComEcgClass.mabEnableDisplayLead[i] = false;
				}
				// Only the first getLeadsCount entries are used, and each must lie in 0 to 18 to
				// index the 19 flags.
				for (i = 0; i < 19; i++) {
					if (mEcgDataPro.getLeadsCount() > i) {
						mComEcgClass.mabEnableDisplayLead[mComEcgClass.mLeadIndexBuf[i]] = true;
					}
				}
				mComEcgClass.mDrawEcgGraph.mRecordSampleFreq = mEcgDataPro
						.getSampleRate();
				mComEcgClass.mDrawEcgGraph.mEcgHeadLen = 0;
				mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum = mEcgDataPro
						.getLeadsCount();
				mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds = mEcgDataPro
						.getInterval();
				mComEcgClass.mDrawEcgGraph.mMaxSampleValue = mEcgDataPro
						.getAdcMaxSampleVal();
				mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq = mEcgDataPro
						.getSampleRate();
				mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq
						* mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen
						+ mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen;
				// 特殊算法导联处理
				byte[] aleadDictionary = mEcgDataPro.getLeadDictionary();

				// Any entry set to 19 falls outside the lead range 0 to 18, so UpdateDisplayLead
				// skips it and that lead is left out of the display. The dictionary needs at least
				// 8 entries here.
				aleadDictionary[3] = 19;
				aleadDictionary[4] = 19;
				aleadDictionary[6] = 19;
				aleadDictionary[7] = 19;

				// This runs after mLcdHeight is set above, because the per-lead graph height is
				// derived from it.
				UpdateDisplayLead(mEcgDataPro.getLeadDictionary());
				mComEcgClass.mDrawEcgGraph.aslMaxSampleValue = new int[19];
				mComEcgClass.mDrawEcgGraph.aslMaxSampleValueTmp = new int[19];
				mComEcgClass.mDrawEcgGraph.aslMinSampleValue = new int[19];
				mComEcgClass.mDrawEcgGraph.aslMinSampleValueTmp = new int[19];
				mComEcgClass.mDrawEcgGraph.aslNextSampleValue = new int[19];
				mComEcgClass.mDrawEcgGraph.aslBaseLine = new int[19];
				mComEcgClass.mDrawEcgGraph.aslGrapY = new float[19];
				mComEcgClass.mDrawEcgGraph.aslOldGrapY = new float[19];
				mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder = new int[19];
				mComEcgClass.mDrawEcgGraph.astrLeadName = new String[19];
				mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos = new int[19];
				/* 计算采样频率,用于计算曲线X坐标 */
				mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq
						/ mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq;

				mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq
						* mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen
						+ mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen;

				mMultiLeadEcgPointBuf = new float[76];
				// 数据暂存buffer
				mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition = new int[19];
				mComEcgClass.mDisplayEcgData.aCurrCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
				for (i = 0; i < 19; i++) {
					mComEcgClass.mDisplayEcgData.aCurrCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
				}
				int ecgDataLen;
				// The data width picks the buffer. 2 means short, 4 means int, and anything else
				// means byte. The chosen buffer must be non-null; the check above only proves that
				// one of the three is.
				switch (mEcgDataPro.getDataBytes()) {
				case 2:
					ecgDataLen = inputS16DataBuf.length;
					break;
				case 4:
					ecgDataLen = inputS32DataBuf.length;
					break;
				default:
					// byte数据
					ecgDataLen = buffer.length;
					break;
				}

				// The whole record is treated as a single piece, so each total length equals one
				// piece length.
				mComEcgClass.mDrawEcgGraph.mPieceNum = 1;
				// 记录数据分段长度
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = ecgDataLen
						/ (mEcgDataPro.getLeadsCount());
				// 显示数据分段长度
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = ecgDataLen
						/ (mEcgDataPro.getLeadsCount());

				/* 分配一个内存块存放过来的低通滤波后的数据 */
				// 当前分段用来绘图的数据指针
				mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mPieceNum;
				lslDataLen = ecgDataLen;

				mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mPieceNum;
				mComEcgClass.mDrawEcgGraph.aslEcgDataBuf = new int[lslDataLen];
				mComEcgClass.mDrawEcgGraph.mDisplayBufIndex = (int) 0;
				mComEcgClass.mDrawEcgGraph.mFirstDisplayBufIndex = 0;
				// 第二段显示数据指针位置
				mComEcgClass.mDrawEcgGraph.mSecondDisplayBufIndex = 0;
				// 用来画图的数据大小
				mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf = new int[19][mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen];
				mComEcgClass.mDrawEcgGraph.mbFirstDisplayBufValid = false;
				mComEcgClass.mDrawEcgGraph.mbSecondDisplayBufValid = false;
				GetEcgDisplayDataFromBuf(mEcgDataPro.getSaveDataOrder(),
						ecgDataLen);

				// 初始化作图参数
				if (mScreenChange) {
					GetDrawEcgGraphPara(this.mDisplayEcgVoltageGain,
							this.mDisplayEcgTimeSpeed,
							this.mDisplayEcgVoltageZoom);
					mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = this.mDisplayEcgLeadOrder;
				} else {
					GetDrawEcgGraphPara();
					mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = 0;
				}
				GetLeadNameStr();
				// 根据分辨率和 屏幕尺寸获得网格
				float lfoTmp1 = (float) (mComEcgClass.mEcgGridPix.us1SPixNum * 0.5)
						/ mComEcgClass.mEcgDataPro.usSampleRate;
				if (0.0 < lfoTmp1) {
					i = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / lfoTmp1) + 1;
					mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen/ i;
					// When a record is shorter than one screen, the division yields 0. The count
					// is raised to 1 so it never stays 0.
					if(mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt==0)
					{
						mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = 1;
					}
					mComEcgClass.mDisplayEcgData.aastrDisplayData = new ComEcgClass.ECG_DISPLAY_COORDINATE[19][i];
					for (int k = 0; k < 19; k++) {
						for (int j = 0; j < i; j++) {
							mComEcgClass.mDisplayEcgData.aastrDisplayData[k][j] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
						}
					}
				}

				Paint paint = new Paint();
				String tmpStr = "ABC";
				Rect tmpRecg = new Rect();
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosX = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				paint.getTextBounds(tmpStr, 0, 1, tmpRecg);
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosY = 2.0f;

				// 根据分辨率和 屏幕尺寸 字体刷新高度
				mComEcgClass.mDrawEcgGraph.mEraseWidth = CommonClass.adjustFontSize(
						mComEcgClass.mDrawEcgGraph.mLcdWidth,
						mComEcgClass.mDrawEcgGraph.mLcdHeight);
				mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos = mComEcgClass.mDrawEcgGraph.mEraseWidth / 2;
				paint.setTextSize(mComEcgClass.mDrawEcgGraph.mEraseWidth);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				// 计算Leadname最大长度，用于绘图偏移字符串
				mComEcgClass.mDrawEcgGraph.mslMaxLeadNameLen = (int) (paint
						.measureText(mComEcgClass.mDrawEcgGraph.astrLeadName[0]));

				mComEcgClass.mDrawEcgGraph.mPaintWidth = 2;

				// 获取各导联坐标y,基线，以便读取xy值进行绘图
				GetEcgGraphBaseLine();
				// 获取各导联坐标位置
				GetEcgGraphPosition();

				// A non-negative saved index means a position to resume from. It is reset to -1 so
				// that the next redraw starts with mode 1 instead.
				if (mslCurrDisplayEcgDataIndex >= 0) {
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = mslCurrDisplayEcgDataIndex;
					mslCurrDisplayEcgDataIndex = -1;
					// Advances by m_EcgPlayerStep samples, but never past the end. For example,
					// with length 1000 and index 995, the offset is 5.
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + m_EcgPlayerStep)) {
						mScreenDragOffset = m_EcgPlayerStep;
					} else {
						mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					}
					ConvertEcgData2DisplayData((byte) 2, true, true);
				} else {
				if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + m_EcgPlayerStep)) {
					mScreenDragOffset = m_EcgPlayerStep;
				} else {
					mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				}
					ConvertEcgData2DisplayData((byte) 1, true, true);
				}
				// An existing display thread is reused across redraws.
				if (mDisplayEcgThread == null)
					mDisplayEcgThread = new DisplayEcgThread();// 在surface中执行
				Log.i("EcgDetailsActivity", " :: mDisplayEcgThread = " + mDisplayEcgThread);
				sfh = sfv.getHolder();

				sfh.addCallback(new MyCallBack());

				sfv.setZOrderOnTop(true);
				sfv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				// The later call replaces the earlier one, so TRANSPARENT is the format that
				// applies.
				sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
				if (sfv == null)
					Log.e("EcgDetailsActivity", " :: sfv = null");
				if (sfh == null)
					Log.e("EcgDetailsActivity", " :: sfh = null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Dismisses the progress dialog on any failure so it does not stay on screen.
			if(null!=progressBar)
				progressBar.dismiss();							
		}
	}
	
	//获取当前屏幕显示的导联数
	private int GetDisplayLeadNum()
	{
		int lslDisplayLeadNum=0;
		for (int i = 0; i < mComEcgClass.mabEnableDisplayLead.length; i++) {
			if (mComEcgClass.mabEnableDisplayLead[i] == true) {
				lslDisplayLeadNum++;
			}
		}
		return lslDisplayLeadNum;
	}
        
    
    // 按导联字典更新显示导联及每导联绘图高度
	private void UpdateDisplayLead(byte[] lpaleadDictionary) {
		if (null == lpaleadDictionary || 0 == lpaleadDictionary.length) {
			return;
		}

		boolean[] arrbLeadValied = new boolean[lpaleadDictionary.length];
		byte i, j = 0;
		for (i = 0; i < lpaleadDictionary.length; i++) {
			arrbLeadValied[i] = false;
		}

		for (i = 0; i < lpaleadDictionary.length; i++) {
			if (19 > lpaleadDictionary[i]
					&& false == arrbLeadValied[lpaleadDictionary[i]]) {
				arrbLeadValied[lpaleadDictionary[i]] = true;
				mComEcgClass.mLeadIndexBuf[j++] = lpaleadDictionary[i];
			}
		}

		if (j > 0) {
			mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum = j;
			mComEcgClass.mDrawEcgGraph.mHalfLcdHeigth = mComEcgClass.mDrawEcgGraph.mLcdHeight / 2;
			// Each lead gets an equal share of the screen height. For example, 1200 px with 3
			// leads gives 400 px per lead.
			mComEcgClass.mDrawEcgGraph.mEcgGraphHeith = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
			mComEcgClass.mDrawEcgGraph.mDisplayGain = mComEcgClass.mDrawEcgGraph.mEcgGraphHeith
					/ mComEcgClass.mDrawEcgGraph.mMaxSampleValue;
		}
	}
}
