package com.chinamobile.cmecg;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.CommonClass;

import net.zhulin.android.atools.AToolHttp;

public class EcgDetailsActivity extends Activity implements View.OnClickListener{
	
	
	private ComEcgClass mComEcgClass;
	float[] mMultiLeadEcgPointBuf;
	private SurfaceHolder sfh;
	private Canvas canvas;
	private Paint mPaint;
	private Rect mRect;
	private boolean mbEnableDisplayTime;	
	private String serviceNo;
	private int userSeq;
	private void DrawLeadName(Canvas canvas)
	{

		if(canvas != null)
		{
			Paint mPaintLeadChar=new Paint();
			mPaintLeadChar.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth, mComEcgClass.mDrawEcgGraph.mLcdHeight));
			mPaintLeadChar.setColor(Color.RED);
				int leadIndex = 0;
				for( int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++)
				{
					leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
					canvas.drawText(mComEcgClass.mDrawEcgGraph.astrLeadName[leadIndex], mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos, mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[leadIndex], mPaintLeadChar);	
				}
		}
	}
	
	private void DrawVoltageGainSymbol(Canvas canvas){
		
		if(canvas != null)
		{
			int i = 0;			
			Paint mPaintVoltageGainSymbol=new Paint();
			mPaintVoltageGainSymbol.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);
			mPaintVoltageGainSymbol.setColor(Color.BLUE);
			
			float[] mPointPostions = new float[2*5*2];
			
			if( mComEcgClass.mDrawEcgPara.mVoltageVal == 0)
				{
					int mid = mComEcgClass.mEcgGridPix.us5mmPixNum/2;
					int sm = mComEcgClass.mEcgGridPix.us5mmPixNum/2;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				}
			else if(mComEcgClass.mDrawEcgPara.mVoltageVal == 1){
					int mid = mComEcgClass.mEcgGridPix.us5mmPixNum/2;
					int sm = mComEcgClass.mEcgGridPix.us5mmPixNum/2;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				}else if( mComEcgClass.mDrawEcgPara.mVoltageVal == 2){
					int mid = mComEcgClass.mEcgGridPix.us5mmPixNum/2;
					int sm = mComEcgClass.mEcgGridPix.us5mmPixNum/2;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
		
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
					mPointPostions[i++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mid + sm + mid;
					mPointPostions[i++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
			}
			canvas.drawLines(mPointPostions, mPaintVoltageGainSymbol);
		}
	}
	
	private void GetFirstDrawData( int i)
	{
		int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
		
		mComEcgClass.mDrawEcgGraph.mslOldXPos= (float)(mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][i].PosX);
		
		for( int l = 0; l < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; l++)
		{
			leadIndex =	mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[l];
			
			// samples below the lead's baseline start at their own Y, the others at 0
			if(mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] >=  mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][i].PosY)
			{
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[leadIndex]= (float)(mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][i].PosY);
			}
			else
			{
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[leadIndex]= 0;
			}
		}
	}

	private void DrawEcgPieceTime(Canvas canvas)
	{
		if(mbEnableDisplayTime)
		{

		}
	}
	
	private void StartDrawEcgHandle()
	{
			canvas = sfh.lockCanvas(mRect);
			
			canvas.drawColor(-1);
			DrawEcgGrid(-2440831, mRect, canvas);

			GetFirstDrawData(0);
	}
    
	void DrawEcgWave(int i) {
	
		int indexY = 0;

		for( int l = 0; l < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; l++)
		{
			indexY =	mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[l];
			mComEcgClass.mDrawEcgGraph.aslGrapY[indexY]=(float)(mComEcgClass.mDisplayEcgData.aastrDisplayData[indexY][i].PosY);
		}
		
		int l=0;
		for( int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++)
		{
			indexY =	mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mMultiLeadEcgPointBuf[l++] =  mComEcgClass.mDrawEcgGraph.mslOldXPos;
			mMultiLeadEcgPointBuf[l++] =  mComEcgClass.mDrawEcgGraph.aslOldGrapY[indexY];
			mMultiLeadEcgPointBuf[l++] = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
			mMultiLeadEcgPointBuf[l++] = mComEcgClass.mDrawEcgGraph.aslGrapY[indexY];
		}
		
		canvas.drawLines(mMultiLeadEcgPointBuf,0, l, mPaint);

		for( int k = 0; k < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; k++)
		{
			indexY =	mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[k];
			mComEcgClass.mDrawEcgGraph.aslOldGrapY[indexY]=mComEcgClass.mDrawEcgGraph.aslGrapY[indexY];
		}
		
			mComEcgClass.mDrawEcgGraph.mslOldXPos=mComEcgClass.mDrawEcgGraph.mslCurrXPos;
		}
	public class QueryModel{
		private int userSeq;
        private String serviceNo;
		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

	}
	@Override
	public void onClick(View v) {
		
		if(v.getId() == Utils.getIdByName(EcgDetailsActivity.this, "hwyl_rl_back", "id")){
			finish();
		}else if(v.getId() == Utils.getIdByName(EcgDetailsActivity.this, "hwyl_Btn_request_id", "id")){
			String isBind = EcgCtronller.getEcgCtroller().isBind;
			if("0".equals(isBind)){
				Utils.Toast(EcgDetailsActivity.this, "您还没有绑定服务卡...");
			}else{
				QueryMyServiceTime();
			}
		}
	}
	private void QueryMyServiceTime() {
        QueryModel queryModel = new QueryModel();
        queryModel.setServiceNo(serviceNo);
        queryModel.setUserSeq(userSeq);
        Gson gson = new Gson();
        String reqJson = gson.toJson(queryModel, QueryModel.class);
        System.out.println(reqJson);
        BaseParam params = new BaseParam();
        params.putService("QUERY_MYSERVICE");
        params.putInfo(reqJson);

		Log.e("EcgDetailsActivity", "QueryMyServiceTime string:" + reqJson);
        showProgressDialog("", "正在处理中，请稍候...");
        new AToolHttp().post("http://203.0.113.10:28030/api/mCloud?", params, new CallBackQuery());

	}
}
