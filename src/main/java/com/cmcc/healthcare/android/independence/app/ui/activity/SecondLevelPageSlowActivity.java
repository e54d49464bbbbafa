/*
 * Shows a list of chronic-disease apps for the menu type passed in the launching intent, fetched
 * from the server and also cached as raw JSON in shared preferences under that menu type, so a
 * later visit can draw the list before the network answers. Tapping a row goes through the inner
 * adapter's click handler: it checks login, then either shows a disclaimer screen while a per-app
 * preference flag is still "false", starts the Bluetooth ECG reader, opens an H5 page, or calls
 * getSessionData. getSessionData uses the ticketData field shared with its callbacks, refreshing
 * the ticket first when the check fails, and then opens a native ECG view or an H5 page with the
 * session data in the URL. The radio group only records a tab index.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonor.ble.lib.main.BluzStart;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.AppInfoEntity;
import com.cmcc.healthcare.android.independence.app.entity.MenuTypeResult;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.AuthenticationMethodUtils;
import com.cmcc.healthcare.android.independence.app.utils.DateUtil;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.PrintTimeLogUtil;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 二级页面--慢病管理
 */
public class SecondLevelPageSlowActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private LayoutInflater layoutInflater;
    private Button titleLeftBtn;
    /**
     * Taken from the intent extra; used both as the app category in the list request and as the
     * preferences key for the cached list.
     */
    private String menuType;
    private DisplayImageOptions options;
    private LoadingDialog loading;
    /**
     * Owns the rows shown by listView; both the cached list and each network result go through its
     * setList.
     */
    private MyAdapter myAdapter;
    private TextView titleName;
    private ListView listView;
    private AppContext appContext;
    private String userUid;

    /**
     * Loaded from preferences in onCreate and overwritten by the ticket refresh callback, so a
     * later request from this screen sends the newest ticket.
     */
    private String ticketData;
    private String ticketDataTime;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Rebuilt on every getSessionData call, so it always captures the remoteAppKey and session
     * holder of the latest tap.
     */
    private IResult hanlderUpdate;
    private IResult handlerSessiondata;
    RadioGroup mGroup;
    RadioButton radioButton0, radioButton1, radioButton2;
    ArrayList<Fragment> mViews = new ArrayList<Fragment>();
    /**
     * Set from the checked radio button (0, 1 or 2) and read only by the log line in
     * onCheckedChanged.
     */
    private int index = 0;
    /**
     * Sent as the page title with every H5 page this screen opens.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_page_slow);
        menuType = getIntent().getStringExtra("second_level_page_menu_type");
        layoutInflater = LayoutInflater.from(this);
        titleLeftBtn = (Button) findViewById(R.id.title_left_button);
        titleName = (TextView) findViewById(R.id.title_middle_tv);
        titleName.setText("慢病管理");
        title = "慢病管理";
        titleLeftBtn.setOnClickListener(this);
        loading = new LoadingDialog(this);
        appContext = (AppContext) getApplication();
        userUid = appContext.getUserUid();
        sp = appContext.preferences;
        editor = sp.edit();
        // Read here; the refresh callback keeps the new ticket in this field too.
        ticketData = sp.getString("TICKET_DATA", "");
        ticketDataTime = sp.getString("TICKET_DATA_TIME", "");
        // Row icons get rounded corners (radius 10), show the same placeholder icon while loading,
        // for an empty URI and on failure, and are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
                .showImageOnLoading(R.drawable.icon_more)
                .showImageForEmptyUri(R.drawable.icon_more).showImageOnFail(R.drawable.icon_more)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        mGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton0 = (RadioButton) findViewById(com.example.test3.R.id.radio0);
        radioButton1 = (RadioButton) findViewById(com.example.test3.R.id.radio1);
        radioButton2 = (RadioButton) findViewById(com.example.test3.R.id.radio2);
        // The radio group listener only updates index; it does not switch what the list shows.
        mGroup.setOnCheckedChangeListener(this);
        listView = (ListView) findViewById(R.id.second_level_page_list);
        // Must run last: initData needs listView, sp and the loading dialog that were set up
        // above.
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftBtn) {
            finish();
        }
    }

    /**
     * Draws the cached list at once when one exists, then always asks the server for a fresh one.
     */
    private void initData() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // The cache holds the raw server JSON written by getData under the same menuType key, so
        // it is parsed here exactly as a live response would be.
        String results = sp.getString(menuType, "");
        if (StringUtils.notEmpty(results)) {
            MenuTypeResult menuTypeResult = JsonUtil.parseObject(results, MenuTypeResult.class);
            if (menuTypeResult != null) {
                myAdapter.setList(menuTypeResult.getData());
            }
        } else {
            // The loading dialog appears only when there is no cache; with a cached list the
            // refresh runs without blocking the screen.
            loading.show();
        }
        // Runs in both branches, so the cached list is replaced as soon as the server answers.
        getData(menuType);
    }

    /**
     * Posts an AppInfoEntity carrying only the category; the result replaces the adapter list and
     * becomes the new cache.
     */
    private void getData(final String menuType) {
        AppInfoEntity appInfoEntity = new AppInfoEntity();
        appInfoEntity.setAppcategory(menuType);
        HttpClient.post(URLs.URL_COMMON_SECOND_APPLIST, appInfoEntity, new HttpCallback() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                MenuTypeResult menuTypeResult = JsonUtil.parseObject(httpResult.getResult(), MenuTypeResult.class);
                // If the response does not parse, the list on screen and the stored cache are both
                // left as they were.
                if (menuTypeResult != null) {
                    myAdapter.setList(menuTypeResult.getData());
                    // The raw result string is stored, not the parsed object, so initData can
                    // parse it the same way on the next visit; commit writes it synchronously.
                    editor.putString(menuType, httpResult.getResult());
                    editor.commit();
                }
                // The dialog is dismissed here on success and in onError on failure.
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
                if (loading != null) {
                    loading.dismiss();
                }
                // On failure the list keeps whatever it showed before, for example the cached
                // entries.
                showToast("加载失败，请稍后重试");
            }
        });
    }

    /**
     * Receives the status and data messages posted by BluzStart in launcherBdk and turns each into
     * a toast; it is created on the thread that builds the activity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The connection state arrives in arg1; each listed value shows its own toast and
                // any other value shows nothing.
                case 1000:
                    // 蓝牙连接状态
                    switch (msg.arg1) {
                        case 1:
                            Toast.makeText(SecondLevelPageSlowActivity.this, "蓝牙设备正在连接", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(SecondLevelPageSlowActivity.this, "蓝牙设备连接成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(SecondLevelPageSlowActivity.this, "蓝牙设备连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 8:
                            Toast.makeText(SecondLevelPageSlowActivity.this, "蓝牙设备连接丢失", Toast.LENGTH_SHORT).show();
                            break;
                        case 1001:
                            Toast.makeText(SecondLevelPageSlowActivity.this, "没有有搜索到心电设备", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                // Braces give each case its own local data variable, so the name can be reused in
                // the next case.
                case 1003: {
                    Bundle data = msg.getData();
                    // The MAC address is read from the message bundle under "device_mac" and shown
                    // in a toast.
                    String devicemac = data.getString("device_mac");
                    Toast.makeText(SecondLevelPageSlowActivity.this, "读到设备Mac：" + devicemac, Toast.LENGTH_SHORT).show();
                }
                break;
                case 1004: {
                    Bundle data = msg.getData();
                    String serialNumber = data.getString("device_chuanhao");
                    Toast.makeText(SecondLevelPageSlowActivity.this, "解析到串号：" + serialNumber, Toast.LENGTH_SHORT).show();
                }
                break;
                // The ECG payload comes as a string under "device_ecg" and is only displayed.
                case 1006: {
                    Bundle data = msg.getData();
                    String ecgData = data.getString("device_ecg");
                    Toast.makeText(SecondLevelPageSlowActivity.this, "收到心电数据为：" + ecgData, Toast.LENGTH_SHORT).show();
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new BluzStart for each tap and hands it mHandler, so all progress reaches the user
     * only through the toasts above.
     */
    private void launcherBdk() {
        //启动百得康设备
        BluzStart bluzStart = new BluzStart(this, mHandler);
        bluzStart.recieveEcgData();
    }

    //获取sessionData
    private void getSessionData(final String remoteAppKey, final String url) {
        // Two callbacks are chained. This one handles the ticket refresh, then requests the
        // session data with this call's handlerSessiondata, read from a local holder that is
        // filled further down before any request goes out, so a later tap cannot swap it.
        final IResult[] sessionHandler = new IResult[1];
        // Handles the ticket-refresh answer: on resultCode 0 it saves the new ticket and expiry,
        // then requests session data with the handler kept in the holder.
        hanlderUpdate = new IResult() {
            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // A skipped error is passed on as a success with status 200 and no headers, so its
                // body goes through the same resultCode checks.
                onSuccessJSONObject(200, null, response);
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("请求失败，请稍后重试");
            }

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body carries a "jsonResult" string that is itself JSON, so it is parsed
                    // a second time before the codes are read.
                    String result = response.getString("jsonResult");
                    JSONObject object = new JSONObject(result);
                    int resultCode = object.getInt("resultCode");
                    String msg = object.getString("resultMsg");
                    // Only resultCode 0 counts as success. A message containing "权限" is shown as
                    // is; any other nonzero code sends the user to sign in with request code ME_SIGNiN_RESULT_CODE.
                    if (resultCode == 0) {
                        ticketData = object.getJSONObject("dataMap").getString("ticketData");
                        String expiryTime = object.getJSONObject("dataMap").getString("expiryTime");
                        // The ticket and its expiry are each written with their own edit and
                        // commit, so each reaches disk before the session request starts.
                        sp.edit().putString("TICKET_DATA", ticketData).commit();
                        sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();
                        try {
                            // Uses the new ticket that was just stored in the field, not the one
                            // this call began with.
                            appContext.getSessionDataByTicketData(remoteAppKey, ticketData, sessionHandler[0], true);
                        } catch (Exception e) {
                            // Checked exceptions from the request are rethrown unchecked, so a
                            // failure here stops the callback instead of being ignored.
                            throw new RuntimeException(e);
                        }
                    } else if (msg.contains("权限")) {
                        showShortToast(msg + "");
                    } else {
                        showShortToast("连接超时，请您重新登录");
                        Intent signIntent = new Intent(SecondLevelPageSlowActivity.this, SignInActivity.class);
                        startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Handles the session-data answer and chooses the next screen from the remoteAppKey
        // captured when the row was tapped.
        handlerSessiondata = new IResult() {
            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                onSuccessJSONObject(200, null, response);
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("请求失败，请稍后重试");
            }

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("jsonResult");
                    JSONObject object = new JSONObject(result);
                    int resultCode = object.getInt("resultCode");
                    String msg = object.getString("resultMsg");
                    if (resultCode == 0) {
                        // On success the session token comes from the "data" field of the inner
                        // JSON.
                        String sessionData = object.getString("data");
                        if (remoteAppKey.equals("YBF")) {
                            // Key "YBF" opens the native ECG view with the user's phone number,
                            // the session data and two fixed string arguments; the url parameter
                            // is not used on this path.
                            com.chinamobile.cmecg.controller.EcgCtronller ecgCtroller = com.chinamobile.cmecg.controller.EcgCtronller
                                    .getEcgCtroller();
                            ecgCtroller.openECGView(SecondLevelPageSlowActivity.this, appContext.getUserTel(),
                                    sessionData, "180", "70");
                        } else if (remoteAppKey.equals("NJJK")) {
                            // The H5 keys each build the page address by appending the token as a
                            // query parameter, e.g. url "p" with sessionData "s" becomes
                            // "p?sessionData=s"; a key matching no branch opens nothing.
                            Intent intentNian = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                            intentNian.putExtra("h5_url", url + "?sessionData=" + sessionData);
                            intentNian.putExtra("h5_title", title);
                            startActivity(intentNian);
                        } else if (remoteAppKey.equals("XTGG")) {
                            Intent intentTang = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                            intentTang.putExtra("h5_url", url + "?sessionData=" + sessionData);
                            intentTang.putExtra("h5_title", title);
                            startActivity(intentTang);
                        } else if (remoteAppKey.equals("MBGL")) {
                            Intent intentAihuxin = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                            intentAihuxin.putExtra("h5_url", url + "?sessionData=" + sessionData);
                            intentAihuxin.putExtra("h5_title", title);
                            startActivity(intentAihuxin);
                        } else if (remoteAppKey.equals("KJD")) {
                            Intent intentKang = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                            intentKang.putExtra("h5_url", url + "?sessionData=" + sessionData);
                            intentKang.putExtra("h5_title", title);
                            startActivity(intentKang);
                        } else if (remoteAppKey.equals("ANJKW")) {
                            Intent intentAini = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                            intentAini.putExtra("h5_url", url + "?sessionData=" + sessionData);
                            intentAini.putExtra("h5_title", title);
                            startActivity(intentAini);
                        } else if (remoteAppKey.equals("TGJ")) {
                            Intent intentGuan = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                            intentGuan.putExtra("h5_url", url + "?sessionData=" + sessionData);
                            intentGuan.putExtra("h5_title", title);
                            startActivity(intentGuan);
                        }
                    } else if (msg.contains("权限")) {
                        showShortToast(msg + "");
                    } else {
                        showShortToast("连接超时，请您重新登录");
                        Intent signIntent = new Intent(SecondLevelPageSlowActivity.this, SignInActivity.class);
                        startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The holder is filled before either request below is sent, so the refresh callback can
        // never read it empty.
        sessionHandler[0] = handlerSessiondata;
        AuthenticationMethodUtils authentication = new AuthenticationMethodUtils(this);
        // A true result sends the stored ticket straight to the session request; false first sends
        // it to the refresh call, whose handler then chains to the session request.
        boolean isUpdate = authentication.checkTicketData();
        if (isUpdate) {
            try {
                appContext.getSessionDataByTicketData(remoteAppKey, ticketData, handlerSessiondata, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                appContext.getNewTicketData(ticketData, hanlderUpdate, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the key "Exception" as true in the saved state before the superclass saves its
        // own state.
        outState.putBoolean("Exception", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps its own copy of the entries and acts as the click listener for every row, reading the
     * clicked entry from the view's tag.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        private List<AppInfoEntity> menuDtoList = new ArrayList<AppInfoEntity>();

        /**
         * Clears first, so a null list leaves the adapter empty, and copies the entries, so later
         * changes to the caller's list do not reach the rows.
         */
        public void setList(List<AppInfoEntity> menuDtoList) {
            this.menuDtoList.clear();
            if (menuDtoList != null) {
                this.menuDtoList.addAll(menuDtoList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return menuDtoList.size();
        }

        @Override
        public AppInfoEntity getItem(int position) {
            return menuDtoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is given; otherwise it reuses the ViewHolder
         * stored in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_second_level_page_slow, null);
                holder = new ViewHolder();
                holder.line = (TextView) convertView.findViewById(R.id.second_level_page_line);
                holder.title = (TextView) convertView.findViewById(R.id.second_level_page_area);
                holder.root = (LinearLayout) convertView.findViewById(R.id.second_level_page_root);
                holder.icon = (ImageView) convertView.findViewById(R.id.second_level_page_icon);
                holder.into = (TextView) convertView.findViewById(R.id.second_level_page_into);
                holder.usedNum = (TextView) convertView.findViewById(R.id.second_level_page_num);
                holder.name = (TextView) convertView.findViewById(R.id.second_level_page_name);
                holder.stars = (RatingBar) convertView.findViewById(R.id.second_level_page_stars);
                holder.menuAbstract = (TextView) convertView.findViewById(R.id.second_level_page_abstract);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfoEntity dto = menuDtoList.get(position);
            // The usage count is blanked on every bind, so a recycled row never keeps an old
            // value.
            holder.usedNum.setText("");
            // The level is turned into text and parsed as a float, e.g. 4 gives a rating of 4;
            // only empty text falls back to a rating of 1, and text that is not a number makes
            // parseFloat throw.
            if (!StringUtils.isEmpty(dto.getAppLevel() + "")) {
                holder.stars.setRating(Float.parseFloat(dto.getAppLevel() + ""));
            } else {
                holder.stars.setRating(Float.parseFloat("1"));
            }

            // Section headers are tied to fixed positions: rows 0 to 3 fall under the first
            // header, 4 and 5 under the second, and 6 onward under the third. Every other row
            // hides the divider and header, because a recycled view may still show one.
            if (position == 0) {
                holder.line.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText("心血管慢病管理专区");
            } else if (position == 4) {
                holder.line.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText("糖尿病慢病管理专区");
            } else if (position == 6) {
                holder.line.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText("综合慢病管理专区");
            } else {
                holder.line.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            }
            holder.name.setText(dto.getAppName());
            holder.menuAbstract.setText(dto.getAppDesc());
            // The icon address is built by joining StaticField.HOST_HTML and the entry's logo
            // path, then passing the result through HttpClient.toHost.
            String imgUrl = HttpClient.toHost(StaticField.HOST_HTML + dto.getAppLogo());
            if (StringUtils.notEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options);
            }
            // The "into" view and the whole row share one listener; the tag is reset on every bind
            // so a recycled view always points at its current entry.
            holder.into.setOnClickListener(this);
            holder.into.setTag(dto);
            holder.root.setOnClickListener(this);
            holder.root.setTag(dto);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // A user who is not signed in is sent to the sign-in screen and the tap does nothing
            // more.
            if (!appContext.isUserLoginStatus()) {
                openActivity(SignInActivity.class);
                return;
            }
            AppInfoEntity dto = (AppInfoEntity) v.getTag();
            // The tap time is written both to standard output and to PrintTimeLogUtil with the app
            // name.
            System.out.println(dto.getAppName() + "开始加载时间：" + DateUtil.getDetailDateTime());
            PrintTimeLogUtil.printTime(dto.getAppName() + "开始加载时间：" + DateUtil.getDetailDateTime());
            // Order matters: the two native "app" entries are checked before the empty-URL test,
            // so they work with no URL, while any other entry without a URL only shows a toast.
            if (dto.getAppType().equals("app") && dto.getAppName().equals("百得康")) {
                // Each app has its own preference flag, read with "false" as the default: while it
                // stays "false" the MianzeActivity screen is shown with the app name and URL; any
                // other value goes straight on to launch.
                if (SharedPreferencesUtil.getPrefString("baidekang", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "百得康");
                    intent.putExtra("url", "");
                    startActivity(intent);
                } else {
                    launcherBdk();
                }
            } else if (dto.getAppType().equals("app") && dto.getAppName().equals("医百分")) {
                if (SharedPreferencesUtil.getPrefString("yibaifen", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "医百分");
                    intent.putExtra("url", "");
                    startActivity(intent);
                } else {
                    getSessionData("YBF", "");
                }
            } else if (StringUtils.isEmpty(dto.getAppUrl())) {
                showToast("等待H5接入");
            } else if (dto.getAppName().equals("血糖高管")) {
                if (SharedPreferencesUtil.getPrefString("xuetanggaoguan", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "血糖高管");
                    intent.putExtra("url", dto.getAppUrl());
                    startActivity(intent);
                } else {
                    // Each named H5 app passes its fixed key and its URL, and the key later picks
                    // the branch in handlerSessiondata.
                    getSessionData("XTGG", dto.getAppUrl());
                }

            } else if (dto.getAppName().equals("爱护心")) {
                if (SharedPreferencesUtil.getPrefString("aihuxin", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "爱护心");
                    intent.putExtra("url", dto.getAppUrl());
                    startActivity(intent);
                } else {
                    getSessionData("MBGL", dto.getAppUrl());
                }

            } else if (dto.getAppName().equals("念加健康")) {
                if (SharedPreferencesUtil.getPrefString("nianjiajiankang", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "念加健康");
                    intent.putExtra("url", dto.getAppUrl());
                    startActivity(intent);
                } else {
                    getSessionData("NJJK", dto.getAppUrl());
                }
            } else if (dto.getAppName().equals("康健德")) {
                if (SharedPreferencesUtil.getPrefString("kangjiande", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "康健德");
                    intent.putExtra("url", dto.getAppUrl());
                    startActivity(intent);
                } else {
                    getSessionData("KJD", dto.getAppUrl());
                }
            } else if (dto.getAppName().equals("爱你健康网")) {
                if (SharedPreferencesUtil.getPrefString("ainijiankangwang", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "爱你健康网");
                    intent.putExtra("url", dto.getAppUrl());
                    startActivity(intent);
                } else {
                    getSessionData("ANJKW", dto.getAppUrl());
                }

            } else if (dto.getAppName().equals("益糖管家")) {
                if (SharedPreferencesUtil.getPrefString("yitangguanjia", "false").equals("false")) {
                    Intent intent = new Intent(SecondLevelPageSlowActivity.this, MianzeActivity.class);
                    intent.putExtra("appName", "益糖管家");
                    intent.putExtra("url", dto.getAppUrl());
                    startActivity(intent);
                } else {
                    getSessionData("TGJ", dto.getAppUrl());
                }

            } else {
                // Any other entry with a URL opens directly in H5Activity, with no ticket or
                // session data.
                Intent intent = new Intent(SecondLevelPageSlowActivity.this, H5Activity.class);
                intent.putExtra("h5_url", dto.getAppUrl());
                intent.putExtra("h5_title", title);
                startActivity(intent);
            }
        }

        /**
         * Caches the row's child views after the first inflate, so binding a recycled row needs no
         * further findViewById calls.
         */
        private class ViewHolder {
            TextView line;
            TextView title;
            LinearLayout root;
            ImageView icon;
            TextView into;
            TextView usedNum;
            TextView name;
            RatingBar stars;
            TextView menuAbstract;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        // Maps each of the three radio ids to 0, 1 or 2; any other id leaves index unchanged.
        if (arg1 == com.example.test3.R.id.radio0) {
            index = 0;
        } else if (arg1 == com.example.test3.R.id.radio1) {
            index = 1;
        } else if (arg1 == com.example.test3.R.id.radio2) {
            index = 2;
        }
        System.out.println("index-->" + index);
    }
}
