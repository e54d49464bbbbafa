/*
 * Runs one ECG measurement screen and keeps a local and a server history of its results. Tapping
 * connect asks for Bluetooth and a paired device through activity results. EcgInstance state codes
 * return through onEcgStateChange to onHandleMessage, which drives the progress dialogs and starts
 * the device link. A "receive finish" broadcast joins the frames queued in the static listArray
 * into one Base64 record, saves it as unsent (status 2), opens EcgDetailsActivity and posts it;
 * CallBack sets matching rows to status 1. At start, server records since the last stored sync
 * time are merged into the local table and listed newest first, and connectivity changes resend
 * unsent rows.
 */
package com.chinamobile.cmecg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.db.Disease;
import com.chinamobile.cmecg.db.DiseaseTable;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.manager.ActionBarManager;
import com.chinamobile.cmecg.mod.HeartHistoryListData;
import com.chinamobile.cmecg.mod.HeartRecord;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.HealthListParser;
import com.chinamobile.cmecg.receiver.PushMessageReceiver;
import com.chinamobile.cmecg.utils.Base64;
import com.chinamobile.cmecg.utils.DateTimeFormatter;
import com.chinamobile.cmecg.utils.NetworkHelper;
import com.chinamobile.cmecg.utils.ProgressDialogHelper;
import com.chinamobile.cmecg.utils.StringHelper;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.FileHelper;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.HeartDataType;
import com.solmeza.common.BaseRequest2;
import com.solmeza.common.DataUtil;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.solmeza.healthe100.adapter.HeartRecordListAdapter;
import com.solmeza.healthe100.imp.EcgInstance;
import com.solmeza.healthe100.imp.EcgObserver;
import com.chinamobile.cmecg.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class HeartElecActivity extends BaseActivity implements View.OnClickListener,EcgObserver {
	private String TAG = "HeartElecActivity2";
	/**
	 * Stored as the group number of every record saved after a measurement; nothing in this class
	 * changes it from 1.
	 */
	int test_time_of_today=1;
	/**
	 * Concatenated bytes of all frames from the latest finished measurement, rebuilt by the
	 * receive-finish handler; stays null until a measurement with at least one non-empty frame
	 * completes.
	 */
	byte[] temp_ecg_total = null;
	/**
	 * Playback index into listArray for TimerThread; it advances by 2 per pass and returns to 0
	 * once it reaches the list size.
	 */
	int start_count = 0;
	public static TextView debug_list = null;
	/**
	 * Created on demand by startConnectDevice from the device class type; the delayed save after a
	 * measurement reads its data properties, so it must be set by the time frames arrive.
	 */
	private Communicate mEcgDevice = null;
	
	/**
	 * SD card file name shared by CreateSDFile and WriteDataToSDCard.
	 */
	private static final String FileName = "蓝牙数据.txt";
	/**
	 * Static, so WriteDataToSDCard only works after CreateSDFile has assigned it.
	 */
	public static FileHelper fileHelper = null;//仅用于看ECG原始数据
	/**
	 * Minimum gap in milliseconds between two connectivity-triggered resends; touchTime holds the
	 * time of the last one that ran.
	 */
	private long waitTime = 5000;//这里5秒
	private long touchTime = 0;
    /**
     * Cleared when an upload starts or succeeds and set again after a server error or network
     * failure.
     */
    public static boolean sendagain_statu=true;
    /**
     * Set to true by CallBack after a successful upload; in this class it is only read for
     * logging.
     */
    public static boolean localstatulist = false;
    /**
     * Together with statue, gates resends from connectivity events: they run only while this is
     * true and statue is false.
     */
    public boolean sendHeartSta = true;
	/**
	 * JSON body of the most recent upload, kept so send_heart_again can post it again; set to null
	 * once an upload succeeds.
	 */
	private static String heart_data;
	/**
	 * Created in onCreate and static so the static start() can post state changes through it.
	 */
	private static EcgInstance instance;
	public static EcgInstance getEcgInstance(){
		return instance;
	}
	/**
	 * Records returned by the last history request; replaced on each SyncCallBack success.
	 */
	private List<HeartRecord> mData = new ArrayList<HeartRecord>();
	
	private ListView mListView;
	private HeartRecordListAdapter HeartAdapter;
	/**
	 * Rows shown in the history list; BpHistory and BpHistory2 clear and refill it from the local
	 * table.
	 */
	List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
	/**
	 * Latest read of local records for this user; sendLocalData walks it to find rows still marked
	 * 2.
	 */
	List<LocalHeartElec> localRecords = null;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
	 */
	private PushMessageReceiver pushMessageReceiver = new PushMessageReceiver();
	
	/*rootLayout*/
	private ScrollView scrollview;
	private ImageButton connect;
	private TextView heartHistory;
	public  static final boolean ENABLE_ECG_FACTORY = true;
	/**
	 * Id of the last stored record resent by sendHeartData.
	 */
	public String sendDataID;
	
	/**
	 * Switches TimerThread's frame playback on or off; setupView sets it to false.
	 */
	private boolean mbEnableEcgPlayer;
	public static final int NETWORKTYPE_INVALID = 0;//没有网络
	public static final int NETWORKTYPE_WAP = 1;//CMWAP
	public static final int NETWORKTYPE_2G = 2;//2G
	public static final int NETWORKTYPE_3G = 3;//3G和3G以上网络，或统称为快速网络
	public static final int NETWORKTYPE_WIFI = 4;// wifi
    public static int mNetWorkType = NETWORKTYPE_INVALID;
    private NetworkInfo info;
    private ConnectivityManager connectivityManager;
	/**
	 * The first helper shows device progress and is recreated in onHandleMessage after
	 * dismissDialog nulls it; the second only shows loading for the history request.
	 */
	private ProgressDialogHelper mProgressDialogHelper,mProgressDialogHelperRequest;

	/**
	 * Built in setupView; its loop keeps running while flag_time_thread is true.
	 */
	private TimerThread mTimerThread;
	/**
	 * Static frame queue shared with the Bluetooth layer; cleared on every connect and by start(),
	 * then emptied again once the receive-finish handler copies it.
	 */
	public static List<HeartDataType> listArray;
	
	/**
	 * Parsed from the controller's text value in onCreate; a non-numeric value throws there.
	 */
	int userSeq;
	/**
	 * Loop flag for TimerThread; the thread sets it true when it runs and onDestroy sets it false
	 * to end the loop.
	 */
	boolean flag_time_thread = false;
	/**
	 * Resource ids resolved by name in initIds and compared against the clicked view in onClick.
	 */
	private int back_id, history_id;
	
	public String serviceNo;
	/**
	 * 16 s countdown that closes the processing dialog; only one runs at a time because
	 * showProgressDialog cancels the previous one.
	 */
	private MyCountTimer myCountTimer;
	ProgressDialog mProgressDialog;
	Dialog dialog;
	WifiManager wifiManager;
	/**
	 * True while sendHeartData has resends in flight; CallBack and the connect button reset it,
	 * and while true further connectivity resends are skipped.
	 */
	private boolean statue = false;

	/**
	 * SharedPreferences key of the form heart_<serviceNo>_<userSeq>, set in SyncNet2Local and
	 * written by SyncCallBack.
	 */
	private String key;
	/**
	 * Current time in milliseconds as text when the sync started; on success it is stored under
	 * key as the next start point.
	 */
	private String endTime;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Only resolves ids by name, so it can run before the layout is set.
		initIds();
		
		mProgressDialogHelper = new ProgressDialogHelper(this);
		// Must exist before the layout is built, because the connect button's handler and the
		// state callbacks go through it.
		instance = new EcgInstance(this);
		setContentView(Utils.getIdByName(getApplicationContext(), "hwyl_root_heart_elec", "layout"));
		// serviceNo and userSeq have to be read before setupRootLayout, since setupView ends with
		// SyncNet2Local, which builds its key and request from them.
		serviceNo = EcgCtronller.getEcgCtroller().serviceNo;
		userSeq = Integer.parseInt(EcgCtronller.getEcgCtroller().userSeq);
		// Registers this activity so notifyEcgState calls reach onEcgStateChange.
		instance.addEcgObserver(this);
		setupRootLayout();
		
		// Starts every session with no device and an empty class type; startConnectDevice compares
		// the type by reference with the literal "", so it builds a device only after
		// HEBluetoothManager replaces this value.
		mEcgDevice=null;
		HEBluetoothManager.BtDeviceClassType="";
		// The name list is cleared before the two name/type pairs are added, so repeated creation
		// does not add duplicates.
		HEBluetoothManager.clearBtDeviceName();
		
		//根据输入不同的字符串动态加入对应不同的设备(0123456789QWERTYUIOPASDFGHJKLZXCVBNM)
		HEBluetoothManager.addBtDeviceName("finltop", "E100");
		HEBluetoothManager.addBtDeviceName("HW-B100", "B100");

		// Listens for the push-message action with the push receiver for the activity's lifetime.
		IntentFilter tempFilter = new IntentFilter();
	    tempFilter.addAction("cmcc.health.intent.action.push.message");
	    registerReceiver(pushMessageReceiver, tempFilter); 
	    Intent judgeIntent = new Intent(); 
        judgeIntent.setAction("cmcc.health.intent.action.push.message");
        String param = "5^心电数据正常^3e0b7d6b-1e1a-494f-8cbd-d1e880799c72^2015-01-05 14:37:06^2015-01-28 14:37:06";
        judgeIntent.putExtra("type", "1");
        judgeIntent.putExtra("param", param);
	} 
	
	@Override
	public void onHandleMessage(Message msg){
		// Codes come from onEcgStateChange: 10 connecting, 15 start of the device link, 11 and 13
		// timeouts with a message, 14 reception finished.
		super.onHandleMessage(msg);
		// dismissDialog sets the helper to null, so it is rebuilt here before any case uses it.
		if(mProgressDialogHelper == null){
			mProgressDialogHelper = new ProgressDialogHelper(this);
		}
		switch(msg.what){
		case 10:
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			// Ticker runs for 1000*120+1000 = 121000 ms and updates every 1000 ms, replacing any
			// earlier dialog and timer.
			mProgressDialogHelper.showLoadingTicker((String)msg.obj,1000*120+1000,1000);
			break;
		case 15:
			// Sent by start(): opens the device link first, then swaps the connecting ticker for
			// the 16 s processing dialog.
			startConnectDevice();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			showProgressDialog("", "正在处理中，请稍候...");
			break;
		case 11:
			Log.i(TAG, "case BluetoothMsgId.BH_CONNECT_OVERTIME:");
			// Connection timeout: closes the Bluetooth link, turns Wi-Fi back on through
			// EcgInstance, stops the countdown and leaves the message shown with a button.
			HEBluetoothManager.Close_Bluetooth_Server();
			try {
				instance.settingWifi(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.showLoadingButton((String)msg.obj);
			break;
		case 13:
			Log.i(TAG, "case BluetoothMsgId.BH_RECEIVE_OVERTIME:");
			// Same steps as the connect timeout; onActivityResult also sends this code when
			// Bluetooth or a device choice is refused.
			HEBluetoothManager.Close_Bluetooth_Server();
			try {
				instance.settingWifi(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.showLoadingButton((String)msg.obj);
			break;
		case 14://接收完成
			// Reception done: the link is closed and the ticker removed; the receive-finish
			// handler has already collected the frames.
			HEBluetoothManager.Close_Bluetooth_Server();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is skipped because setupView's SyncNet2Local already fills the list;
		// later resumes reread the local table to show records saved meanwhile.
		if(isFirst){
			isFirst = false;
		}else{
			BpHistory2();
		}
	}
	
	protected void showProgressDialog(String title, String message) {
		// Back can cancel it but a touch outside cannot; the cancel listener does nothing, so the
		// countdown keeps running after a cancel.
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		mProgressDialog.show();
		// Replacing the running timer keeps an older countdown from closing this new dialog early.
		if(myCountTimer!=null){
			myCountTimer.cancel();
		}
		// With a 16000 ms span ticking each 1000 ms, MyCountTimer closes the dialog and shows the
		// no-data toast on the first tick under 2000 ms, about 14 s in.
		myCountTimer = new MyCountTimer(16 * 1000, 1000);
		myCountTimer.start();
	}
	
	private void showDisplay(){
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, "没有数据，请重新测量后获取!", 0).show();
	}
	
	protected void dissProgressDialog() {
		// The timer is cancelled only when the dialog is still showing; showProgressDialog sets
		// both together, so myCountTimer is not null there.
		if (mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			myCountTimer.cancel();
		}
		
	}
	
	@Override
	public void onEcgStateChange(int state, String msg) {
		// The state code becomes msg.what and the text msg.obj, matching the cases onHandleMessage
		// reads.
		Message message = obtainMessage(state);
		message.obj = msg;
		sendUiMessage(message);
		
	}
	
	private void setupRootLayout(){
		// The action bar listener is set before the views and the history sync they start.
		setupActionBar();
		setupView();
	}
	
	public void showProgressDialog(String message, Context ctx, boolean isCancel) {
	}
	
	@SuppressLint("ShowToast")
	private void setupView() {
		// Only warns when no Bluetooth exists; the rest of the screen is still built.
		Init_Bluetooth();
		scrollview = (ScrollView) findViewById(Utils.getIdByName(getApplicationContext(), "hwyl_scrollview", "id"));
		mProgressDialogHelperRequest = new ProgressDialogHelper(this);
		mTimerThread = new TimerThread();
		mbEnableEcgPlayer = false;
        listArray = new ArrayList<HeartDataType>();
		connect = (ImageButton)findViewById(Utils.getIdByName(getApplicationContext(), "hwyl_ConnectButton", "id"));
		// Each tap resets the resend guard, drops queued frames, closes any old link and shows the
		// connecting ticker; then it asks to enable Bluetooth (request 1) or opens the device list
		// (request 0), and onActivityResult continues from there.
		connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick(View v)");
				statue=false;
				listArray.clear();
				
				HEBluetoothManager.Close_Bluetooth_Server();
				instance.notifyEcgState(10,"正在连接...");
				//判断蓝牙是否打开
				if (!HEBluetoothManager.IsBluetoothOpen()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, 1);
				} else {
					Intent serverIntent = new Intent(HeartElecActivity.this, DeviceListActivity.class);
					startActivityForResult(serverIntent, 0);
				}
			}
		});
		// One receiver handles both finished measurements and network changes; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receive finish");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		resultReceiver = new BroadcastReceiver();
		registerReceiver(resultReceiver, intentFilter);
		// The history button lives in the inflated header, so it is looked up there; its id must
		// equal history_id for onClick to route it.
		View headerView = View.inflate(getApplicationContext(), Utils.getIdByName(getApplicationContext(), "hwyl_header_view", "layout"), null);;
		heartHistory = (TextView)headerView.findViewById(Utils.getIdByName(getApplicationContext(), "hwyl_btnHearthistory", "id"));
		heartHistory.setOnClickListener(this);
		mListView = (ListView) findViewById(Utils.getIdByName(getApplicationContext(), "hwyl_HeartListView", "id"));
		// Added before setAdapter, which older Android releases require for header views.
		mListView.addHeaderView(headerView);
		HeartAdapter = new HeartRecordListAdapter(this);mListView.setAdapter(HeartAdapter);
		// Runs last because the sync path uses the adapter, scroll view and request dialog created
		// above.
		SyncNet2Local();
	}
	/**
	 * 当网络不可用时下次进来测量成功后发送数据到服务器
	 */
	public void sendHeartData() {
		
		// Online, every local row for serviceNo still marked 2 is posted again, each carrying its
		// id as both session id and measurement time so CallBack can match the reply to the row;
		// an empty table only re-enables sendHeartSta.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			//判断数据库的取出所有的里面的send_statu是否为2
			List<LocalHeartElec> localRecords = new ArrayList<LocalHeartElec>();
			localRecords = LocalHeartElecTable.getInstance(getApplicationContext()).readLocalHeartElec(serviceNo);
			
			LocalHeartElec localHearts = new LocalHeartElec();
			if (localRecords.size() <= 0) {//没有数据
				sendHeartSta = true;
				return;
			}else{
				Log.i("HeartElec", "hro list size = " + localRecords.size()+localRecords.get(0).getSend_statu());
				for (int i = 0; i < localRecords.size(); i++) {
					LocalHeartElec l = new LocalHeartElec();
					Log.i("HeartElec", "hrolocalTimeId = " + localRecords.get(i).getId());
					if(localRecords.get(i).getSend_statu() == 2){
						// Set before posting so connectivity events do not start a second resend
						// until CallBack clears it.
						statue=true;
						Send_HeartBeatData(localRecords.get(i).getId(),
								localRecords.get(i).getServiceNo(),localRecords.get(i).getUserSeq(), 
								localRecords.get(i).getHeartRate(), localRecords.get(i).getGroupNo(), 1, 1, 
								localRecords.get(i).getHeartData(), localRecords.get(i).getDeviceType(), 
								localRecords.get(i).getDiagnoseInfo(), localRecords.get(i).getHeartDrawPro(),localRecords.get(i).getId());
						sendDataID =  localRecords.get(i).getId();
						Log.i("HeartElec", "hro localstatu = " + localstatulist);
					}
					
				}
		        
		        return;
			}
		} else {
			// Offline, the stored rows are only read and logged; nothing is sent or changed.
			List<LocalHeartElec> localRecords4 = new ArrayList<LocalHeartElec>();
			if (LocalHeartElecTable.getInstance(getApplicationContext()).search(serviceNo)) {
				localRecords4 = LocalHeartElecTable.getInstance(
						getApplicationContext()).readLocalHeartElec(serviceNo);
				LocalHeartElec localHearts = new LocalHeartElec();
				if (localRecords4.size() <= 0) {//没有数据
					return;
				} else {
					Log.i("HeartElec", "hro list size = " + localRecords4.size()+localRecords4.get(0).getSend_statu());
					for (int i = 0; i < localRecords4.size(); i++) {
						LocalHeartElec l = new LocalHeartElec();
						Log.i("HeartElec", "hro list size ..= " + localRecords4.size()+l.getSend_statu()+localRecords4.get(i).getDeviceType());
						
					}
					Log.i("HeartElec", "hro list size = " + localRecords4.size()+localRecords4.get(0).getSend_statu());
				}
				
			}
			return;
		}
	}
	
	
	
	
	/*****hearderBar************/
	private void setupActionBar() {
		// Passes this activity as the listener, so the back button reaches onClick and is matched
		// by back_id.
		ActionBarManager.getInstance().setActionBarLeftButton(this, this);
	}
	
	/*************引擎开始接受数据********************/
	@SuppressLint("ShowToast")
	private void startConnectDevice(){
		// The device is built once per session from the factory; the manager receives whatever
		// mEcgDevice holds, and init must come before connect.
		if (mEcgDevice == null && "" !=HEBluetoothManager.BtDeviceClassType) {
			mEcgDevice = EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType);
			
		}
		HEBluetoothManager.setCommunicateObject(mEcgDevice);

		if (mEcgDevice != null) {
			mEcgDevice.init();
			mEcgDevice.connect();
		}
	}
	
	public static void SendQuaryBluetoothWorkModeCommand()
	{
		// Delegates to start(), whose state code 15 leads onHandleMessage to startConnectDevice.
		start();
	}

	
	//可看ECG波形的SD卡原始数据文件
	@SuppressLint("ShowToast") public void CreateSDFile(String FileName)
	{
		    // A file is created and a start marker written only when an SD card is present; an
		    // IOException is printed and no file is made.
		    fileHelper = new FileHelper(this);
		    if(fileHelper.hasSD())
		    {
			    try{			    	
			    	//创建新的文件用来写入设备数据
			       String path = fileHelper.createSDFile(FileName).getAbsolutePath();
			       
			       WriteDataToSDCard("---------a new beginning----------\r\n");
				}
				catch(IOException e){
					e.printStackTrace();
				}
		    }
	}
	
	public static void WriteDataToSDCard(String data){
		// Each write is ended with CRLF, so the raw dump reads one entry per line.
		fileHelper.writeSDFile(data + "\r\n", FileName);
	}
	
	//报警信息解析
	String parseDiagnoseInfo(byte[] alarmList) {
		// Each known alarm code 0x00 to 0x09 adds its text, with "、" between entries and unknown
		// codes skipped; for {0x07, 0x0F, 0x01} the result is "疑似心动过速、疑似室性心动过速", and null or empty
		// input gives "".
		StringBuilder strDiagnose = new StringBuilder();
		boolean getInfo = false;
		if (alarmList != null) {
			for (int i = 0; i < alarmList.length; i++) {
				switch (alarmList[i]) {
				case 0x00:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("心电图未见异常");
					break;
				case 0x01:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似室性心动过速");
					break;
				case 0x02:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似长间歇");
					break;
				case 0x03:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似宽QRS波群性质待定");
					break;
				case 0x04:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似ST段抬高");
					break;
				case 0x05:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似ST段压低");
					break;
				case 0x06:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似室早RonT");
					break;
				case 0x07:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似心动过速");
					break;
				case 0x08:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似心动过缓");
					break;
				case 0x09:
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似室性早搏");
					break;
				default:
					break;
				}
			}
			return strDiagnose.toString();
		}
		return "";
	}
	
	private static boolean isFastMobileNetwork(Context context) {  
        // Classes EVDO 0/A/B, HSDPA, HSPA, HSUPA, UMTS, EHRPD, HSPAP and LTE as fast; 1xRTT, CDMA,
        // EDGE, GPRS, iDEN, unknown and any other type count as slow.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        switch (telephonyManager.getNetworkType()) {  
            case TelephonyManager.NETWORK_TYPE_1xRTT:  
                return false;  
            case TelephonyManager.NETWORK_TYPE_CDMA:  
                return false;  
            case TelephonyManager.NETWORK_TYPE_EDGE:  
                return false;  
            case TelephonyManager.NETWORK_TYPE_EVDO_0:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_GPRS:  
                return false;  
            case TelephonyManager.NETWORK_TYPE_HSDPA:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_HSPA:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_HSUPA:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_UMTS:  
                return true;  
               
            case TelephonyManager.NETWORK_TYPE_EHRPD:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_HSPAP:  
                return true;  
            case TelephonyManager.NETWORK_TYPE_IDEN:  
                return false;  
            case TelephonyManager.NETWORK_TYPE_LTE:  
                return true;  
             
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:  
            default:  
            return false;  
        }  
    }
	
	private void sendBroadcastMsg(String action, Bundle bStatue){
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(bStatue);
		sendBroadcast(intent);
	}
	private void sendBroadcastMsg(Bundle bStatue){
		// Fixed action used by TimerThread to broadcast ECG bytes.
		sendBroadcastMsg("com.solmeza.bluetooth.connect.timeover.Broadcast.Action", bStatue);
	}
	
	private Date DateTimeChange(String strDateTime) throws ParseException {
		// A new formatter per call, because SimpleDateFormat is not thread-safe; parsing uses the
		// default time zone and throws ParseException on other layouts.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return df.parse(strDateTime);
	}
	
	class TimerThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Every 2000 ms, while playback is on, the frame at start_count is broadcast and the
			// index moves on by 2; any exception in a pass is printed and the loop sleeps and goes
			// on until flag_time_thread is false.
			flag_time_thread = true;
			
		while(flag_time_thread){
			try {
					
				if(mbEnableEcgPlayer){
					if (start_count >= listArray.size()){
						start_count = 0;
					}
					
					int j = 0;
					Bundle mBundle = new Bundle();
					byte temp[] = new byte[listArray.get(start_count).GetECG_Byte().length * 2 ];
					for (int i = start_count; i < start_count + 2; i++){
						for (int k = 0; k < listArray.get(i).GetECG_Byte().length; k++){
							temp[j++] = listArray.get(i).GetECG_Byte()[k];
						}
					}
					
					mBundle.putByteArray("EcgData", listArray.get(start_count).GetECG_Byte());
					sendBroadcastMsg(mBundle);
					start_count += 2;
				}
						
					Thread.sleep(2000);
				 
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	}
	void Send_HeartBeatData(String sessionid, String serviceNo, int userSeq,
			int avg, int groupnum, int PackSum, int PackOrder, String ecg,
			String deviceType, String diagnoseInfo,String strEcgDataPro,String time) {
		
		// Fixed fields: send way "0", only-heart-rate "0", data form "1", and the pack counts
		// passed in; the JSON keys come from HeartBeatModel's field names.
		HeartBeatModel bLCJHeartBeatDataSaveClass = new HeartBeatModel();
		bLCJHeartBeatDataSaveClass.SetServiceNo(serviceNo);
		bLCJHeartBeatDataSaveClass.SetUserSeq(userSeq);
		bLCJHeartBeatDataSaveClass.SetSendWay("0");
		bLCJHeartBeatDataSaveClass.SetHeartRate(avg + "");
		bLCJHeartBeatDataSaveClass.SetOnlySendHR("0");
		bLCJHeartBeatDataSaveClass.SetHeartDataForm("1");
		bLCJHeartBeatDataSaveClass.SetGroupNo(groupnum + "");
		bLCJHeartBeatDataSaveClass.SetPackNum(PackSum);
		bLCJHeartBeatDataSaveClass.SetPackSeq(PackOrder);
		bLCJHeartBeatDataSaveClass.SetHeartData(ecg);
		bLCJHeartBeatDataSaveClass.setHeartDrawPro(strEcgDataPro);
		
		try {
			// The time text is turned into epoch milliseconds; when it does not parse,
			// measurementTime is left null and the upload still goes out.
			bLCJHeartBeatDataSaveClass.setMeasurementTime((DateTimeChange(time).getTime()) + "");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// Null device type or diagnosis text are sent as "" so the JSON always carries these keys.
		if (deviceType != null) {
			bLCJHeartBeatDataSaveClass.setDeviceType(deviceType);
		} else {
			bLCJHeartBeatDataSaveClass.setDeviceType("");
		}
		if (diagnoseInfo != null) {
			bLCJHeartBeatDataSaveClass.setDiagnoseInfo(diagnoseInfo);
		} else {
			bLCJHeartBeatDataSaveClass.setDiagnoseInfo("");
		}
		// Both values derive from the average: 72 gives the normal text and "0", 45 the low text
		// and "1".
		bLCJHeartBeatDataSaveClass.setDiagnosis(heartRate(avg + ""));
		bLCJHeartBeatDataSaveClass.setIfException(heartIfException(avg));
		Gson gson = new Gson();
		String gs = gson.toJson(bLCJHeartBeatDataSaveClass,
				HeartBeatModel.class);
		System.out.println("sendData=" + gs);
		BaseParam bp = new BaseParam();
		// The session id is what CallBack decodes from the reply to find which local row to mark.
		bp.put("sessionId", sessionid);
		bp.putService("SEND_ECG_DATA_CH");
		bp.putInfo(gs);
		// Kept for send_heart_again; the flag is cleared because this upload is now in flight.
		heart_data = gs;
		sendagain_statu = false;
		AToolHttp atool = new AToolHttp();
		atool.post("http://203.0.113.10:28030/api/mCloud?", bp, new CallBack());
		String fullUrl = AToolHttp.getUrlWithQueryString("http://203.0.113.10:28030/api/mCloud?", bp);
	}
	
	private String heartIfException(int avg) {
		// "0" for 60 to 100 inclusive, "1" otherwise: 100 gives "0", 101 and 59 give "1".
		String ifException = "0";
		if (avg >= 60 && avg <= 100) {
			ifException = "0";
		} else if (avg > 100) {
			ifException = "1";
		} else if (avg < 60) {
			ifException = "1";
		}
		return ifException;
	}

	private String heartRate(String avg) {
		int a = 0;
		// The text must be an integer or Integer.valueOf throws; for example "120" matches the
		// over-100 branch and yields the high-rate message.
		a = Integer.valueOf(avg);
		String recommend_data = "您本次监测心率为" + a + "，心率正常 。正常成年人心率范围60~100";
		if (a >= 60 && a <= 100) {
			recommend_data = "您本次监测心率为" + a + "，心率正常 。正常成年人心率范围60~100";
		} else if (a > 100) {
			recommend_data = "您本次监测心率为" + a + "，心率偏高 。正常成年人心率范围60~100";
		} else if (a < 60) {
			recommend_data = "您本次监测心率为" + a + "，心率偏低 。正常成年人心率范围60~100";
		}
		return recommend_data;
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			// Any reply reopens the connectivity resend path, whatever its status.
			sendHeartSta = true;
			statue=false;
			BaseParser bp = new BaseParser() {
			};
			bp.parser(t);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				localstatulist=true;
				String URLSessionId = null;
				try {
					Log.i("HeartElec callback", "sessionId = " + URLDecoder.decode(bp.sessionId, "UTF-8")+bp.status);
					// The echoed session id is URL-decoded before it is compared with stored row
					// ids.
					URLSessionId = URLDecoder.decode(bp.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				List<LocalHeartElec> localRecords = new ArrayList<LocalHeartElec>();
				//需要传sessionId， 然后去数据库查看有相同的就更新发送状态为1
			/*--------------------------------------发送状态设置为1，说明已经发送成功了-------------------*/
				LocalHeartElec localRecord = null;
				localRecords = LocalHeartElecTable.getInstance(
						getApplicationContext()).readLocalHeartElec(
						serviceNo);
				// With no local rows the method returns here, so no finish broadcast or Disease
				// row is written for this reply.
				if (localRecords.size() <= 0) {
					return;
				} else {
					for (int i = 0; i < localRecords.size(); i++) {
						localRecord = new LocalHeartElec();
						Log.e("HeartElec callback", "MyID= " + localRecords.get(i).getId()+" URl="+URLSessionId);
						if (localRecords.get(i).getId().equals(URLSessionId)){
							
							// Status 1 marks the row as sent, so later sendLocalData and
							// sendHeartData passes skip it.
							localRecords.get(i).setSend_statu((byte) 1);
							LocalHeartElecTable.getInstance(getApplicationContext()).updateState(localRecords.get(i));
						}
					}
				}
	/*------------------------------------发送成功后通知读取数据库显示在界面上去-------------------*/
				Intent intent5 = new Intent("receive finish");
				intent5.putExtra("receive_data_msg", "receive data text");
				HeartElecActivity.this.sendBroadcast(intent5);
	/*------------------------------------发送成功后通知读取数据库显示在界面上去-------------------*/
				Disease noti = new Disease();
				// Logs a type-2 Disease entry stamped with the current time for each successful
				// upload.
				noti.setType(2);
				noti.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
				DiseaseTable dt = DiseaseTable.getInstance(getApplicationContext());
				dt.writeDisease(noti);
				
				sendagain_statu = false;
				heart_data = null;
			} else {//不成功
				// On a server error the matching row is set back to 2, so the next network event
				// or sync posts it again.
				sendagain_statu = true;
				String URLSessionId = null;
				try {
					Log.i("HeartElec callback", "sessionId = " + URLDecoder.decode(bp.sessionId, "UTF-8")+bp.status);
					URLSessionId = URLDecoder.decode(bp.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				List<LocalHeartElec> localRecords = new ArrayList<LocalHeartElec>();
				//需要传sessionId， 然后去数据库查看有相同的就保持未发送状态2，等网络恢复时重发
				LocalHeartElec localRecord = null;
				localRecords = LocalHeartElecTable.getInstance(
						getApplicationContext()).readLocalHeartElec(
						serviceNo);
				if (localRecords.size() <= 0) {
					return;
				} else {
					for (int i = 0; i < localRecords.size(); i++) {
						localRecord = new LocalHeartElec();
						Log.e("HeartElec callback", "MyID= " + localRecords.get(i).getId()+" URl="+URLSessionId);
						if (localRecords.get(i).getId().equals(URLSessionId)){
							
							localRecords.get(i).setSend_statu((byte) 2);
							LocalHeartElecTable.getInstance(getApplicationContext()).updateState(localRecords.get(i));
						}
					}
				}
			}
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A transport failure leaves row statuses as they were, so unsent rows stay 2; the
			// flags are reset so a later network change can retry.
			super.onFailure(t, errorNo, strMsg);
			sendagain_statu = true;
			sendHeartSta = true;
			statue=false;
		}
	}
	
	public void send_heart_again() {
		// Posts the saved heart_data again without a session id; CallBackAgain handles the reply.
		BaseParam bp = new BaseParam();
		bp.putService("SEND_ECG_DATA_CH");
		bp.putInfo(heart_data);

		AToolHttp atool = new AToolHttp();
		atool.post("http://203.0.113.10:28030/api/mCloud?", bp, new CallBackAgain());
	}
	private class CallBackAgain extends AjaxCallBack<String> {
		
		@Override
		public void onSuccess(String t) {
			// On success a toast and a Disease row are written, updateState gets a new record
			// carrying only status 1, and heart_data is cleared; otherwise the resend flag is set
			// again.
			BaseParser bp = new BaseParser() {
			};
			bp.parser(t);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(HeartElecActivity.this, "数据重发成功");
				Disease noti = new Disease();
				noti.setType(2);
				noti.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
				DiseaseTable dt = DiseaseTable.getInstance(getApplicationContext());
				dt.writeDisease(noti);
				LocalHeartElec localBP = new LocalHeartElec();
				localBP.setSend_statu((byte) 1);
				LocalHeartElecTable.getInstance(
						HeartElecActivity.this.getApplicationContext()).updateState(
						localBP);
				heart_data=null;
				sendagain_statu = false;
			} else {
				sendagain_statu = true;
			}
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			sendagain_statu = true;
		}
	}
	
	void Init_Bluetooth() {
		// Any non-zero result is treated as no Bluetooth hardware.
		int data = HEBluetoothManager.Check_Bluetooth_Exist(this);
		if (data != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
	}
		
	public static void  SendCommandByBluetooth(byte[] pBuf)
	{
		// The timeout timer starts only when the link is up, so a write on a closed link arms no
		// timer.
		HEBluetoothManager.WriteToBluetoothDevice(pBuf);
		
		if(HEBluetoothManager.IsBluetoothConnected()){
			HEBluetoothManager.Start_Timer_Out();
		}
	}
	
	public void dismissDialog() {
		// The helper is dropped after dismissal, which is why onHandleMessage rebuilds it when
		// needed.
		if (mProgressDialogHelper != null) {
			mProgressDialogHelper.dismissDialog();
		}
		mProgressDialogHelper = null;
	}
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// Dialogs and the Bluetooth link close first, then receivers go, the playback loop is
		// stopped, Wi-Fi is turned back on when EcgInstance reports status 2, and the observer is
		// removed.
		dismissDialog();
		HEBluetoothManager.Close_Bluetooth_Server();
		super.onDestroy();
		unregisterReceiver(resultReceiver);
		flag_time_thread = false;
		if(2 == instance.getmNetWorkStatusWiFi()){
			instance.settingWifi(true);
		}
		instance.delEcgObserver(this);
		unregisterReceiver(pushMessageReceiver);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refusals are reported as state 13, which closes the link and shows the message with a
		// button.
		int fail = 13; 
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// A device was chosen in the list, so the Bluetooth connection starts.
				HEBluetoothManager.Connect_To_Server();
			}else{
				instance.notifyEcgState(fail, "未找到已配对的蓝牙设备，请配对后，重新测量！");
			}
			break;
		case 1://蓝牙没打开
			if (resultCode == RESULT_OK) {
				// Bluetooth was just enabled, so the device list follows with request 0.
				Intent serverIntent = new Intent(HeartElecActivity.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, 0);
			}else{
				instance.notifyEcgState(fail, "请打开蓝牙，重新测量！");
			}
			break;
		default:
			break;
		}
	}
	private void initIds(){
		back_id = Utils.getIdByName(getApplicationContext(), "hwyl_rl_back", "id");
		history_id = Utils.getIdByName(getApplicationContext(), "hwyl_btnHearthistory", "id");
	}
	@Override
	public void onClick(View v){
		// Compares ids resolved by name in initIds, because the resources are looked up by name
		// and not by constants.
		if(v.getId() == back_id){
			finish();
		}else if(v.getId() == history_id){
			Intent mIm = new Intent(HeartElecActivity.this,HeartHistoryRecordActivity.class);
			startActivity(mIm);
		}
	}
	/********BH蓝牙的*************/
	public static void start(){
		// Static and depends on listArray and instance, which setupView and onCreate create first.
		listArray.clear();
		instance.notifyEcgState(15, "开始连接");
	}
	
	private void lookHeart(int average, String time) {
		
		// Uses the temp_ecg_total field; nothing opens when no measurement has finished.
		if(temp_ecg_total!=null){
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			String strEcgDataPro;
			if(mEcgDevice!=null){
				Gson gson = new Gson();
	 			// Data properties go in only for device types 0 and 1; their byte width picks how
	 			// the raw bytes are split into samples.
	 			strEcgDataPro=gson.toJson((EcgDataProFactory)mEcgDevice.getDataPro(),EcgDataProFactory.class);
	    		switch(mEcgDevice.getDeviceType()){
	    		case 0:
	    			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
	    			break;
	    		case 1:
	    			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
	    			break;
	    		default:
	    			break;
	    		}
	    		switch(((EcgDataProFactory)mEcgDevice.getDataPro()).getDataBytes()){
				case 2:
					short [] inputS16DataBuf;
					inputS16DataBuf=null;
					// Two bytes per sample, passing byte i+1 then byte i to DataUtil.getU16Value;
					// 6 bytes give 3 shorts, so the length is expected to be a multiple of 2.
					if(temp_ecg_total!=null&&2<=temp_ecg_total.length){
		               inputS16DataBuf = new short[temp_ecg_total.length / 2];
		               for(int i = 0,j=0;i<temp_ecg_total.length;i+=2){
		       			inputS16DataBuf[j++] = (short) DataUtil
		       				 .getU16Value(temp_ecg_total[i+1],temp_ecg_total[i+0]);
		       		}
					}
		       		Log.i("ECG", " temp_ecg_total = "+temp_ecg_total.length+"  inputS16DataBuf = "+inputS16DataBuf.length);
		       		mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
					break;
				case 4:
					int [] inputS32DataBuf=null;
					// Four bytes per sample, passed from byte i+3 down to byte i; 8 bytes give 2
					// ints, so the length is expected to be a multiple of 4.
					if(temp_ecg_total!=null&&4<=temp_ecg_total.length){
		               inputS32DataBuf = new int[temp_ecg_total.length / 4];
		               for(int i = 0,j=0;i<temp_ecg_total.length;i+=4){
		       			inputS32DataBuf[j++] = DataUtil
		       				 .getU32Value(temp_ecg_total[i+3],temp_ecg_total[i+2],temp_ecg_total[i+1],temp_ecg_total[i+0]);
		       		}
					}
					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
					break;
				default:
					// Any other width sends the raw bytes unchanged.
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);
					break;
				}
	    	
			}
			// The average goes as text, next to the record time and ifTranslation "0".
			mBundle.putString("heartRate", new StringBuilder(String.valueOf(average)).toString());
			mBundle.putString("recordTime", time);
			mBundle.putString("ifTranslation", "0");//0表示不需要翻译
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(HeartElecActivity.this, EcgDetailsActivity.class);
			startActivity(serverIntent);
		}
	}
	boolean isFirst = true;
	
	private void lookHeart(byte[] temp_ecg_total,String strEcgDataPro,int dataBytes, int average, String time) {
		// Same extras as the field-based version, but bytes, data properties and sample width come
		// from the caller; the ECG extras are added only while mEcgDevice is set.
		if(temp_ecg_total!=null){
			Log.i("ECGHart"," temp_ecg_total1 = "+temp_ecg_total.length);
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			if(mEcgDevice!=null){
	    		mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
	    		switch(dataBytes){
				case 2:
					short [] inputS16DataBuf;
					inputS16DataBuf=null;
					if(temp_ecg_total!=null&&2<=temp_ecg_total.length){
		               inputS16DataBuf = new short[temp_ecg_total.length / 2];
		               for(int i = 0,j=0;i<temp_ecg_total.length;i+=2){
		       			inputS16DataBuf[j++] = (short) DataUtil
		       				 .getU16Value(temp_ecg_total[i+1],temp_ecg_total[i+0]);
		       		}
					}
		       		Log.e("ECG", " temp_ecg_total = "+temp_ecg_total.length+"  inputS16DataBuf = "+inputS16DataBuf.length);
		       		mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
					break;
				case 4:
					int [] inputS32DataBuf=null;
					if(temp_ecg_total!=null&&4<=temp_ecg_total.length){
		               inputS32DataBuf = new int[temp_ecg_total.length / 4];
		               for(int i = 0,j=0;i<temp_ecg_total.length;i+=4){
		       			inputS32DataBuf[j++] = DataUtil
		       				 .getU32Value(temp_ecg_total[i+3],temp_ecg_total[i+2],temp_ecg_total[i+1],temp_ecg_total[i+0]);
		       		}
					}
					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
					break;
				default:
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);
					break;
				}
	    		
			}
			mBundle.putString("heartRate", new StringBuilder(String.valueOf(average)).toString());
			mBundle.putString("recordTime", time);
			mBundle.putString("ifTranslation", "0");//0表示不需要翻译
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(HeartElecActivity.this, EcgDetailsActivity.class);
			startActivity(serverIntent);
		}
	}
	
	private void settingWifi(boolean flag){
		WifiManager manager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		// Only changes Wi-Fi when its state differs from the request.
		if (manager.isWifiEnabled() != flag) {
			manager.setWifiEnabled(flag);
		}
	}
	private void LocalDownHeart(byte[] temp_ecg_total,String deviceTypes,String strEcgDataPro,String heartRate,String measureTime){
		if(temp_ecg_total!=null){
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
				// Raw bytes are always passed as a byte array here, whatever the sample width.
				mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);
			if(mEcgDevice!=null){
	    		switch(mEcgDevice.getDeviceType()){
	    		case 0:
	    			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
	    			break;
	    		case 1:
	    			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
	    			break;
	    		default:
	    			break;
	    		}
			}
			
			// The proposal text is sent empty and no translation flag is added.
			mBundle.putString("diaproposedata", "");
			mBundle.putString("heartRate", heartRate);
			mBundle.putString("recordTime", measureTime);
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(HeartElecActivity.this, EcgDetailsActivity.class);
			startActivity(serverIntent);
		}
	}
	class BroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles two actions: finished reception, which builds and stores a record, and
			// connectivity changes, which may resend unsent rows.
			String action = intent.getAction();

			if (action.equals("receive finish")) {
				if (intent.getStringExtra("receive_data_msg").equals(
						"receive data valid")){
					// Total size is the sum of all frame lengths; with no frames or only empty
					// ones the handler returns without saving.
					int total_frame = listArray.size();
					int i;
					int j;
					int k;
					int average = 0;
					int m = 0;
					int frame = 0;
			
					int dataLength = 0;
					temp_ecg_total = null;
					byte[] alarmList = null;
					
					if (total_frame != 0)
					{
						for (i = 0; i < total_frame; i++)
						{
							dataLength += listArray.get(i).GetECG_Byte().length;
						}
					}
					else
					{
						return ;
					}
					
					if (dataLength != 0){
						temp_ecg_total = new byte[dataLength];
					}else{
						return ;
					}
					
					//将队列中保存的每个帧数据拷贝到 temp_ecg_total 的数组中
					i = 0;
					// Frames are copied in order and their heart rates summed; 3 frames of 250
					// bytes with rates 70, 72 and 74 give 750 bytes and a sum of 216.
					m = 0;
					for (j = 0; j < total_frame; j++)
					{
						frame++;
						average += listArray.get(j).GetHeartBeat();
						
						
						// 暂时只取第一组报警
						byte[] tmpAlarmList = listArray.get(j).getAlarmList();
						// Only the first frame with an alarm list is kept; later lists are
						// ignored.
						if (alarmList == null && tmpAlarmList != null){
							alarmList = new byte[tmpAlarmList.length];
							System.arraycopy(tmpAlarmList, 0, alarmList, 0, tmpAlarmList.length);
						}
							
						for (k = 0; k < listArray.get(j).GetECG_Byte().length; k++)
						{
							temp_ecg_total[m++] = listArray.get(j).GetECG_Byte()[k];
						}
					}
					// The queue is emptied here so the next measurement starts without these
					// frames.
					listArray.clear();
					String diagnoseInfo= parseDiagnoseInfo(alarmList);
					byte[] temp_ecg=temp_ecg_total;
					// Base64 text is URL-encoded as UTF-8 before it is stored and sent as heart
					// data.
					String strTmp = Base64.encode(temp_ecg);
					String ECG=null;
					try {
						ECG = URLEncoder.encode(strTmp,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					boolean bRxSuccess=true;
					if(bRxSuccess){//接收数据成功
						try {
							// Turns Wi-Fi back on, posts state 14, which closes the link and the
							// ticker, and then closes the processing dialog and its timer.
							instance.settingWifi(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						instance.getmNetWorkStatusMobile();
						instance.notifyEcgState(14, "接收成功！");
						HeartElecActivity.this.dissProgressDialog();
					}else {//接收数据超时
						instance.notifyEcgState(13, "接收超时，请重新测试");
					}
					// Copied into finals so the delayed runnable can use them.
					final String ecgData = ECG;
					final int heartRateSum = average;
					// saved and shown 4 s later, posted so that the receiver does not hold the screen
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								Gson gson = new Gson();
								String strEcgDataPro = gson.toJson((EcgDataProFactory)mEcgDevice.getDataPro(),EcgDataProFactory.class);
								// Integer division over the frame count: 216 over 3 frames is 72,
								// and 215 would also give 71.
								int average = heartRateSum / total_frame;
						
								//保存数据
								LocalHeartElec msg = new LocalHeartElec();
								msg.setServiceNo(serviceNo);
								msg.setUserSeq(userSeq);
								msg.setHeartRate(average);
								msg.setGroupNo(test_time_of_today);
								msg.setHeartData(ecgData);
								msg.setDeviceType(HEBluetoothManager.BtDeviceClassType);
								msg.setDiagnoseInfo(diagnoseInfo);
								msg.setHeartDrawPro(strEcgDataPro);
								// The id is the current time as text; sendBP2Net parses it with
								// DateTimeChange's pattern to set the measurement time.
								msg.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
								// Saved as 2, not yet sent, so an upload attempt happens even when
								// the network is down now.
								msg.setSend_statu((byte)2);
								msg.setDataTypes(((EcgDataProFactory)mEcgDevice.getDataPro()).getDataBytes());
								msg.setTempecgtotal(temp_ecg_total);
								msg.setIfTranslation("0");
								Log.e("XXX", "id: " + msg.getId());
								LocalHeartElecTable.getInstance(getApplicationContext()).save(msg);
								Log.i("HeartElec", "LocalHeartElec save");
								lookHeart(temp_ecg_total, msg.getHeartDrawPro(), ((EcgDataProFactory)mEcgDevice.getDataPro()).getDataBytes(), average, msg.getId());
								// The list is reread after saving so sendLocalData sees the new
								// row.
								localRecords = LocalHeartElecTable.getInstance(getApplicationContext()).readLocalHeartElec(serviceNo, userSeq);
								sendLocalData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 4000);
				}
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();    
				// Runs only when a network is up, at most once per waitTime, and only when no
				// resend is in flight; events at 0 ms and 3000 ms run once, one at 6000 ms runs
				// again.
				if(info != null && info.isAvailable()) {
					long currentTime = System.currentTimeMillis();
					if(currentTime - touchTime >= waitTime) {
						touchTime = currentTime;
						if (sendHeartSta && !statue) {//周期性没有发送出去的再发一次
							sendHeartData();
						}
					}
				}
			}
		} 
	}
	BroadcastReceiver resultReceiver;
	
	private void SyncNet2Local(){
		key = "heart_" + serviceNo + "_"
				+ userSeq;
		SharedPreferences sp = getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		// An empty value means no sync has succeeded yet, so the whole history from a fixed early
		// start is fetched.
		String startTime = sp.getString(key, "");
		endTime = System.currentTimeMillis() + "";
		
		if (StringHelper.isText(startTime)) {
			// After a successful sync, the request starts at the stored time and ends at a fixed
			// far-future time.
			requestData(startTime, new StringBuilder(String.valueOf(DateTimeFormatter.formatAsStringDateTime2("2100-01-01 00:00:00").getTime())).toString());

		} else {
		requestData("1990-01-01 00:00:00", endTime);
		}
	}

	public void requestData(String startTime, String endTime) {
		Log.e(TAG, "requestdata。。。");
		// The loading dialog stays open until SyncCallBack dismisses it on success or failure.
		mProgressDialogHelperRequest.showLoading("正在加载数据，请稍后...");
		HealthListModel mHealth_Health_ListClass = new HealthListModel(this);
		mHealth_Health_ListClass.setServiceNo(serviceNo);
		mHealth_Health_ListClass.setUserSeq(userSeq);
		mHealth_Health_ListClass.SetBeginDateTime(DateTimeFormatter.formatDateNoHour(startTime));
		// endTime must be millisecond text, since it is parsed with Long.parseLong before
		// formatting.
		mHealth_Health_ListClass.SetEndDateTime(DateTimeFormatter.formatNextTime(DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(endTime))));
		// -1 is sent as the per-page record limit.
		mHealth_Health_ListClass.SetMaxRecordPer(-1);
		Gson gson = new Gson();
		String strJson = gson.toJson(mHealth_Health_ListClass,
				HealthListModel.class);
		BaseParam bp1 = new BaseParam();
		bp1.putService("GET_HEARTLIST");
		bp1.putInfo(strJson);
		AToolHttp atool1 = new AToolHttp();
		atool1.post("http://203.0.113.10:28030/api/mCloud?", bp1, new SyncCallBack());
	}

	private class SyncCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Log.e("XXX", t);
			mProgressDialogHelperRequest.dismissDialog();
			HealthListParser parser = new HealthListParser();
			mData = (List<HeartRecord>) parser.parser(t);
			// The stored start time moves forward only after a successful, non-empty reply; an
			// empty reply keeps the old start so the next sync retries the range.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Collections.sort(mData);
					if (mData != null && mData.size() > 0) {
						SharedPreferences sp=getSharedPreferences("config", Activity.MODE_PRIVATE);
						sp.edit().putString(key,DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(endTime))).commit();
					}
				for (HeartRecord heartRecord : mData) {
					// Rows are matched by measurement time: new ones are inserted as sent (1),
					// existing ones get status, proposal, record id and translation state;
					// heartRate must be integer text.
					if (!LocalHeartElecTable.getInstance(getApplicationContext()).isExists(heartRecord.measurementTime)) {
						LocalHeartElec msg = new LocalHeartElec();
						msg.setServiceNo(heartRecord.serviceNo);
						msg.setUserSeq(heartRecord.userSeq);
						msg.setId(heartRecord.measurementTime);
						msg.setSend_statu((byte)1);
						msg.setRecordId(heartRecord.recordId);
						msg.setHeartRate(Integer.valueOf(heartRecord.heartRate));
						msg.setIfTranslation(heartRecord.ifTranslation);
						msg.setPropose(heartRecord.diaPropose);
						LocalHeartElecTable.getInstance(getApplicationContext()).save(msg);
					}else{
						LocalHeartElec msg = new LocalHeartElec();
						msg.setPropose(heartRecord.diaPropose);
						msg.setId(heartRecord.measurementTime);
						msg.setSend_statu((byte)1);
						msg.setRecordId(heartRecord.recordId);
						msg.setIfTranslation(heartRecord.ifTranslation);
						LocalHeartElecTable.getInstance(getApplicationContext()).updateStateAndPropose(msg);
					}
				}
			}
			
			// Runs even on a failed status, so the list and pending uploads use whatever the local
			// table holds.
			BpHistory();
			sendLocalData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelperRequest.dismissDialog();
			// The toast wording depends on whether a network is available.
			if(NetworkHelper.isNetworkAvailable(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "请求服务器失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "请求服务器失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			// On failure the local history is still shown and unsent rows are still tried.
			BpHistory();
			sendLocalData();
		}
	}
	/************************加载本地记录***************************/
	private void BpHistory() {
		// Rows are built from the local table in reverse order and then sorted newest first by
		// their id time.
		localRecords=LocalHeartElecTable.getInstance(getApplicationContext()).readLocalHeartElec(serviceNo,userSeq);
		list.clear();
		//排序显示,服务器上的数据不是按照月份查询的，有可能是乱序的,翻译状态也会乱,成功后的数据都是在缓存来里面,更新过
		for (int i = localRecords.size() - 1; i >= 0; i--) {
			HeartHistoryListData heartListData = new HeartHistoryListData();
			heartListData.idTime = localRecords.get(i).getId().trim();
			heartListData.heartRate = new StringBuilder(
					String.valueOf(localRecords.get(i).getHeartRate()))
					.toString();
			heartListData.recordId = localRecords.get(i).getRecordId();
			heartListData.ifTranslation = localRecords.get(i).getIfTranslation();// @"1":翻译中,@"2":翻译过了，// @"0":没有翻译
			heartListData.temp_ecg_total=localRecords.get(i).getTempecgtotal();
			heartListData.strEcgDataPro=localRecords.get(i).getHeartDrawPro();
			heartListData.dataBytes=localRecords.get(i).getDataTypes();
			heartListData.propose=localRecords.get(i).getPropose();
			list.add(heartListData);
		}
		
		// 按照列表数据表的id号最新记录置顶显示
		Collections.sort(list, new Comparator<HeartHistoryListData>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public int compare(HeartHistoryListData arg0,
					HeartHistoryListData arg1) {
				// A pair with an empty time always returns 1; otherwise a later time comes first,
				// so A after B gives -1.
				if (arg0.idTime.equals("") || arg1.idTime.equals("")) {
					return 1;
				} else {

					Long longTime1 = DateTimeFormatter.formatAsStringDateTime2(arg0.idTime).getTime();

					Long longTime2 = DateTimeFormatter.formatAsStringDateTime2(arg1.idTime).getTime();

					long d = longTime1 - longTime2;
					if (d >= 0) {
						if (d > 0) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return 1;
					}
				}
			}
		});
		HeartAdapter.addList(list);
		HeartAdapter.notifyDataSetChanged();
		// The list sits inside a ScrollView, so its height is set from its children to show all
		// rows.
		Utils.setListViewHeightBasedOnChildren(mListView);
		// With no rows the list is hidden and the tip view shown, and the reverse otherwise.
		if (list.size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(Utils.getIdByName(getApplicationContext(), "tv_tip", "id")).setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			findViewById(Utils.getIdByName(getApplicationContext(), "tv_tip", "id")).setVisibility(View.GONE);
		}
		// Scrolls back to the top after each refresh.
		scrollview.smoothScrollTo(0, 0);
	}
	private void BpHistory2() {
		// Same build and sort as BpHistory but without the tip toggle or scroll reset, used when
		// the screen resumes.
		localRecords=LocalHeartElecTable.getInstance(getApplicationContext()).readLocalHeartElec(serviceNo,userSeq);
		list.clear();
		//排序显示,服务器上的数据不是按照月份查询的，有可能是乱序的,翻译状态也会乱,成功后的数据都是在缓存来里面,更新过
		for (int i = localRecords.size() - 1; i >= 0; i--) {
			HeartHistoryListData heartListData = new HeartHistoryListData();
			heartListData.idTime = localRecords.get(i).getId().trim();
			heartListData.heartRate = new StringBuilder(
					String.valueOf(localRecords.get(i).getHeartRate()))
					.toString();
			heartListData.recordId = localRecords.get(i).getRecordId();
			heartListData.ifTranslation = localRecords.get(i).getIfTranslation();// @"1":翻译中,@"2":翻译过了，// @"0":没有翻译
			heartListData.temp_ecg_total=localRecords.get(i).getTempecgtotal();
			heartListData.strEcgDataPro=localRecords.get(i).getHeartDrawPro();
			heartListData.dataBytes=localRecords.get(i).getDataTypes();
			heartListData.propose=localRecords.get(i).getPropose();
			list.add(heartListData);
		}
		
		// 按照列表数据库的id号最新记录置顶显示
		Collections.sort(list, new Comparator<HeartHistoryListData>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public int compare(HeartHistoryListData arg0,
					HeartHistoryListData arg1) {
				if (arg0.idTime.equals("") || arg1.idTime.equals("")) {
					return 1;
				} else {

					Long longTime1 = DateTimeFormatter.formatAsStringDateTime2(arg0.idTime).getTime();

					Long longTime2 = DateTimeFormatter.formatAsStringDateTime2(arg1.idTime).getTime();

					long d = longTime1 - longTime2;
					if (d >= 0) {
						if (d > 0) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return 1;
					}
				}
			}
		});
		HeartAdapter.addList(list);
		HeartAdapter.notifyDataSetChanged();
		Utils.setListViewHeightBasedOnChildren(mListView);
	}
	/**
	 * Request body for the history call; Gson writes these public fields under their own names
	 * next to BaseRequest2's.
	 */
	public class HealthListModel extends BaseRequest2 {
		public HealthListModel(Context context) {
			super(context);
		}
		public String beginDateTime;
		public String endDateTime;
		public int maxRecordPer;
		

		public String GetBeginDateTime() {
			return beginDateTime;
		}

		public void SetBeginDateTime(String beginDateTime) {
			this.beginDateTime = beginDateTime;
		}

		public String GetEndDateTime() {
			return endDateTime;
		}

		public void SetEndDateTime(String endDateTime) {
			this.endDateTime = endDateTime;
		}

		public int GetMaxRecordPer() {
			return maxRecordPer;
		}

		public void SetMaxRecordPer(int maxRecordPer) {
			this.maxRecordPer = maxRecordPer;
		}
	}
	
	/**
	 * Upload body; Gson uses these field names as JSON keys, so renaming a field changes what the
	 * server receives.
	 */
	public class HeartBeatModel {
		public String diagnosis;
		public String ifException;
		public String measurementTime;
		public String deviceType;
		public String diagnoseInfo;
		public String heartRate;
		public String serviceNo;
		public int userSeq;
		public String sendWay;
		public String onlySendHR;
		public String heartDataForm;
		public String groupNo;
		public String heartData;
		public String heartDrawPro;
		/**
		 * Both senders set pack count and pack order to 1, so one record is sent as a single pack.
		 */
		public int packNum;
		public int packSeq;

		public String getDiagnosis() {
			return diagnosis;
		}

		public void setDiagnosis(String diagnosis) {
			this.diagnosis = diagnosis;
		}

		public String getIfException() {
			return ifException;
		}

		public void setIfException(String ifException) {
			this.ifException = ifException;
		}

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}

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
		public String getHeartDrawPro() {
			return heartDrawPro;
		}

		public void setHeartDrawPro(String heartDrawPro) {
			this.heartDrawPro = heartDrawPro;
		}
	}
	
	class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Closes the dialog and shows the no-data toast on the first tick with under 2000 ms
			// left; onFinish does nothing.
			if (millisUntilFinished < 2000) {
				dissProgressDialog();
				showDisplay();
			} else {
				String.valueOf((int) (millisUntilFinished / 1000));
			}
		}
	}
	
	private void sendLocalData(){
		// Needs a network and a prior local read; each row still marked 2 is posted separately,
		// and its reply is matched back by session id.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())&&localRecords != null) {
			for(LocalHeartElec record : localRecords){
				if(record.getSend_statu() == 2){
					sendBP2Net(record);
				}
			}
		}
	}
	
	private void sendBP2Net(LocalHeartElec msg) {
		// Same payload as Send_HeartBeatData, built from a stored row with pack count and order 1.
		HeartBeatModel bLCJHeartBeatDataSaveClass = new HeartBeatModel();
		bLCJHeartBeatDataSaveClass.SetServiceNo(msg.getServiceNo());
		bLCJHeartBeatDataSaveClass.SetUserSeq(msg.getUserSeq());
		bLCJHeartBeatDataSaveClass.SetSendWay("0");
		bLCJHeartBeatDataSaveClass.SetHeartRate(msg.getHeartRate() + "");
		bLCJHeartBeatDataSaveClass.SetOnlySendHR("0");
		bLCJHeartBeatDataSaveClass.SetHeartDataForm("1");
		bLCJHeartBeatDataSaveClass.SetGroupNo(msg.getGroupNo() + "");
		bLCJHeartBeatDataSaveClass.SetPackNum(1);
		bLCJHeartBeatDataSaveClass.SetPackSeq(1);
		bLCJHeartBeatDataSaveClass.SetHeartData(msg.getHeartData());
		bLCJHeartBeatDataSaveClass.setHeartDrawPro(msg.getHeartDrawPro());
		
		try {
			// The row id is parsed as the measurement time; when it does not parse, the time is
			// left null.
			bLCJHeartBeatDataSaveClass.setMeasurementTime((DateTimeChange(msg.getId()).getTime()) + "");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		if (msg.getDeviceType() != null) {
			bLCJHeartBeatDataSaveClass.setDeviceType(msg.getDeviceType());
		} else {
			bLCJHeartBeatDataSaveClass.setDeviceType("");
		}
		if (msg.getDiagnoseInfo() != null) {
			bLCJHeartBeatDataSaveClass.setDiagnoseInfo(msg.getDiagnoseInfo());
		} else {
			bLCJHeartBeatDataSaveClass.setDiagnoseInfo("");
		}
		bLCJHeartBeatDataSaveClass.setDiagnosis(heartRate(msg.getHeartRate() + ""));
		bLCJHeartBeatDataSaveClass.setIfException(heartIfException(msg.getHeartRate()));
		Gson gson = new Gson();
		String gs = gson.toJson(bLCJHeartBeatDataSaveClass,
				HeartBeatModel.class);
		System.out.println("sendData=" + gs);
		BaseParam bp = new BaseParam();
		// The row id is sent as session id so CallBack can find and mark this row.
		bp.put("sessionId", msg.getId());
		bp.putService("SEND_ECG_DATA_CH");
		bp.putInfo(gs);
		heart_data = gs;
		sendagain_statu = false;
		AToolHttp atool = new AToolHttp();
		atool.post("http://203.0.113.10:28030/api/mCloud?", bp, new CallBack());
	}
	
	class testClass{
		int id;
		String name;
		public int getId(){
			return id;
		}
		public void setId(int id){
			this.id = id;
		}
		public String getName(){
			return name;
		}
		public void setName(String name){
			this.name = name;
		}
	}
}
