/*
 * Lists stored heart-rate recordings and opens the ECG detail screen when a row is tapped. getView
 * binds each row and records the tapped row in clickPosition. Rows whose waveform is already in
 * memory go straight to lookHeart. Other rows go through requestDownloadHeart, which either
 * replays a locally cached server response through LocalDownHeart or posts a download request
 * whose reply ParseDownloadHeart handles. Both download paths check the base64 waveform and its
 * sampling protocol, unpack the samples by the protocol's byte width, and start EcgDetailsActivity
 * with request code 101. clickPosition and heartRecordIdString are shared state that each path
 * reads after a click sets them.
 */
package com.solmeza.healthe100.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmecg.EcgDetailsActivity;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.db.HHreatRecordPo;
import com.chinamobile.cmecg.db.HeartRecordPoTable;
import com.chinamobile.cmecg.mod.HeartHistoryListData;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.DownloadHeartParser;
import com.chinamobile.cmecg.utils.Base64;
import com.chinamobile.cmecg.utils.StringHelper;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;
import com.solmeza.common.BaseRequest2;
import com.solmeza.common.DataUtil;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.chinamobile.cmecg.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * The context must be a FragmentActivity for the detail screen to open, since every launch path
 * casts it to one.
 */
public class HeartRecordListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing rows; public and replaced wholesale by addList, so a row index is meaningful only
	 * against the list current at that moment.
	 */
	public List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
	/**
	 * Record id of the latest tap that needed data; ParseDownloadHeart copies it when constructed
	 * and LocalDownHeart reads it directly.
	 */
	private String heartRecordIdString;
	/**
	 * Index of the last tapped row; every path that opens the detail screen reads row data through
	 * it.
	 */
	private int clickPosition;

	public HeartRecordListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they do not stay with a record when the list is replaced.
		return position;
	}

	public int getClickPosition() {
		return clickPosition;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Layout and view ids are resolved by resource name through Utils.getIdByName rather
			// than through generated R constants.
			view = LayoutInflater.from(context).inflate(Utils.getIdByName(context,"hwyl_item_record" , "layout"), null);
		}
		if (view != null) {
			final TextView NumberHeart = (TextView) view.findViewById(Utils.getIdByName(context,"hwyl_tv_ecg" , "id"));
			TextView NumberMeasureTime = (TextView) view.findViewById(Utils.getIdByName(context,"hwyl_tv_date" , "id"));
			RelativeLayout hearthistoryRelativeLayout = (RelativeLayout) view.findViewById(Utils.getIdByName(context,"hwyl_heartHistoryRelativeLayout" , "id"));
			TextView heartHistoryPropose = (TextView) view.findViewById(Utils.getIdByName(context,"hwyl_heartHistoryPropose" , "id"));
			LinearLayout heartHistoryProposeLinearLayout = (LinearLayout) view.findViewById(Utils.getIdByName(context,"hwyl_ll_pandu" , "id"));
			
		  final HeartHistoryListData item = list.get(position);
		  NumberHeart.setText(item.heartRate + "");
		  // heartRate is a numeric string; 60 to 100 inclusive is green, so "60" and "100" are
		  // green while "59" or "101" are red. A non-numeric value makes Integer.valueOf throw
		  // NumberFormatException.
		  if(Integer.valueOf(item.heartRate)<=100 && Integer.valueOf(item.heartRate)>=60){
			  NumberHeart.setTextColor(context.getResources().getColor(Utils.getIdByName(context,"hwyl_green_fontColor" , "color")));
		  }else{
			  NumberHeart.setTextColor(context.getResources().getColor(Utils.getIdByName(context,"hwyl_red_fontColor" , "color")));
		  }
		  // Reformats idTime from the yyyy-MM-dd HH:mm:ss form into the display pattern with year,
		  // month and day markers; if parsing fails, the exception is only printed and the time
		  // field shows an empty string.
		  SimpleDateFormat sdfx = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");  
		  SimpleDateFormat sdfh=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  
		  String  nowTime = "";  
		  try {
			  nowTime =  sdfx.format(sdfh.parse(item.getIdTime()));
		  } catch (Exception e1) {
		   e1.printStackTrace();
		  } 
		  NumberMeasureTime.setText(nowTime);
		  // The listener captures position, so it acts on whatever row sits at that index in list
		  // when tapped.
		  hearthistoryRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) { 
					
					Log.e("List", "time=" + list.get(position).idTime + " rate="
							+ list.get(position).heartRate + "ecg="
							+ list.get(position).temp_ecg_total + "ecg="
							+ list.get(position).strEcgDataPro + "recordId="
							+ list.get(position).recordId);
					
					// A null temp_ecg_total means the waveform is not in memory and must come from
					// the local cache or the server. clickPosition is assigned before the call
					// because ParseDownloadHeart reads list.get(clickPosition) as soon as it is
					// constructed. EcgCtronller holds userSeq as a string, which must parse as an
					// int here.
					if (list.get(position).getTemp_ecg_total()==null) {
						clickPosition=position;
						requestDownloadHeart(list.get(position).recordId, EcgCtronller.getEcgCtroller().serviceNo, Integer.parseInt(EcgCtronller.getEcgCtroller().userSeq));
					}else{
						// Waveform already in memory: the bytes, protocol JSON and sample width
						// come from the row itself and no request is made.
						clickPosition=position;
						lookHeart(list.get(position).temp_ecg_total,
								list.get(position).strEcgDataPro,
								list.get(position).dataBytes,
								list.get(position).heartRate,
								list.get(position).idTime);
					}
					
				}
			});
		  
		  Log.e("List", "ifTranslation=" + list.get(position).ifTranslation);
		  // Non-empty propose text shows the interpretation block; otherwise the block is set
		  // INVISIBLE, which keeps its space, so row height does not change between the two
		  // states.
		  if(StringHelper.isText(item.propose)){
			  heartHistoryProposeLinearLayout.setVisibility(View.VISIBLE);
			  heartHistoryPropose.setText("已判读");
		  }else{
			  heartHistoryProposeLinearLayout.setVisibility(View.INVISIBLE);
			  heartHistoryPropose.setText("未判读");
		  }
		  
		}
		return view;
	}
	/**
	 * Builds the DOWLOAD_HEART request, whose info is the Gson JSON of a DownloadHeartModel2. It
	 * then serves the record from the HeartRecordPoTable cache if present, and otherwise posts the
	 * request to the server.
	 */
	private void requestDownloadHeart(String recordid,String serviceNo,int userSeq){
		DownloadHeartModel2 userlogone = new DownloadHeartModel2(context);
		userlogone.setServiceNo(serviceNo);
		userlogone.setUserSeq(userSeq);
		userlogone.SetHeartRecordId(recordid);

		Gson gson = new Gson();
		String string = gson.toJson(userlogone, DownloadHeartModel2.class);
		BaseParam param = new BaseParam();
		param.putService("DOWLOAD_HEART");
		param.putInfo(string);
		// Must be set before new ParseDownloadHeart() below, whose field initializer copies it.
		heartRecordIdString = recordid;
		Log.e("HeartrecordAdapter", "string=" + string);
		
		// When search reports a hit, readHHreatRecord is expected to return at least one row, and
		// only the first is used. Its arg holds the raw server response, which LocalDownHeart
		// re-parses for the device type and protocol.
		if (HeartRecordPoTable.getInstance(context).search(heartRecordIdString)) {
			List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>();
			HHreatRecordPo hro = new HHreatRecordPo();
			hpo = HeartRecordPoTable.getInstance(context).readHHreatRecord(
					heartRecordIdString);
			hro.setArg(hpo.get(0).getArg());
			hro.setEcg64(hpo.get(0).getEcg64());
			hro.setHeartRecordId(hpo.get(0).getHeartRecordId());
			LocalDownHeart(hro.getEcg64(), hro.getHeartRecordId(), hro.getArg());
		} else {
			// Network path; a successful reply is cached in HeartRecordPoTable, so the next tap on
			// this record takes the local branch above.
			new AToolHttp().post(
					"http://203.0.113.26:28030/api/mCloud?",
					param, new ParseDownloadHeart());
		}

	}
	   /**
	    * Request body for a download; the Context constructor leaves serviceNo null and userSeq 0
	    * until requestDownloadHeart sets them along with heartRecordId.
	    */
	   public class DownloadHeartModel2 extends BaseRequest2 {
	        
	        String heartRecordId;

	        public DownloadHeartModel2(Context ctx) {
	            super(ctx);
	        }

	        public String GetHeartRecordId() {
	            return heartRecordId;
	        }

	        public void SetHeartRecordId(String heartRecordId) {
	            this.heartRecordId = heartRecordId;
	        }
	        
	    }
	   
	   @SuppressWarnings("static-access")
	    private class ParseDownloadHeart extends AjaxCallBack<String> {
	        /**
	         * Both fields are captured when the callback is created at request time, so a later
	         * tap or list change before the reply arrives does not change which record is shown or
	         * saved.
	         */
	        private final String requestRecordId = heartRecordIdString;
	        private final HeartHistoryListData requestItem = list.get(clickPosition);

	        public void onSuccess(String content) {
	            super.onSuccess(content);
	            boolean bRst = false;

	            DownloadHeartParser parser = new DownloadHeartParser();
	            //获取到心电图数据
	            String ECG_base64 = (String)parser.parser(content);
				
					// The cache entry keeps the whole response as arg alongside the extracted
					// base64, because LocalDownHeart needs parser fields that only the full
					// response holds; it is saved only after the waveform decodes and unpacks.
					HHreatRecordPo msg = new HHreatRecordPo();
					msg.setEcg64(ECG_base64);
					msg.setArg(content);
					msg.setHeartRecordId(requestRecordId);
				
			        if(parser.status==parser.SUCCESS_CODE){

			            // do-while(false) lets each failed check break out to the single bRst test
			            // below, which shows the error toast; bRst becomes true only just before
			            // the detail screen starts.
			            do {/* 分析心电数据 */
			                // A waveform under 1000 base64 characters is rejected as too short to
			                // show.
			                if(ECG_base64 == null || ECG_base64.length()<1000)
			                    break;
			                
			                /* 获取设备类型，无设备类型不显示*/
			                String deviceType = parser.getDeviceType();
			                if(deviceType==null)
			                    break;
			                
			                Communicate mEcgDevice = null; 

			                EcgDataProFactory mEcgDataPro = null;
			                /* 设备类型为空时，按E100心电手动设置*/
			                if(""==deviceType||deviceType.length()==0){
			                    mEcgDevice = EcgFactory.getEcgInstance("E100");
			                    if(mEcgDevice==null)
			                        break;
			                    
			                    mEcgDataPro = (EcgDataProFactory)mEcgDevice.getDataPro();
			                }
			                else {/* 根据信息构造心电采样协议 */
								Gson gson = new Gson();
								mEcgDataPro = gson.fromJson(
										parser.getHeartDrawPro(),
										EcgDataProFactory.class);
			                }

			                if(mEcgDataPro==null)
			                    break;
			                
			                /* 结构化成功 */
			                if(mEcgDataPro.checkAllIsValid()==false)
			                    break;
			                    
			                byte[] pDataBuf = null; 
			                
			                try{
			                    pDataBuf = Base64.decode(ECG_base64);
			                }
			                catch(Exception exception){
			                    break;
			                }
			                
			                Intent serverIntent = null;
			                Bundle mBundle = null;
			                
			                serverIntent = new Intent();
			                mBundle = new Bundle();
			     
			                // The protocol's sample width picks the unpacking: 2 gives shorts from
			                // byte pairs, 4 gives ints from byte quadruples, and any other value
			                // forwards the raw bytes. All three cases use the same bundle key with
			                // a different array type.
			                switch(mEcgDataPro.getDataBytes()){
				                case 2:{ /* 2字节 */
				                        short pInputS16DataBuf[] = null;
			
				                        // Each pair b[i], b[i+1] is passed to getU16Value as
				                        // (b[i+1], b[i]) and narrowed to short, so 1000 bytes give
				                        // 500 samples. The byte count is expected to be even,
				                        // since with an odd count the last step reads past the
				                        // end. Under 2 bytes the array stays null and null goes
				                        // into the bundle.
				                        if((pDataBuf!=null)&&(0x2<=pDataBuf.length)){
				                                int iIndex = 0;
				                                pInputS16DataBuf = new short[pDataBuf.length/2];
			
				                                for(int iDataIndex=0;iDataIndex<pDataBuf.length;iDataIndex+=2){
				                                    pInputS16DataBuf[iIndex++] = (short)DataUtil.getU16Value(pDataBuf[iDataIndex+1],pDataBuf[iDataIndex+0]);
				                                }
				                        }
		
				                        mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", pInputS16DataBuf);
				                        break;
				                    }
			                case 4:{ /* 4字节 */
			                        int pInputS32DataBuf[] = null;
			
			                        // Same scheme with four bytes per sample passed in reverse
			                        // order; 1000 bytes give 250 ints, and the count is expected
			                        // to be a multiple of 4.
			                        if((pDataBuf!=null)&&(0x4<=pDataBuf.length)){
			                                int iIndex = 0;
			                                pInputS32DataBuf = new int[pDataBuf.length/4];
			
			                                for(int iDataIndex=0;iDataIndex<pDataBuf.length;iDataIndex+=4){
			                                    pInputS32DataBuf[iIndex++] = DataUtil.getU32Value(pDataBuf[iDataIndex+3],pDataBuf[iDataIndex+2],pDataBuf[iDataIndex+1],pDataBuf[iDataIndex+0]);
			                                }
			                        }
			                        
			                        mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", pInputS32DataBuf);
			                        break;
			                    }
			                default:{
			                            mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", pDataBuf);
			                            break;
			                    }
			                }
			                
			                // The protocol is turned back into JSON so the detail screen can
			                // rebuild it; the row fields come from the captured requestItem, not
			                // from clickPosition.
			                Gson gson = new Gson();
							String strEcgDataPro = gson.toJson(mEcgDataPro,
									EcgDataProFactory.class);
			                
			                mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);	
			                mBundle.putString("diaproposedata", requestItem.getPropose());
			                mBundle.putString("heartRate", requestItem.getHeartRate());
			                mBundle.putString("recordId", requestRecordId);
			                mBundle.putString("recordTime", requestItem.idTime);
			                mBundle.putString("ifTranslation", requestItem.getIfTranslation());
			                
			                serverIntent.putExtras(mBundle);
			                serverIntent.setClass(context,EcgDetailsActivity.class);
			                // Caching happens only on this fully successful path, right before
			                // launch. 101 is the request code the launching activity gets back
			                // with the detail screen's result.
			                HeartRecordPoTable.getInstance(context).save(msg, requestRecordId);
			                bRst = true;
			                ((FragmentActivity) context).startActivityForResult(serverIntent,101);
			            } while (false);
			            
			            if(bRst==false){
			                Utils.Toast(context, "数据异常，无法显示");
			            }
			        }else{
			            // A non-success parser status gets its own toast, distinct from the one
			            // for data that failed the checks.
			            Utils.Toast(context, "数据异常");
			        }
	        }

	        /**
	         * A network failure only shows a toast; nothing is cached or launched.
	         */
	        public void onFailure(Throwable t, int errorNo, String strMsg) {
	            super.onFailure(t, errorNo, strMsg);
	            Utils.Toast(context, "对不起，请检查下网络");
	        }

	    }
	   
		/**
		 * Replays a cached record through the same checks and unpacking as
		 * ParseDownloadHeart.onSuccess, but each failed check returns silently with no toast, and
		 * the record is not saved again. Row fields are read through clickPosition and
		 * heartRecordIdString at call time.
		 */
		private void LocalDownHeart(String localHeart, String localHeartId,
				String localArg) {
			DownloadHeartParser parser = new DownloadHeartParser();
			// The return value is ignored; this call is needed to fill the parser's device type
			// and drawing protocol, while the waveform itself comes from localHeart.
			parser.parser(localArg);
			// 获取到心电图数据
			String ECG_base64 = localHeart;

				/* 分析心电数据 */
				if (ECG_base64 == null || ECG_base64.length() < 1000)
					return;
				/* 获取设备类型，无设备类型不显示 */
				String deviceType = parser.getDeviceType();
				if (deviceType == null)
					return;

				Communicate mEcgDevice = null;

				EcgDataProFactory mEcgDataPro = null;
				/* 设备类型为空时，按E100心电手动设置 */
				if ("" == deviceType
						|| deviceType.length() == 0) {
					mEcgDevice = EcgFactory.getEcgInstance("E100");
					if (mEcgDevice == null)
						return;

					mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
				} else {/* 根据信息构造心电采样协议 */
					Gson gson = new Gson();
					mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(),
							EcgDataProFactory.class);
				}

				if (mEcgDataPro == null)
					return;

				/* 结构化成功 */
				if (mEcgDataPro.checkAllIsValid() == false)
					return;

				byte[] pDataBuf = null;

				try {
					pDataBuf = Base64.decode(ECG_base64);
				} catch (Exception exception) {
					return;
				}

				Intent serverIntent = null;
				Bundle mBundle = null;

				serverIntent = new Intent();
				mBundle = new Bundle();

				// Unpacks exactly as the network path does: 2-byte and 4-byte widths pass each
				// group's bytes to DataUtil in reverse order, and other widths pass through raw.
				switch (mEcgDataPro.getDataBytes()) {
				case 2: { /* 2字节 */
					short pInputS16DataBuf[] = null;

					if ((pDataBuf != null) && (0x2 <= pDataBuf.length)) {
						int iIndex = 0;
						pInputS16DataBuf = new short[pDataBuf.length / 2];

						for (int iDataIndex = 0; iDataIndex < pDataBuf.length; iDataIndex += 2) {
							pInputS16DataBuf[iIndex++] = (short) DataUtil
									.getU16Value(pDataBuf[iDataIndex + 1],
											pDataBuf[iDataIndex + 0]);
						}
					}
					mBundle.putShortArray(
							"Requst.Draw.EcgGraph.Key.Ecg.Data",
							pInputS16DataBuf);
					break;
				}
				case 4: { /* 4字节 */
					int pInputS32DataBuf[] = null;

					if ((pDataBuf != null) && (0x4 <= pDataBuf.length)) {
						int iIndex = 0;
						pInputS32DataBuf = new int[pDataBuf.length / 4];

						for (int iDataIndex = 0; iDataIndex < pDataBuf.length; iDataIndex += 4) {
							pInputS32DataBuf[iIndex++] = DataUtil
									.getU32Value(pDataBuf[iDataIndex + 3],
											pDataBuf[iDataIndex + 2],
											pDataBuf[iDataIndex + 1],
											pDataBuf[iDataIndex + 0]);
						}
					}

					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							pInputS32DataBuf);
					break;
				}
				default: {
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							pDataBuf);
					break;
				}
				}

				Gson gson = new Gson();
				String strEcgDataPro = gson.toJson(mEcgDataPro,
						EcgDataProFactory.class);

				mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
						strEcgDataPro);
				mBundle.putString("diaproposedata", list.get(clickPosition)
						.getPropose());
				mBundle.putString("heartRate", list.get(clickPosition)
						.getHeartRate());
				mBundle.putString("recordId", heartRecordIdString);
				mBundle.putString("recordTime", list.get(clickPosition).idTime);
				mBundle.putString("ifTranslation", list.get(clickPosition).getIfTranslation());

				serverIntent.putExtras(mBundle);
				serverIntent.setClass(context, EcgDetailsActivity.class);
				((FragmentActivity) context).startActivityForResult(
						serverIntent, 101);
		}

	/**
	 * Opens the detail screen for a row whose waveform is already in memory; the protocol JSON is
	 * passed through unchanged and dateByte picks the unpacking. A null data array does nothing.
	 */
	private void lookHeart(byte[] data,String strEcgDataPro,int dateByte,String average,String time){

		byte[] pDataBuf = data;
				if(pDataBuf!=null)
				{
					Log.i("ECG"," temp_ecg_total1 = " + pDataBuf.length);
		        Intent serverIntent = null;
		        Bundle mBundle = null;
		        
		        serverIntent = new Intent();
		        mBundle = new Bundle();
		        
		        mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
                switch(dateByte){
                case 2:{ /* 2字节 */
                		short pInputS16DataBuf[] = null;
                		
                        if((pDataBuf!=null)&&(0x2<=pDataBuf.length)){
                                int iIndex = 0;
                                pInputS16DataBuf = new short[pDataBuf.length/2];
                                
                                for(int iDataIndex=0;iDataIndex<pDataBuf.length;iDataIndex+=2){
                                    pInputS16DataBuf[iIndex++] = (short)DataUtil.getU16Value(pDataBuf[iDataIndex+1],pDataBuf[iDataIndex+0]);
                                }
                        }
                        // This log reads the converted array's length, so this branch needs at
                        // least 2 bytes of data.
                        Log.e("ECG", " temp_ecg_total = " + pDataBuf.length+"  inputS16DataBuf = "+pInputS16DataBuf.length);
                        mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", pInputS16DataBuf);
                        break;
                    }
                case 4:{ /* 4字节 */
                        int pInputS32DataBuf[] = null;

                        if((pDataBuf!=null)&&(0x4<=pDataBuf.length)){
                                int iIndex = 0;
                                pInputS32DataBuf = new int[pDataBuf.length/4];

                                for(int iDataIndex=0;iDataIndex<pDataBuf.length;iDataIndex+=4){
                                    pInputS32DataBuf[iIndex++] = DataUtil.getU32Value(pDataBuf[iDataIndex+3],pDataBuf[iDataIndex+2],pDataBuf[iDataIndex+1],pDataBuf[iDataIndex+0]);
                                }
                        }
                        
                        mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", pInputS32DataBuf);
                        break;
                    }
                default:{
                            mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", pDataBuf);
                            break;
                    }
                }
                
            	// Heart rate and time come from the arguments; the other fields come from the row
            	// at clickPosition, which the click handler set to the same row.
            	mBundle.putString("heartRate", average+ "");
           		mBundle.putString("recordTime", time);
           		mBundle.putString("ifTranslation", list.get(clickPosition).getIfTranslation());
           		mBundle.putString("diaproposedata", list.get(clickPosition).getPropose());
           		mBundle.putString("recordId", list.get(clickPosition).recordId);		
                serverIntent.putExtras(mBundle);
                serverIntent.setClass(context,EcgDetailsActivity.class);
                ((FragmentActivity) context).startActivityForResult(serverIntent,101);
			}
	}

	/**
	 * Adopts the caller's list object without copying, so later changes through either reference
	 * are shared.
	 */
	public void addList(List<HeartHistoryListData> list) {
		this.list = list;
	}
	
	/**
	 * Clears in place, which after addList also empties the list the caller passed in.
	 */
	public void removeList(){
		list.clear();
	}
	
}
