/*
 * Groups the data structures an ECG drawing routine works on: screen points, display buffers,
 * drawing parameters, data properties, grid sizes and drawing state. Every field is public and
 * starts as null or zero, and nothing here computes or allocates, so callers must create each
 * inner object and size each array before use. Each inner object keeps a reference to the
 * ComEcgClass instance that created it.
 */
package com.solmeza.ecg.core;

/**
 * 心电图绘制用到的数据结构。内部类不是静态的，由 mComEcgClass.new X() 创建。
 */
public class ComEcgClass {

	/**
	 * These references stay null until a caller creates and assigns the matching inner object.
	 */
	public DRAW_ECG_GRAPH mDrawEcgGraph;
	public DRAW_ECG_GRAPH_PARA mDrawEcgPara;
	public DRAW_ECG_DATA_PRO mEcgDataPro;
	public ECG_GRID_PIX mEcgGridPix;
	public ECG_HARD_WARE_PARA mEcgHardwarePara;
	public ECG_SOFT_WARE_PARA mEcgSoftWaraPara;
	public ECG_TIME_SPEED mEcgTimeSpeed;
	public VOLTAGE_PP_ZOOM mEcgVolPPZoom;
	public ECG_VOLTAGE_VALUE mEcgVoltageValue;
	public DISPLAY_ECG_DATA mDisplayEcgData;
	public ECG_PIECE_HEAD_TIME mEcgTimeIndex;
	public ECG_PIECE_HEAD mEcgPieceHead;
	/** 导联号的索引 */
	public byte[] mLeadIndexBuf;
	/** 各导联是否显示 */
	public boolean[] mabEnableDisplayLead;

	/** 屏幕上的一个点 */
	public class ECG_DISPLAY_COORDINATE {
		public float PosX;
		public float PosY;
	}

	/** 要显示的波形点 */
	public class DISPLAY_ECG_DATA {
		/**
		 * Arrays here are null until the caller sizes them; this class does not tie
		 * mOneLeadDisplayDataLen to any array length.
		 */
		public ECG_DISPLAY_COORDINATE mDisplayInfoCoordinate;
		public ECG_DISPLAY_COORDINATE[] aCurrCoordinates;
		public ECG_DISPLAY_COORDINATE[] aWaveDisplayCoordinates;
		public ECG_DISPLAY_COORDINATE[][] aastrDisplayData;
		public int mOneLeadDisplayDataLen;
	}

	/** 一段心电数据的头：年月日时分秒 */
	public class ECG_PIECE_HEAD {
		/**
		 * The array length is not fixed here; the caller allocates it.
		 */
		public int[] aucDateTime;
	}

	/** 绘图参数：增益、走速、缩放、导联顺序 */
	public class DRAW_ECG_GRAPH_PARA {
		public int mVoltageVal;
		public int mTimeSpeed;
		public int mVoltageZoom;
		public int mDisplayLeadOrder;
		public int mScroolRemainDataNum;
		public float foVolZoomVal;
		public float foVoltageOneSampleValuePrintPixNum;
		public float foTimeOneSampleValuePrintPixNum;
	}

	/** 数据属性：采样率、增益、ADC 参数 */
	public class DRAW_ECG_DATA_PRO {
		public int usSampleRate;
		public int usHWGain;
		public int usSWGain;
		public int ulADCMaxSampleVal;
		public float foADCRefVolVal;
		public float foInputMaxVolVal;
	}

	/** 网格的像素数 */
	public class ECG_GRID_PIX {
		public int us1mmSpacePixNum;
		public int us1mmLineWeidthPixNum;
		public int us1mmPixNum;
		public int us5mmPixNum;
		public int us10mmPixNum;
		public int us20mmPixNum;
		public int us1mVPixNum;
		public int us40mSPixNum;
		public int us200mSPixNum;
		public int us1SPixNum;
		public float foVoltageRate;
		public float foSpeedRate;
	}

	/** 绘图状态 */
	public class DRAW_ECG_GRAPH {
		/**
		 * Plain state with no methods; counts, indexes and buffers are set and read outside this
		 * class, so nothing here keeps indexes such as mslCurrDrawIndex within the buffer lengths.
		 */
		public int mLcdHeight;
		public int mLcdWidth;
		public int mHalfLcdHeigth;
		public int mEcgGraphHeith;
		public int mDisplayGain;
		public int mMaxSampleValue;
		public int mRecordSampleFreq;
		public int mDisplaySampleFreq;
		public int mSampleFreqRecord2Display;
		public int mSampleIntervalSeconds;
		public int mEcgHeadLen;
		public int mRecordEcgLeadNum;
		public int mDisplayEcgLeadNum;
		public int mPieceNum;
		public int mDisplayBufIndex;
		public int mFirstDisplayBufIndex;
		public int mSecondDisplayBufIndex;
		public int mslEcgDataLen;
		public int mslCurrDrawIndex;
		public int mslCurrDrawEndIndex;
		public int mslCurrScreenDrawDataNum;
		public int mslDisplayEcgPieceTimeCnt;
		public int mslLeadNameStartXPos;
		public int mslMaxLeadNameLen;
		public int mEraseWidth;
		public int mPaintWidth;
		public int mOneScreenStopDisplayDataNum;
		public int mRecordOneEcgPieceLen;
		public int mRecordOneEcgPieceDataLen;
		public int mRecordOneLeadOneEcgPieceDataLen;
		public int mRecordOneLeadEcgPieceDataTotalLen;
		public int mDisplayOneEcgPieceLen;
		public int mDisplayOneEcgPieceDataLen;
		public int mDisplayOneLeadOneEcgPieceDataLen;
		public int mDisplayOneLeadEcgPieceDataTotalLen;
		public float mslOldXPos;
		public float mslCurrXPos;
		public boolean mbFirstDisplayBufValid;
		public boolean mbSecondDisplayBufValid;
		public int[] aslEcgDataBuf;
		public int[] aslMaxSampleValue;
		public int[] aslMaxSampleValueTmp;
		public int[] aslMinSampleValue;
		public int[] aslMinSampleValueTmp;
		public int[] aslNextSampleValue;
		public int[] aslBaseLine;
		public int[] aslDisplayLeadOrder;
		public int[] aslPrintLeadNameYPos;
		public int[] aslDisplayEcgPosition;
		public float[] aslGrapY;
		public float[] aslOldGrapY;
		public String[] astrLeadName;
		public int[][] aaslSrcDisplayEcgDataBuf;
	}

	/**
	 * Has no fields; an instance carries only its link to the enclosing object.
	 */
	public class ECG_HARD_WARE_PARA {
	}

	public class ECG_SOFT_WARE_PARA {
	}

	public class ECG_TIME_SPEED {
	}

	public class VOLTAGE_PP_ZOOM {
	}

	public class ECG_VOLTAGE_VALUE {
	}

	public class ECG_PIECE_HEAD_TIME {
	}
}
