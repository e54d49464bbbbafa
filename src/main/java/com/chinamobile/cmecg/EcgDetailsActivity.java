package com.chinamobile.cmecg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.manager.ActionBarManager;
import com.chinamobile.cmecg.mod.MenuItemData;
import com.chinamobile.cmecg.parser.MyServiceListParser;
import com.chinamobile.cmecg.utils.Utils;
import com.chinamobile.cmecg.view.MySeekbarHeart;
import com.chinamobile.cmecg.view.MyTextView2;
import com.google.gson.Gson;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.CommonClass;
import com.solmeza.ecg.core.EcgDataProFactory;
import java.util.ArrayList;
import java.util.List;

// Shows a recorded ECG graph together with its diagnosis and heart rate.
public class EcgDetailsActivity extends Activity implements View.OnClickListener {

  	private static final String TAG = "EcgDetailsActivity";
  	private SurfaceView sfv; //绘图
    private SurfaceHolder sfh;
    private Canvas canvas;  //绘图
    private int LCD_HEIGHT, LCD_WIDTH;
    private static final float SCREEN_HEIGHT_RATE = 1.0f;
    private byte[] buffer;
    private short[] inputS16DataBuf;
    private int[] inputS32DataBuf;
    private LinearLayout requsetLayout;
    float[] mMultiLeadEcgPointBuf;
    public final static boolean ENABLE_DATA_DATE_TIME = false;
    public final static int DISPLAY_OEM_FENGTUO = 0;

    final private static int MENU_ID_VOLTAGE_GAIN = 0;
    final private static int MENU_ID_SPEED = 1;
    final private static int MENU_ID_ZOOM = 2;
    final private static int MENU_ID_ABOUT = 3;
    private static int mScreenDragOffsetPiexNum;

    private final static double EXTRA_SCALE = 1.1;

    /**
     * These record fields are static, so they outlive the instance. The restore branch of onCreate
     * does not reassign them, so they keep the values read on the last first launch.
     */
    private static String heartRate;

    private static String recordId;

    private static String recordTime;

    private static String ifTranslation;

    private static int mEarseSpaceDataNum = 0;

    private TextView text_heartRate_display,
            text_heartTime_display;
    private MyTextView2 text_diaPropose;
    private MyTextView2 text_heartRate;
    private Button requestHeartPd;

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back on
     * recreation.
     */
    private final static String CURRENT_DISPLAY_ECG_DATA_INDEX = "EcgDataIndex";
    private final static String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN = "EcgParaVoltageGain";
    private final static String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM = "EcgParaVoltageZoom";
    private final static String CURRENT_DISPLAY_ECG_PARA_TIME_SPEED = "EcgParaTimeSpeed";
    private final static String CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER = "EcgParaLeadOrder";

    private final static String GET_ECG_DATA = "EcgData";

    private boolean m_bEcgPlayerStatus = false;
    private int m_EcgPlayerStep = 10;
    private static final int UNDPATE_ECG_MSG_ID     = 0;
    private static final int ACTIVITY_FINISH_MSG_ID = 1;
    static final int CNT_UPDATE_ECG = 20;

    public final static boolean ENABLE_ECG_PLAYER = false;
    private float[][] mEcgPlayerDataBuf;

    private int m1mmSpacePixNum;
    private static int ECG_GRAPH_ERASE_WIDTH = 10;
    private byte mScreenDiretion;
    /**
     * States held in mScreenDiretion. The handler returns it to SCREEN_DIRETION_NONE once a drag
     * has been applied.
     */
    private final static byte SCREEN_DIRETION_NONE = 0;
    private final static byte SCREEN_DIRETION_INIT = 1;
    private final static byte SCREEN_DIRETION_SCREEN_CHANGED = 2;
    private final static byte SCREEN_DIRETION_LEFT = 3;
    private final static byte SCREEN_DIRETION_RIGHT = 4;
    private final static byte SCREEN_DIRETION_LEFT_DRAG = 5;
    private final static byte SCREEN_DIRETION_RIGHT_DRAG = 6;
    private final static byte SCREEN_DIRETION_UP = 7;
    private final static byte SCREEN_DIRETION_DOWN = 8;
    private final static byte SCREEN_DIRETION_HORIZONTAL_ZOOM = 9;
    private final static byte SCREEN_DIRETION_VERTICAL_ZOOM = 10;
    private final static byte SCREEN_DIRETION_AUTO_PLAYER = 11;
    private float mScreenDragOffset;

    private static String diaPropose;

    private int lslDataLen;
    private int serviceItemRemain;
    private int mEcgDisplayBufLength;
    private int mTouchCnt;
    private boolean isFind;

    
    //以下为多点触摸缩放变量
    private final int ITEM_MORE = 1 + 10;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private int mMode = NONE;
    private int mBakMode = NONE;
    private PointF prev = new PointF();
    private PointF mCurrPoint = new PointF();
    private PointF mBakPoint = new PointF();
    private PointF mid = new PointF();
    private float dist = 1f;
    private boolean mIsMore = true;
    boolean bDataOverFlag;

    private boolean mbRetrunThread = false;
    private boolean mbEnableDrawEcg = false;
   
    private EcgDataProFactory mEcgDataPro;
    private ComEcgClass mComEcgClass;
    private int lslecgId = -1;
    private int[] lpslDataBuf = null;
    private DisplayEcgThread mDisplayEcgThread;
    private ProgressDialog progressBar;
    private boolean mbEnableDisplayTime = false;

    private Rect mRect = new Rect();
    private Rect mOldRect = new Rect();
    private Paint mPaint = new Paint();
    private String mstrEcgDataPro;//心电数据的属性 Json

    private int mslCurrDisplayEcgDataIndex = -1;

    private AlertDialog mProDialog;
    private AlertDialog mProUpDialog;

    private View mMenuView;
    private PopupWindow mPopupWindow;
    private GridView mMenuGrid;
    ProgressDialog mProgressDialog;
    MenuItemData mMenuItemData1;
    MenuItemData mMenuItemData2;

    static final int THREAD_TIMER_VALUE = 10;//频率线程时间间隔ms;

    int mDeviceType;
    int mDisplayDeviceType;

    boolean mbVoltageGainChanged = false;
    private int mCurrentSelectVoltageGain = -1;
    boolean mbTimeSpeedChanged = false;
    private int mCurrentSelectTimeSpeed = -1;
    boolean mbVoltageZoomChanged = false;
    private int mCurrentSelectVoltageZoom = -1;
    boolean mbLeadOrderChanged = false;
    private int mCurrentSelectLeadOrder = -1;
    
    int mDisplayEcgVoltageGain;
    int mDisplayEcgVoltageZoom;
    int mDisplayEcgTimeSpeed;
    int mDisplayEcgLeadOrder;
    
    boolean mDebugEcgBaseLine = true;

    boolean mScreenChange = false;
    RadioGroup timeSpeedRadioGroup;
    RadioGroup voltageGainRadioGroup;
    RadioGroup voltageZoomRadioGroup;
    RadioGroup leadOrderRadioGroup;

    private MySeekbarHeart myVerticalSeekbar;

    private SeekBar heartPlusSeekBar1;

    private SeekBar heartPlusSeekBar2;

    private SeekBar heartPlusSeekBar3;

    private RelativeLayout heartPlusAnalysis;
    private LinearLayout diaProposeDisplay;

    List<MyServiceListParser.UserSProductRes> UserSProductResList = new ArrayList<MyServiceListParser.UserSProductRes>();

    private String serviceNo = "";
    private int userSeq = 0;
    private static final boolean ENABLE_DEBUG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_activity_ecg_details",
                "layout"));
        
        serviceNo = EcgCtronller.getEcgCtroller().serviceNo;
        // parseInt throws NumberFormatException when userSeq is null or not a decimal integer.
        userSeq = Integer.parseInt(EcgCtronller.getEcgCtroller().userSeq);
        initActionBar();
        mbRetrunThread = false;
        // Landscape gives the graph the full display height and portrait gives it a quarter. Any
        // other orientation value leaves LCD_HEIGHT at 0. For example, a portrait height of 1922
        // becomes 480 px because the division is integer.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight(); // LCD高度(全屏)
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight() * 1 / 4; // LCD高度(1/4)
        }
        LCD_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel count of one 1 mm small grid square, derived from the screen density.
        m1mmSpacePixNum = CommonClass.get1mmSpacePixNum(dm.densityDpi);//一小格的像素

        sfv = (SurfaceView) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_SurfaceView01",
                "id"));

        text_diaPropose = (MyTextView2) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_Text_diagResult",
                "id"));
        text_diaPropose.setMovementMethod(ScrollingMovementMethod.getInstance());

        text_heartRate = (MyTextView2) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_Text_diagRead",
                "id"));

        text_heartRate_display = (TextView) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_HeartRate_text",
                "id"));
        text_heartTime_display = (TextView) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_HeartTime_text",
                "id"));
        diaProposeDisplay = (LinearLayout) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_Text_propose",
                "id"));
        myVerticalSeekbar = (MySeekbarHeart) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_Heartcusvs",
                "id"));//心率显示
        requsetLayout = (LinearLayout) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_RequestLayout",
                "id"));
        requsetLayout.setVisibility(View.VISIBLE);

        requestHeartPd = (Button) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_Btn_request_id",
                "id"));
        requestHeartPd.setOnClickListener(this);

        heartPlusAnalysis = (RelativeLayout) findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_HeartPlusAnalysis02",
                "id"));
        heartPlusSeekBar3 = (SeekBar) heartPlusAnalysis.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_hmSeekBar03",
                "id"));
        // The three analysis bars are display-only; disabling them stops the user from dragging
        // them.
        heartPlusSeekBar3.setEnabled(false);
        heartPlusSeekBar2 = (SeekBar) heartPlusAnalysis.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_hmSeekBar02",
                "id"));
        heartPlusSeekBar2.setEnabled(false);
        heartPlusSeekBar1 = (SeekBar) heartPlusAnalysis.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_hmSeekBar01",
                "id"));
        heartPlusSeekBar1.setEnabled(false);
 
        
        mRect.left   = 0;
        mRect.top    = 0;
        mRect.right  = LCD_WIDTH;
        // With SCREEN_HEIGHT_RATE at 1.0, the drawing rectangle covers the full computed graph
        // height and the full display width.
        mRect.bottom = (int) (LCD_HEIGHT * SCREEN_HEIGHT_RATE);
        mScreenDiretion = SCREEN_DIRETION_NONE;
        mScreenDragOffset = 0;
        mTouchCnt = 0;
        bDataOverFlag = false;
        if (ENABLE_DEBUG) {
            Log.i(TAG, "LCD_HEIGHT = " + String.valueOf(LCD_HEIGHT) + ", LCD_WIDTH = " + String.valueOf(LCD_WIDTH));
        }
            
        // The timer thread object is created before the data checks, so it exists even if the
        // activity finishes early. It is not started here.
        mTimerThread = new TimerThread();

        Gson gson = new Gson();

        // On first launch the data comes from the Intent extras. A recreated activity reads the
        // same keys from the saved Bundle instead.
        if (savedInstanceState == null)//run in the first time
        {
            Bundle extras = getIntent().getExtras();
            mstrEcgDataPro = extras.getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
            diaPropose = extras.getString("diaproposedata");
            heartRate = extras.getString("heartRate");
            recordId = extras.getString("recordId");
            recordTime = extras.getString("recordTime");
            ifTranslation = extras.getString("ifTranslation");
            if (ENABLE_DEBUG) {
                Log.e(TAG, "diaPropose=" + diaPropose);
            }
            // An ifTranslation of "1" disables the request button. Null or any other value leaves
            // it enabled.
            if (ifTranslation != null && ifTranslation.equals("1")) {
                requestHeartPd.setEnabled(false);
                requestHeartPd.setText("已申请，请等待医生判读结果");
                requestHeartPd.setBackgroundColor(Color.GRAY);
            } else {
                requestHeartPd.setEnabled(true);
                requestHeartPd.setText("申请心电图判读");
            }
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            // An invalid property set ends the activity before anything is drawn. The return keeps
            // voDrawGraph from running.
            if (!mEcgDataPro.checkAllIsValid()) {
                finish();
                return;
            } else {
                // The sample width decides which extra type is read. Only one of buffer,
                // inputS16DataBuf and inputS32DataBuf is filled for a record.
                switch (mEcgDataPro.getDataBytes()) {
                    case 2:
                        inputS16DataBuf = extras.getShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                        break;
                    case 4:
                        inputS32DataBuf = extras.getIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                        break;
                    default: {
                        buffer = extras.getByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                        break;
                    }
                }
            }
            mScreenChange = false;//这个是判断从旧的界面显示的，横竖屏会回调此方法的。
        } else //恢复显示的数据
        {
            mstrEcgDataPro = savedInstanceState.getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            if (!mEcgDataPro.checkAllIsValid()) {
                finish();
                return;
            } else {
                switch (mEcgDataPro.getDataBytes()) {
                    case 2:
                        inputS16DataBuf = savedInstanceState.getShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                        break;
                    case 4:
                        inputS32DataBuf = savedInstanceState.getIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                        break;
                    default: {
                        buffer = savedInstanceState.getByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                        break;
                    }
                }
            }

            mslCurrDisplayEcgDataIndex = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_DATA_INDEX);
            // Marks this instance as restored from saved state, unlike the first-launch branch
            // above.
            mScreenChange = true;
            mDisplayEcgVoltageGain = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN);
            mDisplayEcgVoltageZoom = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM);
            mDisplayEcgTimeSpeed = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_TIME_SPEED);
            mDisplayEcgLeadOrder = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER);
        }
        voDrawGraph();
    }

    /**
     * ActionBar 左边的按钮 点击事件
     * */
    private void initActionBar() {
        ActionBarManager.getInstance().setActionBarLeftButton(
                EcgDetailsActivity.this, EcgDetailsActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The array type written here must match the one onCreate reads back for the same
        // getDataBytes value: 2 gives short[], 4 gives int[], and anything else gives byte[]. All
        // three share one key, so a mismatched type reads back as null.
        switch (mEcgDataPro.getDataBytes()) {
            case 2:
                outState.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
                break;
            case 4:
                outState.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
                break;
            default: {
                outState.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buffer);
                break;
            }
        }
        outState.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", mstrEcgDataPro);
        //SaveData
        outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_DATA_INDEX, mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex);
        outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN, mComEcgClass.mDrawEcgPara.mVoltageVal);
        outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_TIME_SPEED, mComEcgClass.mDrawEcgPara.mTimeSpeed);
        outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM, mComEcgClass.mDrawEcgPara.mVoltageZoom);
        outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER, mComEcgClass.mDrawEcgPara.mDisplayLeadOrder);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        if (ENABLE_DEBUG) {
            Log.i(TAG, "onDestroy()");
        }
        super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		if (ENABLE_DEBUG) {
            Log.i(TAG, "onPause()");
        }
		super.onPause();
	}

    private TimerThread mTimerThread;
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to the main
	 * looper and handleMessage runs on the UI thread.
	 */
	private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ENABLE_DEBUG) {
                Log.i(TAG, ":: handlerMessage");
            }
            switch (msg.what) {
                case UNDPATE_ECG_MSG_ID: {
                    // Acts only on a nonzero drag offset. Both comparisons are false for 0 and
                    // also for NaN, so neither of those triggers a redraw.
                    if (0 < mScreenDragOffset || 0 > mScreenDragOffset) {
                        // Converts the data for the pending drag direction before drawing is
                        // enabled.
                        ConvertEcgData2DisplayData(mScreenDiretion, true, false);
                        mbEnableDrawEcg = true;
                        if (ENABLE_DEBUG) {
                            Log.i(TAG, ":: case UNDPATE_ECG_MSG_ID");
                        }
                        mScreenDiretion = SCREEN_DIRETION_NONE;//将状态初始化 标示结束拖动
                        // Clearing the offset makes a repeated update message a no-op until a new
                        // drag sets an offset again.
                        mScreenDragOffset = 0;
                        // The next drag is measured from the backed-up point.
                        prev.set(mBakPoint);
                    }
                    break;
                }
                case ACTIVITY_FINISH_MSG_ID:
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
