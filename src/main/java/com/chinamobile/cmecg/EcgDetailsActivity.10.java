package com.chinamobile.cmecg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;
import com.chinamobile.cmecg.db.Disease;
import com.chinamobile.cmecg.db.DiseaseTable;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.MyServiceListParser;
import com.chinamobile.cmecg.utils.DateTimeFormatter;
import com.chinamobile.cmecg.utils.Utils;
import com.solmeza.ecg.core.ComEcgClass;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import net.zhulin.android.atools.http.AjaxCallBack;

public class EcgDetailsActivity extends Activity implements View.OnClickListener
{

	private class DisplayEcgThread extends Thread
	{
		private int lslCurrDataIndex = 0;

		@Override
		public void run()
		{
			Log.i("EcgDetailsActivity", " :: DisplayEcgThread = " + String.valueOf(mDisplayEcgThread.getId()) );

			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);                 
			mPaint.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);

			lslCurrDataIndex = 0;

			try
			{
				while( true )
				{
					if( mbEnableDrawEcg )
					{
						// StartDrawEcgHandle runs only when a screen begins, at index 0.
						if( 0 == lslCurrDataIndex )
						{
							StartDrawEcgHandle();
						}

						//Draw every line of 1 piece of ecg data
						mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][lslCurrDataIndex].PosX;
						//if current draw position is lesser than last draw position,  draw from the very beginning of 1 screen
						if( mComEcgClass.mDrawEcgGraph.mslOldXPos > mComEcgClass.mDrawEcgGraph.mslCurrXPos )
						{
							GetFirstDrawData(lslCurrDataIndex);
						}
						// draw the waveform
						DrawEcgWave(lslCurrDataIndex); 
						lslCurrDataIndex++;
						
						// Reaching mslCurrScreenDrawDataNum ends one screen: drawing is switched
						// off, the index returns to 0 and the x position goes back to the first
						// point, so the next enable starts a fresh screen.
						if( mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum <= lslCurrDataIndex )
						{							
							mbEnableDrawEcg = false;
							lslCurrDataIndex = 0;

							mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][0].PosX;		

							if( ((sfh != null)&&(canvas != null)) )
							{
								DrawLeadName(canvas);
								DrawVoltageGainSymbol(canvas);
								DrawWaveParaInfo(canvas);
								DrawEcgPieceTime(canvas);

				    			// Clearing canvas after posting is the signal TimerThread waits
				    			// for; while canvas is non-null a frame is in progress and update
				    			// messages are held back.
				    			sfh.unlockCanvasAndPost(canvas);						    			
				    			canvas = null;

								// When mbRetrunThread is set, the thread ends right after posting
								// the last frame and the progress dialog is left as it is.
								if(mbRetrunThread)
								{
									return;
								}							
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Null Pointer Exception",Toast.LENGTH_LONG).show();
								return;
							}						
							
							if(!mbRetrunThread) 
							{
						    		if(progressBar != null)
		                			{
		                				progressBar.dismiss();
		                			}
							}
						}													
					}
					else
					{
						// Polls every 10 ms until mbEnableDrawEcg is set again.
						Thread.sleep(10);
					}
				}
			}
			catch(InterruptedException e) 
    	      {
				// interrupted: the drawing thread ends
    	      }
		}

	}

	private int mMode =  0;
	private PointF mCurrPoint = new PointF();
	private PointF mBakPoint = new PointF();
	private boolean mbRetrunThread;
	private boolean mbEnableDrawEcg;
	private ComEcgClass mComEcgClass;
	private DisplayEcgThread mDisplayEcgThread;
	private SurfaceHolder sfh; 
	private Canvas canvas;
	private Paint  mPaint;
	
	private boolean isFind;
	//请求心电实体类
	public class QueryModel
	{
		private String serviceNo;
		private int userSeq;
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
	//查询心电实体类
	public class QueryHeartModel
	{
		private String serviceNo;
		private int userSeq;
		private String measurementTime;
		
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
		public String getMeasurementTime() {
			return measurementTime;
		}
		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}
		
	}
	
	List<MyServiceListParser.UserSProductRes> UserSProductResList;
	
	//上传心电数据实体类
	public class HeartBeatModel
	{
		public String serviceNo;
		public int userSeq;
		public String getServiceNo() {
			return serviceNo;
		}
		public void SetServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		public int getUserSeq() {
			return userSeq;
		}
		public void SetUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}
		public String groupNo;//包group号
		public String heartDataForm;
		public String onlySendHR;
		public String heartRate;
		public String GetSendWay() {
			return sendWay;
		}
		public void SetSendWay(String sendWay) {
			this.sendWay = sendWay;
		}
		public String getHeartRate() {
			return heartRate;
		}
		public void SetHeartRate(String heartRate) {
			this.heartRate = heartRate;
		}
		public String GetOnlySendHR() {
			return onlySendHR;
		}
		public void SetOnlySendHR(String onlySendHR) {
			this.onlySendHR = onlySendHR;
		}
		public String getHeartDataForm() {			
			return heartDataForm;
		}
		public void SetHeartDataForm(String heartDataForm) {
			this.heartDataForm = heartDataForm;
		}
		public String getGroupNo() {
			return groupNo;
		}
		public void SetGroupNo(String groupNo) {
			this.groupNo = groupNo;
		}
		public int GetPackNum() {
			return packNum;
		}
		public void SetPackNum(int packNum) {
			this.packNum = packNum;
		}
		public int GetPackSeq() {
			return packSeq;
		}
		public void SetPackSeq(int packSeq) {
			this.packSeq = packSeq;
		}
		public String GetHeartData() {
			return heartData;
		}
		public void SetHeartData(String heartData) {
			this.heartData = heartData;
		}
		public String sendWay;
		public int packNum;
		public int packSeq;
		public String heartData;
		
		public String deviceType;
		public String getDeviceType() {
			return deviceType;
		}
		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}
		public String getDiagnoseInfo() {
			return diagnoseInfo;
		}
		public void setDiagnoseInfo(String diagnoseInfo) {
			this.diagnoseInfo = diagnoseInfo;
		}
		public String getHeartDrawPro() {
			return heartDrawPro;
		}
		public void setHeartDrawPro(String heartDrawPro) {
			this.heartDrawPro = heartDrawPro;
		}
		public String diagnoseInfo;
		public String heartDrawPro;
		public String measurementTime;
		public String getMeasurementTime() {
			return measurementTime;
		}
		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}
	}
	
	private String serviceNo;
	private int userSeq;
	private int serviceItemRemain;
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static String heartRate;
	private int mTouchCnt;
	/**
	 * Static and shared across instances; it is shown in the judgement prompt and passed to
	 * GetQueryisExist.
	 */
	private static String recordTime;
	private ProgressDialog progressBar;//请求显示进度条
	
	//查询用户套餐中剩余的心电判读次数
	private class CallBackQuery extends AjaxCallBack<String>
	{
		
		@Override
		public void onSuccess(String t) 
		{		
			
			super.onSuccess(t);
			dissProgressDialog();
			MyServiceListParser msp = new MyServiceListParser();
			UserSProductResList = (List<MyServiceListParser.UserSProductRes>)msp.parser(t);
			Log.e("EcgDetailsActivity", "UserSPArg0="+t+UserSProductResList.size());
			//提示用户剩余判读次数，是否申请判读
			if(UserSProductResList != null)
			{
				if(UserSProductResList.size() > 0)
				{
					// Reset before the search so the count stays 0 when no "ECG_ANALYSIS" entry
					// exists; only the first matching entry is used.
					serviceItemRemain = 0;
					for(int i = 0; i < UserSProductResList.size() ; i++)
					{
						if(UserSProductResList.get(i).serviceItemCode.equals("ECG_ANALYSIS"))
						{
							
							serviceItemRemain = UserSProductResList.get(i).serviceItemRemain;							
							Log.e("EcgDetailsActivity", "UserSPTime="+serviceItemRemain+recordTime);
							showLoadingRequestButton("您的套餐中剩余心电判读"+serviceItemRemain+"次,"+"是否申请判读", recordTime);
	
							isFind = true;
							break;
						}
					}	
				}
			}

			
			// isFind is cleared so the next query starts from false.
			if(isFind)
			{
				isFind = false;
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) 
		{		
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			Utils.Toast(EcgDetailsActivity.this,"对不起，请检查下网络");
		}
	}
	
	//心电数据上传回调
	private class CallBackHeartData extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t) {
			//上传后，释放控件
			dismissUpDialog();
			String SessionId = null;
			try {
				Log.e("XXX",URLDecoder.decode(t,"utf-8") );
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Both branches mark the local record whose id equals the decoded sessionId as sent
			// (status 1). Only a success code also starts the judgement query, broadcasts "receive
			// finish" and records a type 2 disease entry.
			BaseParser bp = new BaseParser(){};
			bp.parser(t);						
			if(bp.status == BaseParser.SUCCESS_CODE)
			{
				Utils.Toast(EcgDetailsActivity.this, "上传成功");
				//调用查询服务器函数，是否收到判断信息
				GetQueryisExist(recordTime);
				//对应一个表的status修改
				try {
					SessionId = URLDecoder.decode(bp.sessionId, "UTF-8");
					Log.i("HeartElec callback", "sessionId = "+URLDecoder.decode(bp.sessionId, "UTF-8")+bp.status);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
					
					List<LocalHeartElec> lhe = new ArrayList<LocalHeartElec>();
					lhe= LocalHeartElecTable.getInstance(EcgDetailsActivity.this).readLocalHeartElec(serviceNo);
					// An empty local list returns here, so neither the broadcast nor
					// super.onSuccess runs.
					if(lhe.size() <=0)
					{
						return;
					}
					for(int i = 0; i < lhe.size(); i ++)
					{
						// Each loop pass creates a LocalHeartElec that is not used; the update
						// works on the entry read from the table.
						LocalHeartElec mLocalHeartElec = new LocalHeartElec();
						Log.i("HeartElec callback", "MyID= "+lhe.get(i).getId()+" URl="+SessionId);
						
						if(lhe.get(i).getId().equals(SessionId))
						{
							lhe.get(i).setSend_statu((byte) 1);
							LocalHeartElecTable.getInstance(EcgDetailsActivity.this).updateState(lhe.get(i));
						}
					}
					Intent intent = new Intent("receive finish");  
					intent.putExtra("receive_data_msg", "receive data text");
					sendBroadcast(intent);
					//记录疾病
					Disease disease = new Disease();
					disease.setType(2);
					disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
					DiseaseTable dt = DiseaseTable.getInstance(EcgDetailsActivity.this);
					dt.writeDisease(disease);
			}
			else
			{
				try {
					SessionId = URLDecoder.decode(bp.sessionId, "UTF-8");
					Log.i("HeartElec callback", "sessionId = "+URLDecoder.decode(bp.sessionId, "UTF-8")+bp.status);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
					
					List<LocalHeartElec> lhe = new ArrayList<LocalHeartElec>();
					lhe= LocalHeartElecTable.getInstance(EcgDetailsActivity.this).readLocalHeartElec(serviceNo);
					if(lhe.size() <=0)
					{
						return;
					}
					for(int i = 0; i < lhe.size(); i ++)
					{
						LocalHeartElec mLocalHeartElec = new LocalHeartElec();
						if(lhe.get(i).getId().equals(SessionId))
						{
							lhe.get(i).setSend_statu((byte) 1);
							LocalHeartElecTable.getInstance(EcgDetailsActivity.this).updateState(lhe.get(i));
						}
					}
			}
			
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) 
		{
			// A failed upload leaves the local send status unchanged.
			super.onFailure(t, errorNo, strMsg);
			dismissUpDialog();
			Utils.Toast(EcgDetailsActivity.this, "对不起，该心电数据上传失败");		
			notivityTitle();
		}
	}

	private class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) 
		{
			Log.i("EcgDetailsActivity", " :: surfaceChanged()");
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder)
		{
			Log.i("EcgDetailsActivity", " :: surfaceCreated()");

			// One thread per activity; it is only started when it is not already running.
			if(mDisplayEcgThread == null)
			{
				mDisplayEcgThread = new DisplayEcgThread();
			}
			
			if(mDisplayEcgThread.isAlive() == false)
			{
				Log.i("EcgDetailsActivity", " :: mDisplayEcgThread.start()");
				mDisplayEcgThread.start();
			}

			// The flag is set after the thread is started, and the thread begins its screen at
			// index 0.
			mbEnableDrawEcg = true;
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.i("EcgDetailsActivity", " :: surfaceDestroyed()");
		}
	}	
	
	class TimerThread extends Thread 
	{
		private boolean delaySendMsg = false;
		@Override  
		public void run() 
		{
			mTouchCnt = 0;
			super.run();
			while( true ) 
			{
				try 
				{
					// mode 1: touch pressed
					if(mMode == 1)
					{
						// More than 20 ticks of 10 ms, about 210 ms, with the finger near
						// mBakPoint counts as a hold and asks for a graph update.
						if(20 < mTouchCnt)
						{	
							mTouchCnt = 0;
							// While a frame holds the canvas the request is deferred through
							// delaySendMsg and sent once the canvas is null.
							if( canvas == null )
							{
								delaySendMsg = false;
								SendUpdateEcgGraphMsg();				
							}
							else
							{
								delaySendMsg = true;
							}
						}						
						// Moving by us200mSPixNum pixels or more from mBakPoint restarts the hold
						// count.
						if( abs(mCurrPoint.x, mBakPoint.x) < mComEcgClass.mEcgGridPix.us200mSPixNum )
						{
							mTouchCnt ++;				
						}
						else
						{
							mTouchCnt = 0;					
						}
					}
					Thread.sleep(10);
					
					if(delaySendMsg && canvas == null )
					{
						Log.i("EcgDetailsActivity", ":: Thread Send UpdateEcgGraphMsg");
						delaySendMsg = false;
						SendUpdateEcgGraphMsg();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.i("EcgDetailsActivity", ":: Thread Exception");
				}
			}
		}
	}		
}
