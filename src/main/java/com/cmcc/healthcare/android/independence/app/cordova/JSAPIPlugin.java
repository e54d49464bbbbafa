/*
 * Bridges JavaScript calls from a Cordova page to native features: toasts and dialogs, user and
 * session data fetched through AppContext, AlarmManager alarms, image, file and barcode pickers,
 * sharing, and Bluetooth helpers. Cordova calls initialize once, then execute for each JavaScript
 * call; execute picks a helper by action name, and each helper answers through its
 * CallbackContext, often later from an asynchronous callback or Handler. Picker results come back
 * in onActivityResult and go to mCallbackContext, which every execute call overwrites, so they
 * reach the latest call. Each alarm is stored as JSON under its alert id and keyed by request
 * codes built from that id, and add, update and delete all share that scheme.
 */
package com.cmcc.healthcare.android.independence.app.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galvevio.bluetooth.le.AnyCheckBleTools;
import com.dalnonor.ble.lib.main.BluzStart;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.bluetooth.BluetoothLeUtil;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.AlertClock;
import com.cmcc.healthcare.android.independence.app.entity.BloodPressure;
import com.cmcc.healthcare.android.independence.app.entity.JsUserInfoEntity;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.activity.CaptureActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.ShareWindowActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.ActionSheetDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.UploadUserIcon;
import com.cmcc.healthcare.android.independence.app.utils.AuthenticationMethodUtils;
import com.cmcc.healthcare.android.independence.app.utils.DateUtil;
import com.cmcc.healthcare.android.independence.app.utils.FileUtils;
import com.cmcc.healthcare.android.independence.app.utils.ImageUtils;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.MyLog;
import com.cmcc.healthcare.android.independence.app.utils.PrintTimeLogUtil;
import com.cmcc.healthcare.android.independence.app.utils.ScreenShot;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：wap给app提供接口 JSPlugin---->js base on js_runtime base on cordova
 * 
 */
public class JSAPIPlugin extends CordovaPlugin {
	
	/**
	 * Id of the alert last added or updated, parsed from its JSON; the alarm request codes are
	 * built from it as alertId * 100 + time index.
	 */
	private int alertId = 0;
	private AppContext appContext;
	private Activity mActivity;
	private CordovaInterface cordova;
	private CordovaWebView webView;
	/**
	 * Set at the start of every execute call, so onActivityResult answers whichever JavaScript
	 * call came last, not necessarily the one that opened the picker.
	 */
	private CallbackContext mCallbackContext;
	private SharedPreferences sp;
	private String ticketData;//用来获取sessionData的票据
	/**
	 * Created in initialize and passed to the AnyCheckBleTools calls, which receive it as their
	 * Handler.
	 */
	private Handler mHandler;
	private IResult hanlder;//获取sessionData的回调
	/**
	 * Rebuilt on every getSessionData call; it renews the ticket and then starts the session
	 * request itself.
	 */
	private IResult hanlderUpdate;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mActivity = cordova.getActivity();
		this.cordova = cordova;
		this.webView = webView;
		appContext = (AppContext) mActivity.getApplication();
		
		mHandler = new Handler();
		
		sp = appContext.preferences;
		// Starts from the stored ticket, or an empty string when none was saved; getSessionData
		// replaces it after a renewal.
		ticketData = sp.getString("TICKET_DATA", "");
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// Stored before the branch so that picker, file and scan results later delivered to
		// onActivityResult can be answered.
		mCallbackContext = callbackContext;
		if ("showToast".equals(action)) {
			showToast(args.getString(0));
			result = true;
		} else if ("getSessionData".equals(action)) {
			getSessionData(args.getString(0), callbackContext);
			result = true;
		} else if ("getUserUid".equals(action)){
			getUserUid(callbackContext);
			result = true;
		} else if ("getUserInfo".equals(action)){
			getUserInfo(callbackContext);
			result = true;
		} else if ("addAlert".equals(action)){
			addAlert(args.getString(0), callbackContext);
			result = true;
		} else if ("deleteAlert".equals(action)){
			deleteAlert(args.getString(0), callbackContext);
			result = true;
		} else if ("updateAlert".equals(action)){
			updateAlert(args.getString(0), callbackContext);
			result = true;
		} else if ("closeWebview".equals(action)){
			closeWebview();
			result = true;
		} else if ("openBLEDevice".equals(action)) {
			// A new BLEHandler is bound to this call's context, so each Bluetooth request answers
			// its own JavaScript caller.
			BluetoothLeUtil.openBLEDevice(new BLEHandler(callbackContext));
			result = true;
		} else if ("closeBLEDevice".equals(action)) {
			BluetoothLeUtil.closeBLEDevice(new BLEHandler(callbackContext));
			result = true;
		} else if ("startScanBLEDevice".equals(action)) {
			BluetoothLeUtil.startScanBLEDevice(new BLEHandler(callbackContext));
			result = true;
		} else if ("stopScanBLEDevice".equals(action)) {
			BluetoothLeUtil.stopScanBLEDevice(new BLEHandler(callbackContext));
			result = true;
		} else if ("connectBLEDevice".equals(action)) {
			// Argument 0 is the device MAC and argument 1 the system id; either one empty fails
			// the call at once without touching BluetoothLeUtil.
			String deviceMac = args.getString(0);
			String systemId = args.getString(1);
			if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(systemId)) {
				callbackContext.error("请输入必要的参数");
			} else {
				BluetoothLeUtil.connectBLEDevice(deviceMac, systemId,new BLEHandler(callbackContext));
			}
			result = true;
		} else if ("disconnectBLEDevice".equals(action)) {
			String deviceMac = args.getString(0);
			String systemId = args.getString(1);
			if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(systemId)) {
				callbackContext.error("请输入必要的参数");
			} else {
				BluetoothLeUtil.disconnectBLEDevice(deviceMac, systemId,new BLEHandler(callbackContext));
			}
			result = true;
		} else if ("getDataFromBLE".equals(action)) {
			String deviceMac = args.getString(0);
			String systemId = args.getString(1);
			if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(systemId)) {
				callbackContext.error("请输入必要的参数");
			} else {
				BluetoothLeUtil.readData(deviceMac, systemId,new BLEHandler(callbackContext));
			}
			result = true;
		}else if ("sendDataToBLEDevice".equals(action)) {
			// Only logs the action name; no data is sent and no callback is answered, though the
			// action still counts as handled.
			MyLog.log(action);
			result = true;
		} else if("startMeasure".equals(action)){
			// The measureHandler gets this call's context; only the ECG data message reaches
			// JavaScript through it.
			BluzStart bluzStart = new BluzStart(mActivity, new measureHandler(callbackContext));
			bluzStart.recieveEcgData();
			result = true;
		} else if("uploadPhoto".equals(action)){
			//选择或拍摄图片上传
			selectPic();
			result = true;
		} else if("getBloodPressure".equals(action)) {
			//获取血压数据
			getBloodPressure(args.getString(0), args.getString(1),callbackContext);
			result = true;
		} else if ("showDialog".equals(action)) {
			//显示提示框
			showDialog(args.getString(0), args.getString(1),callbackContext);
			result = true;
		} else if ("showAlert".equals(action)) {
			//显示警告框
			showAlert(args.getString(0), args.getString(1),callbackContext);
			result = true;
		} else if ("showApplyDialog".equals(action)) {
			//显示申请提示框
			showApplyDialog(args.getString(0), args.getString(1),callbackContext);
			result = true;
		} else if ("uploadPdfFile".equals(action)) {
			//选择文件
			showFileChooser();
			result = true;
		} else if ("weixinShare".equals(action)) {
			//通过微信分享
			result = true;
		} else if ("weixinShareToFriend".equals(action)) {
			//通过微信给好友分享
			result = true;
		} else if ("shareDialog".equals(action)) {
			// Arguments in order: share flag, title, url and content; no callback is answered.
			shareDialog(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
			result = true;
		} else if ("measureDataFromBLE".equals(action)) {
			//AnyCheck蓝牙设备交互
			measureDataFromBLEAddress("", args.getString(0), callbackContext);
			result = true;
		} else if ("measureDataFromBLEAddress".equals(action)) {
			//AnyCheck蓝牙设备交互
			measureDataFromBLEAddress(args.getString(0), args.getString(1), callbackContext);
			result = true;
		} else if ("sendCommandToXueya".equals(action)) {
			//AnyCheck蓝牙设备交互
			sendCommandToXueya(args.getString(0), callbackContext);
			result = true;
		} else if ("getBleData".equals(action)) {
			//AnyCheck蓝牙设备交互
			getBleData(callbackContext);
			result = true;
		} else if ("closeBle".equals(action)) {
			//AnyCheck蓝牙设备交互
			closeBle(callbackContext);
			result = true;
		} else if ("scanBarCode".equals(action)) {
			// The scanned text comes back in onActivityResult under the SCAN_CODE request.
			scanBarCode();
			result = true;
		}
		return result;
	}
	
	/**
	 * 打开Toast弹出框
	 * @param msg
	 * @return
	 */
	private boolean showToast(String msg) {
		// Uses the web view's context and a long duration; nothing is sent back to JavaScript.
		Toast.makeText(webView.getContext(), msg, Toast.LENGTH_LONG).show();
		return false;
	}
	
	/**
	 * webview页面关闭
	 * @return
	 */
	private boolean closeWebview() {
		// Finishes the hosting activity, which closes the page along with it.
		mActivity.finish();
		return false;
	}
	
	/**
	 * 获取userUid
	 * @return
	 */
	private boolean getUserUid(CallbackContext callbackContext) {
		// The uid is serialized as JSON, so a string arrives at JavaScript wrapped in quotes.
		callbackContext.success(JsonUtil.toJSONString(appContext.getUserUid()));
		return false;
	}
	
	/**
	 * 获取用户详细信息
	 * @param callbackContext
	 * @return
	 */
	private boolean getUserInfo(final CallbackContext callbackContext) {
		// Reads jsonResult, then its showdata object, and maps it into a JsUserInfoEntity; any
		// parse failure is reported as an error with the exception text.
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONObject dataJsonObject = new JSONObject(response
							.getString("jsonResult"));
					JSONObject data = new JSONObject(dataJsonObject
							.getString("showdata"));
					JsUserInfoEntity jsUserInfo = new JsUserInfoEntity();
					jsUserInfo.setUseruid(appContext.getUserUid());
					// abo is required, so a body without it fails through the catch, while weight
					// and height fall back to an empty string.
					jsUserInfo.setBloodtype(data.getString("abo"));
					if (data.has("weight")) {
						jsUserInfo.setWeight(data.getString("weight"));
					} else {
						jsUserInfo.setWeight("");
					}
					if (data.has("height")) {
						jsUserInfo.setStature(data.getString("height"));
					} else {
						jsUserInfo.setStature("");
					}
					callbackContext.success(JsonUtil.toJSONString(jsUserInfo));
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				onSuccessJSONObject(0, null, response);
				callbackContext.error("获取失败！");
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				callbackContext.error("获取失败！");

			}
		};
		try {
			// The callback above answers the call asynchronously; only an exception thrown while
			// starting the request is reported here.
			appContext.archiveProfile(appContext.getUserUid(), iResult, true);
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		return false;
	}
	
	/**
	 * 获取sessionData
	 * @param remoteAppKey wap的appkey
	 * @return
	 */
	private boolean getSessionData(final String remoteAppKey,final CallbackContext callbackContext) {
		//wap传入appkey，判断ticketData是否过期，若未过期，直接获取sessionData；若已过期，则先调用getNewTicketData更新票据
		System.out.println("开始获取sessiondata的时间："+DateUtil.getDetailDateTime());
		PrintTimeLogUtil.pritnTimeAdd("开始获取sessiondata的时间："+DateUtil.getDetailDateTime());
		// A one-slot array lets hanlderUpdate, built before hanlder exists, reach the session
		// handler; the slot is filled before either request starts.
		final IResult[] sessionHandler = new IResult[1];
		// Renewal path: on resultCode 0 it stores the new ticket and its expiry, then requests
		// session data with the new ticket; any other code sends resultMsg as the error.
		hanlderUpdate = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					System.out.println("getNewTicketData-->" + statusCode);
					String result = response.getString("jsonResult");
					JSONObject object = new JSONObject(result);
					int resultCode = object.getInt("resultCode");
					String msg = object.getString("resultMsg");
					if(0 == resultCode){
						//若ticketData更新成功
						ticketData = object.getJSONObject("dataMap").getString("ticketData");
						String expiryTime = object.getJSONObject("dataMap").getString("expiryTime");
						// Ticket and expiry are saved in two separate commits so that later plugin
						// instances read them in initialize and the ticket check can see the
						// expiry.
						sp.edit().putString("TICKET_DATA", ticketData).commit();
						sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();

                        try {
                            //票据更新后获取sessionData
                            System.out.println("票据更新完成时间："+DateUtil.getDetailDateTime());
                            PrintTimeLogUtil.pritnTimeAdd("票据更新完成时间："+DateUtil.getDetailDateTime());
                            // Uses the freshly assigned field, not the old ticket passed to the
                            // renewal request.
                            appContext.getSessionDataByTicketData(remoteAppKey,ticketData, sessionHandler[0], true);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
					} else {
						callbackContext.error(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed renewal body ends the call with an empty error message.
					callbackContext.error("");
				}
			}
			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				//TODO getNewTicketData接口返回异常时，是否还要继续获取sessiondata
				callbackContext.error("获取失败！");
			}
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				//TODO getNewTicketData接口返回异常时，是否还要继续获取sessiondata
				onSuccessJSONObject(200, null, response);
			}
		};
		// Session path: on resultCode 0 the data string is sent to JavaScript as is; otherwise
		// resultMsg becomes the error.
		hanlder = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("jsonResult");
                    JSONObject object = new JSONObject(result);
                    int resultCode = object.getInt("resultCode");
                    String msg = object.getString("resultMsg");
                    if (0 == resultCode) {
                        String sessionData = object.getString("data");
                        System.out.println("获取sessiondata完成时间："+DateUtil.getDetailDateTime());
                        PrintTimeLogUtil.pritnTimeAdd("获取sessiondata完成时间："+DateUtil.getDetailDateTime());

                        callbackContext.success(sessionData);

                        System.out.println("获取sessiondata并\t回调完成时间："+DateUtil.getDetailDateTime());
                        PrintTimeLogUtil.pritnTimeAdd("获取sessiondata并回调完成时间："+DateUtil.getDetailDateTime());
                    } else {
                        callbackContext.error(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error("获取异常");
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                callbackContext.error("获取失败！");
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // A skipped error is parsed exactly like a success with status 200, so its
                // resultCode decides the answer.
                onSuccessJSONObject(200, null, response);
            }
        };
        // Must precede both requests below; otherwise a fast renewal would pass a null handler
        // into getSessionDataByTicketData.
        sessionHandler[0] = hanlder;

        AuthenticationMethodUtils authentication = new AuthenticationMethodUtils(mActivity);
        // A true result takes the direct session request; false renews the ticket first, and only
        // then does the session request start.
        boolean isUpdate = authentication.checkTicketData();
        if(isUpdate){
            try {
                //票据未过期，直接获取sessionData
                appContext.getSessionDataByTicketData(remoteAppKey,ticketData, hanlder, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            //票据已过期，先更新票据
            try {
                // The current, possibly empty, ticket is sent as the basis for renewal.
                appContext.getNewTicketData(ticketData, hanlderUpdate, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
		// Returns before any network answer; JavaScript receives the session data later through
		// callbackContext.
		return false;
	}
	
	/**
	 * 添加闹钟
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean addAlert(String alertJson, CallbackContext callbackContext) {
		AlertClock alert = new AlertClock();
		AlertClock.AlertDays days = new AlertClock.AlertDays();

		// The parsed object replaces the empty instances created above, which only serve as
		// defaults for days.
		alert = JsonUtil.parseObject(alertJson, AlertClock.class);

		if(alert != null){
			// The id must be numeric; a non-numeric id throws NumberFormatException out of execute
			// before anything is stored or scheduled.
			alertId = Integer.parseInt(alert.getAlertID());
			//将传入的数据保存进去，用于开机启动的时候重新设置
			SharedPreferencesUtil.setPrefString(alertId+"", alertJson);
			days = alert.getAlertDays();
		}
		
		// Each entry of this list gets its own alarm, so an alert with two times sets two alarms.
		List<AlertClock.AlertTime> listTime = alert.getAlertTime();
		for(int i = 0; i < listTime.size(); i++){

			AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Hour and minute arrive as strings and are parsed as integers, for example 8 and 30
			// for an 08:30 alarm.
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(listTime.get(i).getAlertHour()));
			calendar.set(Calendar.MINUTE,Integer.parseInt(listTime.get(i).getAlertMinute()));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			long selectTime = calendar.getTimeInMillis();
			//如果当前时间大于设定的时间，则把时间移到明天
			if(System.currentTimeMillis() > selectTime){
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}

			Intent intent = new Intent("android.intent.action.ALARM_RECEIVER");
			intent.putExtra("alertMessage", alert.getAlertMessage());

			// one PendingIntent per time: setting the same one again replaces its alarm
			PendingIntent pi = PendingIntent.getBroadcast(mActivity, alertId * 100 + i, intent, 0);
			AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);

            // The trigger time comes from the chosen weekdays plus an "H:M" string, for example
            // "8:30", giving the earliest upcoming matching day.
            long nextAlertTime = getNextAlarmTime(days, listTime.get(i).getAlertHour()+":"+listTime.get(i).getAlertMinute());

            //int AlarmType, long trigger time, PendingIntent sender
            //第一个参数 AlarmType为 AlarmManager的几个静态变量，意义如下
            //ELAPSED_REALTIME             表示闹钟在手机睡眠状态下不可用，该状态下闹钟使用相对时间(相对于系统启动开始)，状态值为3；
            //ELAPSED_REALTIME_WAKEUP      表示闹钟在睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟也使用相对时间，状态值为2；
            //RTC                          表示闹钟在睡眠状态下不可用，该状态下闹钟使用绝对时间，即当前系统时间，状态值为1；
            //RTC_WAKEUP                   表示闹钟在睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟使用绝对时间，状态值为0；
            //第二个参数triggerAtTime表示闹钟触发时间，AlarmType为ELAPSED_REALTIME或ELAPSED_REALTIME_WAKEUP时该值为相对系统启动时间，而为RTC或RTC_WAKEUP时该值为相对1970年1月1日0时间；
            am.set(AlarmManager.RTC_WAKEUP, nextAlertTime, pi);
		}
		// Answers at once by echoing the received JSON; the alarms themselves fire later through
		// the ALARM_RECEIVER broadcast.
		callbackContext.success("传入的数据为："+alertJson);
		return false;
	}

    /*由于AlarmManager每次闹钟被触发完后不知道下个触发时间是什么时候并且一个闹钟规定的星期几
     要几点触发情况是多样的，这里特地实现了个方法，在需要设置新闹钟的时候放到set中去，
     计算出下一次的触发时间并返回。*/
    public static long getNextAlarmTime(AlertClock.AlertDays alertDays, String startTime)
    {
        // Collects the chosen weekdays as 1 (Monday) to 7 (Sunday), each followed by a comma
        // except Sunday.
        final StringBuffer sb = new StringBuffer();
        if(alertDays.getMON().equals("true")){
            sb.append("1,");
        }
        if(alertDays.getTUE().equals("true")){
            sb.append("2,");
        }
        if(alertDays.getWED().equals("true")){
            sb.append("3,");
        }
        if(alertDays.getTHU().equals("true")){
            sb.append("4,");
        }
        if(alertDays.getFRI().equals("true")){
            sb.append("5,");
        }
        if(alertDays.getSAT().equals("true")){
            sb.append("6,");
        }
        if(alertDays.getSUN().equals("true")){
            // The trailing comma left by other days does no harm, because split drops trailing
            // empty strings: "1,3," gives "1" and "3".
            sb.append("7");
        }
        String dateValues = sb.toString();

        // Pattern-less here; the HH:mm pattern is applied inside the try so a parse failure is
        // caught along with it.
        SimpleDateFormat fmt = new SimpleDateFormat();
        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis();

        try
        {
            fmt.applyPattern("HH:mm");
            // Only the hour and minute are copied into c; when parsing fails, c keeps the current
            // time of day with its seconds.
            Date d = fmt.parse(startTime);
            c.set(Calendar.HOUR_OF_DAY, d.getHours());
            c.set(Calendar.MINUTE, d.getMinutes());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        long nextTime = 0L;
        // With no day chosen the string is empty, parsing "" fails after the array is made, and
        // the array holds a single 0, which maps to Sunday below.
        long[] checkedWeeks = parseDateWeeks(dateValues);

        if(checkedWeeks != null)
        {
            for(long week: checkedWeeks)
            {
                // Maps 1..7 to Calendar constants: Monday 1 gives 2 (MONDAY), Sunday 7 gives 0 + 1
                // = 1 (SUNDAY); the date moves to that day in c's current week.
                c.set(Calendar.DAY_OF_WEEK, (int) (week % 7 + 1));
                long triggerAtTime = c.getTimeInMillis();

                // Example: it is Wednesday 10:00 and the alarm is Monday and Wednesday 08:00; both
                // fall at or before now, so each moves one week ahead and next Monday wins.
                if(triggerAtTime <= now)
                {
                    // 已过的闹钟设定为下周
                    triggerAtTime += AlarmManager.INTERVAL_DAY * 7;
                }

                // Zero marks "no candidate yet"; later candidates are kept only when earlier.
                if(0 == nextTime)
                {
                    nextTime = triggerAtTime;
                }
                else
                {
                    nextTime = Math.min(triggerAtTime, nextTime);
                }
            }
        }
        // Returns 0 only when checkedWeeks is null, which leaves the loop skipped.
        return nextTime;
    }

    /**
     * Splits a comma list of day numbers into longs; a bad item stops the parse with the remaining
     * slots left at 0.
     */
    public static long[] parseDateWeeks(String value)
    {
        long[] weeks = null;

        try{

            String[] items = value.split(",");

            // Allocated before any item is parsed, so a failure still returns an array rather than
            // null.
            weeks = new long[items.length];
            int index = 0;
            for (String item : items)
            {
                weeks[index++] = Long.valueOf(item); //convert to long
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return weeks;
    }

	/**
	 * 删除闹钟
	 * @return
	 */
	private boolean deleteAlert(String alertId, CallbackContext callbackContext) {
		//用与设置时相同的Intent取消闹钟
		Intent intent = new Intent("android.intent.action.ALARM_RECEIVER");
		// Extras play no part in PendingIntent matching, so an empty message still finds alarms
		// set with any message.
		intent.putExtra("alertMessage", "");
		AlarmManager am =(AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		// each time of the stored alert has its own PendingIntent
		AlertClock alert = JsonUtil.parseObject(SharedPreferencesUtil.getPrefString(alertId, ""), AlertClock.class);
		for (int i = 0; alert != null && i < alert.getAlertTime().size(); i++) {
			// Rebuilds the codes used when the alert was set: id 7 with two times cancels 700 and
			// 701.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, Integer.parseInt(alertId) * 100 + i, intent, 0);
			am.cancel(pendingIntent);
		}

		// Both the toast and the success answer follow whether or not any alarm was cancelled.
		Toast.makeText(mActivity, "闹钟删除成功", Toast.LENGTH_LONG).show();
		callbackContext.success("闹钟删除成功");
		return false;
	}
	
	/**
	 * 更新闹钟
	 * @return
	 */
	private boolean updateAlert(String alertJson, CallbackContext callbackContext) {
		AlertClock alert = new AlertClock();
		AlertClock.AlertDays days = new AlertClock.AlertDays();

		alert = JsonUtil.parseObject(alertJson, AlertClock.class);
		// the alert as set before, whose times are cancelled below
		AlertClock before = alert == null ? null : JsonUtil.parseObject(SharedPreferencesUtil.getPrefString(alert.getAlertID(), ""), AlertClock.class);

		if(alert != null){
			alertId = Integer.parseInt(alert.getAlertID());
			//将传入的数据保存进去，用于开机启动的时候重新设置
			SharedPreferencesUtil.setPrefString(alert.getAlertID(), alertJson);
			days = alert.getAlertDays();
		}

		AlarmManager am =null;

		Intent intentDel = new Intent("android.intent.action.ALARM_RECEIVER");
		am =(AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		// Uses the old time count, so times dropped by the update are also cancelled: three old
		// times and two new ones cancel 700 to 702, then set 700 and 701 again.
		for (int i = 0; before != null && i < before.getAlertTime().size(); i++) {
			PendingIntent pendingIntentDel = PendingIntent.getBroadcast(mActivity, alertId * 100 + i, intentDel, 0);
			am.cancel(pendingIntentDel);
		}

		List<AlertClock.AlertTime> listTime = alert.getAlertTime();
		for(int i = 0; i < listTime.size(); i++){

			AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(listTime.get(i).getAlertHour()));
			calendar.set(Calendar.MINUTE,Integer.parseInt(listTime.get(i).getAlertMinute()));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			long selectTime = calendar.getTimeInMillis();
			//如果当前时间大于设定的时间，则把时间移到明天
			if(System.currentTimeMillis() > selectTime){
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}

			Intent intent = new Intent("android.intent.action.ALARM_RECEIVER");
			intent.putExtra("alertMessage", alert.getAlertMessage());
			// the same time's alarm set before holds the same PendingIntent: its message is replaced
			PendingIntent pi = PendingIntent.getBroadcast(mActivity, alertId * 100 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am2 = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);

			// Same weekday and time calculation as addAlert, using the updated days.
			long nextAlertTime = getNextAlarmTime(days, listTime.get(i).getAlertHour()+":"+listTime.get(i).getAlertMinute());

			//int AlarmType, long trigger time, PendingIntent sender
			//第一个参数 AlarmType为 AlarmManager的几个静态变量，意义如下
			//ELAPSED_REALTIME             表示闹钟在手机睡眠状态下不可用，该状态下闹钟使用相对时间(相对于系统启动开始)，状态值为3；
			//ELAPSED_REALTIME_WAKEUP      表示闹钟在睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟也使用相对时间，状态值为2；
			//RTC                          表示闹钟在睡眠状态下不可用，该状态下闹钟使用绝对时间，即当前系统时间，状态值为1；
			//RTC_WAKEUP                   表示闹钟在睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟使用绝对时间，状态值为0；
			//第二个参数triggerAtTime表示闹钟触发时间，AlarmType为ELAPSED_REALTIME或ELAPSED_REALTIME_WAKEUP时该值为相对系统启动时间，而为RTC或RTC_WAKEUP时该值为相对1970年1月1日0时间；
			am.set(AlarmManager.RTC_WAKEUP, nextAlertTime, pi);
		}

		// Reports success after scheduling; there is no per-alarm result.
		Toast.makeText(mActivity, "闹钟更新成功", Toast.LENGTH_LONG).show();
		callbackContext.success("闹钟更新成功");
		return false;
	}

	/**
	 * dialog方式选择图片
	 */
	public void selectPic() {
		// Offers two choices: the gallery returns under request code 0 and the camera under 1,
		// both handled in onActivityResult.
		new ActionSheetDialog(mActivity)
		.builder()
		.setTitle("选择上传方式")
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("本地上传", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT); 
						/* 取得相片后返回本画面 */
						cordova.startActivityForResult(JSAPIPlugin.this, Intent.createChooser(intent, "选择图片"), 0);
					}
				})
				.addSheetItem("拍照上传", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Kept in a field because the camera writes to this Uri and its result is
						// read from the field, not from the returned Intent.
						origUri = UploadUserIcon.getCameraTempFile();
						Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						it.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
						// Passing this plugin makes Cordova route the result to onActivityResult
						// below.
						cordova.startActivityForResult(JSAPIPlugin.this, it, 1);
					}
				}).show();		
	}

	/**
	 * Shared between selectPic and onActivityResult; holds the camera target of the latest photo
	 * request.
	 */
	private Uri origUri;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker sends nothing to JavaScript.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 0:
					if (data != null) {
						// Gallery result: the image Uri is read, compressed and sent as bytes.
						Uri selectedImage = data.getData();
						sendImageBytes(selectedImage);
					}
					break;
				case 1:
					LogUtil.d("origUri:" + origUri);
					// Camera result: the photo is read back from the Uri chosen before launch.
					sendImageBytes(origUri);
					break;
				case ActivityRequestCode.CHOOSE_FILE_CODE:
					Uri uri = data.getData();
					// Resolves the chosen content Uri to a file path, whose bytes are then sent to
					// JavaScript whole.
					String path = FileUtils.getPath(mActivity, uri);
					File file = new File(path);
					byte[] bytes = getFileToByte(file);
					mCallbackContext.success(bytes);
					break;
				case ActivityRequestCode.SCAN_CODE:
					// The scan activity returns its decoded text under the "result" extra.
					String resultString = data.getStringExtra("result");
					mCallbackContext.success(resultString);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * 根据Uri读取图片并压缩为JPEG字节数组
	 */
	public byte[] getByteByUri(Uri uri){
		// Decodes the full image through the content resolver; a missing or unreadable image
		// leaves bitmap null.
		ContentResolver mContentResolver = mActivity.getContentResolver();
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(mContentResolver, uri);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		// Null tells sendImageBytes to report failure instead of sending bytes.
		if (bitmap == null) {
			return null;
		}
		return getBitmapByte(bitmap);
	}

	/**
	 * Answers mCallbackContext with the image bytes, or the text 获取失败！ when the image could not be
	 * read.
	 */
	private void sendImageBytes(Uri uri) {
		byte[] bs = getByteByUri(uri);
		if (bs != null) {
			mCallbackContext.success(bs);
		} else {
			mCallbackContext.error("获取失败！");
		}
	}

	public byte[] getBitmapByte(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 10 of 100 keeps the JPEG small at a large cost in detail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		// ByteArrayOutputStream keeps its bytes after close, so reading them here still works.
		byte[] stream = out.toByteArray();
		System.out.println("getBitmapByte-->"+stream);
		return stream;
	}
	
	/**
	 * Reads in 1 KB chunks until read returns -1, then closes both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while ((len = inStream.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        inStream.close();  
        return data;  
    }  

	/**
	 * Builds a cache path for a cropped image, or null when external storage is not mounted.
	 */
	public static String getFinalImagePath(Uri uri) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return null;
		File file = new File(StaticField.CACHE_PATH);
		if (!file.exists()) file.mkdirs();
		// A 14-digit timestamp keeps names unique per second.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		String abloutPath = FileUtils.getFileName(thePath);
		// Falls back to ".jpg" when no file name can be taken from the Uri.
		if (StringUtils.isEmpty(abloutPath)) abloutPath = ".jpg";
		// Example: a source named photo.png gives CACHE_PATH + "jky_crop_" + the 14-digit stamp +
		// "_photo.png".
		return StaticField.CACHE_PATH + "jky_crop_" + timeStamp + "_" + abloutPath;
	}
	
	/**
	 * Posts the app key, the current user uid and the given time, and answers asynchronously with
	 * the parsed record as JSON.
	 */
	private boolean getBloodPressure(String appKey,String nowDate, final CallbackContext callbackContext) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("userUid", appContext.getUserUid());
		map.put("time", nowDate);
		HttpClient.post(URLs.URL_GET_BLOOD_PRESSURE, map, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				// When the body does not parse into a BloodPressure, no callback is sent.
				BloodPressure bloodPressure = JsonUtil.parseObject(httpResult.getResult(),BloodPressure.class);
				if (bloodPressure != null) {
					callbackContext.success(JsonUtil.toJSONString(JsonUtil.toJSON(bloodPressure)));
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				callbackContext.error(httpResult.getErrmsg());
			}
		});
		return false;
	}
	
	/**
	 * Two-button dialog; the label of the tapped button, 确定 or 取消, is sent as success.
	 */
	private boolean showDialog(String title,String msg,final CallbackContext callbackContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callbackContext.success("确定");
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callbackContext.success("取消");
					}
				}).create().show();
		return false;
	}
	
	/**
	 * Single-button dialog; 确定 is sent as success when tapped.
	 */
	private boolean showAlert(String title,String msg,final CallbackContext callbackContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callbackContext.success("确定");
					}
				}).create().show();
		return false;
	}
	
	/**
	 * The positive button reads 返回 and the negative 申请; either label is sent as success.
	 */
	private boolean showApplyDialog(String title,String msg,final CallbackContext callbackContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title).setMessage(msg)
				.setPositiveButton("返回", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callbackContext.success("返回");
					}
				}).setNegativeButton("申请", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callbackContext.success("申请");
					}
				}).create().show();
		return false;
	}
	
	/**
	 * Any openable file type may be chosen; the result arrives under CHOOSE_FILE_CODE.
	 */
	private void showFileChooser() {
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.setType("*/*");
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    try {
	    	// Without a file manager the chooser launch fails, and only a toast tells the user.
	    	cordova.startActivityForResult(this,Intent.createChooser(intent, "Select a File to Upload"), ActivityRequestCode.CHOOSE_FILE_CODE);
	    } catch (ActivityNotFoundException ex) {
    		Toast.makeText(mActivity, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Reads the whole file into memory in 2 KB chunks.
	 */
	public static byte[] getFileToByte(File file){
		// Sized to the file length; if reading fails this zero-filled array is returned, for
		// example 500 zeros for a 500-byte file.
		byte[] by = new byte[(int) file.length()];
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			byte[] bb = new byte[2048];
			int ch;
			// Reads until -1, writing only the count actually read each time.
			ch = is.read(bb);
			while (ch != -1) {
				bytestream.write(bb, 0, ch);
				ch = is.read(bb);
			}
			by = bytestream.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed on both the success and the failure path.
			FileUtils.closeQuietly(is);
		}
		return by;
	}
	
	/**
	 * A shareFlag of "1" adds a screenshot path; other flags pass an empty path to
	 * ShareWindowActivity.
	 */
	public void shareDialog(String shareFlag, String title, String url, String content){
		String path = "";
		// The screenshot is taken before the share window opens, so it shows the current page.
		if(shareFlag.equals("1")){
			ScreenShot screenShot = new ScreenShot(mActivity);
			path = screenShot.screenShotUrl();
		}
		
		// All four values travel as extras to ShareWindowActivity; no callback is answered.
		Intent intent = new Intent(mActivity, ShareWindowActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("shareFlag", shareFlag);
		intent.putExtra("path", path);
		intent.putExtra("content", content);
		mActivity.startActivity(intent);
	}
	
	/**
	 * 与蓝牙设备的交互
	 * @param mDeviceAddress
	 * @param sensorInfo
	 * @param callbackContext
	 */
	public void measureDataFromBLEAddress(String mDeviceAddress, String sensorInfo, CallbackContext callbackContext){
		// The AnyCheckBleTools result is serialized with fastjson and sent at once as success.
		String result = JSON.toJSONString(AnyCheckBleTools.measureDataFromBLE(webView, mActivity, mHandler, mDeviceAddress, sensorInfo));
		callbackContext.success(result);
	}
	public void sendCommandToXueya(String runFlag, CallbackContext callbackContext){
		boolean run;
		//判断是否开始测试
		if(runFlag.equals("false")){
			run = false;
		} else {
			run = true;
		}
		String result = JSON.toJSONString(AnyCheckBleTools.sendCommandToXueya(webView, mActivity, mHandler, run));
		callbackContext.success(result);
	}
	public void getBleData(CallbackContext callbackContext){
		// Returns whatever data AnyCheckBleTools currently holds, serialized as JSON.
		String result = JSON.toJSONString(AnyCheckBleTools.getBleData());
		callbackContext.success(result);
	}
	public void closeBle(CallbackContext callbackContext){
		// The close result is reported as success, whatever its content.
		String result = JSON.toJSONString(AnyCheckBleTools.closeBle(webView, mActivity, mHandler));
		callbackContext.success(result);
	}
	
	/**
	 * 扫描二维码
	 */
	public void scanBarCode(){
		// Starts the scan screen; its text comes back to onActivityResult under SCAN_CODE.
		Intent intent = new Intent(mActivity,CaptureActivity.class);
		cordova.startActivityForResult(this, intent, ActivityRequestCode.SCAN_CODE);
	}
	
	/**
	 * 蓝牙交互 回调Handler
	 */
	private class BLEHandler extends Handler {
		/**
		 * Turns the numeric BluetoothLeUtil messages into callback answers for the one call that
		 * created it.
		 */
		private CallbackContext callbackContext;

		public BLEHandler(CallbackContext callbackContext) {
			this.callbackContext = callbackContext;
		}

		@Override
		public void handleMessage(Message msg) {
			// Odd codes mostly report success and even codes failure, except 5 (no BLE support)
			// and 6 and 13, which carry a String in obj.
			switch (msg.what) {
			case 1:
				callbackContext.success("开启蓝牙成功");
				break;
			case 2:
				callbackContext.error("开启蓝牙失败");
				break;
			case 3:
				callbackContext.success("关闭蓝牙成功");
				break;
			case 4:
				callbackContext.error("关闭蓝牙失败");
				break;
			case 5:
				callbackContext.error("设备不支持BLE");
				break;
			case 6:
				// Message obj is cast to String, so the sender must put a String there.
				String resultStr = (String) msg.obj;
				callbackContext.success(resultStr);
				break;
			case 7:
				callbackContext.success("停止扫描成功");
				break;
			case 8:
				callbackContext.error("停止扫描失败");
				break;
			case 9:
				callbackContext.success("设备连接成功");
				break;
			case 10:
				callbackContext.error("设备连接失败");
				break;
			case 11:
				callbackContext.success("设备断开连接成功");
				break;
			// Code 12 and any other unlisted code fall to default and send nothing.
			case 13:
				String dataList = (String) msg.obj;
				callbackContext.success(dataList);
				break;
			default:
				break;
			}
		};
	}
	
	/**
	 * 心电测量回调Handler
	 */
	private class measureHandler extends Handler {
		/**
		 * Handles BluzStart messages: status and device details only show toasts, while ECG data
		 * is also sent to JavaScript.
		 */
		private CallbackContext callbackContext;

		public measureHandler(CallbackContext callbackContext) {
			this.callbackContext = callbackContext;
		}
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case 1000:
		        // arg1 holds the connection state; unlisted states show nothing.
		        switch (msg.arg1) {
		            case 0:
		                Toast.makeText(mActivity, "蓝牙无操作", Toast.LENGTH_SHORT).show();
		                break;
		            case 1:
		                Toast.makeText(mActivity, "蓝牙设备正在连接", Toast.LENGTH_SHORT).show();
		                break;
		            case 2:
		                Toast.makeText(mActivity, "蓝牙设备连接成功", Toast.LENGTH_SHORT).show();
		                break;
		            case 3:
		                Toast.makeText(mActivity, "蓝牙设备连接失败", Toast.LENGTH_SHORT).show();		                
		                break;
		            case 1001:
		                Toast.makeText(mActivity, "没有有搜索到心电设备", Toast.LENGTH_SHORT).show();
		                break;
		            case 8:
		                Toast.makeText(mActivity, "蓝牙设备连接丢失", Toast.LENGTH_SHORT).show();
		                break;
		        }
		    break;
		    // The MAC address is read from the Bundle key device_mac.
		    case 1003:
		        Bundle bundleMac = msg.getData();
		        String devicemac = bundleMac.getString("device_mac");
		        Toast.makeText(mActivity, "读到设备Mac：" + devicemac, Toast.LENGTH_SHORT).show();
		        break;
		    case 1004:
		        Bundle bundle = msg.getData();
		        String serialNum = bundle.getString("device_chuanhao");
		        Toast.makeText(mActivity, "解析到串号：" + serialNum, Toast.LENGTH_SHORT).show();
		        break;
		    // ECG data from key device_ecg is sent with a text prefix, then also shown as a toast.
		    case 1006:
		        Bundle bundleEcg = msg.getData();
		        String ecgData = bundleEcg.getString("device_ecg");
		        callbackContext.success("心电数据：" + ecgData);
		        Toast.makeText(mActivity, "心电数据：" + ecgData, Toast.LENGTH_SHORT).show();
		        break;
		    }
		}
	}
	
}
