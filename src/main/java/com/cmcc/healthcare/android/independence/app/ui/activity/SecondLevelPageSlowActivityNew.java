/*
 * Shows the app list for the 慢病管理 or 体检服务 page, picked by the intent extra
 * "second_level_page_menu_type", with three radio tabs that each load one sub-category. For the
 * selected tab, initData first shows any reply cached in the app's SharedPreferences, then getData
 * posts to URL_COMMON_SECOND_APPLIST and refreshes both the list and that cache. A row tap needs a
 * logged-in user; named apps open MianzeActivity while their flag reads "false", and otherwise
 * start BluzStart's ECG receive or call getSessionData, whose session data opens an H5 page or the
 * ECG view. getSessionData sends the ticket held in ticketData, or fetches a new ticket first when
 * checkTicketData returns false, and a successful sign-in reloads that field from preferences.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.utils.NetworkHelper;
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
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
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
 * 功能：二级页面列表,如体检服务，慢病管理
 */
public class SecondLevelPageSlowActivityNew extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * MyAdapter inflates each row from this inflater, which is set in onCreate.
     */
    private LayoutInflater layoutInflater;
    private ListView listView;

    /**
     * onCheckedChanged maps the three button ids of this group to index 0, 1 and 2.
     */
    RadioGroup mGroup;
    RadioButton r0, r1, r2;

    /**
     * Built once in onCreate and used by every row's icon load.
     */
    private DisplayImageOptions options;
    /**
     * initData replaces this with a new adapter on each call, while a pending getData reply keeps
     * the adapter that was current when it was sent.
     */
    private MyAdapter myAdapter;
    private TextView titleName;
    private Button titleLeftBtn;
    private LoadingDialog loading;
    private AppContext appContext;
    /**
     * sp holds the cached list replies and the ticket. editor is made once in onCreate and reused
     * by getData for cache writes, while the ticket code opens its own editors.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private String ticketData;
    /**
     * Both are rebuilt on every getSessionData call, so these fields only hold the pair from the
     * latest tap.
     */
    private IResult hanlderUpdate, handlerSessiondata;
    /**
     * Page type from the intent. It is also the appcategory of every list request and the prefix
     * of cache keys on pages other than 慢病管理.
     */
    private String menuType;
    /**
     * Shown in the title bar and passed as h5_title to every H5Activity started here.
     */
    private String title;
    ArrayList<Fragment> mViews = new ArrayList<Fragment>();
    /**
     * Selected tab, 0 to 2; initData uses it to pick both the cache key and the request
     * sub-category.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_page_slow);
        menuType = getIntent().getStringExtra("second_level_page_menu_type");
        layoutInflater = LayoutInflater.from(this);
        titleLeftBtn = (Button) findViewById(R.id.title_left_button);
        titleName = (TextView) findViewById(R.id.title_middle_tv);
        // Only these two menu types set a title; any other value leaves the layout's title text
        // and leaves title null.
        if (menuType.equals("man_bing_guan_li")) {
            titleName.setText("慢病管理");
            title = "慢病管理";
        } else if (menuType.equals("ti_jian_fu_wu")) {
            titleName.setText("体检服务");
            title = "体检服务";
        }
        titleLeftBtn.setOnClickListener(this);
        // One dialog serves the whole activity: initData shows it only when the tab has no cached
        // reply, and both getData callbacks dismiss it.
        loading = new LoadingDialog(this);
        appContext = (AppContext) getApplication();
        sp = appContext.preferences;
        editor = sp.edit();
        // Read here; a ticket refresh in getSessionData updates it.
        ticketData = sp.getString("TICKET_DATA", "");
        // Row icons get a 10 px corner radius and icon_more while loading, for an empty URI and on
        // failure, and are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageOnLoading(R.drawable.icon_more)
                .showImageForEmptyUri(R.drawable.icon_more)
                .showImageOnFail(R.drawable.icon_more)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        mGroup = (RadioGroup) findViewById((R.id.radioGroup));
        r0 = (RadioButton) findViewById(com.example.test3.R.id.radio0);
        r1 = (RadioButton) findViewById(com.example.test3.R.id.radio1);
        r2 = (RadioButton) findViewById(com.example.test3.R.id.radio2);

        mGroup.setOnCheckedChangeListener(this);
        listView = (ListView) findViewById(R.id.second_level_page_list);
        // The first load uses index 0 with no check event; later loads come from tab changes.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, and it closes the page.
        if (v == titleLeftBtn) {
            finish();
        }
    }

    // 慢病管理 keeps the keys its lists are already cached under; any other page gets its own.
    private String cacheKey(String key) {
        // For example, menuType ti_jian_fu_wu with key gao_xue_ya gives ti_jian_fu_wu_gao_xue_ya,
        // while on man_bing_guan_li the key stays gao_xue_ya.
        return "man_bing_guan_li".equals(menuType) ? key : menuType + "_" + key;
    }

    private void initData() {
        // A fresh adapter empties the list at once, so rows from the previous tab never stay
        // visible while this tab loads.
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        String results = "";
        if (index == 0) {
            results = sp.getString(cacheKey("xin_xue_guan"), "");
        } else if (index == 1) {
            results = sp.getString(cacheKey("tang_niao_bing"), "");
        } else if (index == 2) {
            results = sp.getString(cacheKey("gao_xue_ya"), "");
        }
        // A cached reply fills the list straight away with no dialog. With no cache, the dialog
        // shows until the request ends. A cached string that parses to null leaves the list empty
        // and shows no dialog.
        if (StringUtils.notEmpty(results)) {
            MenuTypeResult menuTypeResult = JsonUtil.parseObject(results,
                    MenuTypeResult.class);
            if (menuTypeResult != null) {
                myAdapter.setList(menuTypeResult.getData());
            }
        } else {
            loading.show();
        }
        // The request is sent whether or not a cache was found, so cached rows are replaced when
        // the reply arrives. Tab 0 sends an empty sub-category, and the other tabs send the same
        // name their cache key uses.
        if (index == 0) {
            getData(menuType, "");
        } else if (index == 1) {
            getData(menuType, "tang_niao_bing");
        } else if (index == 2) {
            getData(menuType, "gao_xue_ya");
        }
    }

    private void getData(String menuType, final String appcategorySub) {
        AppInfoEntity appInfoEntity = new AppInfoEntity();
        appInfoEntity.setAppcategory(menuType);
        appInfoEntity.setSubCategory(appcategorySub);
        // The adapter is captured now. A reply that arrives after a tab switch therefore fills the
        // adapter no longer attached to the list, not the new tab's rows, while its cache write
        // still goes to the key of the tab that asked.
        final MyAdapter adapter = myAdapter;

        //取慢病管理，体检服务界面的菜单信息接口
        HttpClient.post(URLs.URL_COMMON_SECOND_APPLIST, appInfoEntity,
                new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        // A reply that parses to null changes neither the list nor the cache, but
                        // the dialog still closes below.
                        MenuTypeResult menuTypeResult = JsonUtil.parseObject(result.getResult(), MenuTypeResult.class);
                        Log.d("SecondLevelPageSlowActivityNew", "menuTypeResult:" + menuTypeResult);
                        if (menuTypeResult != null) {
                            adapter.setList(menuTypeResult.getData());
                            // The raw reply is cached under the key initData reads: the sub-category,
                            // or "xin_xue_guan" for the first tab (sent without one), per page (cacheKey).
                            editor.putString(cacheKey(StringUtils.isEmpty(appcategorySub) ? "xin_xue_guan" : appcategorySub), result.getResult());
                            editor.commit();
                        }
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(HttpResult result) {
                        // On failure the list keeps whatever it already shows, cached rows or
                        // nothing.
                        if (loading != null) {
                            loading.dismiss();
                        }
                        showToast("加载失败，请检查网络");
                        Log.d("SecondLevelPageSlowActivityNew", "menuTypeResult:加载失败");
                    }
                });
    }


    private void launcherBdk() {
        // BluzStart reports its progress as messages to mHandler; this method only starts the
        // receive and returns.
        BluzStart bluzStart = new BluzStart(SecondLevelPageSlowActivityNew.this, mHandler);
        bluzStart.recieveEcgData();
    }


    /**
     * Created during activity construction, so it runs on that thread's looper. Each message is
     * only reported as a toast. For what 1000, arg1 is a state, and only the states listed get a
     * toast. Codes 1003, 1004 and 1006 each read one string from the message bundle.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    //被通知
                    int bstate = msg.arg1;
                    switch (bstate) {
                        case 1:
                            Toast.makeText(SecondLevelPageSlowActivityNew.this, "蓝牙设备正在连接", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:

                            Toast.makeText(SecondLevelPageSlowActivityNew.this, "蓝牙设备连接成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:

                            Toast.makeText(SecondLevelPageSlowActivityNew.this, "蓝牙设备连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 8:

                            Toast.makeText(SecondLevelPageSlowActivityNew.this, "蓝牙设备连接丢失", Toast.LENGTH_SHORT).show();
                            break;
                        case 1001:

                            Toast.makeText(SecondLevelPageSlowActivityNew.this, "没有有搜索到心电设备", Toast.LENGTH_SHORT).show();

                            break;
                        default:
                            break;
                    }

                    break;
                case 1003:
                    // A key missing from the bundle gives null, which the toast shows as the text
                    // "null".
                    String devicemac = msg.getData().getString("device_mac");
                    Toast.makeText(SecondLevelPageSlowActivityNew.this, "读到设备Mac：" + devicemac, Toast.LENGTH_SHORT).show();
                    break;
                case 1004:
                    String serialNumber = msg.getData().getString("device_chuanhao");
                    Toast.makeText(SecondLevelPageSlowActivityNew.this, "解析到串号：" + serialNumber, Toast.LENGTH_SHORT).show();
                    break;
                case 1006:
                    String ecgData = msg.getData().getString("device_ecg");

                    Toast.makeText(SecondLevelPageSlowActivityNew.this, "收到心电数据为：" + ecgData, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 内部类：列表
     *
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Rows of the current tab. The adapter is also the click listener of every row and reads
         * the row's entity from the clicked view's tag.
         */
        private List<AppInfoEntity> menuDtoList = new ArrayList<AppInfoEntity>();

        /**
         * The entries are copied into this adapter's own list, so adding or removing items in the
         * caller's list later leaves the rows unchanged; a null list clears them.
         */
        public void setList(List<AppInfoEntity> list) {
            menuDtoList.clear();
            if (list != null) {
                menuDtoList.addAll(list);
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
            // Every row reports id 0, and nothing in this class reads item ids.
            return 0;
        }

        /**
         * Stored as the row view's tag so that a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            TextView line;
            TextView title;
            LinearLayout one_body;//设置被点击
            LinearLayout root;//设置被点击
            ImageView icon;
            TextView into;
            TextView usedNum;
            TextView name;
            RatingBar stars;
            TextView menuAbstract1, menuAbstract2, menuAbstract3;
            TextView tagnote1, tagnote2, tagnote3;
            TextView partner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_second_level_page_slow, null);
                holder = new ViewHolder();
                holder.line = (TextView) convertView.findViewById(R.id.second_level_page_line);
                holder.title = (TextView) convertView.findViewById(R.id.second_level_page_area);
                holder.one_body = (LinearLayout) convertView.findViewById(R.id.one_body);
                holder.root = (LinearLayout) convertView.findViewById(R.id.second_level_page_root);
                holder.icon = (ImageView) convertView.findViewById(R.id.second_level_page_icon);
                holder.into = (TextView) convertView.findViewById(R.id.second_level_page_into);
                holder.usedNum = (TextView) convertView.findViewById(R.id.second_level_page_num);
                holder.name = (TextView) convertView.findViewById(R.id.second_level_page_name);
                holder.stars = (RatingBar) convertView.findViewById(R.id.second_level_page_stars);
                holder.menuAbstract1 = (TextView) convertView.findViewById(R.id.second_level_page_abstract1);
                holder.menuAbstract2 = (TextView) convertView.findViewById(R.id.second_level_page_abstract2);
                holder.menuAbstract3 = (TextView) convertView.findViewById(R.id.second_level_page_abstract3);
                holder.tagnote1 = (TextView) convertView.findViewById(R.id.second_level_page_tagnote1);
                holder.tagnote2 = (TextView) convertView.findViewById(R.id.second_level_page_tagnote2);
                holder.tagnote3 = (TextView) convertView.findViewById(R.id.second_level_page_tagnote3);
                holder.partner = (TextView) convertView.findViewById(R.id.second_level_page_partner);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfoEntity dto = menuDtoList.get(position);
            // Views that are filled only on some conditions are reset first, because a recycled
            // row still holds the previous row's text.
            holder.usedNum.setText("");
            // The level is turned into text and parsed as the float rating; when that text is
            // empty, the rating falls back to 1.
            if (!StringUtils.isEmpty("" + dto.getAppLevel())) {
                holder.stars.setRating(Float.parseFloat("" + dto.getAppLevel()));
            } else {
                holder.stars.setRating(Float.parseFloat("1"));
            }
            String tagnotes = dto.getTagnameNotes();
            holder.tagnote1.setText("");
            holder.tagnote2.setText("");
            holder.tagnote3.setText("");
            if (!StringUtils.isEmpty(tagnotes)) {
                // The text is split on "---": "a---b---c---d" fills the three views with a, b, c
                // and drops d. With fewer than three pieces the three views stay empty.
                String[] tagnotesArray = tagnotes.split("---");
                if (tagnotesArray.length >= 3) {
                    holder.tagnote1.setText(tagnotesArray[0] + "");
                    holder.tagnote2.setText(tagnotesArray[1] + "");
                    holder.tagnote3.setText(tagnotesArray[2] + "");
                }
            }
            // partner and name are set on every call, so recycling needs no reset for them.
            holder.partner.setText(dto.getPartner());
            holder.name.setText(dto.getAppName());
            String tagname = dto.getTagname();
            holder.menuAbstract1.setText("");
            holder.menuAbstract2.setText("");
            holder.menuAbstract3.setText("");
            // Tagname fills the three abstract views by the same three-piece split as the tag
            // notes above.
            if (!StringUtils.isEmpty(tagname)) {
                String[] tagnotesArray = tagname.split("---");
                if (tagnotesArray.length >= 3) {
                    holder.menuAbstract1.setText(tagnotesArray[0] + "");
                    holder.menuAbstract2.setText(tagnotesArray[1] + "");
                    holder.menuAbstract3.setText(tagnotesArray[2] + "");
                }
            }

            // The logo path is prefixed with StaticField.HOST_HTML and passed through
            // HttpClient.toHost; the icon is loaded only when that gives a non-empty string.
            final String imgUrl = HttpClient.toHost(StaticField.HOST_HTML + dto.getAppLogo());
            if (StringUtils.notEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options);
            }
            // All three clickable views carry the same entity and listener, so a tap on the body,
            // on the into text or on the root row acts the same.
            holder.one_body.setOnClickListener(this);
            holder.one_body.setTag(dto);
            holder.into.setOnClickListener(this);
            holder.into.setTag(dto);
            holder.root.setOnClickListener(this);
            holder.root.setTag(dto);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Every row action needs a logged-in user. Otherwise sign-in opens with request code
            // ME_SIGNiN_RESULT_CODE, and the tapped row is not opened after login.
            if (appContext.isUserLoginStatus()) {
                AppInfoEntity dto = (AppInfoEntity) v.getTag();
                // The start time is logged twice, to stdout and through PrintTimeLogUtil, before
                // any branch runs.
                System.out.println(dto.getAppName() + "开始加载时间：" + DateUtil.getDetailDateTime());
                PrintTimeLogUtil.printTime(dto.getAppName() + "开始加载时间：" + DateUtil.getDetailDateTime());
                // Every logged-in tap records a statistics event labelled 慢病管理/ plus the app name
                // before any app opens.
                AppUtils.appStatistics(appContext, "7", "30", "", "慢病管理/"
                        + dto.getAppName(), "", "");
                // Only rows of type app named 百得康 or 医百分 take these first two branches; every
                // other row, including other app rows, goes to the url handling below.
                if (dto.getAppType().equals("app") && dto.getAppName().equals("百得康")) {
                    // The flag is read through SharedPreferencesUtil with default "false". While
                    // it reads "false", MianzeActivity opens with the app name and an empty url;
                    // otherwise the ECG receive starts.
                    if (SharedPreferencesUtil.getPrefString("baidekang", "false").equals("false")) {
                        Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                        intent.putExtra("appName", "百得康");
                        intent.putExtra("url", "");
                        startActivity(intent);
                    } else {
                        launcherBdk();
                    }

                } else if (dto.getAppType().equals("app") && dto.getAppName().equals("医百分")) {
                    // Same flag rule. Once set, the session request uses key YBF with an empty
                    // url, and its reply opens the ECG view.
                    if (SharedPreferencesUtil.getPrefString("yibaifen", "false").equals("false")) {
                        Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                        intent.putExtra("appName", "医百分");
                        intent.putExtra("url", "");
                        startActivity(intent);
                    } else {
                        getSessionData("YBF", "");
                    }
                } else {
                    // A row without a url only gets this toast, even when its name matches one of
                    // the apps below.
                    if (StringUtils.isEmpty(dto.getAppUrl())) {
                        showToast("等待H5接入");
                    } else {
                        // Each named app here follows the flag rule with its own key. It passes
                        // the row's url to MianzeActivity, or, once the flag is set, calls
                        // getSessionData with its remote app key; for example, 血糖高管 uses flag
                        // xuetanggaoguan and key XTGG.
                        if (dto.getAppName().equals("血糖高管")) {
                            if (SharedPreferencesUtil.getPrefString("xuetanggaoguan", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "血糖高管");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("XTGG", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("爱护心")) {
                            if (SharedPreferencesUtil.getPrefString("aihuxin", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "爱护心");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("MBGL", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("念加健康")) {
                            if (SharedPreferencesUtil.getPrefString("nianjiajiankang", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "念加健康");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("NJJK", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("康健德")) {
                            if (SharedPreferencesUtil.getPrefString("kangjiande", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "康健德");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("KJD", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("爱你健康网")) {
                            if (SharedPreferencesUtil.getPrefString("ainijiankangwang", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "爱你健康网");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("ANJKW", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("体检通")) {
                            if (SharedPreferencesUtil.getPrefString("tijiantong", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "体检通");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("ZSTJ", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("益糖管家")) {
                            if (SharedPreferencesUtil.getPrefString("yitangguanjia", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "益糖管家");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("TGJ", dto.getAppUrl());
                            }
                        } else if (dto.getAppName().equals("安测健康")) {
                            if (SharedPreferencesUtil.getPrefString("ancejiankang", "false").equals("false")) {
                                Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, MianzeActivity.class);
                                intent.putExtra("appName", "安测健康");
                                intent.putExtra("url", dto.getAppUrl());
                                startActivity(intent);
                            } else {
                                getSessionData("ACJK", dto.getAppUrl());
                            }
                        } else {
                            // Any other name opens its url directly in H5Activity with the page
                            // title and no session data.
                            Intent intent = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intent.putExtra("h5_url", dto.getAppUrl());
                            intent.putExtra("h5_title", title);
                            startActivity(intent);
                        }
                    }
                }
            } else {
                Intent signIntent = new Intent(SecondLevelPageSlowActivityNew.this, SignInActivity.class);
                startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
            }
        }
    }

    private void getSessionData(final String remoteAppKey, final String url) {
        // Both callbacks are rebuilt on every tap so they capture this tap's remoteAppKey and url.
        // hanlderUpdate hands off to this tap's handlerSessiondata through a local holder, which
        // is filled before any request starts at the end of this method.
        final IResult[] sessionHandler = new IResult[1];
        hanlderUpdate = new IResult() {

            @Override
            public void onErrorSkipJSONObject(JSONObject obj) {
                // A skipped error is parsed exactly like a success, with status 200 and no
                // headers.
                onSuccessJSONObject(200, null, obj);
            }


            @Override
            public void onSuccessJSONObject(int arg0, Header[] arg1,
                                            JSONObject obj) {
                try {
                    System.out.println("getNewTicketData-->" + obj);
                    // The reply's jsonResult field is itself a JSON string carrying resultCode,
                    // resultMsg and, on success, dataMap with ticketData and expiryTime. A missing
                    // field throws JSONException, which is caught below.
                    String jsonResult = obj.getString("jsonResult");
                    JSONObject jobj = new JSONObject(jsonResult);
                    int resultCode = jobj.getInt("resultCode");
                    String resultMsg = jobj.getString("resultMsg");
                    if (resultCode == 0) {
                        // On resultCode 0 the new ticket and its expiry are saved, and the ticket
                        // goes straight into the session request and into the field ticketData,
                        // which the next request uses.
                        String ticketData1 = ticketData = jobj.getJSONObject("dataMap").getString("ticketData");
                        String expiryTime = jobj.getJSONObject("dataMap").getString("expiryTime");
                        // The ticket and its expiry are stored under TICKET_DATA and
                        // TICKET_DATA_TIME, each with its own commit, before the session request
                        // starts.
                        sp.edit()
                                .putString("TICKET_DATA", ticketData1)
                                .commit();
                        sp.edit()
                                .putString("TICKET_DATA_TIME",
                                        expiryTime).commit();
                        try {
                            appContext.getSessionDataByTicketData(
                                    remoteAppKey, ticketData1, sessionHandler[0], true);
                        } catch (Exception e) {
                            // Any exception from the request call is rethrown unchecked and leaves
                            // this callback.
                            throw new RuntimeException(e);
                        }
                    } else {
                        // A non-zero code counts as an expired login: a toast shows, then sign-in
                        // opens with ME_SIGNiN_RESULT_CODE.
                        showShortToast("连接超时，请您重新登录");
                        Intent signIntent = new Intent(SecondLevelPageSlowActivityNew.this, SignInActivity.class);
                        startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse is logged and reported by toast.
                    e.printStackTrace();
                    showShortToast("认证信息获取失败，请检查网络！");
                }
            }

            @Override
            public void onErrorJSONObject(int arg0, Header[] arg1,
                                          JSONObject obj) {
                // A transport error only shows a toast, and the user stays on the list.
                showShortToast("认证信息获取失败，请检查网络！");
            }
        };

        handlerSessiondata = new IResult() {

            @Override
            public void onErrorSkipJSONObject(JSONObject obj) {
                // As in hanlderUpdate, a skipped error goes through the success parsing.
                onSuccessJSONObject(200, null, obj);
            }


            @Override
            public void onSuccessJSONObject(int arg0, Header[] arg1,
                                            JSONObject obj) {
                try {
                    System.out.println("getSessionDataByTicketData-->" + obj);
                    String jsonResult = obj.getString("jsonResult");
                    JSONObject jobj = new JSONObject(jsonResult);
                    int resultCode = jobj.getInt("resultCode");
                    String resultMsg = jobj.getString("resultMsg");
                    if (resultCode == 0) {
                        // The data string is appended as is. For url U and data D, most keys open
                        // U?sessionData=D, while ANJKW and ZSTJ open U&sessionData=D.
                        String dataString = jobj.getString("data");
                        // A remote app key with no branch here opens nothing.
                        if (remoteAppKey.equals("YBF")) {
                            final EcgCtronller ecgCtroller = com.chinamobile.cmecg.controller.EcgCtronller.getEcgCtroller();
                            // YBF ignores the url and opens the ECG view with the user's phone
                            // number, the session data and the fixed strings "180" and "70".
                            ecgCtroller.openECGView(SecondLevelPageSlowActivityNew.this, appContext.getUserTel(), dataString, "180", "70");
                        } else if (remoteAppKey.equals("NJJK")) {       //念加健康
                            Intent intentNian = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentNian.putExtra("h5_url", url + "?sessionData=" + dataString);
                            intentNian.putExtra("h5_title", title);
                            startActivity(intentNian);
                        } else if (remoteAppKey.equals("XTGG")) {       //血糖高管
                            Intent intentTang = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentTang.putExtra("h5_url", url + "?sessionData=" + dataString);
                            intentTang.putExtra("h5_title", title);
                            startActivity(intentTang);
                        } else if (remoteAppKey.equals("MBGL")) {       //爱护心
                            Intent intentAihuxin = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentAihuxin.putExtra("h5_url", url + "?sessionData=" + dataString);
                            intentAihuxin.putExtra("h5_title", title);
                            startActivity(intentAihuxin);
                        } else if (remoteAppKey.equals("KJD")) {   //康健德
                            Intent intentKang = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentKang.putExtra("h5_url", url + "?sessionData=" + dataString);
                            intentKang.putExtra("h5_title", title);
                            startActivity(intentKang);
                        } else if (remoteAppKey.equals("ANJKW")) {   //爱你健康网
                            Intent intentAini = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentAini.putExtra("h5_url", url + "&sessionData=" + dataString);
                            intentAini.putExtra("h5_title", title);
                            startActivity(intentAini);
                        } else if (remoteAppKey.equals("TGJ")) {   //益糖管家
                            Intent intentGuan = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentGuan.putExtra("h5_url", url + "?sessionData=" + dataString);
                            intentGuan.putExtra("h5_title", title);
                            startActivity(intentGuan);
                        }else if (remoteAppKey.equals("ACJK")) {   //安测健康
                            Intent intentGuan = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentGuan.putExtra("h5_url", url + "?sessionData=" + dataString);
                            intentGuan.putExtra("h5_title", title);
                            startActivity(intentGuan);
                        }else if (remoteAppKey.equals("ZSTJ")) {   //体检通
                            Intent intentTjt = new Intent(SecondLevelPageSlowActivityNew.this, H5Activity.class);
                            intentTjt.putExtra("h5_url", url + "&sessionData=" + dataString);
                            intentTjt.putExtra("h5_title", title);
                            startActivity(intentTjt);
                        }
                    } else {
                        // Any failure whose message does not mention permission counts as an
                        // expired login. It sends the user to sign in with request code ME_SIGNiN_RESULT_CODE, the
                        // code onActivityResult handles.
                        if (resultMsg.contains("权限")) {
                            showShortToast("对不起，用户无使用该应用的权限！");
                        } else {
                            showShortToast("连接超时，请您重新登录");
                            Intent signIntent = new Intent(SecondLevelPageSlowActivityNew.this, SignInActivity.class);
                            startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed; unlike in hanlderUpdate, no toast
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorJSONObject(int arg0, Header[] arg1,
                                          JSONObject obj) {
                showShortToast("认证信息获取失败，请检查网络！");
            }
        };
        sessionHandler[0] = handlerSessiondata;
        // checkTicketData picks the path. If it returns true, the stored ticket goes straight into
        // the session request. If it returns false, a new ticket is requested through
        // hanlderUpdate, which then makes the session request itself.
        AuthenticationMethodUtils authentication = new AuthenticationMethodUtils(this);
        boolean isUpdate = authentication.checkTicketData();
        if (isUpdate) {
            // Only this path checks the network before sending; with no network it shows a toast
            // and sends nothing.
            if (!NetworkHelper.isNetworkAvailable(this)) {
                showShortToast("认证信息获取失败，请检查网络！");
            } else {
                try {
                    appContext.getSessionDataByTicketData(remoteAppKey, ticketData,
                            handlerSessiondata, true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            try {
                // As on the other path, any exception from the request call escapes as a
                // RuntimeException.
                appContext.getNewTicketData(ticketData, hanlderUpdate, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Alongside what super saves, the bundle gets "Exception" set to true; nothing in this
        // class reads it back.
        outState.putBoolean("Exception", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each of the three ids sets the tab and reloads through initData. Any other id, such as
        // -1 after a clearCheck, is ignored.
        if (checkedId == com.example.test3.R.id.radio0) {
            index = 0;
            initData();
        } else if (checkedId == com.example.test3.R.id.radio1) {
            index = 1;
            initData();
        } else if (checkedId == com.example.test3.R.id.radio2) {
            index = 2;
            initData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityRequestCode.ME_SIGNiN_RESULT_CODE:
                // 登录页被取消时 data 可能为空
                if (data != null && "true".equals(data.getStringExtra("loginResult"))) {
                    // Only ticketData is reloaded, so the next getSessionData call sends whatever
                    // TICKET_DATA holds after sign-in; any other result leaves the field
                    // unchanged.
                    ticketData = sp.getString("TICKET_DATA", "");
                }
                break;
            default:
                break;
        }
    }
}
