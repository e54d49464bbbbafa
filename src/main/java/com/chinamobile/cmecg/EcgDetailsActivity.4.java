package com.chinamobile.cmecg;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.EcgDataProFactory;

public class EcgDetailsActivity extends Activity implements View.OnClickListener {

    
    private byte[] buffer;
    
    private ComEcgClass mComEcgClass;
    
    private EcgDataProFactory mEcgDataPro;
    
    private boolean mbEnableDisplayTime;
    
    private int[] lpslDataBuf;
    private int lslDataLen;
    
    private int[] inputS32DataBuf;
    private short[] inputS16DataBuf;
    
    /**
     * Fills the lead names and display order for the first mDisplayEcgLeadNum entries of
     * mLeadIndexBuf.
     */
    private void GetLeadNameStr() {

        for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
            // Names are stored by lead index, not by display position. aslDisplayLeadOrder maps
            // position i to that index. Indexes outside 0 to 18 keep whatever name was already
            // there.
            int LeadIndex = mComEcgClass.mLeadIndexBuf[i];
            mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i] = LeadIndex;
            switch (LeadIndex) {
            case 0:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = "  I";
                break;
            case 1:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " II";
                break;
            case 2:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = "III";
                break;
            case 3:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = "aVR";
                break;
            case 4:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = "aVL";
                break;
            case 5:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = "aVF";
                break;

            case 6:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V1";
                break;
            case 7:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V2";
                break;
            case 8:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V3";
                break;
            case 9:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V4";
                break;
            case 10:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V5";
                break;
            case 11:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V6";
                break;

            case 12:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V7";
                break;
            case 13:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V8";
                break;
            case 14:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V9";
                break;
            case 15:
                // V10 to V12 are four characters wide; every other name is three.
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V10";
                break;
            case 16:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V11";
                break;
            case 17:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = " V12";
                break;

            case 18:
                mComEcgClass.mDrawEcgGraph.astrLeadName[LeadIndex] = "  P";
                break;
            default:
                break;
            }
        }
    }
    
    private void GetEcgDisplayDataFromBuf(byte[] saveDataOrder, int uslEcgPieceDataLen) {

        // The sample width in bytes picks the source array: 2 reads inputS16DataBuf, 4 reads
        // inputS32DataBuf, and any other width reads buffer as unsigned bytes.
        switch (mEcgDataPro.getDataBytes()) {
        case 2:
            GetEcgDisplayDataFromS16Buf(saveDataOrder, uslEcgPieceDataLen);
            break;

        case 4:
            GetEcgDisplayDataFromS32Buf(saveDataOrder, uslEcgPieceDataLen);
            break;

        default:
            GetEcgDisplayDataFromS8Buf(saveDataOrder, uslEcgPieceDataLen);
            break;
        }

    }

    private void GetEcgDisplayDataFromS16Buf(byte[] saveDataOrder, int uslEcgPieceDataLen) {

        // Only the first two bytes of saveDataOrder decide the layout.
        if (saveDataOrder[0] == saveDataOrder[1]) {
            // each piece holds the samples of one lead after another
            int j = 0;
            int i = 0;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
            // Each step covers a block of mRecordEcgLeadNum * mRecordOneLeadEcgPieceDataTotalLen *
            // mSampleFreqRecord2Display values, but only the first
            // mRecordOneLeadEcgPieceDataTotalLen values of each lead are read. With 2 leads, piece
            // length 4 and ratio 1, blocks start at 0, 8 and 16.
            for (; i < uslEcgPieceDataLen; i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum
                    * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen
                    * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display) {
                for (int index = 0; index < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; index++) {
                    for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                        // Lead n's run starts at its lead index times the piece length. In the
                        // example above, sample 2 of lead 1 is read at i + 2 + 4.
                        mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(inputS16DataBuf[i
                                + index + mComEcgClass.mLeadIndexBuf[n]
                                * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
                    }
                    j++;
                    mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
                    // mslEcgDataLen is only added to here and never reset, so it keeps counting
                    // across calls. j and mOneLeadDisplayDataLen restart at zero on each call.
                    mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
                }
            }
            return;
        }

        // samples of all leads are interleaved
        int j = 0;
        int i = 0;
        mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
        while (i < uslEcgPieceDataLen) {
            for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                // The lead index is also the sample's position inside the frame. This write uses
                // mslEcgDataLen before it is increased below, so that increase must stay after
                // this loop.
                mComEcgClass.mDrawEcgGraph.aslEcgDataBuf[mComEcgClass.mDrawEcgGraph.mslEcgDataLen
                        + mComEcgClass.mLeadIndexBuf[n]] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[n]
                        + i]);
                mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[n]
                        + i]);
            }
            j++;
            // Stepping by whole frames times mSampleFreqRecord2Display keeps one frame in every
            // ratio frames. With 3 leads and ratio 2, frames start at 0, 6 and 12.
            i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
            mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
        }
    }

    private void GetEcgDisplayDataFromS32Buf(byte[] saveDataOrder, int uslEcgPieceDataLen) {

        if (saveDataOrder[0] == saveDataOrder[1]) {
            // each piece holds the samples of one lead after another
            int j = 0;
            int i = 0;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
            for (; i < uslEcgPieceDataLen; i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum
                    * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen
                    * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display) {
                for (int index = 0; index < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; index++) {
                    for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                        mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(inputS32DataBuf[i
                                + index + mComEcgClass.mLeadIndexBuf[n]
                                * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
                    }
                    j++;
                    mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
                    mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
                }
            }
            return;
        }

        // samples of all leads are interleaved
        int j = 0;
        int i = 0;
        mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
        while (i < uslEcgPieceDataLen) {
            for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(inputS32DataBuf[mComEcgClass.mLeadIndexBuf[n]
                        + i]);
            }
            j++;
            i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
            mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
        }
    }

    private void GetEcgDisplayDataFromS8Buf(byte[] saveDataOrder, int uslEcgPieceDataLen) {

        if (saveDataOrder[0] == saveDataOrder[1]) {
            // each piece holds the samples of one lead after another
            int j = 0;
            int i = 0;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
            for (; i < uslEcgPieceDataLen; i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum
                    * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen
                    * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display) {
                for (int index = 0; index < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; index++) {
                    for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                        mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(buffer[i
                                + index + mComEcgClass.mLeadIndexBuf[n]
                                * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
                    }
                    j++;
                    mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
                    mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
                }
            }
            return;
        }

        // samples of all leads are interleaved
        int j = 0;
        int i = 0;
        mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
        while (i < uslEcgPieceDataLen) {
            for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(buffer[mComEcgClass.mLeadIndexBuf[n]
                        + i]);
            }
            j++;
            i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
            mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
        }
    }
    
    
    public int slDrawGraph(int uslEcgPieceHeadIndex,
            int uslNextEcgPieceHeadIndex, int uslEcgPieceIndex,
            int[] lpslDataBuf, int lslDataLen) {
        // This check runs before any allocation, so a rejected call leaves the previous copy
        // untouched. A negative lslDataLen passes it and fails at the allocation below.
        if (uslEcgPieceHeadIndex == 0 || lslDataLen == 0 || lpslDataBuf == null) {
            return -1;
        }

        this.lslDataLen = lslDataLen;

        // keep a private copy of the data to draw
        this.lpslDataBuf = null;
        this.lpslDataBuf = new int[this.lslDataLen];

        // The caller's array must hold at least lslDataLen values, or the copy throws partway
        // through.
        for (int i = 0; i < this.lslDataLen; i++) {
            this.lpslDataBuf[i] = lpslDataBuf[i];
        }

        return 0;
    }
    
    
    //获取字符串显示内存空间矩的长度和高度
    private Rect GetStringDisplayRect(String str) {

        // A fresh default Paint measures at the default text size and typeface. The bounds are
        // relative to the baseline, so top is usually negative.
        Paint pFont = new Paint();
        Rect rect = new Rect();

        pFont.getTextBounds(str, 0, str.length(), rect);

        return rect;
    }
    
    //有符号数转无符号整数
    private int slChangeToPositive(byte data) {

        int slReturnData = 0;

        if (data >= 0) {
            slReturnData = data;
        } else {
            // Reads the same bits as unsigned: -1 gives 255 and -128 gives 128.
            slReturnData = data + 256;
        }

        return slReturnData;
    }

    //有符号数转无符号整数
    private int slChangeToPositive(short data) {

        // Shifts the signed range up by half: -32768 gives 0, -1 gives 32767 and 32767 gives
        // 65535.
        int slReturnData = data + 32768;

        return slReturnData;
    }

    //有符号数转无符号整数
    private int slChangeToPositive(int data) {

        // 1 << 31 is Integer.MIN_VALUE, so the sum wraps and only the top bit changes: -1 gives
        // 2147483647 and 0 gives -2147483648.
        int slReturnData = data + (1 << 31);

        return slReturnData;
    }

    //二进制编码的整数（BCD:Binary-Coded Decimal两个十进制数的值编码在一个字节中 80->50<5*10+0o> 例
    private short ssDec2BCD(byte data) {

        // The high nibble is the tens digit and the low nibble the units, so 0x19 gives 1*10 + 9 =
        // 19. Nibbles above 9 are not rejected, so 0x1A gives 20.
        short ssReturnData = (short) (slChangeToPositive(data) >> 4);

        ssReturnData *= 10;

        ssReturnData += slChangeToPositive(data) % 16;
        return ssReturnData;
    }
    
    private String GetEcgTimeString(int[] inBuff, int offset) {
        // six BCD bytes: year, month, day, hour, minute, second
        byte[] t_inbuf = new byte[6];

        for (int i = 0; i < 6; i++) {
            // The cast keeps only the low 8 bits of each int.
            t_inbuf[i] = (byte) inBuff[i + offset];
        }
        GetEcgPieceInfo(t_inbuf, offset);    //获取ECG数据头时间和日期

        // Only two year digits are stored, so the century is fixed as 20.
        String strTime = "20"
                + pad(ssDec2BCD(t_inbuf[0]))
                + "/"
                + pad(ssDec2BCD(t_inbuf[1]))
                + "/"
                + pad(ssDec2BCD(t_inbuf[2]))
                + "  "
                + pad(ssDec2BCD(t_inbuf[3]))
                + ":"
                + pad(ssDec2BCD(t_inbuf[4]))
                + ":"
                + pad(ssDec2BCD(t_inbuf[5]));

        // This is set only after a full time string has been built.
        mbEnableDisplayTime = true;
        return strTime;
    }
    
    public void GetEcgPieceInfo(byte[] inbuf, int offset) {
        try {
            int index = offset;
            // Reads inbuf[offset] to inbuf[offset + 5]. Any exception ends the copy silently and
            // leaves the entries already written in aucDateTime.
            for (int i = 0; i < 6; i++) {
                mComEcgClass.mEcgPieceHead.aucDateTime[i] = slChangeToPositive(inbuf[index
                        + i]);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Single digits get a leading zero, so 7 gives "07", while 123 stays "123".
     */
    private String pad(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
    }
}
