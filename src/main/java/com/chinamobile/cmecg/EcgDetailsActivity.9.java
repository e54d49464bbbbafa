package com.chinamobile.cmecg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.packets.HeartIsExist;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.BaseParserDrug;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/** 
 * 心电的详情页面
 */
public class EcgDetailsActivity extends Activity implements View.OnClickListener{

	private Button requestHeartPd;
	private String serviceNo;
	private static String recordTime;
	private int userSeq;
	private AlertDialog mProDialog;
	private AlertDialog mProUpDialog;
	ProgressDialog mProgressDialog;
	
	
	
	@SuppressLint("NewApi")
	 protected void showProgressDialog(String Message_title,String Message_content) {
	        mProgressDialog = ProgressDialog.show(
	            this,
	            Message_title,
	            Message_content, true, true);
	        mProgressDialog.setCanceledOnTouchOutside(false);
	     
	        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	          @Override
	          public void onCancel(DialogInterface dialog) {

	          }
	        });
	        mProgressDialog.show();  
	    }
	 
	    protected void dissProgressDialog() {
	        if (mProgressDialog != null) {
	            if (mProgressDialog.isShowing()) {
	                mProgressDialog.dismiss();
	            }
	            
	        }
	    }
	    
	 private View getDialogView(int layoutId, String message) {
	    	View view = LinearLayout.inflate(EcgDetailsActivity.this, layoutId, null);
	        TextView tv = (TextView) view.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_message", "id"));
	        tv.setText(message);
	        return view;
	    }  
	
	 
	    public void showLoadingRequestButton(String loadingRequest,final String recordTime) {
	    	

	        View dialogView = getDialogView(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_progress_dialog_request_view", "layout"), loadingRequest); 
	        Button btnok=(Button)dialogView.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_dialog_ok_Button", "id"));
	        Button btncancel=(Button)dialogView.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_dialog_cancel_Button", "id"));
	        btnok.setVisibility(View.VISIBLE);
	        btncancel.setVisibility(View.VISIBLE);
				if (mProDialog == null) {
					mProDialog = new AlertDialog.Builder(EcgDetailsActivity.this).create();
					mProDialog.setView(dialogView, 0, 0, 0, 0);
				    mProDialog.setCancelable(false);
				    mProDialog.setCanceledOnTouchOutside(false);
				    mProDialog.show();
				} else {
					if (mProDialog.isShowing()) {
						mProDialog.dismiss();
					}
					mProDialog = new AlertDialog.Builder(EcgDetailsActivity.this).create();
					mProDialog.setView(dialogView, 0, 0, 0, 0);
					mProDialog.setCancelable(false);
				    mProDialog.setCanceledOnTouchOutside(false);
					mProDialog.show();
				}
	        
	        btncancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog();
					
				}
				
			});
	        
	         btnok.setOnClickListener(new View.OnClickListener() {
	        	 
	 				@Override
	 				public void onClick(View v) {
	 					GetQueryisExist(recordTime);
	 					dismissDialog();
	 					
	 				}

	 					
	 				});
	    }

	    /** 关闭申请对话框 */
	    public final void dismissDialog() {
	        if (mProDialog != null) {
	            if (mProDialog.isShowing()) {
	                mProDialog.dismiss();
	                mProDialog = null;
	            }
	        }
	    }
	    
	    public void showUpRequestButton(String loadingRequest) {
	    	

	        View dialogLoadHttpView = getDialogView(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_progress_dialog_request_view", "layout"), loadingRequest); 
	        ProgressBar mPro=(ProgressBar)dialogLoadHttpView.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_progressview", "id"));
	        mPro.setVisibility(View.VISIBLE);
			       if (mProUpDialog == null) {
			    	   mProUpDialog = new AlertDialog.Builder(EcgDetailsActivity.this).create();
			    	   mProUpDialog.setView(dialogLoadHttpView, 0, 0, 0, 0);
					   mProUpDialog.setCancelable(false);
					   mProUpDialog.setCanceledOnTouchOutside(false);
					   mProUpDialog.show();
			        } else {
				       if (mProUpDialog.isShowing()) {
				    	   mProUpDialog.dismiss();
				        }
				       mProUpDialog = new AlertDialog.Builder(EcgDetailsActivity.this).create();
				       mProUpDialog.setView(dialogLoadHttpView, 0, 0, 0, 0);
					   mProUpDialog.setCancelable(false);
					   mProUpDialog.setCanceledOnTouchOutside(false);
					   mProUpDialog.show();
				    }
	    }
	    
	    /** 关闭上传对话框 */
	    public final void dismissUpDialog() {
	        if (mProUpDialog != null) {
	            if (mProUpDialog.isShowing()) {
	            	mProUpDialog.dismiss();
	            	mProUpDialog = null;
	            }
	        }
	    }
	
	
	
	 public class QueryHeartModel
    {
    	private String serviceNo;
    	private int userSeq;
    	private String measurementTime;//测量时间
    	 
    
    	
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
	 
	
	
	 /** 查询心电数据是否已存在 */
	 private void GetQueryisExist(String recordTime) {
		 QueryHeartModel QueryHeart= new QueryHeartModel();
		 QueryHeart.setServiceNo(serviceNo);
		 QueryHeart.setUserSeq(userSeq);
		 try {
			QueryHeart.setMeasurementTime(DateTimeChange(recordTime).getTime()+"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 Gson gson = new Gson(); 
		 String sendData=gson.toJson(QueryHeart, QueryHeartModel.class);
		 Log.e("XXX", sendData);
		 BaseParam baseParam = new BaseParam();
		 baseParam.putService("GET_DATASERVICE");
		 baseParam.putInfo(sendData);	
         AToolHttp aToolHttp = new AToolHttp();
         aToolHttp.post("http://203.0.113.10:28030/api/mCloud?", baseParam, new CallBackHeart());
	}
	 
	 private class CallBackHeart extends AjaxCallBack<String> {
		 
			@Override
			public void onSuccess(String arg0) {
				
				super.onSuccess(arg0);
                try {
                	Log.e("EcgDetailsActivity", "HeartArg0="+URLDecoder.decode(arg0, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
               HeartIsExist HeartBeat=JSON.parseObject(arg0, HeartIsExist.class);
               Log.e("EcgDetailsActivity", "HeartID="+HeartBeat.getDataId());
               if(HeartBeat.getErrorCode().equals(BaseParser.SUCCESS_CODE+""))
               {
            	  Log.e("EcgDetailsActivity", "HeartIsExist="+HeartBeat.getIsEixst());
            	  if(HeartBeat.getIsEixst().equals(BaseParser.SUCCESS_CODE+""))
                  {  
            		  
            		  Log.e("EcgDetailsActivity", "DataI="+HeartBeat.getDataId()+"ifTranslation="+HeartBeat.getIfTranslation());
            		  if(HeartBeat.getDataId().equals("")||!HeartBeat.getIfTranslation().equals("0"))
            		  {
            			    if(LocalHeartElecTable.getInstance(EcgDetailsActivity.this).isExists(recordTime)) {
            						
            					LocalHeartElec localHeartElecmsg = new LocalHeartElec();
            					localHeartElecmsg.setId(recordTime);
            					localHeartElecmsg.setIfTranslation("1");
            					LocalHeartElecTable.getInstance(EcgDetailsActivity.this).updateStateAndIfTranslation(localHeartElecmsg);		
            		          }
            					
            					Utils.Toast(EcgDetailsActivity.this, "已申请过判读，请等待医生判读结果");
            				    requestHeartPd.setEnabled(false);
            				    requestHeartPd.setText("已申请，请等待医生判读结果");
            					requestHeartPd.setBackgroundColor(Color.GRAY);
            					setResult(101);
            					
            		  }else{
            			  applyTranslation(HeartBeat.getDataId());  
            			}
                 
                }
                else{
                if(!TextUtils.isEmpty(recordTime)){
                	sendDbHeartData(recordTime);
                }
              }
               }else{
            	  Utils.Toast(EcgDetailsActivity.this, "申请心电判读失败");
              }
               
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);		
				
			}
		}
	 
	 
	
	 
	    
	 /** 发数据库中的图 */   
	 private void sendDbHeartData(String recordTime) {
		 List<LocalHeartElec> localHeartList = new ArrayList<LocalHeartElec>();
			localHeartList = LocalHeartElecTable.getInstance(EcgDetailsActivity.this).readLocalHeartElec(serviceNo);
			LocalHeartElec localHeartElecmsg = new LocalHeartElec();
			if (localHeartList.size() > 0) {

				for (int j = 0; j < localHeartList.size(); j++) {
					localHeartElecmsg = new LocalHeartElec();
					Log.e("EcgDetailsActivity", "HeartmeasurementTime="+recordTime+"idtime="+localHeartList.get(j).getId());
					if(recordTime.equals(localHeartList.get(j).getId())){
						Log.e("EcgDetailsActivity", "Heartsend");
						Send_HeartBeatData(localHeartList.get(j).getId(),localHeartList.get(j).getServiceNo(), localHeartList.get(j).getUserSeq(),
								localHeartList.get(j).getHeartRate(), localHeartList.get(j).getGroupNo(), 1, 1,
								localHeartList.get(j).getHeartData(), localHeartList.get(j).getDeviceType(), localHeartList.get(j).getDiagnoseInfo(),
								localHeartList.get(j).getHeartDrawPro(),localHeartList.get(j).getId());
						break;
					}
				}

			}
		}

	    void Send_HeartBeatData(String heartBeatCode,String serviceNo, int userSeq, int heartBeat, int groupNo,
				int packNum, int packSeq, String ECG,String deviceType,String diagnoseInfo,String strEcgDataPro,String recordTime) {
			HeartBeatModel hbModel = new HeartBeatModel();
			
		    hbModel.SetServiceNo(serviceNo);
			hbModel.SetUserSeq(userSeq);
			hbModel.SetSendWay("0");
			hbModel.SetHeartRate(heartBeat + "");
			hbModel.SetOnlySendHR("0");
			hbModel.SetHeartDataForm("1");
			hbModel.SetGroupNo(groupNo + "");
			hbModel.SetPackNum(packNum);
			hbModel.SetPackSeq(packSeq);
			hbModel.SetHeartData(ECG);
			hbModel.setHeartDrawPro(strEcgDataPro);
			try {
				hbModel.setMeasurementTime(DateTimeChange(recordTime).getTime()+"");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(deviceType!=null)
			 {
				hbModel.setDeviceType(deviceType); 
			 }else{
				hbModel.setDeviceType(""); 
			 }
			if(diagnoseInfo!=null)
			 {
				hbModel.setDiagnoseInfo(diagnoseInfo); 
			 }else{
				hbModel.setDiagnoseInfo(""); 
			 }
			
			Gson gson = new Gson();
			String sendData=gson.toJson(hbModel, HeartBeatModel.class);
			System.out.println("sendData="+sendData);
	        showUpRequestButton("正在上传数据，请稍等..");
			BaseParam baseParam = new BaseParam();
			baseParam.put("sessionId", heartBeatCode);
			baseParam.putService("SEND_ECG_DATA");
			baseParam.putInfo(sendData);

			AToolHttp aToolHttp = new AToolHttp();
			aToolHttp.post("http://203.0.113.10:28030/api/mCloud?", baseParam, new CallBackHeartData());
			@SuppressWarnings("unused")
			String url = AToolHttp.getUrlWithQueryString("http://203.0.113.10:28030/api/mCloud?", baseParam);
			
		}
	  
	  private Date DateTimeChange(String time) throws ParseException
		{	
			// 格式化时间
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date date = df.parse(time);	
			return date;
		}  
	  
	  private void notivityTitle()
		{

		// 创建一个NotificationManager的引用
		NotificationManager m_NotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		int icon = Utils.getIdByName(this, "hwyl_ic_launcher", "drawable");

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent appintent = PendingIntent.getActivity(EcgDetailsActivity.this, 0, intent, 0);

		// 创建通知
		Notification notification = new Notification();
		notification.icon = icon;
		CharSequence tickerText = "康测数据上传失败，请重试";
		notification.tickerText = tickerText;
		notification.defaults = Notification.DEFAULT_SOUND;
		CharSequence contentTitle = "示例康测";
		CharSequence contentText = "康测数据上传失败，请重试";
		notification.setLatestEventInfo(this, contentTitle, contentText,
				appintent);
		notification.when = System.currentTimeMillis();
		m_NotificationManager.notify(0, notification);

	}
	  /** 申请判读 */  
   public class ApplyModel
   {

		String serviceNo;
		
   		int userSeq;
   		
   		String id;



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
	  private class CallBack extends AjaxCallBack<String> {
			 
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				requestHeartPd.setEnabled(true);
				dismissUpDialog();
				
				
				// 每个模块解析各自的消息包
				BaseParserDrug parser = new BaseParserDrug() {};
		        parser.parser(arg0);
					Log.e("EcgGraph","ECGArg="+arg0);
                try {
                	String	StringUrl = URLDecoder.decode(arg0, "UTF-8");
                	Log.e("EcgGraph","StringUrl="+StringUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (parser.status == BaseParser.SUCCESS_CODE) {
					
					 if(LocalHeartElecTable.getInstance(EcgDetailsActivity.this).isExists(recordTime)) {
							
							LocalHeartElec localHeartElecmsg = new LocalHeartElec();
							localHeartElecmsg.setId(recordTime);
							localHeartElecmsg.setIfTranslation("1");
							LocalHeartElecTable.getInstance(EcgDetailsActivity.this).updateStateAndIfTranslation(localHeartElecmsg);
						
					 
					  	}
					 Utils.Toast(EcgDetailsActivity.this, "申请判读成功，请等待医生的判读结果");
						requestHeartPd.setEnabled(false);
						requestHeartPd.setText("已申请，请等待医生判读结果");
						requestHeartPd.setBackgroundColor(Color.GRAY);
					    }
				}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				requestHeartPd.setEnabled(true);
				dismissUpDialog();
				Utils.Toast(EcgDetailsActivity.this, "判读失败");
				
			}
		}
	  
	
}
