package com.chinamobile.cmecg;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.ecg.core.ComEcgClass;

public class EcgDetailsActivity extends Activity implements View.OnClickListener {

	private static int mScreenDragOffsetPiexNum;
	private Rect mRect;
	private ComEcgClass mComEcgClass;
	private float mScreenDragOffset;
	private static int mEarseSpaceDataNum = 0;
	boolean bDataOverFlag = false;
	private float mEcgPlayerDataBuf[][];
	
	/**
	 * Rebuilds the on-screen x/y points of every displayed lead from the source samples in the
	 * window [start, end). Direction 1 restarts from sample 0, 2 refills the full width from the
	 * current index, and 11 applies a drag.
	 */
	private void ConvertEcgData2PlayerData(byte direction, boolean speedChanded,
			boolean voltageGainChanged) {
		boolean dataIndexChaned = false;
		int lslStartDataIndex = 0;
		int lslEndDataIndex = 0;
		float lfoTmp = 0;
		int lslTmp = 0;
		int lslCnt = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int lslTmpBufLen = 0;
		int lslMidEnd = 0;
		int leadIndex = 0;
		int currScreenPlayerDataNum = 0;
		int mainLeadIndex = 0;
		float xPox = 0;

		if (speedChanded || 1 == direction || 2 == direction || 11 == direction) {
			switch (direction) {
			case 1:
				mScreenDragOffsetPiexNum = 0;
				// Here the drag offset is in pixels and is turned into a sample count. For
				// example, 300 px at 2.5 px per sample gives 120 samples, clipped to the data
				// length.
				lfoTmp = mScreenDragOffset
						/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				i = (int) lfoTmp;

				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

				if (i <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
					lslEndDataIndex = lslStartDataIndex + i;
				} else {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}

				dataIndexChaned = true;
				break;
			case 2:
				lfoTmp = mComEcgClass.mDrawEcgGraph.mLcdWidth
						/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				i = (int) lfoTmp;

				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				if (lslStartDataIndex
						+ mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
					lslEndDataIndex = lslStartDataIndex
							+ mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum;
				} else {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}

				dataIndexChaned = true;
				break;
			case 11:
				// Here the drag offset is added directly as a sample count. The pixel offset grows
				// by the same amount times the pixels per sample and wraps to 0 at the right edge.
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
				if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				}
				mScreenDragOffsetPiexNum += (int) (mScreenDragOffset
						* mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
				if (mRect.right <= (mScreenDragOffsetPiexNum)) {
					mScreenDragOffsetPiexNum 
							= 0;
				}

				// A drag past the end leaves a one-sample window [len-1, len).
				if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex - 1;
					dataIndexChaned = true;
					break;
				}
				lfoTmp = (mComEcgClass.mDrawEcgGraph.mLcdWidth + 0)
						/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				currScreenPlayerDataNum = (int) lfoTmp;

				if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex - 1;
					dataIndexChaned = true;
					break;
				}

				// Once set, this flag keeps the condition true, and this branch never clears it,
				// so later drags stay on the overflow path.
				if (bDataOverFlag
						|| currScreenPlayerDataNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex
								+ mScreenDragOffset) {
					bDataOverFlag = true;
				} else {
					bDataOverFlag = false;
					mScreenDragOffsetPiexNum = 0;
					lslEndDataIndex = (int) (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex + mScreenDragOffset);
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen < lslEndDataIndex) {
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					// Keeps mEarseSpaceDataNum blank samples ahead of the newest point. With 500
					// screen samples, an end of 480 and a gap of 40, the start becomes 20 and x
					// shifts by 20 samples' worth of pixels.
					if ((mEarseSpaceDataNum + lslEndDataIndex) > currScreenPlayerDataNum) {
						lslStartDataIndex = (mEarseSpaceDataNum + lslEndDataIndex)
								- currScreenPlayerDataNum;
						mScreenDragOffsetPiexNum = (int) (lslStartDataIndex * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
					} else {
						lslStartDataIndex = 0;
					}
					mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = lslEndDataIndex
							- lslStartDataIndex;

				}

				if (bDataOverFlag) {
					mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = currScreenPlayerDataNum
							- mEarseSpaceDataNum;
					lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					lslEndDataIndex = lslStartDataIndex
							+ mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum;
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen < lslEndDataIndex) {
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					mScreenDragOffsetPiexNum = (int) (lslStartDataIndex * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
				}
				dataIndexChaned = true;
				break;
			default:
				break;
			}

			if (dataIndexChaned) {
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
				int lslCurrDrawDataNum = lslEndDataIndex - lslStartDataIndex;

				// Only the first lead in display order computes x, and the other leads copy it so
				// all traces share columns.
				mainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
				for (j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
					xPox = mRect.left
							+ j
							* mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum
							+ mScreenDragOffsetPiexNum;
					// Wrapping x modulo the right edge draws the trace as a circular sweep rather
					// than a scroll.
					if (xPox >= mRect.right) {
						xPox = (float) (xPox % (float) mRect.right);
					}
					mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX = xPox;
				}
				for (i = 1; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
					leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
					for (j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][j].PosX = mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX;
					}
				}	

			}

			int laslTmpBuf[] = new int[mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum];
			
			for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
				leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
				for (j = lslStartDataIndex, k = 0; j < lslEndDataIndex; j++, k++) {
					mEcgPlayerDataBuf[leadIndex][k] = mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[leadIndex][j]	* mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum	* mComEcgClass.mDrawEcgPara.foVolZoomVal;
				}
				// Pads the rest of the screen buffer with the last copied sample. When nothing was
				// copied, nothing is padded.
				if (k > 0) {
					k--;
					for (k++; k < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; k++) {
						mEcgPlayerDataBuf[leadIndex][k] = mEcgPlayerDataBuf[leadIndex][k - 1];
					}
				}

			}


			for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
				leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
				for (j = lslStartDataIndex, k = 0, lslTmpBufLen = 0; k < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++, k++) {
					mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mEcgPlayerDataBuf[leadIndex][k];
					laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY;
				}
				voSort32Bit(laslTmpBuf, lslTmpBufLen);
				// baseline: mean of the middle quarter of the sorted samples
				j = lslTmpBufLen / 2;
				// With 400 samples this spans indices 150 to 249, which is 100 samples. Fewer than
				// 8 samples give an empty span.
				lslMidEnd = j + (lslTmpBufLen / 8);
				j = j - (lslTmpBufLen / 8);

				for (lslCnt = 0, k = j, lslTmp = 0; k < lslMidEnd; k++) {
					lslTmp += laslTmpBuf[k];
					lslCnt++;
				}
				if (0 < lslCnt) {
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (lslTmp / lslCnt);
				} else {
					// With an empty span the baseline falls back to the middle of the sample
					// range.
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
				}

				for (k = 0; k < lslTmpBufLen; k++) {
					lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY
							- mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex]);
					// Screen y grows downward, so a sample above the baseline is subtracted from
					// the lead's row. Results are clamped between 0 and the bottom edge.
					if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = 0;
					} else {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]
								- lslTmp;
					}
					if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mRect.bottom;
					}
				}

			}
		}
		
	}
	
	private void ConvertEcgData2DisplayData(byte direction, boolean speedChanged, boolean voltageGainChanged) {
		ConvertEcgData2GraphData(direction, speedChanged, voltageGainChanged);
	}
	/**
	 * Gives each lead an equal horizontal band and centres its trace in it. The lead count must be
	 * non-zero because it is a divisor.
	 */
	private void GetEcgGraphBaseLine() {
		int laslDisplayEcgPosition[] = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
		int lslHeightStep = mComEcgClass.mDrawEcgGraph.mLcdHeight	/ mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
		int lslHeightStepHalf = lslHeightStep / 2;
		int i = 0;
		int lslTmp = 0;

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			laslDisplayEcgPosition[i] = lslHeightStep * i + lslHeightStepHalf;
		}
		if (1 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum) {
			// For example, a height of 600 with 3 leads gives rows 100, 300 and 500. These become
			// 125, 300 and 475, pulling the outer traces inward.
			laslDisplayEcgPosition[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum - 1] -= (lslHeightStepHalf / 4);
			laslDisplayEcgPosition[0] += (lslHeightStepHalf / 4);
		}

		// Rows are handed out by display slot but stored by lead index.
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			lslTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslTmp] = laslDisplayEcgPosition[i];
		}

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			lslTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[lslTmp] = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslTmp]
					+ 0;
		}

	}
	
	private void GetEcgGraphPosition() {
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
		for (int i = 0; i < 19; i++) {
			mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
		}
		// Only the slot of mLeadIndexBuf[0] is placed at the origin, and the other 18 keep their
		// default coordinates.
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosX = 0;
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosY = 0;
	}

}
