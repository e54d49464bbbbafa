/*
 * Displays one recorded multi-lead ECG on a SurfaceView grid, next to the heart rate, the
 * diagnosis text and a button that asks a remote service for a doctor's reading. onCreate takes
 * the samples and a JSON property block from the intent or from saved state. voDrawGraph turns
 * them into per-lead sample rows, grid sizes and screen coordinates, all held in one ComEcgClass
 * instance. A DisplayEcgThread paints one screen of those coordinates whenever mbEnableDrawEcg is
 * set. Touch drags and a TimerThread post UNDPATE_ECG_MSG_ID messages, and the handler then
 * recomputes the visible window on the UI thread. The request button starts a chain of HTTP calls:
 * a quota query, an existence check, an upload of the locally stored record when the server lacks
 * it, then the reading application, with each callback updating the local record table and the
 * button.
 */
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.core.CommonClass;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.chinamobile.cmecg.db.Disease;
import com.chinamobile.cmecg.db.DiseaseTable;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.manager.ActionBarManager;
import com.chinamobile.cmecg.mod.MenuItemData;
import com.chinamobile.cmecg.packets.HeartIsExist;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.BaseParserDrug;
import com.chinamobile.cmecg.parser.MyServiceListParser;
import com.chinamobile.cmecg.utils.DateTimeFormatter;
import com.chinamobile.cmecg.utils.Utils;
import com.chinamobile.cmecg.view.MySeekbarHeart;
import com.chinamobile.cmecg.view.MyTextView2;
import com.google.gson.Gson;
import com.solmeza.ecg.core.ComEcgClass;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

// Shows a recorded ECG graph together with its diagnosis and heart rate.
/** 
 * 心电的详情页面
 */
@SuppressWarnings("unused")
public class EcgDetailsActivity extends Activity implements View.OnClickListener {

  	private static final String TAG = "EcgDetailsActivity";
  	/* 控件 */
  	private SurfaceView sfv; //绘图
    /**
     * Holder of sfv. Every frame the drawing thread paints starts with lockCanvas on it and ends
     * with unlockCanvasAndPost.
     */
    private SurfaceHolder sfh;
    /**
     * Non-null only from the moment StartDrawEcgHandle locks the surface until the drawing thread
     * posts the finished screen. TimerThread reads a non-null value as a frame in progress and
     * holds back its update message until this is null again.
     */
    private Canvas canvas;  //绘图
    /**
     * The width is always the full display width. The height is the full display height in
     * landscape and a quarter of it in portrait, both set in onCreate; any other orientation value
     * leaves the height at 0.
     */
    private int LCD_HEIGHT, LCD_WIDTH;
    private static final float SCREEN_HEIGHT_RATE = 1.0f;
    /**
     * onCreate fills at most one of buffer, inputS16DataBuf and inputS32DataBuf, chosen by the
     * data byte width in the property JSON: 2 selects short, 4 selects int and any other width
     * selects byte. Every reader and onSaveInstanceState switch on the same width.
     */
    private byte[] buffer; // 测量界面或者查看界面获取的byte[]
    private short[] inputS16DataBuf; // 仅回放界面可能获取的short[]
    private int[] inputS32DataBuf; // 仅回放界面可能获取的int[]
    private LinearLayout requsetLayout;
    /**
     * Allocated in voDrawGraph with 76 floats, four per lead for 19 possible leads. DrawEcgWave
     * writes one segment (old x, old y, new x, new y) per displayed lead into it and draws them
     * all with one call.
     */
    float[] mMultiLeadEcgPointBuf;
    public final static boolean ENABLE_DATA_DATE_TIME = false;
    public final static int DISPLAY_OEM_FENGTUO = 0;

    final private static int MENU_ID_VOLTAGE_GAIN = 0;
    final private static int MENU_ID_SPEED = 1;
    final private static int MENU_ID_ZOOM = 2;
    final private static int MENU_ID_ABOUT = 3;
    /**
     * Pixel shift of the first sample in the auto-player directions. It is static, and
     * ConvertEcgData2GraphData resets it to 0 on every call.
     */
    private static int mScreenDragOffsetPiexNum;

    private final static double EXTRA_SCALE = 1.1;

    /**
     * heartRate, recordId, recordTime, ifTranslation and diaPropose are static, so their values
     * outlive a recreated activity in the same process. onCreate reads them from the intent only
     * on a fresh start, and the restore path relies on the values already held.
     */
    private static String heartRate;

    private static String recordId;

    private static String recordTime;

    private static String ifTranslation;

    /**
     * Number of samples that cover 200 ms on screen. GetDrawEcgGraphPara copies it from
     * mScroolRemainDataNum, and the player conversion uses it to leave an erase gap ahead of new
     * samples.
     */
    private static int mEarseSpaceDataNum = 0;

    private TextView text_heartRate_display,
            text_heartTime_display;
    private MyTextView2 text_diaPropose;
    private MyTextView2 text_heartRate;
    private Button requestHeartPd;

    /**
     * Bundle keys for the saved window start index and the gain, zoom, speed and lead-order
     * settings. onSaveInstanceState writes them and onCreate reads them back on restore.
     */
    private final static String CURRENT_DISPLAY_ECG_DATA_INDEX = "EcgDataIndex";
    private final static String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN = "EcgParaVoltageGain";
    private final static String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM = "EcgParaVoltageZoom";
    private final static String CURRENT_DISPLAY_ECG_PARA_TIME_SPEED = "EcgParaTimeSpeed";
    private final static String CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER = "EcgParaLeadOrder";

    private final static String GET_ECG_DATA = "EcgData";

    private boolean m_bEcgPlayerStatus = false;
    /**
     * Step of 10 samples. voDrawGraph uses it as the initial mScreenDragOffset, or uses the
     * remaining sample count when fewer samples are left.
     */
    private int m_EcgPlayerStep = 10;
    /**
     * Message codes handled by myHandler: 0 recomputes the visible window after a drag, and 1
     * finishes the activity with RESULT_OK.
     */
    private static final int UNDPATE_ECG_MSG_ID     = 0;
    private static final int ACTIVITY_FINISH_MSG_ID = 1;
    static final int CNT_UPDATE_ECG = 20;

    public final static boolean ENABLE_ECG_PLAYER = false;
    /**
     * Scaled samples per lead used only by ConvertEcgData2PlayerData. GetDrawEcgGraphPara
     * allocates it once, while it is still null.
     */
    private float[][] mEcgPlayerDataBuf;

    // 网格1mm间隔的像素数
    private int m1mmSpacePixNum;
    // 擦除区域宽度（像素）
    private static int ECG_GRAPH_ERASE_WIDTH = 10;
    /**
     * Holds one of the SCREEN_DIRETION_ codes below. onTouchEvent writes the raw values 0, 5 and
     * 6, and ConvertEcgData2GraphData switches on the same numbers.
     */
    private byte mScreenDiretion; //传递信息，图像移动的方向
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
    /**
     * Horizontal finger travel in pixels, measured from prev. ConvertEcgData2GraphData adds it to
     * the draw start index as a sample count in direction 5 and subtracts it from the end index in
     * direction 6.
     */
    private float mScreenDragOffset; //传递信息，根据手指移动的偏差，得到图形移动的位移

    private static String diaPropose;

    /**
     * voDrawGraph sets this to the total sample count over all leads; slDrawGraph overwrites it
     * with its own length.
     */
    private int lslDataLen; // 当前正在显示的数据总数目
    private int serviceItemRemain;
    private int mEcgDisplayBufLength;
    /**
     * Count of 10 ms ticks that TimerThread adds up while the finger stays near the last drag
     * point. onTouchEvent resets it on the first MOVE and on every UP.
     */
    private int mTouchCnt; //示波器的光标位置
    private boolean isFind;

    
    //以下为多点触摸缩放变量
    private final int ITEM_MORE = 1 + 10;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * mMode is 0 for none, 1 for drag and 2 for two-finger zoom, and only mode 1 moves the graph.
     * mBakMode stays 0 until the first MOVE or UP of a drag copies mMode into it and clears
     * mTouchCnt.
     */
    private int mMode = NONE;
    private int mBakMode = NONE;
    /**
     * prev is the point a drag is measured from. After the handler applies a drag it moves prev to
     * mBakPoint, the last point that crossed the threshold, so the next drag is measured from
     * there.
     */
    private PointF prev = new PointF(); //记录DOWN点的位置
    /**
     * Refreshed on every touch event. TimerThread compares it with mBakPoint to tell whether the
     * finger is resting.
     */
    private PointF mCurrPoint = new PointF(); //记录需要移动到的点
    private PointF mBakPoint = new PointF(); //记录记录前一个事件的点
    private PointF mid = new PointF();
    private float dist = 1f;
    private boolean mIsMore = true;
    /**
     * Once the player conversion sets this flag it stays true. Later player frames then keep a
     * full-screen window instead of growing it from the left; onCreate clears it.
     */
    boolean bDataOverFlag;

    private boolean mbRetrunThread = false;
    /**
     * The UI thread sets this in surfaceCreated and in the handler to ask DisplayEcgThread for one
     * screen. The thread clears it once that screen is posted.
     */
    private boolean mbEnableDrawEcg = false;
   
    /**
     * Parsed from the property JSON. It supplies the sample rate, lead count and lead dictionary,
     * byte width, hardware and software gains, and the ADC reference and maximum.
     */
    private EcgDataProFactory mEcgDataPro;
    /**
     * Stays null until voDrawGraph finds sample data. Every drawing, conversion and touch helper
     * reads its nested state.
     */
    private ComEcgClass mComEcgClass;
    private int lslecgId = -1;
    private int[] lpslDataBuf = null;
    private DisplayEcgThread mDisplayEcgThread;
    // 进度条对话框
    private ProgressDialog progressBar; //请求显示进度条
    private boolean mbEnableDisplayTime = false;

    private Rect mRect = new Rect();
    private Rect mOldRect = new Rect();
    private Paint mPaint = new Paint();
    private String mstrEcgDataPro;//心电数据的属性 Json

    /**
     * Window start saved across recreation, where -1 means none. voDrawGraph uses it once and then
     * sets it back to -1.
     */
    private int mslCurrDisplayEcgDataIndex = -1;

    /**
     * mProDialog is the confirm dialog for applying and mProUpDialog is the progress dialog during
     * upload or apply. Each show builds a new dialog in place of the previous one.
     */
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
    
    /**
     * Settings restored from the Bundle. voDrawGraph passes them to the three-argument
     * GetDrawEcgGraphPara when mScreenChange is true.
     */
    int mDisplayEcgVoltageGain;
    int mDisplayEcgVoltageZoom;
    int mDisplayEcgTimeSpeed;
    int mDisplayEcgLeadOrder;
    
    boolean mDebugEcgBaseLine = true;

    /**
     * True when onCreate restored from a saved state, false on a fresh start from the intent.
     */
    boolean mScreenChange = false;
    RadioGroup timeSpeedRadioGroup;
    RadioGroup voltageGainRadioGroup;
    RadioGroup voltageZoomRadioGroup;
    RadioGroup leadOrderRadioGroup;

    private MySeekbarHeart myVerticalSeekbar;

    /**
     * Only heartPlusSeekBar3 is moved, by SetBarplus. onCreate disables all three bars so they
     * only display a value.
     */
    private SeekBar heartPlusSeekBar1;

    private SeekBar heartPlusSeekBar2;

    private SeekBar heartPlusSeekBar3;

    private RelativeLayout heartPlusAnalysis;
    private LinearLayout diaProposeDisplay;

    /**
     * Replaced with the parsed list on each service-list reply in CallBackQuery.
     */
    List<MyServiceListParser.UserSProductRes> UserSProductResList = new ArrayList<MyServiceListParser.UserSProductRes>();

    /**
     * Copied from the controller in onCreate and placed in every request model this activity
     * sends.
     */
    private String serviceNo = "";
    private int userSeq = 0;
    private static final boolean ENABLE_DEBUG = true;

    /**
     * Reads the controller ids and sizes the graph area for the current orientation, then binds
     * the views. It loads samples and properties from the intent or the saved state and finally
     * calls voDrawGraph. An invalid property set finishes the activity before any drawing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_activity_ecg_details",
                "layout"));
        
        serviceNo = EcgCtronller.getEcgCtroller().serviceNo;
        // Integer.parseInt throws NumberFormatException when the controller's userSeq is not a
        // decimal number, and that exception ends onCreate.
        userSeq = Integer.parseInt(EcgCtronller.getEcgCtroller().userSeq);
        initActionBar();
        mbRetrunThread = false;
        // The graph height depends on orientation: the full height in landscape and a quarter in
        // portrait, so a 1920 px tall display gives 480 px. Integer arithmetic truncates any
        // remainder.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight(); // LCD高度(全屏)
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight() * 1 / 4; // LCD高度(1/4)
        }
        LCD_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel count of one 1 mm grid space for this screen density. GetDrawEcgGraphPara falls
        // back to 1 when the value is not positive.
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
        heartPlusSeekBar3.setEnabled(false);
        heartPlusSeekBar2 = (SeekBar) heartPlusAnalysis.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_hmSeekBar02",
                "id"));
        heartPlusSeekBar2.setEnabled(false);
        heartPlusSeekBar1 = (SeekBar) heartPlusAnalysis.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_hmSeekBar01",
                "id"));
        heartPlusSeekBar1.setEnabled(false);
 
        
        // mRect is the drawing area: the full width and SCREEN_HEIGHT_RATE (1.0) of LCD_HEIGHT.
        // The surface lock, the grid, the Y clamping and the player X wrap all use it.
        mRect.left   = 0;
        mRect.top    = 0;
        mRect.right  = LCD_WIDTH;
        mRect.bottom = (int) (LCD_HEIGHT * SCREEN_HEIGHT_RATE);
        mScreenDiretion = SCREEN_DIRETION_NONE;
        mScreenDragOffset = 0;
        mTouchCnt = 0;
        bDataOverFlag = false;
        if (ENABLE_DEBUG) {
            Log.i(TAG, "LCD_HEIGHT = " + String.valueOf(LCD_HEIGHT) + ", LCD_WIDTH = " + String.valueOf(LCD_WIDTH));
        }
            
        // Created before any early finish, so onDestroy can always interrupt it. onTouchEvent
        // starts it on the first drag.
        mTimerThread = new TimerThread();

        Gson gson = new Gson();

        // A null state means a fresh start from the intent. Otherwise the activity is being
        // recreated, for example after rotation, and the data comes from onSaveInstanceState under
        // the same keys.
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
            // An ifTranslation value of "1" means a reading was already requested, so the button
            // starts disabled and grey with the waiting text.
            if (ifTranslation != null && ifTranslation.equals("1")) {
                requestHeartPd.setEnabled(false);
                requestHeartPd.setText("已申请，请等待医生判读结果");
                requestHeartPd.setBackgroundColor(Color.GRAY);
            } else {
                requestHeartPd.setEnabled(true);
                requestHeartPd.setText("申请心电图判读");
            }
            // Gson throws on malformed JSON and returns null for a null string; either case ends
            // onCreate with an exception. A property set that fails checkAllIsValid finishes the
            // activity before any data is read.
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            if (!mEcgDataPro.checkAllIsValid()) {
                finish();
                return;
            } else {
                // The byte width decides the array type read from the single data key, which holds
                // a short[], an int[] or a byte[].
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

            // The saved window start and settings make voDrawGraph show the same part of the
            // record with the same gain, speed, zoom and lead order.
            mslCurrDisplayEcgDataIndex = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_DATA_INDEX);
            mScreenChange = true;
            mDisplayEcgVoltageGain = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN);
            mDisplayEcgVoltageZoom = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM);
            mDisplayEcgTimeSpeed = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_TIME_SPEED);
            mDisplayEcgLeadOrder = savedInstanceState.getInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER);
        }
        // Builds all drawing state and registers the surface callback, which starts the drawing
        // thread once the surface exists.
        voDrawGraph();
    }

    /**
     * ActionBar 左边的按钮 点击事件
     * */
    private void initActionBar() {
        // Registers this activity as the click listener of the action bar's left button, so
        // onClick receives its id.
        ActionBarManager.getInstance().setActionBarLeftButton(
                EcgDetailsActivity.this, EcgDetailsActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes back the keys that onCreate reads on restore. The sample array goes under one key
        // whose type follows the byte width, and the property JSON is saved as the original
        // string.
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
        //SaveData: a record without samples has no graph to save
        if (mComEcgClass != null) {
            outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_DATA_INDEX, mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex);
            outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN, mComEcgClass.mDrawEcgPara.mVoltageVal);
            outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_TIME_SPEED, mComEcgClass.mDrawEcgPara.mTimeSpeed);
            outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM, mComEcgClass.mDrawEcgPara.mVoltageZoom);
            outState.putInt(EcgDetailsActivity.CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER, mComEcgClass.mDrawEcgPara.mDisplayLeadOrder);
        }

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
        // the drawing and touch threads loop until interrupted
        if (mDisplayEcgThread != null)
            mDisplayEcgThread.interrupt();
        mTimerThread.interrupt();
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
	 * Runs on the main thread, so window recomputation and finish happen on the UI thread while
	 * the drawing thread only reads the coordinates.
	 */
	private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ENABLE_DEBUG) {
                Log.i(TAG, ":: handlerMessage");
            }
            switch (msg.what) {
                case UNDPATE_ECG_MSG_ID: {
                    // The two comparisons together skip an offset of exactly 0, so a tap without
                    // travel changes nothing.
                    if (0 < mScreenDragOffset || 0 > mScreenDragOffset) {
                        // speedChanged is true, so ConvertEcgData2GraphData enters its switch for
                        // every direction. Setting mbEnableDrawEcg afterwards asks the drawing
                        // thread to repaint the new window.
                        ConvertEcgData2DisplayData(mScreenDiretion, true, false);
                        mbEnableDrawEcg = true;
                        if (ENABLE_DEBUG) {
                            Log.i(TAG, ":: case UNDPATE_ECG_MSG_ID");
                        }
                        mScreenDiretion = SCREEN_DIRETION_NONE;//将状态初始化 标示结束拖动
                        mScreenDragOffset = 0;
                        // The next drag is measured from the last point that crossed the
                        // threshold, not from the original DOWN point.
                        prev.set(mBakPoint);
                    }
                    break;
                }
                case ACTIVITY_FINISH_MSG_ID:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
	
	 /** 申请判读 */
	 public class ApplyModel{
		/**
		 * Gson serializes this in applyTranslation. The field names id, serviceNo and userSeq
		 * become the JSON keys, so renaming them changes the request body.
		 */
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
		
		// The diagnosis panel replaces the request layout only in portrait and only for text that
		// is non-null, non-empty and not the literal "null". Landscape always shows the request
		// layout.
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
		// heartRate must be a decimal integer string, because setHeart, heartRate(String) and
		// SetBarplus all parse it and throw NumberFormatException otherwise. The thumb and the max
		// of 100 are set before SetBarplus, so its progress is read on a 0–100 scale.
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

	
	/**
	 * Returns a seek-bar thumb drawable: the tip image scaled by 1.1 with drawString written on it
	 * in bold white. Text size and baseline scale with screen width against 480 px. For example, a
	 * 1080 px screen gives rate 2.25, a 63 px text size and a baseline at y 117.
	 */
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
	    float rate = ((float)width)/((float)480);
	    
	    textPaint.setTextSize(28*rate);   
	    textPaint.setTypeface(Typeface.DEFAULT_BOLD);   
	    
	    textPaint.setColor(Color.WHITE);   
	    canvas.drawText(drawString, 10, 52*rate, textPaint); 

	    // save and restore are paired with no drawing between them, so they leave the bitmap as
	    // drawn above.
	    canvas.save(Canvas.ALL_SAVE_FLAG);  

	    canvas.restore();
	    return new BitmapDrawable(iconBitmap);
	}
	
	
	/**
	 * Maps a heart rate onto seek-bar progress piecewise: below 60 gives rate*24/60+10, 60–100
	 * gives (rate-60)*33/40+34, 101–140 gives (rate-100)*23/40+67, and above 140 gives 90. Integer
	 * division truncates, so 80 → 20*33/40 = 16 → 50 and 120 → 460/40 = 11 → 78.
	 */
	private void SetBarplus(int plus){
		if (plus < 30) {
			heartPlusSeekBar3.setProgress(10);
		} else if (plus >= 32 && plus < 60) {
			int i = (plus * (44 - 20) / 60) + 10;
		}

		// This chain sets the final progress. For rates under 30 it replaces the 10 set above, so
		// 20 gives 20*24/60+10 = 18.
		if (plus < 60) {
			int i = (plus * (44 - 20) / 60) + 10;
			heartPlusSeekBar3.setProgress(i);
		}else if (plus >=60 && plus <= 100) {

			int i = ((plus-60) * (67-34) / 40) + 34;
			heartPlusSeekBar3.setProgress(i);
		}else if (plus > 140) {
			heartPlusSeekBar3.setProgress(90);

		} else {

			int i = ((plus-100) * (90-67) / 40) + 67;
			heartPlusSeekBar3.setProgress(i);
		}

	}
	
	
	/**
	 * Places the vertical bar's arrow and picks its colour by range: yellow below 60, blue from 60
	 * to 100 and red above 100. Rates 0–59 map to rate*40/60, 60–100 map to 40–70, and rates above
	 * 100 map to 70 + (rate-100)*30/40 until that step passes 29, which gives 98. Examples: 30 →
	 * 20, 80 → 55, 120 → 85, 140 → 98.
	 */
	private void setHeart(String plus) {
		int red_arrow = Utils.getIdByName(this, "hwyl_arrowred", "drawable");
		int blue_arrow = Utils.getIdByName(this, "hwyl_arrow", "drawable");
		int yellow_arrow = Utils.getIdByName(this, "hwyl_arrowyellow", "drawable");
		if (Integer.valueOf(plus) == 100) {
			myVerticalSeekbar.setArr(70, blue_arrow);
		} else if (Integer.valueOf(plus) == 60) {
			myVerticalSeekbar.setArr(40, blue_arrow);
		} else if (Integer.valueOf(plus) > 60 && Integer.valueOf(plus) < 100) {
			int i = ((Integer.valueOf(plus) - 60) * 30) / 40;
			myVerticalSeekbar.setArr(40 + (i), blue_arrow);
		} else if (Integer.valueOf(plus) < 60) {
			int i = (Integer.valueOf(plus) * 40) / 60;
			myVerticalSeekbar.setArr(i, yellow_arrow);
		} else if (Integer.valueOf(plus) > 100) {
			int i = ((Integer.valueOf(plus) - 100) * 30) / 40;
			if (i > 29) {
				myVerticalSeekbar.setArr(98, red_arrow);
			} else {
				myVerticalSeekbar.setArr(70 + (i), red_arrow);
			}
		}
	}

	/**
	 * Builds the sentence for the rate's range: 60–100 normal, above 100 high, below 60 low. The
	 * text embeds the static heartRate field rather than the parameter; onResume passes that same
	 * field, so the two agree.
	 */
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
		// The button stays disabled until CallBack enables it again on either outcome, so it
		// cannot start a second apply request while this one is pending.
		requestHeartPd.setEnabled(false);
		ApplyModel model =new ApplyModel();
		model.setServiceNo(serviceNo);
		model.setId(id);
		model.setUserSeq(userSeq);
		Gson gson = new Gson();
		String string = gson.toJson(model,ApplyModel.class);
		BaseParam param = new BaseParam();
		// The service name selects the operation on the shared endpoint, and the JSON model
		// travels in the info field. The same endpoint serves every request in this activity.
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

	/**
	 * Drives drag scrolling. DOWN stores the start point. MOVE and UP compare the travel with one
	 * 200 ms grid width (us200mSPixNum) and classify it as a left drag (5) or a right drag (6)
	 * with a pixel offset; UP then sends the update message. With a 70 px threshold, moving from x
	 * 500 to x 380 gives direction 5 and offset 120, while a move to x 450 is below the threshold
	 * and clears the offset.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCurrPoint.set(event.getX(), event.getY());
		    switch (event.getAction() & MotionEvent.ACTION_MASK) { 
                case MotionEvent.ACTION_DOWN:
                	Log.i("EcgDetailsActivity","MotionEvent.ACTION_DOWN");
                    // The raw values match DRAG (1) and NONE (0); clearing direction and offset
                    // means a stale drag is not replayed.
                    mMode = 1;    //拖动
                    mBakMode = 0;
                    mScreenDiretion = 0;
                    mScreenDragOffset = 0;
                    prev.set(event.getX(), event.getY());   //记录单击位置
                    break; 
                    
                case MotionEvent.ACTION_POINTER_DOWN: 
                	Log.i("EcgDetailsActivity","MotionEvent.ACTION_POINTER_DOWN");
                    // A second finger more than 10 px from the first switches to mode 2. MOVE and
                    // UP then skip the drag handling, so a pinch does not scroll.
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
                		// Thread.start can run only once per thread. The isAlive check starts the
                		// timer on the first drag, and its loop keeps it alive until onDestroy
                		// interrupts it.
                		if(!mTimerThread.isAlive())    
                		{                                	
                			mTimerThread.start(); 
                		}

                		// mComEcgClass must exist here. It is null when no samples were found and
                		// voDrawGraph only showed the back dialog.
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
                    break;  
                    
                case MotionEvent.ACTION_UP:     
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
                	// Every UP clears the mode and counters, so the next DOWN starts a new drag.
                	// SendUpdateEcgGraphMsg sends nothing unless a direction and an offset were
                	// recorded.
                	mMode = 0;   
                	mBakMode = 0;
                	mTouchCnt = 0;
                	SendUpdateEcgGraphMsg();
                	                    		
                    break; 
		    }
		
		return super.onTouchEvent(event);
	}

	/**
	 * Stores the point halfway between the first two pointers; the event must hold at least two
	 * pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Euclidean distance between the first two pointers, so (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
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
	 * 当需要进行波形的更新时发送消息，消息标志是UNDPATE_ECG_MSG_ID
	 * */
	private void SendUpdateEcgGraphMsg() {
		// Only a real drag sends anything: direction must be 5 or 6 and the offset non-zero, since
		// the two comparisons together mean the offset is not 0. Message UNDPATE_ECG_MSG_ID asks the handler
		// to redraw the waveform.
		if ((mScreenDiretion != SCREEN_DIRETION_NONE) && ((0 < mScreenDragOffset) || (0 > mScreenDragOffset))) {
			Message msg = new Message();
			msg.what = UNDPATE_ECG_MSG_ID;
			myHandler.sendMessage(msg);
			Log.i("EcgDetailsActivity",":: Thread Send Msg");
		}
	}

	// 绝对值函数
	private float abs(float data1, float data2) {
		// Returns the distance between the two values without Math, so (3, 7) and (7, 3) both give
		// 4.
		return (data1 >= data2 ? data1 - data2 : data2 - data1);
	}
	
	// 32 bit size Shell sort
	private  void voSort32Bit(int voDataBuf[], int usLen)
	{
		// Sorts the first usLen entries ascending in place and leaves later entries untouched.
		// Gaps halve from usLen/2 down to 1, so 8 entries use gaps 4, 2 and 1, and each pass is an
		// insertion sort over elements that far apart. A usLen of 0 or 1 changes nothing.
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
	
		// Back does not finish the activity directly. It sends ACTIVITY_FINISH_MSG_ID to the handler and returns
		// true to consume the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Message msgFinish = new Message();
			msgFinish.what = ACTIVITY_FINISH_MSG_ID;
			myHandler.sendMessage(msgFinish);
		} else {
			// Other keys keep the default Activity handling and its return value.
			result = super.onKeyDown(keyCode, event);
		}
	
		return result;
	}
	
	
	/**
	 * Cancel only closes the dialog, which leaves the activity open without a graph.
	 */
	private void showBackDialog(String msgStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(msgStr)
        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  				// Confirming sends the same ACTIVITY_FINISH_MSG_ID message that the back key uses.
  				Message msgFinish = new Message();
				msgFinish.what = ACTIVITY_FINISH_MSG_ID;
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

	/* 画低通滤波电图 */
	private void voDrawGraph() {
		// Builds all drawing state in order: lead tables, piece lengths, per-lead sample rows,
		// grid and scale parameters, lead names, font sizes, row centres and the first visible
		// window. It then hooks the surface so the drawing thread can paint that window. Any
		// exception is printed and leaves the activity without a graph.
		try {
			if (buffer == null && inputS16DataBuf == null
					&& inputS32DataBuf == null) {
				// 弹出对话框
				showBackDialog("没找到ECG数据，是否退出？");
				return;
			} else {

				// Each nested struct is an inner-class instance of this ComEcgClass and must exist
				// before the helpers below write into it.
				mComEcgClass = new ComEcgClass();
				mComEcgClass.mDrawEcgGraph = mComEcgClass.new DRAW_ECG_GRAPH();
				mComEcgClass.mDrawEcgPara = mComEcgClass.new DRAW_ECG_GRAPH_PARA();
				mComEcgClass.mEcgDataPro = mComEcgClass.new DRAW_ECG_DATA_PRO();
				mComEcgClass.mEcgGridPix = mComEcgClass.new ECG_GRID_PIX();
				mComEcgClass.mEcgHardwarePara = mComEcgClass.new ECG_HARD_WARE_PARA();
				mComEcgClass.mEcgSoftWaraPara = mComEcgClass.new ECG_SOFT_WARE_PARA();
				mComEcgClass.mEcgTimeSpeed = mComEcgClass.new ECG_TIME_SPEED();
				mComEcgClass.mEcgVolPPZoom = mComEcgClass.new VOLTAGE_PP_ZOOM();
				mComEcgClass.mEcgVoltageValue = mComEcgClass.new ECG_VOLTAGE_VALUE();

				mComEcgClass.mDisplayEcgData = mComEcgClass.new DISPLAY_ECG_DATA();
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate = mComEcgClass.new ECG_DISPLAY_COORDINATE();

				mComEcgClass.mEcgTimeIndex = mComEcgClass.new ECG_PIECE_HEAD_TIME();
				/* 初始化心电数组段头 */
				mComEcgClass.mEcgPieceHead = mComEcgClass.new ECG_PIECE_HEAD();
				mComEcgClass.mEcgPieceHead.aucDateTime = new int[6];

				// 将心电分析引擎，抽取的导联转入显示引擎
				mComEcgClass.mLeadIndexBuf = new byte[19];
				// Copies getLeadsCount entries of the dictionary into a 19-slot table, so the lead
				// count must not exceed 19 or the dictionary length.
				System.arraycopy(mEcgDataPro.getLeadDictionary(), 0,
						mComEcgClass.mLeadIndexBuf, 0,
						mEcgDataPro.getLeadsCount());

				// Both pairs give the same size, because mRect spans LCD_WIDTH by LCD_HEIGHT times
				// 1.0; the second pair below writes the same values directly.
				mComEcgClass.mDrawEcgGraph.mLcdHeight = mRect.bottom
						- mRect.top;
				mComEcgClass.mDrawEcgGraph.mLcdWidth = mRect.right
						- mRect.left;

				/* 屏幕长宽实际计算 */
				mComEcgClass.mDrawEcgGraph.mLcdHeight = (int) (LCD_HEIGHT * 1.0f);
				mComEcgClass.mDrawEcgGraph.mLcdWidth = LCD_WIDTH;

				mComEcgClass.mabEnableDisplayLead = new boolean[19];
				int i;
				// Every lead starts unflagged, then each index in mLeadIndexBuf is flagged for
				// display. GetDisplayLeadNum therefore counts distinct lead indexes.
				for (i = 0; i < 19; i++) {
					mComEcgClass.mabEnableDisplayLead[i] = false;
				}
				for (i = 0; i < 19; i++) {
					if (mEcgDataPro.getLeadsCount() > i) {
						mComEcgClass.mabEnableDisplayLead[mComEcgClass.mLeadIndexBuf[i]] = true;
					}
				}
				// Record and display rates are both the property sample rate, so
				// mSampleFreqRecord2Display below is 1 and the readers take every sample.
				mComEcgClass.mDrawEcgGraph.mRecordSampleFreq = mEcgDataPro
						.getSampleRate();
				mComEcgClass.mDrawEcgGraph.mEcgHeadLen = 0;
				mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum = mEcgDataPro
						.getLeadsCount();
				mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds = mEcgDataPro
						.getInterval();
				mComEcgClass.mDrawEcgGraph.mMaxSampleValue = mEcgDataPro
						.getAdcMaxSampleVal();
				mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq = mEcgDataPro
						.getSampleRate();
				// These piece data lengths are replaced further down from the real array length.
				// At this point UpdateDisplayLead has not yet set mDisplayEcgLeadNum.
				mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq
						* mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen
						+ mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen;
				// 特殊算法导联处理
				byte[] aleadDictionary = mEcgDataPro.getLeadDictionary();

				// Entries 3, 4, 6 and 7 of the array returned by getLeadDictionary are set to 19.
				// UpdateDisplayLead keeps only entries below 19 when it rebuilds mLeadIndexBuf.
				aleadDictionary[3] = 19;
				aleadDictionary[4] = 19;
				aleadDictionary[6] = 19;
				aleadDictionary[7] = 19;

				// UpdateDisplayLead sets mDisplayEcgLeadNum. It must therefore run before
				// GetLeadNameStr, GetEcgGraphBaseLine and the conversion loops that iterate over
				// that count.
				UpdateDisplayLead(mEcgDataPro.getLeadDictionary());
				// Every per-lead array is sized 19 and indexed by lead index, not by display
				// position; aslDisplayLeadOrder maps display position to lead index.
				mComEcgClass.mDrawEcgGraph.aslMaxSampleValue = new int[19];
				mComEcgClass.mDrawEcgGraph.aslMaxSampleValueTmp = new int[19];
				mComEcgClass.mDrawEcgGraph.aslMinSampleValue = new int[19];
				mComEcgClass.mDrawEcgGraph.aslMinSampleValueTmp = new int[19];
				mComEcgClass.mDrawEcgGraph.aslNextSampleValue = new int[19];
				mComEcgClass.mDrawEcgGraph.aslBaseLine = new int[19];
				mComEcgClass.mDrawEcgGraph.aslGrapY = new float[19];
				mComEcgClass.mDrawEcgGraph.aslOldGrapY = new float[19];
				mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder = new int[19];
				mComEcgClass.mDrawEcgGraph.astrLeadName = new String[19];
				mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos = new int[19];
				/* 计算采样频率,用于计算曲线X坐标 */
				mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq
						/ mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq;

				// Record-side piece lengths: rate times interval per lead, times lead count for
				// all leads, plus the head length, which is 0 here.
				mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq
						* mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen
						+ mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen;

				// Room for one four-float line segment per possible lead.
				mMultiLeadEcgPointBuf = new float[76];
				// 数据暂存buffer
				mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition = new int[19];
				mComEcgClass.mDisplayEcgData.aCurrCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
				for (i = 0; i < 19; i++) {
					mComEcgClass.mDisplayEcgData.aCurrCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
				}
				int ecgDataLen;
				// ecgDataLen counts samples over all leads, for example 7500 shorts for 3 leads.
				switch (mEcgDataPro.getDataBytes()) {
				case 2:
					ecgDataLen = inputS16DataBuf.length;
					break;
				case 4:
					ecgDataLen = inputS32DataBuf.length;
					break;
				default:
					// byte数据
					ecgDataLen = buffer.length;
					break;
				}

				// The whole record is treated as one piece, so the per-lead length is the total
				// divided by the lead count, for example 7500 / 3 = 2500.
				mComEcgClass.mDrawEcgGraph.mPieceNum = 1;
				// 记录数据分段长度
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = ecgDataLen
						/ (mEcgDataPro.getLeadsCount());
				// 显示数据分段长度
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = ecgDataLen
						/ (mEcgDataPro.getLeadsCount());

				/* 分配一个内存块存放过来的低通滤波后的数据 */
				// 当前分段用来绘图的数据指针
				mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mPieceNum;
				lslDataLen = ecgDataLen;

				mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen
						* mComEcgClass.mDrawEcgGraph.mPieceNum;
				mComEcgClass.mDrawEcgGraph.aslEcgDataBuf = new int[lslDataLen];
				mComEcgClass.mDrawEcgGraph.mDisplayBufIndex = 0;
				mComEcgClass.mDrawEcgGraph.mFirstDisplayBufIndex = 0;
				// 第二段显示数据指针位置
				mComEcgClass.mDrawEcgGraph.mSecondDisplayBufIndex = 0;
				// 用来画图的数据大小
				mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf = new int[19][mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen];
				mComEcgClass.mDrawEcgGraph.mbFirstDisplayBufValid = false;
				mComEcgClass.mDrawEcgGraph.mbSecondDisplayBufValid = false;
				// Fills aaslSrcDisplayEcgDataBuf and sets mOneLeadDisplayDataLen, the limit that
				// every later window calculation clamps against.
				GetEcgDisplayDataFromBuf(mEcgDataPro.getSaveDataOrder(),
						ecgDataLen);

				// 初始化作图参数
				if (mScreenChange) {
					// A restored activity reuses its saved gain, speed and zoom. A fresh one uses
					// the defaults: gain 1, speed 1 and zoom index 3, which is 100%. Both paths
					// set the grid sizes and pixels-per-sample that the code below needs.
					GetDrawEcgGraphPara(this.mDisplayEcgVoltageGain,
							this.mDisplayEcgTimeSpeed,
							this.mDisplayEcgVoltageZoom);
					mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = this.mDisplayEcgLeadOrder;
				} else {
					GetDrawEcgGraphPara();
					mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = 0;
				}
				GetLeadNameStr();
				// 根据分辨率和 屏幕尺寸获得网格
				float lfoTmp1 = (float) (mComEcgClass.mEcgGridPix.us1SPixNum * 0.5)
						/ mComEcgClass.mEcgDataPro.usSampleRate;
				// Half of pixels-per-sample at speed rate 1 equals pixels-per-sample at the
				// slowest rate 0.5, so i is the most samples one screen can hold, plus one. For
				// example, us1SPixNum 350 at 250 Hz gives 0.7 px, and a 1080 px width gives 1542 +
				// 1 = 1543 coordinate slots per lead.
				if (0.0 < lfoTmp1) {
					i = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / lfoTmp1) + 1;
					mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen/ i;
					// Kept at least 1 so records shorter than a screen still get a non-zero count.
					if(mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt==0)
					{
						mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = 1;
					}
					mComEcgClass.mDisplayEcgData.aastrDisplayData = new ComEcgClass.ECG_DISPLAY_COORDINATE[19][i];
					for (int k = 0; k < 19; k++) {
						for (int j = 0; j < i; j++) {
							mComEcgClass.mDisplayEcgData.aastrDisplayData[k][j] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
						}
					}
				}

				Paint paint = new Paint();
				String tmpStr = "ABC";
				Rect tmpRecg = new Rect();
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosX = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				paint.getTextBounds(tmpStr, 0, 1, tmpRecg);
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosY = 2.0f;

				// 根据分辨率和 屏幕尺寸 字体刷新高度
				mComEcgClass.mDrawEcgGraph.mEraseWidth = CommonClass.adjustFontSize(
						mComEcgClass.mDrawEcgGraph.mLcdWidth,
						mComEcgClass.mDrawEcgGraph.mLcdHeight);
				// One computed size drives both the lead label font and the label x position,
				// which is half of it, so 24 gives x 12.
				mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos = mComEcgClass.mDrawEcgGraph.mEraseWidth / 2;
				paint.setTextSize(mComEcgClass.mDrawEcgGraph.mEraseWidth);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				// 计算Leadname最大长度，用于绘图偏移字符串
				mComEcgClass.mDrawEcgGraph.mslMaxLeadNameLen = (int) (paint
						.measureText(mComEcgClass.mDrawEcgGraph.astrLeadName[0]));

				// Trace width of 2 px, used by the drawing thread's paint and the calibration
				// symbol. The row and position helpers below need aslDisplayLeadOrder, which
				// GetLeadNameStr filled above.
				mComEcgClass.mDrawEcgGraph.mPaintWidth = 2;

				// 获取各导联坐标y,基线，以便读取xy值进行绘图
				GetEcgGraphBaseLine();
				// 获取各导联坐标位置
				GetEcgGraphPosition();

				// A saved index keeps the restored window through direction 2; otherwise direction
				// 1 starts at sample 0. Neither direction reads the mScreenDragOffset value
				// assigned here.
				if (mslCurrDisplayEcgDataIndex >= 0) {
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = mslCurrDisplayEcgDataIndex;
					mslCurrDisplayEcgDataIndex = -1;
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + m_EcgPlayerStep)) {
						mScreenDragOffset = m_EcgPlayerStep;
					} else {
						mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					}
					ConvertEcgData2DisplayData((byte) 2, true, true);
				} else {
				if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + m_EcgPlayerStep)) {
					mScreenDragOffset = m_EcgPlayerStep;
				} else {
					mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				}
					ConvertEcgData2DisplayData((byte) 1, true, true);
				}
				// The thread is created here but started only in surfaceCreated, once the surface
				// can be locked.
				if (mDisplayEcgThread == null)
					mDisplayEcgThread = new DisplayEcgThread();// 在surface中执行
				Log.i("EcgDetailsActivity", " :: mDisplayEcgThread = " + mDisplayEcgThread);
				sfh = sfv.getHolder();

				sfh.addCallback(new MyCallBack());

				// The surface is placed above the window with a see-through format; the second
				// setFormat replaces the first.
				sfv.setZOrderOnTop(true);
				sfv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
				if (sfv == null)
					Log.e("EcgDetailsActivity", " :: sfv = null");
				if (sfh == null)
					Log.e("EcgDetailsActivity", " :: sfh = null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(null!=progressBar)
				progressBar.dismiss();							
		}
	}
	
	//获取当前屏幕显示的导联数
	private int GetDisplayLeadNum()
	{
		// Counts the leads flagged in mabEnableDisplayLead; a dictionary of 0, 1 and 2 gives 3.
		int lslDisplayLeadNum=0;
		for (int i = 0; i < mComEcgClass.mabEnableDisplayLead.length; i++) {
			if (mComEcgClass.mabEnableDisplayLead[i] == true) {
				lslDisplayLeadNum++;
			}
		}
		return lslDisplayLeadNum;
	}
        
    
    // 按导联字典更新显示导联及每导联绘图高度
	private void UpdateDisplayLead(byte[] lpaleadDictionary) {
		// Rebuilds mLeadIndexBuf from the dictionary, keeping the first occurrence of each index
		// below 19 in order, so {0,1,1,19,2} gives 0, 1, 2 and a lead count of 3. Each lead then
		// gets mLcdHeight / count pixels, for example 480 / 3 = 160, and mDisplayGain is that
		// height over the maximum sample value. A null or empty dictionary, or one with no entry
		// below 19, leaves the old values.
		if (null == lpaleadDictionary || 0 == lpaleadDictionary.length) {
			return;
		}

		boolean[] arrbLeadValied = new boolean[19];
		byte i, j = 0;
		for (i = 0; i < lpaleadDictionary.length; i++) {
			arrbLeadValied[i] = false;
		}

		for (i = 0; i < lpaleadDictionary.length; i++) {
			if (19 > lpaleadDictionary[i]
					&& false == arrbLeadValied[lpaleadDictionary[i]]) {
				arrbLeadValied[lpaleadDictionary[i]] = true;
				mComEcgClass.mLeadIndexBuf[j++] = lpaleadDictionary[i];
			}
		}

		if (j > 0) {
			mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum = j;
			mComEcgClass.mDrawEcgGraph.mHalfLcdHeigth = mComEcgClass.mDrawEcgGraph.mLcdHeight / 2;
			mComEcgClass.mDrawEcgGraph.mEcgGraphHeith = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
			mComEcgClass.mDrawEcgGraph.mDisplayGain = mComEcgClass.mDrawEcgGraph.mEcgGraphHeith
					/ mComEcgClass.mDrawEcgGraph.mMaxSampleValue;
		}
	}
    
    private void GetLeadNameStr() {

        // Copies mLeadIndexBuf into aslDisplayLeadOrder, the display order every drawing loop
        // follows. Each lead's label is stored under its lead index: 0–5 for the limb leads, 6–17
        // for V1 to V12 and 18 for P. Shorter labels are left-padded with spaces.
        for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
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

        // Dispatches on the byte width, matching the input array onCreate filled. In each reader,
        // saveDataOrder[0] == saveDataOrder[1] selects the block layout and any other pair selects
        // the interleaved layout.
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

    /**
     * Shifts signed 16-bit samples by 32768 and spreads them into one row per lead. In block
     * layout, sample k of lead L in a piece starting at i is at i + k + L * perLeadLen, so with 3
     * leads of 2500, lead 2 sample 10 is at 5010. In interleaved layout it is at L + i, with i
     * stepping by the lead count, so the fourth sample of lead 2 is at 2 + 9 = 11. L is the lead
     * index itself, not its display position.
     */
    private void GetEcgDisplayDataFromS16Buf(byte[] saveDataOrder, int uslEcgPieceDataLen) {

        if (saveDataOrder[0] == saveDataOrder[1]) {
            // each piece holds the samples of one lead after another
            int j = 0;
            int i = 0;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
            // One outer pass covers lead count times per-lead length samples, so when the total is
            // an exact multiple a single pass reads the whole record.
            for (; i < uslEcgPieceDataLen; i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum
                    * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen
                    * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display) {
                for (int index = 0; index < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; index++) {
                    for (int n = 0; n < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; n++) {
                        mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(inputS16DataBuf[i
                                + index + mComEcgClass.mLeadIndexBuf[n]
                                * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
                    }
                    j++;
                    mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
                    // mslEcgDataLen grows by the lead count for each sample time read, counting
                    // samples over all leads.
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
                // Only this 16-bit reader also keeps a flat copy in aslEcgDataBuf, at
                // mslEcgDataLen plus the lead index.
                mComEcgClass.mDrawEcgGraph.aslEcgDataBuf[mComEcgClass.mDrawEcgGraph.mslEcgDataLen
                        + mComEcgClass.mLeadIndexBuf[n]] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[n]
                        + i]);
                mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[n]][j] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[n]
                        + i]);
            }
            j++;
            i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
            mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
            mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
        }
    }

    /**
     * Uses the same two layouts as the 16-bit reader; samples pass through the int overload, which
     * adds Integer.MIN_VALUE with wraparound.
     */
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

    /**
     * Uses the same two layouts; bytes are read as unsigned 0–255, so -1 becomes 255.
     */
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
    
    
    /**
     * Returns -1 when the head index is 0, the length is 0 or the array is null. Otherwise it
     * copies the first lslDataLen values into a new lpslDataBuf, overwrites the lslDataLen field
     * and returns 0. The source must hold at least lslDataLen values or the copy throws
     * ArrayIndexOutOfBoundsException. The next-head and piece indexes are not read.
     */
    public int slDrawGraph(int uslEcgPieceHeadIndex,
            int uslNextEcgPieceHeadIndex, int uslEcgPieceIndex,
            int[] lpslDataBuf, int lslDataLen) {
        if (uslEcgPieceHeadIndex == 0 || lslDataLen == 0 || lpslDataBuf == null) {
            return -1;
        }

        this.lslDataLen = lslDataLen;

        // keep a private copy of the data to draw
        this.lpslDataBuf = null;
        this.lpslDataBuf = new int[this.lslDataLen];

        for (int i = 0; i < this.lslDataLen; i++) {
            this.lpslDataBuf[i] = lpslDataBuf[i];
        }

        return 0;
    }
    
    
    //获取字符串显示内存空间矩的长度和高度
    private Rect GetStringDisplayRect(String str) {

        // Measures with a new Paint at its default text size, so the bounds do not follow the font
        // size later used to draw the string.
        Paint pFont = new Paint();
        Rect rect = new Rect();

        pFont.getTextBounds(str, 0, str.length(), rect);

        return rect;
    }
    
    //有符号数转无符号整数
    private int slChangeToPositive(byte data) {

        // Maps a signed byte to 0–255: -128 → 128, -1 → 255, 5 → 5.
        int slReturnData = 0;

        if (data >= 0) {
            slReturnData = data;
        } else {
            slReturnData = data + 256;
        }

        return slReturnData;
    }

    //有符号数转无符号整数
    private int slChangeToPositive(short data) {

        // Shifts the signed range up by 32768: -32768 → 0, 0 → 32768, 32767 → 65535.
        int slReturnData = data + 32768;

        return slReturnData;
    }

    //有符号数转无符号整数
    private int slChangeToPositive(int data) {

        // 1 << 31 is Integer.MIN_VALUE, so the sum flips the sign bit under wraparound:
        // Integer.MIN_VALUE → 0, -1 → 2147483647, 0 → Integer.MIN_VALUE.
        int slReturnData = data + (1 << 31);

        return slReturnData;
    }

    //二进制编码的整数（BCD:Binary-Coded Decimal两个十进制数的值编码在一个字节中 80->50<5*10+0o> 例
    private short ssDec2BCD(byte data) {

        // The high nibble gives tens and the low nibble gives units, so 0x23 → 2*10 + 3 = 23.
        // Nibbles above 9 are not rejected.
        short ssReturnData = (short) (slChangeToPositive(data) >> 4);

        ssReturnData *= 10;

        ssReturnData += slChangeToPositive(data) % 16;
        return ssReturnData;
    }
    
    private String GetEcgTimeString(int[] inBuff, int offset) {
        // six BCD bytes: year, month, day, hour, minute, second
        byte[] t_inbuf = new byte[6];

        // Each int is narrowed to its low byte before decoding.
        for (int i = 0; i < 6; i++) {
            t_inbuf[i] = (byte) inBuff[i + offset];
        }
        GetEcgPieceInfo(t_inbuf, offset);    //获取ECG数据头时间和日期

        // The year gets a fixed "20" prefix, and every field is decoded from BCD and padded to two
        // digits, so a byte 0x09 prints as 09. Setting mbEnableDisplayTime lets DrawEcgPieceTime
        // enter its branch.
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

        mbEnableDisplayTime = true;
        return strTime;
    }
    
    /**
     * Stores six unsigned bytes from inbuf, starting at offset, into aucDateTime. An index past
     * inbuf ends the copy through the catch and leaves the later fields as they were.
     */
    public void GetEcgPieceInfo(byte[] inbuf, int offset) {
        try {
            int index = offset;
            for (int i = 0; i < 6; i++) {
                mComEcgClass.mEcgPieceHead.aucDateTime[i] = slChangeToPositive(inbuf[index
                        + i]);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Left-pads 0–9 with one zero, so 7 → "07"; values of 10 or more, and negative values, come
     * back unpadded.
     */
    private String pad(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
    }

    /**
     * Chooses the visible sample window for a direction code and turns it into screen coordinates
     * for every displayed lead. The window length is mLcdWidth / pixels-per-sample, for example
     * 1080 / 1.4 = 771 samples, and start and end are clamped to mOneLeadDisplayDataLen. X is the
     * sample offset times pixels-per-sample, shared by all leads. Y is the scaled sample shifted
     * so the lead's baseline sits at its row centre. Codes without a case leave the window as it
     * was.
     */
    private void ConvertEcgData2GraphData(byte mSliedDirection, boolean posSpeedZoomValChanged,
                                          boolean posVolZoomValChanged) {
        boolean PrepareDrawEcgDataFlag = false;
        int lslStartDataIndex = 0;
        int lslEndDataIndex = 0;
        int[] laslTmpBuf;
        int lslTmpBufLen = 0;
        int li;
        int lj;
        int lslTmp;
        int lk;
        int lsl1sNum;
        int lslTmpData;
        int lslSortIndex;
        // Reset on every call; only direction 11 sets a new pixel offset.
        mScreenDragOffsetPiexNum = 0;
        // The handler and voDrawGraph both pass true for speedChanged, so their calls enter the
        // switch whatever the direction.
        if (posSpeedZoomValChanged || 1 == mSliedDirection
                || 3 == mSliedDirection
                || 4 == mSliedDirection) {
            switch (mSliedDirection) {
                case 1:
                    // Initial view: the window starts at sample 0 and spans one screen, or all
                    // samples if fewer.
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                    lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    if (lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                        lslEndDataIndex = lslStartDataIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 2:
                    // Keeps the current start, as used after a restore, and spans one screen or up
                    // to the end.
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 3:
                    // Page forward while keeping mScroolRemainDataNum samples (200 ms) of the old
                    // screen, so 771 - 50 = 721 samples ahead. Past the end, the last half screen
                    // is shown.
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (lsl1sNum >= mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
                            mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (lsl1sNum - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum);
                        }
                        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum) {
                                lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                            } else {
                                lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            }
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            lk = lsl1sNum / 2;
                            if (lk <= lslEndDataIndex) {
                                lslStartDataIndex = lslEndDataIndex - lk;
                            }
                            else {
                                lslStartDataIndex = 0;
                            }
                        }
                    }
                    else {
                        // When the start already lies at or past the end, only the last
                        // mScroolRemainDataNum samples are shown.
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                        PrepareDrawEcgDataFlag = true;
                    }
                    break;
                case 4:
                    // Page back by a screen minus the 200 ms overlap, stopping at sample 0.
                    // Nothing changes when the start is already 0.
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > 0) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (lsl1sNum >= mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
                            lsl1sNum -= mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                        } else {
                            lsl1sNum = 0;
                        }
                        if (lsl1sNum <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex -= lsl1sNum;
                        } else {
                            mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                        }
                        if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
                                mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex =
                                        mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen
                                                - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                            } else {
                                mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                            }
                        }
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        if (lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            lslEndDataIndex = lslStartDataIndex + lsl1sNum;
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        }
                        PrepareDrawEcgDataFlag = true;
                    }
                    break;
                case 5:
                    // Left drag: the pixel offset is added to the start index as a number of
                    // samples, so a 120 px drag moves 120 samples forward. Past the end, only the
                    // last 200 ms stay visible.
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                    }
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum) {
                                lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                            } else {
                                lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            }
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            lk = lsl1sNum / 2;
                            if (lk <= lslEndDataIndex) {
                                lslStartDataIndex = lslEndDataIndex - lk;
                            }
                            else {
                                lslStartDataIndex = 0;
                            }
                        }
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 6:
                    // Right drag works from the end index: it moves back by the offset and is
                    // clamped to 0..length, then the window is rebuilt leftward from it. If that
                    // would start before 0, the window starts at 0 and the end is pushed out to a
                    // full screen.
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex -= (int) mScreenDragOffset;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex < 0) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = 0;
                    }

                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                    }

                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > 0) {
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (lsl1sNum > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            lsl1sNum = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        }
                        if (lsl1sNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - lsl1sNum;
                        }
                        else {
                            lslStartDataIndex = 0;
                            if (lsl1sNum > mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
                                mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lsl1sNum;
                            }
                        }

                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
                        PrepareDrawEcgDataFlag = true;
                    } else {
                        // An end index of 0 falls back to the initial view from sample 0.
                        lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        if (lsl1sNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
                            lslEndDataIndex = lslStartDataIndex + lsl1sNum;
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        }
                        PrepareDrawEcgDataFlag = true;
                    }
                    break;
                case 9:
                    // Horizontal zoom keeps the start when a full window fits, and otherwise
                    // aligns the window to the end of the data.
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum)) {
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        if (lsl1sNum <= lslEndDataIndex) {
                            lslStartDataIndex = lslEndDataIndex - lsl1sNum;
                        }
                        else {
                            lslStartDataIndex = 0;
                        }
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                case 11:
                    // Auto player: the start advances by the offset and ECG_GRAPH_ERASE_WIDTH
                    // pixels stay free at the right. mScreenDragOffsetPiexNum records the offset
                    // in pixels.
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
                    if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
                    }
                    mScreenDragOffsetPiexNum = (int) (mScreenDragOffset * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                        // leave room for the erase strip at the right edge
                        lsl1sNum = (int) ((mComEcgClass.mDrawEcgGraph.mLcdWidth - ECG_GRAPH_ERASE_WIDTH) / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
                            lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                            if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum) {
                                lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                            } else {
                                lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            }
                        } else {
                            lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                            lk = lsl1sNum / 2;
                            if (lk <= lslEndDataIndex) {
                                lslStartDataIndex = lslEndDataIndex - lk;
                            }
                            else {
                                lslStartDataIndex = 0;
                            }
                        }
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
                    }
                    PrepareDrawEcgDataFlag = true;
                    break;
                default:
                    break;
            }
            // Commits the window and lays out X for the first lead in display order. The other
            // leads copy the same X, so all traces stay vertically aligned.
            if (PrepareDrawEcgDataFlag) {
                mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
                mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
                mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex -
                        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

                int mainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
                for (lj = 0; lj < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; lj++) {
                    // At 1.4 px per sample the slots get X 0, 1.4, 2.8 and so on, always from the
                    // left edge.
                    mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][lj].PosX =
                            lj * (mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                }


                for (li = 1; li < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; li++) {
                    lsl1sNum = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[li];

                    for (lj = 0; lj < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; lj++) {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lsl1sNum][lj].PosX =
                                mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][lj].PosX;
                    }
                }
            }
        }
        // Y is recomputed after any window change, a voltage or zoom change, or a horizontal zoom
        // (direction 9).
        if (posVolZoomValChanged || PrepareDrawEcgDataFlag ||
                9 == mSliedDirection)
        {
            // Without a new window the current one is reused. An empty one (start == end) is
            // rebuilt with mLcdHeight / pixels-per-sample samples.
            if (!PrepareDrawEcgDataFlag) {
                if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex == mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
                    lsl1sNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen >
                            (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum)) {
                        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                        lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + lsl1sNum;
                    } else {
                        lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
                        if (lsl1sNum <= lslEndDataIndex) {
                            lslStartDataIndex = lslEndDataIndex - lsl1sNum;
                        } else {
                            lslStartDataIndex = 0;
                        }
                    }

                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
                } else {
                    lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
                }
            }
            // One scratch buffer sized to the window is reused for each lead; lslTmpBufLen goes
            // back to 0 at the end of each lead.
            laslTmpBuf = new int[lslEndDataIndex - lslStartDataIndex];
            lslTmpBufLen = 0;

            for (li = 0; li < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; li++) {
                lslSortIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[li];

                for (lk = 0, lj = lslStartDataIndex; lj < lslEndDataIndex; lj++, lk++) {
                    // Offset value times pixels per ADC count times the zoom factor, so 2100 *
                    // 0.08 * 1.0 = 168.
                    mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lk].PosY =
                            mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[lslSortIndex][lj] *
                                    mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum *
                                    mComEcgClass.mDrawEcgPara.foVolZoomVal;
                    laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lk].PosY;
                }
                lslTmpData = 0;
                // baseline: average of the middle quarter of the sorted samples
                voSort32Bit(laslTmpBuf, lslTmpBufLen);
                // For 16 samples the averaged slots are 6 to 9. With fewer than 8 samples the
                // range is empty, and half of mMaxSampleValue plus one is used instead.
                lj = lslTmpBufLen / 2;
                lk = lj + lslTmpBufLen / 8;
                lj -= lslTmpBufLen / 8;
                for (lsl1sNum = 0; lj < lk ; lj++, lsl1sNum++) {
                    lslTmpData += laslTmpBuf[lj];
                }
                if (lsl1sNum > 0) lsl1sNum = lslTmpData / lsl1sNum;
                else {
                    lsl1sNum = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
                }

                mComEcgClass.mDrawEcgGraph.aslBaseLine[lslSortIndex] = lsl1sNum;
                // shift to the lead's display position and clamp to the drawing area
                for (lj = 0; lj < lslTmpBufLen; lj++) {
                    // With a row centre of 100 and a baseline of 168, a value of 200 lies 32 above
                    // the baseline and gets Y 68, while a value of 300 lies 132 above, more than
                    // the centre, and is pinned to Y 0. Any Y beyond mRect.bottom is set to
                    // mRect.bottom.
                    lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY -
                            mComEcgClass.mDrawEcgGraph.aslBaseLine[lslSortIndex]);
                    if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslSortIndex]) {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY = 0;
                    }
                    else {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY =
                                mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslSortIndex]
                                        - lslTmp;
                    }
                    if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY) {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[lslSortIndex][lj].PosY = mRect.bottom;
                    }
                }

                lslTmpBufLen = 0;
            }

        }
    }
	
	/**
	 * Player variant of the window conversion. Direction 1 grows the window from sample 0 by
	 * mScreenDragOffset pixels and 2 keeps the start. Direction 11 advances by the offset while a
	 * pixel offset places new samples after the old ones, wrapping X at mRect.right. Scaled
	 * samples go to mEcgPlayerDataBuf, whose tail is padded with the last value up to the screen
	 * sample count, before baselines and Y are set as in ConvertEcgData2GraphData.
	 */
	private void ConvertEcgData2PlayerData(byte direction, boolean speedChanded,
			boolean voltageGainChanged) {
		boolean dataIndexChaned = false;
		int lslStartDataIndex = 0;
		int lslEndDataIndex = 0;
		float lfoTmp = 0;
		int lslTmp = 0;
		int lslCnt = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int lslTmpBufLen = 0;
		int lslMidEnd = 0;
		int leadIndex = 0;
		int currScreenPlayerDataNum = 0;
		int mainLeadIndex = 0;
		float xPox = 0;

		if (speedChanded || 1 == direction || 2 == direction || 11 == direction) {
			switch (direction) {
			case 1:
				mScreenDragOffsetPiexNum = 0;
				// The offset here is a pixel width, so 140 px at 1.4 px per sample gives 100
				// samples.
				lfoTmp = mScreenDragOffset
						/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				i = (int) lfoTmp;

				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

				if (i <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
					lslEndDataIndex = lslStartDataIndex + i;
				} else {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}

				dataIndexChaned = true;
				break;
			case 2:
				lfoTmp = mComEcgClass.mDrawEcgGraph.mLcdWidth
						/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				i = (int) lfoTmp;

				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				if (lslStartDataIndex
						+ mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
					lslEndDataIndex = lslStartDataIndex
							+ mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum;
				} else {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}

				dataIndexChaned = true;
				break;
			case 11:
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
				if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				}
				// The pixel offset accumulates across calls and goes back to 0 once it reaches the
				// right edge.
				mScreenDragOffsetPiexNum += (int) (mScreenDragOffset
						* mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
				if (mRect.right <= (mScreenDragOffsetPiexNum)) {
					mScreenDragOffsetPiexNum 
							= 0;
				}

				// At or past the end only the last sample is kept, so the frame has a one-sample
				// window.
				if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex - 1;
					dataIndexChaned = true;
					break;
				}
				lfoTmp = (mComEcgClass.mDrawEcgGraph.mLcdWidth + 0)
						/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				currScreenPlayerDataNum = (int) lfoTmp;

				if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex - 1;
					dataIndexChaned = true;
					break;
				}

				// Until the drawn end plus the step exceeds one screen, the window grows from the
				// left. From then on bDataOverFlag stays set, and the window is a full screen
				// minus the erase gap, starting at the current index.
				if (bDataOverFlag
						|| currScreenPlayerDataNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex
								+ mScreenDragOffset) {
					bDataOverFlag = true;
				} else {
					bDataOverFlag = false;
					mScreenDragOffsetPiexNum = 0;
					lslEndDataIndex = (int) (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex + mScreenDragOffset);
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen < lslEndDataIndex) {
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					// When the end plus the erase gap overruns the screen, the start moves forward
					// by the overrun, so end 800, gap 50 and screen 771 give start 79.
					if ((mEarseSpaceDataNum + lslEndDataIndex) > currScreenPlayerDataNum) {
						lslStartDataIndex = (mEarseSpaceDataNum + lslEndDataIndex)
								- currScreenPlayerDataNum;
						mScreenDragOffsetPiexNum = (int) (lslStartDataIndex * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
					} else {
						lslStartDataIndex = 0;
					}
					mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = lslEndDataIndex
							- lslStartDataIndex;

				}

				if (bDataOverFlag) {
					mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = currScreenPlayerDataNum
							- mEarseSpaceDataNum;
					lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					lslEndDataIndex = lslStartDataIndex
							+ mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum;
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen < lslEndDataIndex) {
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					mScreenDragOffsetPiexNum = (int) (lslStartDataIndex * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
				}
				dataIndexChaned = true;
				break;
			default:
				break;
			}

			if (dataIndexChaned) {
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
				int lslCurrDrawDataNum = lslEndDataIndex - lslStartDataIndex;

				mainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
				for (j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
					// X wraps with a float modulo, so 1100 on a 1080 px screen becomes 20.
					xPox = mRect.left
							+ j
							* mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum
							+ mScreenDragOffsetPiexNum;
					if (xPox >= mRect.right) {
						xPox = xPox % (float) mRect.right;
					}
					mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX = xPox;
				}
				for (i = 1; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
					leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
					for (j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][j].PosX = mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX;
					}
				}	

			}

			int laslTmpBuf[] = new int[mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum];
			
			for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
				leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
				for (j = lslStartDataIndex, k = 0; j < lslEndDataIndex; j++, k++) {
					mEcgPlayerDataBuf[leadIndex][k] = mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[leadIndex][j]	* mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum	* mComEcgClass.mDrawEcgPara.foVolZoomVal;
				}
				// Slots after the last real sample repeat it, so every slot up to
				// mslCurrScreenDrawDataNum holds a value for the Y pass below.
				if (k > 0) {
					k--;
					for (k++; k < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; k++) {
						mEcgPlayerDataBuf[leadIndex][k] = mEcgPlayerDataBuf[leadIndex][k - 1];
					}
				}

			}


			for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
				leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
				for (j = lslStartDataIndex, k = 0, lslTmpBufLen = 0; k < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++, k++) {
					mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mEcgPlayerDataBuf[leadIndex][k];
					laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY;
				}
				voSort32Bit(laslTmpBuf, lslTmpBufLen);
				// baseline: mean of the middle quarter of the sorted samples
				j = lslTmpBufLen / 2;
				lslMidEnd = j + (lslTmpBufLen / 8);
				j = j - (lslTmpBufLen / 8);

				for (lslCnt = 0, k = j, lslTmp = 0; k < lslMidEnd; k++) {
					lslTmp += laslTmpBuf[k];
					lslCnt++;
				}
				if (0 < lslCnt) {
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (lslTmp / lslCnt);
				} else {
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
				}

				for (k = 0; k < lslTmpBufLen; k++) {
					lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY
							- mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex]);
					if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = 0;
					} else {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]
								- lslTmp;
					}
					if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mRect.bottom;
					}
				}

			}
		}
		
	}
	
	/**
	 * Single entry point used by the handler and by voDrawGraph. It always uses the graph
	 * conversion and passes the voltage flag as its voltage-and-zoom flag.
	 */
	private void ConvertEcgData2DisplayData(byte direction, boolean speedChanged, boolean voltageGainChanged) {
		ConvertEcgData2GraphData(direction, speedChanged, voltageGainChanged);
	}
	/**
	 * Gives each displayed lead a row centre: rows of mLcdHeight / count pixels, centred, with the
	 * top and bottom rows pulled inward by an eighth of a row. With 480 px and 3 leads the step is
	 * 160 and the centres 80, 240 and 400 become 100, 240 and 380. A single lead keeps its centre.
	 * Centres are stored by lead index, and lead labels use the same y.
	 */
	private void GetEcgGraphBaseLine() {
		int laslDisplayEcgPosition[] = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
		int lslHeightStep = mComEcgClass.mDrawEcgGraph.mLcdHeight	/ mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
		int lslHeightStepHalf = lslHeightStep / 2;
		int i = 0;
		int lslTmp = 0;

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			laslDisplayEcgPosition[i] = lslHeightStep * i + lslHeightStepHalf;
		}
		if (1 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum) {
			laslDisplayEcgPosition[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum - 1] -= (lslHeightStepHalf / 4);
			laslDisplayEcgPosition[0] += (lslHeightStepHalf / 4);
		}

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			lslTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslTmp] = laslDisplayEcgPosition[i];
		}

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			lslTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[lslTmp] = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[lslTmp]
					+ 0;
		}

	}
	
	private void GetEcgGraphPosition() {
		// Resets the wave origin of every lead and puts the first lead in mLeadIndexBuf at (0, 0).
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
		for (int i = 0; i < 19; i++) {
			mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
		}
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosX = 0;
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosY = 0;
	}
	

	
	// 按默认增益、速度和缩放计算绘图参数
	private void GetDrawEcgGraphPara() {
		
		// 网格像素
		if (m1mmSpacePixNum > 0) {
			// One grid millimetre is the space plus a 1 px line, so a space of 6 gives 7 px.
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;
		} else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;
		}
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum
				+ mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;

		// 电压轴
		mComEcgClass.mDrawEcgPara.mVoltageVal = 1;
		// The 5, 10 and 20 mm sizes are 10, 20 and 40 of those units, so 70, 140 and 280 px for a
		// 7 px unit.
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum
				* 2 * 5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum * 2;
		// 1mV对应10mm
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		mComEcgClass.mEcgGridPix.foVoltageRate = 1;
		// Zoom index 3 is the 100% entry in the three-argument overload's zoom table.
		mComEcgClass.mDrawEcgPara.mVoltageZoom = 3;
		mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		

		// 时间轴
		mComEcgClass.mDrawEcgPara.mTimeSpeed = 1;
		mComEcgClass.mEcgGridPix.foSpeedRate = 1;
		// Time grid: 40 ms is 2 units, 200 ms is 5 of those and 1 s is 5 of those, so 14, 70 and
		// 350 px.
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum * 5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum * 5;

		// 采样参数
		mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
		mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
		mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
		mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
		// The input range is the ADC reference divided by the product of the hardware and software
		// gains.
		mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal /
				(mComEcgClass.mEcgDataPro.usHWGain * mComEcgClass.mEcgDataPro.usSWGain);
		// Below, a sample's height is 2 * input range * 1 mV pixels * rate / ADC maximum, and its
		// width is 1 s pixels * speed rate / sample rate. For example, range 1.2, 140 px and an
		// ADC maximum of 4095 give about 0.082 px per count, and 350 px at 250 Hz gives 1.4 px per
		// sample.
		mComEcgClass.mEcgDataPro.ulADCMaxSampleVal = mEcgDataPro.getAdcMaxSampleVal();
		
		// 每个采样值在电压方向上的像素数
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = 2 * mComEcgClass.mEcgDataPro.foInputMaxVolVal
				* mComEcgClass.mEcgGridPix.us1mVPixNum * mComEcgClass.mEcgGridPix.foVoltageRate
				/ mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;

		// 每个采样值在时间方向上的像素数
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum * mComEcgClass.mEcgGridPix.foSpeedRate
				/ mComEcgClass.mEcgDataPro.usSampleRate;
		
		
		// 200ms对应的采样点数
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum
				/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		// 1s对应的采样点数
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		// Both statics follow the 200 ms width: 70 px and, at 1.4 px per sample, 50 samples.
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
		
		// 缓冲区可容纳10屏宽度的数据，导联数至少按19个分配
		if (null == mEcgPlayerDataBuf) {
			// Allocated only while null, so later parameter changes keep the first size; 10 * 1080
			// / 1.4 gives 7714 samples per lead.
			int iCreateDataBufLen = (int)(10 * mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
			if (mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum < 19) {
				float[][] pdefault = new float[19][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			} else {
				float[][] pdefault = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			}
		}
		

	}
	
	// 按指定的电压增益、走纸速度和缩放计算绘图参数，参数越界时不作修改
	private void GetDrawEcgGraphPara(int voltageGain, int timeSpeed,
			int voltageZoom) {
		// Any argument at or above its limit returns before anything changes; negative values pass
		// these checks.
		if (voltageGain >= 3) {
			return;
		}
		if (timeSpeed >= 3) {
			return;
		}
		if (voltageZoom >= 9) {
			return;
		}
		// 网格像素
		if (m1mmSpacePixNum > 0) {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;
		} else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;
		}
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum
				+ mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;

		// 电压轴
		mComEcgClass.mDrawEcgPara.mVoltageVal = voltageGain;
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum
				* 2 * 5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		// Gain 1 gives rate 1, gain 2 gives rate 2, and any other value, 0 included, gives 0.5.
		// DrawWaveParaInfo labels 0, 1 and 2 as 5, 10 and 20 mm/mV.
		if (1 == voltageGain) {
			mComEcgClass.mEcgGridPix.foVoltageRate = 1;
		} else if (2 == voltageGain) {
			mComEcgClass.mEcgGridPix.foVoltageRate = 2;
		} else {
			mComEcgClass.mEcgGridPix.foVoltageRate = 0.5f;
		}

		// 缩放
		mComEcgClass.mDrawEcgPara.mVoltageZoom = voltageZoom;
		// Zoom indexes 0–8 map to factors from 0.3 to 3.5. A negative zoom passes the range check
		// and leaves foVolZoomVal as it was.
		if (voltageZoom == 0) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.3f;
		} else if (1 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.5f;
		} else if (2 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.75f;
		} else if (3 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		} else if (4 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.25f;
		} else if (5 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.5f;
		} else if (6 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.0f;
		} else if (7 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.5f;
		} else if (8 == voltageZoom) {
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 3.5f;
		}

		// 时间轴
		mComEcgClass.mDrawEcgPara.mTimeSpeed = timeSpeed;
		// Speed 1 gives rate 1, speed 2 gives rate 2 and any other value gives 0.5, shown as 25,
		// 50 and 12.5 mm/s.
		if (1 == timeSpeed) {
			mComEcgClass.mEcgGridPix.foSpeedRate = 1;
		} else if (2 == timeSpeed) {
			mComEcgClass.mEcgGridPix.foSpeedRate = 2;
		} else {
			mComEcgClass.mEcgGridPix.foSpeedRate = 0.5f;
		}
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum * 5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum * 5;

		// 采样参数
		mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
		mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
		mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
		mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
		mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal /
				(mComEcgClass.mEcgDataPro.usHWGain * mComEcgClass.mEcgDataPro.usSWGain);
		mComEcgClass.mEcgDataPro.ulADCMaxSampleVal = mEcgDataPro.getAdcMaxSampleVal();

		// 每个采样值在电压方向上的像素数
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = mComEcgClass.mEcgDataPro.foInputMaxVolVal
				* 2 * mComEcgClass.mEcgGridPix.us1mVPixNum * mComEcgClass.mEcgGridPix.foVoltageRate
				/ mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;

		// 每个采样值在时间方向上的像素数
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum * mComEcgClass.mEcgGridPix.foSpeedRate
				/ mComEcgClass.mEcgDataPro.usSampleRate;

		// The same derived counts as in the default overload; with speed 2 at 250 Hz, 700 px per
		// second gives 2.8 px per sample and 25 samples per 200 ms.
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum
				/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum
				/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;

		// 缓冲区可容纳10屏宽度的数据，导联数至少按19个分配
		if (null == mEcgPlayerDataBuf) {
			int iCreateDataBufLen = (int)(10 * mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
			if (mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum < 19) {
				float[][] pdefault = new float[19][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			} else {
				float[][] pdefault = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][iCreateDataBufLen];
				mEcgPlayerDataBuf = pdefault;
			}
		}
	}

	/******************************************************************************************
	* 函数名称 : void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas)
	* 功能描述 :  绘制心电网格
	* 输入参数 : int gridpenColor----》格颜色，Rect rect-->绘制区域，Canvas canvas
	* 输出参数 : 
	 */
	private void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas) {
		int lslCurrPosX = 0;
		int lslCurrPosY = 0;
		int lslGridSpace = 0;
		int lslWeidthSpace = 0;
		int lslPenWeidth = 0;
		int lslbigGridSpace = 0;
		// One grid step is two 1 mm units, for example 14 px, and a big square is five steps, 70
		// px. The pen width works out to 1 px.
		lslGridSpace = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		// 大格
		lslbigGridSpace = lslGridSpace * 5;
		// 线宽1像素
		lslWeidthSpace = lslGridSpace - 1;
		lslPenWeidth = lslGridSpace - lslWeidthSpace;

		Paint mGridPaint = new Paint();
		mGridPaint.setColor(gridpenColor);
		mGridPaint.setStrokeWidth(lslPenWeidth);

		// 绘制横线
		lslCurrPosX = rect.left;
		int lslCnt = 0;
		int pixCnt = 0;
		for (lslCurrPosY = rect.top; lslCurrPosY < rect.bottom; lslCurrPosY += lslGridSpace) {
			// Horizontal lines are drawn only at rows whose absolute y is a multiple of the big
			// step. The else branch draws nothing and only advances counters.
			if ((lslCurrPosY % lslbigGridSpace) == 0) {
				canvas.drawLine(rect.left, lslCurrPosY, rect.right,
						lslCurrPosY, mGridPaint);
			} else {
				// 统计横向像素与线数
				pixCnt = rect.left;
				while (pixCnt < rect.right) {
					pixCnt = pixCnt + lslWeidthSpace + lslPenWeidth;
					lslCnt = lslCnt + lslWeidthSpace + lslPenWeidth;
				}
			}
		}

		// 绘制竖线
		lslCurrPosX = rect.left;
		lslCurrPosY = rect.top;
		lslCnt = 0;
		// Vertical lines are one big step apart. Every fifth line after the first is drawn at
		// twice the pen width, so at 70 px steps the first thick one is at x 350.
		for (lslCurrPosX = rect.left; lslCurrPosX < rect.right; lslCurrPosX += lslbigGridSpace) {
			if (0 < lslCnt && 0 == (lslCnt % 5)) {
				// 绘制加粗线
				mGridPaint.setStrokeWidth(lslPenWeidth * 2);
				canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom,
						mGridPaint);
			} else {
				// 绘制普通线
				mGridPaint.setStrokeWidth(lslPenWeidth);
				canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom,
						mGridPaint);
			}
			lslCnt++;
		}
	}

	/******************************************************************************************
	* 函数名称 : void DisplayString(Canvas canvas, int color, String str, Float fontSize, int Xpos, int YPos)
	* 功能描述 :  绘制字符串
	* 输入参数 : Canvas canvas，int color-->画笔颜色，String str-->字符，Float fontSize-->字体大小
	* 			int Xpos-->X坐标，int YPos-->Y坐标
	* 输出参数 : 
	 */
	private void DisplayString(Canvas canvas, int color, String str,
			Float fontSize, int Xpos, int YPos) {
		// Draws str at (Xpos, YPos) with a new Paint. Any exception, such as a null fontSize
		// failing to unbox, is swallowed.
		try {
			Paint mPaintString = new Paint();
			mPaintString.setTextSize(fontSize);
			mPaintString.setColor(color);
			// 绘制字符
			canvas.drawText(str, Xpos,YPos, mPaintString);
		} catch (Exception ex) {

		}
	}
	
	/******************************************************************************************
	* 函数名称 : void DrawWaveParaInfo(Canvas canvas)
	* 功能描述 :  显示增益，缩放，波形速度等信息
	* 输入参数 : Canvas canvas
	* 输出参数 : 
	 */
	private void DrawWaveParaInfo(Canvas canvas) {
	
		// These defaults remain when a setting has no matching label.
		String strVoltageGain = "10mm/amV";
		String strSpeed = "25mm/s";
		String strZoom ;
		Paint mPaintWaveParaInfo = new Paint();
		// The font is sized from three quarters of one display extent plus the other, with the
		// arguments swapped between landscape and portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth * 3 / 4, 
					mComEcgClass.mDrawEcgGraph.mLcdHeight));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdHeight * 3 / 4,
					mComEcgClass.mDrawEcgGraph.mLcdWidth));
		}
		
		mPaintWaveParaInfo.setColor(Color.RED);

		if (mComEcgClass.mDrawEcgPara.mVoltageVal == 0) {
			strVoltageGain = "5mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 1) {
			strVoltageGain = "10mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 2) {
			strVoltageGain = "20mm/mV";
		} 
		
		if (mComEcgClass.mDrawEcgPara.mTimeSpeed == 0) {
			strSpeed = "12.5mm/s";
		}else if ( mComEcgClass.mDrawEcgPara.mTimeSpeed == 1) {
			strSpeed = "25mm/s";
		} else if ( mComEcgClass.mDrawEcgPara.mTimeSpeed == 2) {
			strSpeed = "50mm/s";
		}
		
		// The text sits above the bottom edge by the height of the gain label, measured at the
		// default paint size.
		Rect strRect = GetStringDisplayRect(strVoltageGain);
		
		// 缩放百分比
		strZoom = String.format("%1$d%%", (int)(mComEcgClass.mDrawEcgPara.foVolZoomVal * 100.0f));
		// The zoom percentage is truncated to an integer, so 1.25 prints as 125%.
		canvas.drawText(strSpeed + "  " + strVoltageGain 
				+ "    \u7f29\u653e" + strZoom, 
				mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos, 
				mComEcgClass.mDrawEcgGraph.mLcdHeight - strRect.height(),
				mPaintWaveParaInfo);
	}
	private void DrawLeadName(Canvas canvas)
	{

		// Each label goes at the lead-name x and at that lead's row centre from
		// GetEcgGraphBaseLine.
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
	
	/**
	 * Draws a calibration step as five segments (20 floats): a lead-in at the baseline, a rise, a
	 * flat top, a drop and a tail, each flat part half of a 5 mm unit wide. The top is at y =
	 * us5mmPixNum, and the baseline sits 5, 10 or 20 mm below it for gain 0, 1 or 2. With 70 px
	 * per 5 mm, gain 1 rises from y 210 to y 70. Any other gain leaves all 20 values at 0.
	 */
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
	
	/**
	 * Sets the segment start for sample i: X from the first displayed lead and Y per lead.
	 * DrawEcgWave's next segment then begins there rather than at a previous screen's last point.
	 */
	private void GetFirstDrawData( int i)
	{
		int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
		
		mComEcgClass.mDrawEcgGraph.mslOldXPos= mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][i].PosX;
		
		for( int l = 0; l < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; l++)
		{
			leadIndex =	mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[l];
			
			// samples below the lead's baseline start at their own Y, the others at 0
			if(mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] >=  mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][i].PosY)
			{
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[leadIndex]= mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][i].PosY;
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
	
	/**
	 * Begins a frame: locks mRect on the surface, clears it, draws the grid and seeds the first
	 * segment from sample 0. The canvas stays locked until the drawing thread posts it after the
	 * last sample of the screen.
	 */
	private void StartDrawEcgHandle()
	{
			canvas = sfh.lockCanvas(mRect);
			
			canvas.drawColor(-1);
			DrawEcgGrid(-2440831, mRect, canvas);

			GetFirstDrawData(0);
	}
    
	/**
	 * Draws one step for every displayed lead in a single drawLines call, from (mslOldXPos, old Y)
	 * to (mslCurrXPos, Y of sample i), then makes the current point the old one. The caller sets
	 * mslCurrXPos before the call.
	 */
	void DrawEcgWave(int i) {
	
		int indexY = 0;

		for( int l = 0; l < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; l++)
		{
			indexY =	mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[l];
			mComEcgClass.mDrawEcgGraph.aslGrapY[indexY]=mComEcgClass.mDisplayEcgData.aastrDisplayData[indexY][i].PosY;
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
	//请求心电实体类
	public class QueryModel{
		/**
		 * Gson turns these two fields into the JSON keys userSeq and serviceNo of the
		 * QUERY_MYSERVICE request.
		 */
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
	/**
	 * Handles the action bar back button and the request button, looking up both ids by resource
	 * name on each click. When isBind is "0" only a toast appears; otherwise the request chain
	 * starts with the quota query.
	 */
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
	/**
	 * First step of the request chain: posts the service-list query with a progress dialog.
	 * CallBackQuery closes the dialog and, if an ECG_ANALYSIS item exists, asks the user to
	 * confirm.
	 */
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
	
	
	
	@SuppressLint("NewApi")
	 protected void showProgressDialog(String Message_title,String Message_content) {
	        // The dialog is indeterminate and can be cancelled with back but not by touching
	        // outside it. Its cancel listener does nothing extra, so the request keeps running
	        // after a cancel.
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
	        // Does nothing when no dialog exists or it is already hidden.
	        if (mProgressDialog != null) {
	            if (mProgressDialog.isShowing()) {
	                mProgressDialog.dismiss();
	            }
	            
	        }
	    }
	    
	 private View getDialogView(int layoutId, String message) {
	    	// Inflates layoutId without a parent and sets its hwyl_message text; the layout must
	    	// contain that id.
	    	View view = LinearLayout.inflate(EcgDetailsActivity.this, layoutId, null);
	        TextView tv = (TextView) view.findViewById(Utils.getIdByName(EcgDetailsActivity.this, "hwyl_message", "id"));
	        tv.setText(message);
	        return view;
	    }  
	
	 
	    /**
	     * Shows the confirm dialog with the remaining count, first dismissing and replacing any
	     * earlier one. Back and outside touches cannot close it, so the user must press OK or
	     * cancel. OK starts the existence check for recordTime before closing.
	     */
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
	        // Clears the reference only when the dialog was showing; a hidden dialog is kept and
	        // replaced on the next show.
	        if (mProDialog != null) {
	            if (mProDialog.isShowing()) {
	                mProDialog.dismiss();
	                mProDialog = null;
	            }
	        }
	    }
	    
	    /**
	     * Uses the same replace-on-show pattern with the spinner visible; dismissUpDialog in the
	     * apply and upload callbacks closes it.
	     */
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
	
	
	
	 //查询心电实体类
	 public class QueryHeartModel
    {
    	/**
    	 * Request body for GET_DATASERVICE; measurementTime carries epoch milliseconds as a
    	 * string.
    	 */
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
		 // Asks the server whether it already holds the record measured at recordTime. A time that
		 // does not match "yyyy-MM-dd HH:mm:ss" leaves measurementTime null after the stack trace
		 // is printed, and the request is still sent.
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
	 
	 /**
	  * Picks the next step from the existence reply. If the server holds the record with no data
	  * id, or with a flag other than "0", it counts as already applied. A data id with flag "0"
	  * leads to applyTranslation, and a record the server lacks is uploaded from the local table.
	  * An error code shows only a failure toast, and a network failure shows nothing.
	  */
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
            			    // The local row whose id is recordTime gets ifTranslation "1"; the
            			    // button is greyed and the activity sets result code 101 for its
            			    // caller.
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
                // An empty record time skips the upload, so the chain stops here.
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
		 // Looks up the local row whose id equals recordTime among this serviceNo's rows and
		 // uploads the first match as a single packet, pack 1 of 1. The id also serves as the
		 // session id, so the upload callback can find the row again. When nothing matches,
		 // nothing is sent.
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

	    /**
	     * Builds the SEND_ECG_DATA body: fixed sendWay "0", onlySendHR "0" and heartDataForm "1",
	     * the sample string and its property JSON, and the epoch milliseconds of recordTime. A
	     * null device type or diagnosis becomes an empty string. heartBeatCode goes out as
	     * sessionId, which CallBackHeartData decodes to mark the row.
	     */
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
	  
	  /**
	   * Parses with the default time zone and a lenient SimpleDateFormat; a string that does not
	   * fit the pattern throws ParseException.
	   */
	  private Date DateTimeChange(String time) throws ParseException
		{	
			// 格式化时间
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			return df.parse(time);
		}  
	  
	  /**
	   * Posts the upload-failure notification under id 0, replacing any earlier notification this
	   * app posted with that id. It plays the default sound.
	   */
	  private void notivityTitle()
		{

		// 创建一个NotificationManager的引用
		NotificationManager m_NotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		int icon = Utils.getIdByName(this, "hwyl_ic_launcher", "drawable");

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent appintent = PendingIntent.getActivity(EcgDetailsActivity.this, 0, intent, 0);

		// 创建通知
		CharSequence tickerText = "康测数据上传失败，请重试";
		CharSequence contentTitle = "示例康测";
		CharSequence contentText = "康测数据上传失败，请重试";
		Notification notification = new Notification.Builder(this).setSmallIcon(icon)
				.setTicker(tickerText).setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(appintent).setWhen(System.currentTimeMillis()).build();
		m_NotificationManager.notify(0, notification);

	}
	  /**
	   * Result of APPLY_TRANSLATION. Both outcomes close the progress dialog and enable the
	   * button. Only a success code marks the local row, shows the success toast and greys the
	   * button again; a non-success code leaves the button enabled with no message.
	   */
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

	/**
	 * Draws one screen of precomputed coordinates each time mbEnableDrawEcg turns true. It locks
	 * the surface on the first sample and draws one segment per sample with no delay, then adds
	 * labels, posts the frame and waits again. While idle it polls every 10 ms.
	 */
	private class DisplayEcgThread extends Thread
	{
		/**
		 * Position within the current screen; 0 means a new frame has to be started.
		 */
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
						
						// After mslCurrScreenDrawDataNum samples the frame is complete. Clearing
						// the flag here lets the next handler update request a new frame.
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

				    			// Posting releases the surface, and nulling canvas tells
				    			// TimerThread that no frame is in progress.
				    			sfh.unlockCanvasAndPost(canvas);						    			
				    			canvas = null;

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
	
	//上传心电数据实体类
	public class HeartBeatModel
	{
		/**
		 * Gson serializes these public fields by name, so the names are the upload's JSON keys.
		 * The mixed Get/get and Set/set accessor names do not change the output.
		 */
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
	
	//查询用户套餐中剩余的心电判读次数
	private class CallBackQuery extends AjaxCallBack<String>
	{
		
		@Override
		public void onSuccess(String t) 
		{		
			
			super.onSuccess(t);
			dissProgressDialog();
			// A null or empty list, or one with no ECG_ANALYSIS item, ends quietly once the
			// progress dialog is closed. Only the first matching item is offered, and isFind is
			// cleared again right after.
			MyServiceListParser msp = new MyServiceListParser();
			UserSProductResList = (List<MyServiceListParser.UserSProductRes>)msp.parser(t);
			Log.e("EcgDetailsActivity", "UserSPArg0="+t+UserSProductResList);
			//提示用户剩余判读次数，是否申请判读
			if(UserSProductResList != null)
			{
				if(UserSProductResList.size() > 0)
				{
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
			// A success code marks the local record whose id equals the decoded sessionId as sent
			// (status 1), starts the judgement query, broadcasts "receive finish" and records a type 2
			// disease entry; a refusal leaves it unsent (status 2) to be sent again.
			BaseParser bp = new BaseParser(){};
			bp.parser(t);						
			if(bp.status == BaseParser.SUCCESS_CODE)
			{
				// Running the existence check again after an upload lets CallBackHeart go on to
				// applyTranslation once the server holds the record.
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
					// With no local rows for this serviceNo the method returns here, before
					// super.onSuccess.
					lhe= LocalHeartElecTable.getInstance(EcgDetailsActivity.this).readLocalHeartElec(serviceNo);
					if(lhe.size() <=0)
					{
						return;
					}
					for(int i = 0; i < lhe.size(); i ++)
					{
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
							lhe.get(i).setSend_statu((byte) 2);
							LocalHeartElecTable.getInstance(EcgDetailsActivity.this).updateState(lhe.get(i));
						}
					}
			}
			
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) 
		{
			super.onFailure(t, errorNo, strMsg);
			// A transport failure closes the dialog, shows a toast and posts a system
			// notification, and leaves the local row's send status unchanged.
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
			// The thread is created if needed and started only when not alive. Setting
			// mbEnableDrawEcg then paints the window voDrawGraph prepared.
			Log.i("EcgDetailsActivity", " :: surfaceCreated()");

			if(mDisplayEcgThread == null)
			{
				mDisplayEcgThread = new DisplayEcgThread();
			}
			
			if(mDisplayEcgThread.isAlive() == false)
			{
				Log.i("EcgDetailsActivity", " :: mDisplayEcgThread.start()");
				mDisplayEcgThread.start();
			}

			mbEnableDrawEcg = true;
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// Only logs; the drawing thread is not stopped here.
			Log.i("EcgDetailsActivity", " :: surfaceDestroyed()");
		}
	}	
	
	/**
	 * Repeats a pending drag while the finger rests. Every 10 ms in drag mode it counts ticks
	 * while the finger stays within one 200 ms grid width of the last drag point. After more than
	 * 20 ticks, roughly 200 ms, it sends the update message. If a frame is being drawn (canvas
	 * non-null), the message waits until the canvas is posted. An interrupt ends the thread; other
	 * exceptions are logged and the loop goes on.
	 */
	class TimerThread extends Thread 
	{
		private boolean delaySendMsg = false;
		@Override  
		public void run() 
		{
			mTouchCnt = 0;
			// The thread was built without a Runnable, so super.run() returns at once and the loop
			// below is the real work.
			super.run();
			while( true ) 
			{
				try 
				{
					// mode 1: touch pressed
					if(mMode == 1)
					{
						if(20 < mTouchCnt)
						{	
							mTouchCnt = 0;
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
				catch (InterruptedException e)
				{
					return;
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
