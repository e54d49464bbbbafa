/*
 * Handles a broadcast that carries a caret-separated ECG reading message. It checks the matching
 * locally stored record, downloads the full waveform, and then either posts a notification or
 * opens the detail screen directly. Control runs onReceive, then getHistoryId, then
 * requestDownloadHeart, then the asynchronous ParseDownloadHeart.onSuccess. The parsed message
 * fields live in static fields and the heart rate in an instance field. The callback copies these
 * when it is constructed, so a later broadcast cannot change a request already in flight. The
 * notify extra is stored in NOTIFY_FLAG and is read again when the response arrives.
 */
package com.chinamobile.cmecg.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.appcompat.R;
import android.util.Log;

import com.chinamobile.cmecg.EcgDetailsActivity;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.DownloadHeartParser;
import com.chinamobile.cmecg.utils.Base64;
import com.chinamobile.cmecg.utils.GlobalConstant;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;
import com.solmeza.common.DataUtil;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.chinamobile.cmecg.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;

import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class PushMessageReceiver extends BroadcastReceiver {

	private static final String LOGTAG = "PushMessageReceiver_HWYL";
	// 消息分割符
	private static final String SPLIT_CHAR = "\\^";
	/**
	 * Only broadcasts whose type extra equals this value go on; any other type, including the
	 * system-notice value below, is logged and dropped.
	 */
	private static final String ONLINE_MESS = "1";// 即时消息（心电判读）
	private static final String SYSTME_MESS = "2";// 系统通知

	/**
	 * Minimum count of fields after splitting; fields beyond the fifth are ignored.
	 */
	private static final int NOTIFY_SIZE = 5;// 字段个数

	/**
	 * These message fields are static, so they are shared by every receiver instance and
	 * overwritten by each well-formed message.
	 */
	private static String MESS_TYPE = "";// 消息类型
	private static String MESS_RES = "";// 消息返回结果
	private static String MESS_DATAID = "";// 消息ID
	private static String MEASURE_TIME = "";// 测量时间
	private static String JUDGE_TIME = "";// 判读生成时间
	/**
	 * The first message field must equal this value before the local lookup leads to a download.
	 */
	private static String HEARTELC_TYPE = "5";
	/**
	 * Seeded from the clock cast to int, which keeps only the low 32 bits and may be negative;
	 * each notification pre-increments it to get a fresh id.
	 */
	private static int lastNotifyId = (int) System.currentTimeMillis();// 通知与其意图各用一个新编号

	private Context mContext;
	/**
	 * True posts a notification; false starts the detail activity at once.
	 */
	private boolean NOTIFY_FLAG = true;// 是否提示通知

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();

		if (GlobalConstant.HEARTELC_JUGDE_ACTION.equals(action)) {

			// Defaults to true when the broadcast carries no notify extra.
			NOTIFY_FLAG = intent.getBooleanExtra("notify", true);

			String type = intent.getStringExtra("type");
			String param = intent.getStringExtra("param");

			Log.e(LOGTAG, "心电接收消息type:" + type + "\nparam:" + param);

			// type值为1判断是否是即时消息（心电判读）
			if (ONLINE_MESS.equals(type)) {
				if (param != null && param.length() > 0) {
					// split takes a regex, hence the escaped caret. "5^r^12^t1^t2" gives five
					// fields, but "5^r^12^t1^" gives four, because split drops trailing empty
					// strings, so it is rejected.
					String[] pushParam = param.split(SPLIT_CHAR);
					if (pushParam.length < NOTIFY_SIZE) {
						Log.e(LOGTAG, "心电推送即时消息格式错误..." + pushParam.length);
						return;
					} else {
						// 初始化对应的消息
						MESS_TYPE = pushParam[0];// 消息类型
						MESS_RES = pushParam[1];// 消息返回结果/详细信息
						MESS_DATAID = pushParam[2];// 消息ID/HISTORYID
						MEASURE_TIME = pushParam[3];// 测量时间
						JUDGE_TIME = pushParam[4];// 判读生成时间
					}
				}else{
					Log.e(LOGTAG, "心电推送即时消息格式错误...");
					return;
				}
			}else {
				Log.e(LOGTAG, "非即时消息...");
				return;
			}

			// USER_SEQ must hold a decimal integer by now, or parseInt throws out of onReceive.
			getHistoryId(context, MESS_DATAID, MESS_TYPE, MESS_RES, Integer.parseInt(GlobalConstant.USER_SEQ));
			Log.e(LOGTAG, "正常接收消息...");
		}
	}

	/**
	 * Filled from the first matching local record; the download callback snapshots heartRate when
	 * it is created.
	 */
	private int heartRate;
	private String heartDiagnosis;

	/**
	 * Reads local records keyed by service number, user and history id, and downloads only when at
	 * least one exists and the message type matches HEARTELC_TYPE.
	 */
	private void getHistoryId(Context context, String historyId, String type,
			String messagebody, int uid) {
		List<LocalHeartElec> LocalHeartElec = LocalHeartElecTable.getInstance(
				mContext).readLocalHeartElec(GlobalConstant.SERVICE_NO, uid, historyId);

		if (LocalHeartElec.size() > 0 && type.equals(HEARTELC_TYPE)) {
			heartDiagnosis = LocalHeartElec.get(0).getDiagnoseInfo();
			heartRate = LocalHeartElec.get(0).getHeartRate();

			requestDownloadHeart(context, historyId, uid);
		}

	}

	/**
	 * Serializes the service number, user sequence and record id to JSON, wraps it in a BaseParam
	 * under the download service name, and posts it asynchronously.
	 */
	private void requestDownloadHeart(Context context, String heartRecordId,
			int userSeq) {
		DownloadHeartModel model = new DownloadHeartModel();
		model.setServiceNo(GlobalConstant.SERVICE_NO);
		model.setUserSeq(userSeq);
		model.SetHeartRecordId(heartRecordId);
		Gson g = new Gson();
		String str = g.toJson(model, DownloadHeartModel.class);
		BaseParam param = new BaseParam();
		param.putService("DOWLOAD_HEART");
		param.putInfo(str);
		Log.e(LOGTAG, "downLoad HeartData=" + str);
		AToolHttp aToolHttp = new AToolHttp();
		// The callback is built here, so its field initializers capture the message fields as they
		// stand when the request is sent.
		aToolHttp.post("http://203.0.113.26:28030/api/mCloud?", param,
				new ParseDownloadHeart());
	}

	/**
	 * Gson writes these fields under their own names, so renaming a field changes the request
	 * JSON.
	 */
	public class DownloadHeartModel {

		public String heartRecordId;

		public String serviceNo;

		public int userSeq;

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

		public String GetHeartRecordId() {
			return heartRecordId;
		}

		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}

	}

	/**
	 * Turns the download response into an intent for EcgDetailsActivity, or shows a toast when any
	 * step fails.
	 */
	private class ParseDownloadHeart extends AjaxCallBack<String> {

		private final String mMessRes = MESS_RES;
		private final String mMessDataId = MESS_DATAID;
		private final String mMeasureTime = MEASURE_TIME;
		private final int mHeartRate = heartRate;

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			DownloadHeartParser downloadHeartParser = new DownloadHeartParser();
			// The parser returns the Base64 waveform and sets status, device type and drawing
			// profile as side effects.
			String ECG_base64 = (String) downloadHeartParser.parser(arg0);
            Log.i(LOGTAG, "Heartarg0="+arg0);

			boolean haveActive = false;
			if (downloadHeartParser.status == BaseParser.SUCCESS_CODE) {
				// The do/while(false) lets each failed check break to one exit, where an unset
				// haveActive produces a single error toast.
				do {
					// Payloads under 1000 characters are treated as unusable.
					if (ECG_base64 == null || ECG_base64.length() < 1000)
						break;
					String deviceCode = downloadHeartParser.getDeviceType();
					if (deviceCode == null)
						break;
					EcgDataProFactory mEcgDataPro = null;
					// An empty device code falls back to the E100 profile from EcgFactory;
					// otherwise the profile is read from the JSON the server returned.
					if (null == deviceCode || deviceCode.length() == 0) {
						Communicate mEcgDevice = EcgFactory
								.getEcgInstance("E100");
						if (null == mEcgDevice)
							break;
						mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
					} else {
						Gson g = new Gson();
						mEcgDataPro = g.fromJson(
								downloadHeartParser.getHeartDrawPro(),
								EcgDataProFactory.class);
					}
					if (mEcgDataPro == null || !mEcgDataPro.checkAllIsValid())
						break;

					byte[] ecgData;
					try {
						ecgData = Base64.decode(ECG_base64);
					} catch (Exception e) {
						break;
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The sample width in bytes selects how the decoded bytes are packed for the
					// detail screen.
					switch (mEcgDataPro.getDataBytes()) {
					case 2:
						short[] s16DataBuf = null;
						// The array is sized length/2; for example, 2000 bytes give 1000 samples.
						// Each pair goes to getU16Value with the later byte first.
						if (ecgData != null && 2 <= ecgData.length) {
							s16DataBuf = new short[ecgData.length / 2];
							for (int j = 0, l = 0; j < ecgData.length; j += 2) {
								s16DataBuf[l++] = (short) DataUtil.getU16Value(
										ecgData[j + 1], ecgData[j + 0]);
							}
						}
						bundle.putShortArray(
								"Requst.Draw.EcgGraph.Key.Ecg.Data", s16DataBuf);
						break;
					case 4:
						int[] s32DataBuf = null;
						// Four bytes make one sample, passed to getU32Value from last to first;
						// 4000 bytes give 1000 samples.
						if (ecgData != null && 4 <= ecgData.length) {
							s32DataBuf = new int[ecgData.length / 4];
							for (int j = 0, l = 0; j < ecgData.length; j += 4) {
								s32DataBuf[l++] = DataUtil.getU32Value(
										ecgData[j + 3], ecgData[j + 2],
										ecgData[j + 1], ecgData[j + 0]);
							}
						}
						bundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
								s32DataBuf);
						break;
					// Any other width hands the raw decoded bytes over unchanged.
					default:
						bundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
								ecgData);
						break;
					}
					Gson g = new Gson();
					String j2s = g
							.toJson(mEcgDataPro, EcgDataProFactory.class);
					// The profile is written back to JSON so the detail screen can rebuild the
					// same drawing parameters.
					bundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", j2s);
					bundle.putString("diaproposedata", mMessRes);
					bundle.putString("heartRate", mHeartRate + "");
					bundle.putString("recordId", mMessDataId);
					bundle.putString("recordTime", mMeasureTime);
					/* 平台心电数据无需转换 */
					bundle.putString("ifTranslation", "1");
					intent.putExtras(bundle);
					intent.setClass(mContext, EcgDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (NOTIFY_FLAG) {
						sendNotification(intent, mContext, mMessRes,
								System.currentTimeMillis() + "");
						haveActive = true;
					} else {
						mContext.startActivity(intent);
						haveActive = true;
					}
				} while (false);
				// Reached when any check inside the loop broke out before an intent was delivered.
				if (!haveActive) {
					Utils.Toast(mContext, "数据异常，无法显示");
				}
			} else {
				Utils.Toast(mContext, "数据异常");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

	}

	

	/**
	 * 发送通知
	 * 
	 * @param pushIntent
	 * @param context
	 * @param messagebody
	 * @param idPre
	 */
	private void sendNotification(Intent pushIntent, Context context,
			String messagebody, String idPre) {

		// Builds an auto-cancelling notification whose tap launches the prepared detail intent.
		NotificationManager mNoManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.abc_ic_voice_search, "心电判读消息",
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// One fresh number serves as both the notification id and the PendingIntent request code.
		// Distinct request codes keep each PendingIntent apart, so FLAG_UPDATE_CURRENT does not
		// replace the extras of an earlier notification.
		int notifyId = ++lastNotifyId;
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId,
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "心电判读消息", messagebody,
				contentIntent);

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		// 防止被复用
		mNoManager.notify(notifyId, notification);
	}

}
