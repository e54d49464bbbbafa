package com.chinamobile.cmecg;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.ecg.core.ComEcgClass;

public class EcgDetailsActivity extends Activity implements View.OnClickListener {

    /**
     * This is static, so it is shared by all instances of this activity.
     */
    private static int mScreenDragOffsetPiexNum = 0;
    private ComEcgClass mComEcgClass;
    private Rect mRect;
    private float mScreenDragOffset = 0f;
    private static int ECG_GRAPH_ERASE_WIDTH = 10;

    /**
     * Picks the sample window [start, end) for the given slide direction. It then fills X for
     * every displayed lead and, when needed, fills Y with a per-lead baseline and clamping. The
     * drag directions read mScreenDragOffset as a sample count.
     */
    private void ConvertEcgData2GraphData(byte mSliedDirection, boolean posSpeedZoomValChanged,
                                          boolean posVolZoomValChanged) {
        boolean PrepareDrawEcgDataFlag = false;
        int lslStartDataIndex = 0;
        int lslEndDataIndex = 0;
        int[] laslTmpBuf;
        int lslTmpBufLen = 0;
        int li;
        int lj;
        int lslTmp;
        int lk;
        int lsl1sNum;
        int lslTmpData;
        int lslSortIndex;
        // This is cleared on every call, so a pixel shift from an earlier drag never carries over.
        // Only direction 11 sets it.
        mScreenDragOffsetPiexNum = 0;
        // The window is recomputed for directions 1, 3 and 4 on every call; directions 2, 5, 6, 9
        // and 11 are handled here only when the speed zoom changed.
        if (posSpeedZoomValChanged || 1 == mSliedDirection
                || 3 == mSliedDirection
                || 4 == mSliedDirection) {
            switch (mSliedDirection) {
                case 1:
                    // lsl1sNum is the number of samples that fit across the screen. For example,
                    // 1000 px at 2.0 px per sample gives 500. Every window width below is derived
                    // the same way.
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                    lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    if (lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                        lslEndDataIndex = lslStartDataIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 2:
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 3:
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (lsl1sNum >= mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
                            // A forward page advances by one screen minus mScroolRemainDataNum.
                            // The overlap keeps the tail of the previous page visible: 500 - 50
                            // moves 450 samples.
                            mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (lsl1sNum - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum);
                        }
                        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum) {
                                lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                            } else {
                                lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            }
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            // After paging past the end, the last half screen of data is shown.
                            // With 500 per screen and 2000 samples, this gives 1750 to 2000.
                            lk = lsl1sNum / 2;
                            if (lk <= lslEndDataIndex) {
                                lslStartDataIndex = lslEndDataIndex - lk;
                            }
                            else {
                                lslStartDataIndex = 0;
                            }
                        }
                    }
                    else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                        PrepareDrawEcgDataFlag = true;
                    }
                    break;
                case 4:
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > 0) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        // A backward page moves by the same screen-minus-overlap step and stops at
                        // index 0.
                        if (lsl1sNum >= mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
                            lsl1sNum -= mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                        } else {
                            lsl1sNum = 0;
                        }
                        if (lsl1sNum <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex -= lsl1sNum;
                        } else {
                            mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                        }
                        if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
                                mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex =
                                        mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen
                                                - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                            } else {
                                mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                            }
                        }
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        if (lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            lslEndDataIndex = lslStartDataIndex + lsl1sNum;
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        }
                        PrepareDrawEcgDataFlag = true;
                    }
                    break;
                case 5:
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                    }
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum) {
                                lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                            } else {
                                lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            }
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            lk = lsl1sNum / 2;
                            if (lk <= lslEndDataIndex) {
                                lslStartDataIndex = lslEndDataIndex - lk;
                            }
                            else {
                                lslStartDataIndex = 0;
                            }
                        }
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 6:
                    // A drag of this kind moves the end index, and the window is anchored to that
                    // end instead of the start.
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex -= (int) mScreenDragOffset;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex < 0) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = 0;
                    }

                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                    }

                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > 0) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (lsl1sNum > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            lsl1sNum = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        }
                        if (lsl1sNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - lsl1sNum;
                        }
                        else {
                            lslStartDataIndex = 0;
                            // Near the start the window is widened back to a full screen. An end
                            // of 200 with 500 per screen becomes 0 to 500. This stays within the
                            // data because lsl1sNum was capped to the data length.
                            if (lsl1sNum > mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
                                mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lsl1sNum;
                            }
                        }

                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
                        PrepareDrawEcgDataFlag = true;
                    } else {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        if (lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            lslEndDataIndex = lslStartDataIndex + lsl1sNum;
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        }
                        PrepareDrawEcgDataFlag = true;
                    }
                    break;
                case 9:
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    // The start is kept while a full screen still fits. Otherwise the window is
                    // slid back so it ends on the last sample.
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum)) {
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        if (lsl1sNum <= lslEndDataIndex) {
                            lslStartDataIndex = lslEndDataIndex - lsl1sNum;
                        }
                        else {
                            lslStartDataIndex = 0;
                        }
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 11:
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                    }
                    // The drag offset is in samples. Multiplying by pixels per sample gives the
                    // pixel shift, which is kept for the drawing code; every other direction
                    // leaves it 0.
                    mScreenDragOffsetPiexNum = (int) (mScreenDragOffset * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                        // leave room for the erase strip at the right edge
                        lsl1sNum = (int) ((mComEcgClass.mDrawEcgGraph.mLcdWidth - ECG_GRAPH_ERASE_WIDTH) / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum) {
                                lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                            } else {
                                lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            }
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            lk = lsl1sNum / 2;
                            if (lk <= lslEndDataIndex) {
                                lslStartDataIndex = lslEndDataIndex - lk;
                            }
                            else {
                                lslStartDataIndex = 0;
                            }
                        }
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                default:
                    break;
            }
            // The window is stored only when a branch set the flag; otherwise mslCurrDrawIndex and
            // mslCurrDrawEndIndex keep their previous values.
            if (PrepareDrawEcgDataFlag) {
                mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
                mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
                mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex -
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

                // X depends only on slot and time scale, so it is computed once for the first
                // displayed lead and copied to the others; all leads share the same X for each
                // slot.
                int mainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
                for (lj = 0; lj < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; lj++) {
                    mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][lj].PosX =
                            lj * (mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                }


                for (li = 1; li < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; li++) {
                    lsl1sNum = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[li];

                    for (lj = 0; lj < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; lj++) {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lsl1sNum][lj].PosX =
                                mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][lj].PosX;
                    }
                }
            }
        }
        // Y is rebuilt on a voltage zoom change, a new window, or direction 9. Direction 9 can
        // reach here with no new window when the speed zoom did not change.
        if (posVolZoomValChanged || PrepareDrawEcgDataFlag ||
                9 == mSliedDirection)
        {
            if (!PrepareDrawEcgDataFlag) {
                // A stored window of zero width is rebuilt so that the buffer and baseline have
                // samples to work on.
                if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex == mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen >
                            (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum)) {
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        if (lsl1sNum <= lslEndDataIndex) {
                            lslStartDataIndex = lslEndDataIndex - lsl1sNum;
                        } else {
                            lslStartDataIndex = 0;
                        }
                    }

                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
                } else {
                    // Without a new window, Y is rebuilt over the window already on screen.
                    lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
                }
            }
            // The buffer holds one lead's window at a time. Its size is end - start, so an
            // inverted window fails here.
            laslTmpBuf = new int[lslEndDataIndex - lslStartDataIndex];
            lslTmpBufLen = 0;

            for (li = 0; li < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; li++) {
                lslSortIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[li];

                // lj walks the absolute sample index in the source buffer, while lk is the 0-based
                // slot in the display array for the current window.
                for (lk = 0, lj = lslStartDataIndex; lj < lslEndDataIndex; lj++, lk++) {
                    // Y is the raw sample scaled by pixels per unit and by the voltage zoom,
                    // before any baseline shift.
                    mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lk].PosY =
                            mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[lslSortIndex][lj] *
                                    mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum *
                                    mComEcgClass.mDrawEcgPara.foVolZoomVal;
                    // The value is truncated to int for sorting only; the float PosY stays in the
                    // display data.
                    laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lk].PosY;
                }
                lslTmpData = 0;
                // baseline: average of the middle quarter of the sorted samples
                voSort32Bit(laslTmpBuf, lslTmpBufLen);
                // The baseline is the mean of the middle quarter of the sorted values, from len/2
                // - len/8 up to len/2 + len/8. For 400 samples that is indices 150 to 249, which
                // is 100 values. Fewer than 8 samples gives an empty range.
                lj = lslTmpBufLen / 2;
                lk = lj + lslTmpBufLen / 8;
                lj -= lslTmpBufLen / 8;
                for (lsl1sNum = 0; lj < lk ; lj++, lsl1sNum++) {
                    lslTmpData += laslTmpBuf[lj];
                }
                if (lsl1sNum > 0) lsl1sNum = lslTmpData / lsl1sNum;
                else {
                    // The fallback for an empty range (window under 8 samples, or empty) is the
                    // midpoint of the sample range, rounded up.
                    lsl1sNum = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
                }

                mComEcgClass.mDrawEcgGraph.aslBaseLine[lslSortIndex] = lsl1sNum;
                // shift to the lead's display position and clamp to the drawing area
                for (lj = 0; lj < lslTmpBufLen; lj++) {
                    lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY -
                            mComEcgClass.mDrawEcgGraph.aslBaseLine[lslSortIndex]);
                    if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslSortIndex]) {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY = 0;
                    }
                    else {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY =
                                mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslSortIndex]
                                        - lslTmp;
                    }
                    if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY) {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY = mRect.bottom;
                    }
                }

                // The buffer is shared by all leads. It must be reset here, or the next lead would
                // write past its window length.
                lslTmpBufLen = 0;
            }

        }
    }


}
