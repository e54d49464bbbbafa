package com.chinamobile.cmecg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.utils.Utils;
import com.chinamobile.cmecg.view.MySeekbarHeart;
import com.chinamobile.cmecg.view.MyTextView2;
import com.google.gson.Gson;
import com.solmeza.ecg.core.ComEcgClass;

import net.zhulin.android.atools.AToolHttp;

@SuppressWarnings("unused")
public class EcgDetailsActivity extends Activity implements View.OnClickListener{
	
	private ComEcgClass mComEcgClass;
	private TimerThread mTimerThread;
	
	private Handler myHandler;
	
	private byte mScreenDiretion;       //传递信息，图像移动的方向
	private float mScreenDragOffset;    //传递信息，根据手指移动的偏差，得到图形移动的位移
	private int mTouchCnt;              //示波器的光标位置
	/**
	 * The mode is 0 when idle, 1 when dragging and 2 when zooming. mBakMode stays 0 until the
	 * first drag event of a gesture.
	 */
	private int mMode = 0;
	private int mBakMode = 0;
    private PointF prev = new PointF();    //记录DOWN点的位置   
    private PointF mCurrPoint = new PointF();    //记录需要移动到的点
    private PointF mBakPoint = new PointF();    //记录记录前一个事件的点      
	private LinearLayout requsetLayout;
	private LinearLayout diaProposeDisplay;
	private TextView text_heartRate_display;
	private TextView text_heartTime_display;
	private SeekBar heartPlusSeekBar3;
	private MySeekbarHeart myVerticalSeekbar;
	private MyTextView2 text_heartRate;
	private MyTextView2 text_diaPropose;
	private Button requestHeartPd;
	
	/**
	 * These are static, so they are shared by every instance of this activity and outlive a single
	 * instance.
	 */
	private static String diaPropose;
	private static String heartRate;
	private static String recordTime;
	
	private String serviceNo;
	private int userSeq;
	
	 public class ApplyModel{
		String id;
		String serviceNo;
		int userSeq;
		
		
		
		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
	 }
	
	@Override
	protected void onResume() {
		Log.i("EcgDetailsActivity","onResume()");
		super.onResume();
		
		// The diagnosis is shown only in portrait and only when it is non-null, non-empty and not
		// the literal "null". Otherwise the request layout is shown.
		if(diaPropose!=null&&!diaPropose.equals("")&&!diaPropose.equals("null")
				&&this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			diaProposeDisplay.setVisibility(View.VISIBLE);
			requsetLayout.setVisibility(View.GONE);
			text_diaPropose.setText("    " + diaPropose);
		}else{
			diaProposeDisplay.setVisibility(View.GONE);
			requsetLayout.setVisibility(View.VISIBLE);
			text_diaPropose.setText("");
		}
		// heartRate must be a decimal integer string. Integer.valueOf throws NumberFormatException
		// otherwise.
		if(heartRate != null){
			text_heartRate.setText(heartRate(heartRate));
			setHeart(heartRate);
			heartPlusSeekBar3.setThumb(drawText(String.format("脉率%1$s次/分", heartRate)));
			heartPlusSeekBar3.setMax(100);
			SetBarplus(Integer.valueOf(heartRate));
		}
		if(heartRate != null){
			text_heartRate_display.setText(heartRate);
		}
		if(recordTime != null){
			text_heartTime_display.setText(recordTime);
		}
	}

	
	@SuppressWarnings("deprecation")
	public Drawable drawText(String drawString){
		// 位图     
        Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(), Utils.getIdByName(this, "hwyl_analysis_tip", "drawable"));
        // 创建一个空白位图，宽、高为第一张位图的1.1倍，色彩是ARGB_8888     
		Bitmap iconBitmap = Bitmap.createBitmap((int)(photoBitmap.getWidth() * 1.1), (int)(photoBitmap.getHeight() * 1.1), Bitmap.Config.ARGB_8888);  
		
		// 创建一个画布     
		Canvas canvas = new Canvas(iconBitmap);  
		Paint photoPaint = new Paint();  
	    photoPaint.setDither(true);  
	    photoPaint.setFilterBitmap(true);   
	    Log.e("EcgDetailsActivity","photoBitmap W:"+photoBitmap.getWidth()+"photoBitmap H:"+photoBitmap.getHeight());
	    Rect src = new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());  
	    Rect dst = new Rect(0, 0, (int) (photoBitmap.getWidth() * 1.1), (int) (photoBitmap.getHeight() * 1.1));  
	    canvas.drawBitmap(photoBitmap, src, dst, photoPaint); 
	    
	    Paint textPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);   
	    
	    DisplayMetrics metric = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(metric);  
	    int width = metric.widthPixels;     // 屏幕宽度（像素）  
	    // Text is scaled against a 480 px wide screen. A 720 px screen gives rate 1.5, which means
	    // size 42 and baseline 78.
	    float rate = ((float)width)/((float)480);
	    
	    textPaint.setTextSize(28*rate);   
	    textPaint.setTypeface(Typeface.DEFAULT_BOLD);   
	    
	    textPaint.setColor(Color.WHITE);   
	    canvas.drawText(drawString, 10, 52*rate, textPaint); 

	    canvas.save(Canvas.ALL_SAVE_FLAG);  

	    canvas.restore();
	    Drawable finalDrawable = new BitmapDrawable(iconBitmap);
	    return finalDrawable;
	}
	
	
	private void SetBarplus(int plus){
		if (plus < 30) {
			heartPlusSeekBar3.setProgress(10);
		} else if (plus >= 32 && plus < 60) {
			int i = (plus * (44 - 20) / 60) + 10;
		}

		if (plus < 60) {
			// Below 60 the mapping is plus*24/60+10. For example, 30 gives 22 and 59 gives 33.
			int i = (plus * (44 - 20) / 60) + 10;
			heartPlusSeekBar3.setProgress(i);
		}else if (plus >=60 && plus <= 100) {

			// 60..100 maps linearly onto 34..67 with integer division. For example, 80 gives
			// 20*33/40 = 16, plus 34, which is 50.
			int i = ((plus-60) * (67-34) / 40) + 34;
			heartPlusSeekBar3.setProgress(i);
		}else if (plus > 140) {
			heartPlusSeekBar3.setProgress(90);

		} else {

			// 101..140 maps onto 67..90. For example, 120 gives 20*23/40 = 11, plus 67, which is
			// 78. Above 140 the progress is pinned at 90.
			int i = ((plus-100) * (90-67) / 40) + 67;
			heartPlusSeekBar3.setProgress(i);
		}

	}
	
	
	private void setHeart(String plus) {
		int red_arrow = Utils.getIdByName(this, "hwyl_arrowred", "drawable");
		int blue_arrow = Utils.getIdByName(this, "hwyl_arrow", "drawable");
		int yellow_arrow = Utils.getIdByName(this, "hwyl_arrowyellow", "drawable");
		if (Integer.valueOf(plus) == 100) {
			myVerticalSeekbar.setArr(70, blue_arrow);
		} else if (Integer.valueOf(plus) == 60) {
			myVerticalSeekbar.setArr(40, blue_arrow);
		} else if (Integer.valueOf(plus) > 60 && Integer.valueOf(plus) < 100) {
			// 60..100 moves the blue arrow across 40..70. For example, 80 gives 15, which puts the
			// arrow at 55.
			int i = ((Integer.valueOf(plus) - 60) * 30) / 40;
			myVerticalSeekbar.setArr(40 + (i), blue_arrow);
		} else if (Integer.valueOf(plus) < 60) {
			// Below 60 the yellow arrow sits at 0..39. For example, 45 gives 30.
			int i = (Integer.valueOf(plus) * 40) / 60;
			myVerticalSeekbar.setArr(i, yellow_arrow);
		} else if (Integer.valueOf(plus) > 100) {
			int i = ((Integer.valueOf(plus) - 100) * 30) / 40;
			// i exceeds 29 from 140 upward, where 40*30/40 = 30. The red arrow is then pinned at
			// 98.
			if (i > 29) {
				myVerticalSeekbar.setArr(98, red_arrow);
			} else {
				myVerticalSeekbar.setArr(70 + (i), red_arrow);
			}
		}
	}

	private String heartRate(String plus){
		int i = Integer.valueOf(plus).intValue();
		if(i>=60&&i<=100){
			plus = "    您本次监测心率为" + heartRate + "，心率正常 。正常成年人心率范围60~100";
		}else if(i>100){
			plus = "    您本次监测心率为" + heartRate + "，心率偏高 。正常成年人心率范围60~100";
		}else if(i<60){
			plus = "    您本次监测心率为" + heartRate + "，心率偏低 。正常成年人心率范围60~100";
		}
		return plus;
	}
	
	/**
	 * 申请判读
	 */
	private void applyTranslation(String id){
		// The button is disabled before the request is posted so repeated taps cannot send it
		// twice.
		requestHeartPd.setEnabled(false);
		ApplyModel model =new ApplyModel();
		model.setServiceNo(serviceNo);
		model.setId(id);
		model.setUserSeq(userSeq);
		Gson gson = new Gson();
		String string = gson.toJson(model,ApplyModel.class);
		BaseParam param = new BaseParam();
		param.putService("APPLY_TRANSLATION");
		param.putInfo(string);
		Log.e("EcgGraph", "String="+string);
		showUpRequestButton("正在申请判读，请稍等..");
		AToolHttp aToolHttp =new AToolHttp();
		aToolHttp.post("http://203.0.113.10:28030/api/mCloud?", param, new CallBack());
	}
	
	
	@Override
	protected void onStart() {
		Log.i("EcgDetailsActivity","onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i("EcgDetailsActivity","onStop()");
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCurrPoint.set(event.getX(), event.getY());
		    switch (event.getAction() & MotionEvent.ACTION_MASK) { 
                case MotionEvent.ACTION_DOWN:
                	Log.i("EcgDetailsActivity","MotionEvent.ACTION_DOWN");
                    mMode = 1;    //拖动
                    mBakMode = 0;
                    mScreenDiretion = 0;
                    mScreenDragOffset = 0;
                    prev.set(event.getX(), event.getY());   //记录单击位置
                    break; 
                    
                case MotionEvent.ACTION_POINTER_DOWN: 
                	Log.i("EcgDetailsActivity","MotionEvent.ACTION_POINTER_DOWN");
                    // spacing reads pointers 0 and 1, so zoom mode needs two fingers more than 10
                    // px apart.
                    if ((spacing(event) > 10f))   //如果两指距离大于10
                    {    
                    	mMode = 2;            //缩放模式                  
                    }
                    break;

                case MotionEvent.ACTION_MOVE:   
                	Log.i("EcgDetailsActivity","MotionEvent.ACTION_MOVE");
                	if(mMode == 1)
                    {                              
                		if(mBakMode == 0)
                		{
                			mBakMode = mMode;
                			mTouchCnt = 0;
                		}
                		// The timer thread is started lazily on the first drag event, and only
                		// when it is not already running.
                		if(!mTimerThread.isAlive())    
                		{                                	
                			mTimerThread.start(); 
                		}

                		// The finger must travel at least one 200 ms grid span (us200mSPixNum
                		// pixels) before the picture moves. Shorter moves reset direction and
                		// offset to 0, so no redraw is requested.
                		if(event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum <= prev.x)     //画面向左移动
	                 	{                                    		
	                		// Direction codes used by this class are 5 for left, 6 for right and 0
	                		// for none. The offset is always stored as a positive distance.
	                		mScreenDiretion = 5; 
	                        mScreenDragOffset = prev.x - event.getX();     	                         
	                        mBakPoint.set(event.getX(), event.getY());  
	                 	}                  	 
	                 	else if(event.getX() >= prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum)    //画面向右移动
	                 	{                                    		
	                		mScreenDiretion = 6; 
	                		mScreenDragOffset = event.getX() - prev.x; 
	                        mBakPoint.set(event.getX(), event.getY());
	                 	}                 	
	                 	else  
	                 	{                        		
	            			mScreenDiretion = 0; 
	            			mScreenDragOffset = 0;	                         	                       
	                 	}                		 
                    }  
                    break;  
                    
                case MotionEvent.ACTION_UP:     
                // Lifting any finger ends the gesture the same way a full release does.
                case MotionEvent.ACTION_POINTER_UP:  
                	Log.i("EcgDetailsActivity","MotionEvent.ACTION_UP");
                	if(mMode == 1)   //拖动
                	{
                		if(mBakMode == 0)
                		{
                			mBakMode = mMode;
                			mTouchCnt = 0;
                		}
                		if(!mTimerThread.isAlive())    
                		{                                	
                			mTimerThread.start(); 
                		}
   			
                		if(event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum <= prev.x)     //画面向左移动
	                 	{                                    		
	                		mScreenDiretion = 5; 
	                        mScreenDragOffset = prev.x - event.getX();     	                         
	                        mBakPoint.set(event.getX(), event.getY());  
	                 	}                  	 
	                 	else if(event.getX() >= prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum)    //画面向右移动
	                 	{                                    		
	                		mScreenDiretion = 6; 
	                		mScreenDragOffset = event.getX() - prev.x; 
	                        mBakPoint.set(event.getX(), event.getY());
	                 	}                 	
	                 	else  
	                 	{                        		
	            			mScreenDiretion = 0; 
	            			mScreenDragOffset = 0;	                         	                       
	                 	}
                	}
                	// After release all modes and the cursor are cleared so the next DOWN starts a
                	// fresh drag. One redraw is sent with the final direction and offset.
                	mMode = 0;   
                	mBakMode = 0;
                	mTouchCnt = 0;
                	SendUpdateEcgGraphMsg();
                	                    		
                    break; 
		    }
		
		return super.onTouchEvent(event);
	}

	private void midPoint(PointF point, MotionEvent event) {
		// This needs at least two pointers in the event.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void CheckView() {
	}

	private void minZoom() {
	}

	private void center() {
		center(true, true);
	}

	protected void center(boolean horizontal, boolean vertical) {
	}

	/**
	 * 当需要进行波形的更新时发送消息，消息标志是msg=0
	 * */
	private void SendUpdateEcgGraphMsg() {
		// Only a real drag sends anything: direction must be 5 or 6 and the offset non-zero, since
		// the two comparisons together mean the offset is not 0. Message what=0 asks the handler
		// to redraw the waveform.
		if ((mScreenDiretion != 0) && ((0 < mScreenDragOffset) || (0 > mScreenDragOffset))) {
			Message msg = new Message();
			msg.what = 0;
			myHandler.sendMessage(msg);
			Log.i("EcgDetailsActivity",":: Thread Send Msg");
		}
	}

	// 绝对值函数
	private float abs(float data1, float data2) {
		// Returns the absolute difference, which is never negative.
		return (data1 >= data2 ? data1 - data2 : data2 - data1);
	}
	
	// 32 bit size Shell sort
	private  void voSort32Bit(int voDataBuf[], int usLen)
	{
		int i,j,x,h;                
		int lusLen = usLen;
		for(h=lusLen/2;h>=1;h=h/2)
			for(i=h;i<lusLen;i++)
			{
				x=voDataBuf[i];                        
				j=i-h;
				while((j>=0) && (x<voDataBuf[j]))
				{
					voDataBuf[j+h]=voDataBuf[j];
					j=j-h;
				}
				voDataBuf[j+h]=x;
			}
	}   

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
	
		// Back does not finish the activity directly. It sends what=1 to the handler and returns
		// true to consume the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Message msgFinish = new Message();
			msgFinish.what = 1;
			myHandler.sendMessage(msgFinish);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
	
		return result;
	}
	
	
	private void showBackDialog(String msgStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(msgStr)
        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  				// Confirming sends the same what=1 message that the back key uses.
  				Message msgFinish = new Message();
				msgFinish.what = 1;
				myHandler.sendMessage(msgFinish);
  			}
        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
        });

        AlertDialog ad = builder.create();
        ad.show();
	}
	

}
