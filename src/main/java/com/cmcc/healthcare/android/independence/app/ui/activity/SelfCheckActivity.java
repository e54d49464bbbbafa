/*
 * Shows the self-assessment apps of the "jian_kang_zi_ce" category and opens the one the user
 * picks. onCreate runs initView, which reads the stored ticket and its expiry time from the app
 * preferences, and then initData. initData fills the adapter from a cached JSON list when one is
 * stored, and it always posts a fresh request whose result replaces both the list and the cache. A
 * tap on a row goes to MyAdapter.onClick. Without a login it opens sign-in; for three named apps
 * it either shows MianzeActivity first or calls getSessionData. getSessionData gets a session for
 * the stored or a refreshed ticket and opens the app's URL, with that session added, in
 * H5Activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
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
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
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

public class SelfCheckActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;

    /**
     * Holds the last list the server returned; the adapter keeps its own copy, so changing this
     * list does not change what is shown.
     */
    private List<AppInfoEntity> dataList = new ArrayList<AppInfoEntity>();
    private MyAdapter myAdapter;
    private SharedPreferences.Editor editor;
    private AppContext appContext;
    private SharedPreferences sp;
    private TextView title;
    private LoadingDialog loading;
    /**
     * Read once in initView and overwritten by a successful refresh in getSessionData, so the next
     * session request in the same screen uses the newer ticket.
     */
    private String ticketData;
    private String ticketDataTime;
    /**
     * 传递handler
     */
    private IResult handlerSessiondata;
    /**
     * Rebuilt on every getSessionData call and used only when the ticket has to be refreshed.
     */
    private IResult hanlderUpdate;
    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_check);
        initView();
        initData();
    }

    private void initView() {
        appContext = ((AppContext) getApplication());
        sp = appContext.preferences;
        editor = sp.edit();
        loading = new LoadingDialog(this);
        layoutInflater = LayoutInflater.from(this);
        // Gives icons rounded corners of radius 10, uses the same placeholder icon while loading,
        // for an empty URL and on failure, and caches images in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageOnLoading(R.drawable.icon_more)
                .showImageForEmptyUri(R.drawable.icon_more)
                .showImageOnFail(R.drawable.icon_more).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        // Both values default to an empty string when nothing has been stored yet.
        ticketData = sp.getString("TICKET_DATA",
                "");
        ticketDataTime = sp.getString("TICKET_DATA_TIME",
                "");
        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.self_check));
        listView = (ListView) findViewById(R.id.self_check_list);
        mBtnBack = (Button)findViewById(R.id.title_left_button);
        mBtnBack.setOnClickListener(this);
    }

    private void initData() {
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // The cache key is the category name itself; getData writes the raw server response under
        // the same key.
        String results = sp.getString("jian_kang_zi_ce", "");
        System.out.println("results-->" + results);
        // A cached list is shown at once without the loading dialog; the dialog only appears when
        // nothing is cached, and getData's callbacks dismiss it.
        if (StringUtils.notEmpty(results)) {
            MenuTypeResult menuTypeResult = JsonUtil.parseObject(results, MenuTypeResult.class);
            if (menuTypeResult != null) {
                myAdapter.setList(menuTypeResult.getData());
            }
        } else {
            loading.show();
        }
        // Runs in both branches, so the list and its cache are refreshed each time the screen is
        // created.
        getData();
    }

    private void getData() {
        AppInfoEntity appInfoEntity = new AppInfoEntity();
        appInfoEntity.setAppcategory("jian_kang_zi_ce");
        // The request entity carries only the category, which chooses which app list the server
        // returns.
        HttpClient.post(URLs.URL_COMMON_SECOND_APPLIST,
                appInfoEntity,
                new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResult httpResult) {

                        // When parsing yields null, the shown list and the cache stay as they
                        // were, but the dialog is still dismissed below.
                        MenuTypeResult menuTypeResult = JsonUtil.parseObject(httpResult.getResult(), MenuTypeResult.class);
                        System.out.println("httpResult.getResult()-->" + httpResult.getResult());
                        if (menuTypeResult != null) {
                            dataList = menuTypeResult.getData();
                            myAdapter.setList(dataList);
                            // The raw response text is cached rather than the parsed object, so
                            // initData can parse it with the same call next time.
                            editor.putString("jian_kang_zi_ce", httpResult.getResult());
                            editor.commit();
                        }
                        // dismiss is also reached when the dialog was never shown, that is, when a
                        // cached list was already displayed.
                        if(loading != null){
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(HttpResult httpResult) {
                        // On error the list already shown, cached or empty, stays unchanged.
                        if(loading != null){
                            loading.dismiss();
                        }
                    }

                });

    }

    @Override
    public void onClick(View view) {
        

        // Only the title bar's back button is registered with this listener; the row taps go to
        // MyAdapter.onClick instead.
        switch (view.getId()) {
          
        case R.id.title_left_button:
            finish();
            break;

        default:
            break;
    }
    }

    /**
     * Serves as the click listener for both the row root and its "into" text; each view's tag
     * carries the row's AppInfoEntity, so one handler serves every row.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        private List<AppInfoEntity> menuDtoList = new ArrayList<AppInfoEntity>();

        /**
         * Copies the given items into the adapter's own list; null leaves the list empty, and
         * either way the ListView is told to redraw.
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
        public AppInfoEntity getItem(int i) {
            return menuDtoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates and caches the child views only for new rows; recycled rows get their
            // holder back from the tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_self_check_page, null);
                holder = new ViewHolder();
                holder.root = (RelativeLayout) view.findViewById(R.id.second_level_page_root);
                holder.icon = (ImageView) view.findViewById(R.id.second_level_page_icon);
                holder.into = (TextView) view.findViewById(R.id.second_level_page_into);
                holder.usedNum = (TextView) view.findViewById(R.id.second_level_page_num);
                holder.name = (TextView) view.findViewById(R.id.second_level_page_name);
                holder.stars = (RatingBar) view.findViewById(R.id.second_level_page_stars);
                holder.menuAbstract = (TextView) view.findViewById(R.id.second_level_page_abstract);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            AppInfoEntity dto = menuDtoList.get(i);
            // The text is set in both branches because a recycled row would otherwise keep the
            // previous row's participant count.
            if (!StringUtils.isEmpty(dto.getUsedpeople())) {
                holder.usedNum.setText(dto.getUsedpeople() + "人参与");
            } else {
                holder.usedNum.setText("");
            }
            // The level is turned into a string and parsed as a float; when that string is empty
            // the rating falls back to 1.
            if (!StringUtils.isEmpty("" + dto.getAppLevel())) {
                holder.stars.setRating(Float.parseFloat("" + dto.getAppLevel()));
            } else {
                holder.stars.setRating(Float.parseFloat("1"));
            }
            holder.name.setText(dto.getAppName());
            holder.menuAbstract.setText(dto.getAppDesc());
            // The logo URL is the HOST_HTML prefix plus the app's logo path, passed through
            // HttpClient.toHost before loading.
            String imgUrl = HttpClient.toHost(StaticField.HOST_HTML + dto.getAppLogo());
            if (StringUtils.notEmpty(imgUrl)) {
                ImageLoader.getInstance()
                        .displayImage(imgUrl,
                                holder.icon,
                                options);
            }
            // Listeners and tags are set on every bind, so a recycled row always points at the
            // entity it currently shows.
            holder.into.setOnClickListener(this);
            holder.into.setTag(dto);
            holder.root.setOnClickListener(this);
            holder.root.setTag(dto);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The login check comes first, so a logged-out user is sent to sign-in before the
            // row's entity is read at all.
            if (!appContext.isUserLoginStatus()) {
                openActivity(SignInActivity.class);
            } else {
                AppInfoEntity dto = (AppInfoEntity) v.getTag();
                // An app with no URL only shows a toast and opens nothing.
                if (StringUtils.isEmpty(dto.getAppUrl())) {
                    showToast("等待H5接入");
                } else {
                    // The three names below are handled in the same way. When the
                    // "ainijiankangwang" preference reads "false", which is also its default,
                    // MianzeActivity gets a display name and the URL. Otherwise getSessionData
                    // runs with the "ANJKW" key. An app with any other name and a URL does nothing
                    // here.
                    if (dto.getAppName().equals("中医体质评测")) {
                        if (SharedPreferencesUtil.getPrefString("ainijiankangwang", "false").equals("false")) {
                            Intent intent = new Intent(SelfCheckActivity.this, MianzeActivity.class);
                            intent.putExtra("appName", "中医体质自测");
                            intent.putExtra("url", dto.getAppUrl());
                            startActivity(intent);
                        } else {
                            getSessionData(dto.getAppName(), "ANJKW", dto.getAppUrl());
                        }

                    } else if (dto.getAppName().equals("疾病风险评测")) {
                        if (SharedPreferencesUtil.getPrefString("ainijiankangwang", "false").equals("false")) {
                            Intent intent = new Intent(SelfCheckActivity.this, MianzeActivity.class);
                            intent.putExtra("appName", "疾病风险自测");
                            intent.putExtra("url", dto.getAppUrl());
                            startActivity(intent);
                        } else {
                            getSessionData(dto.getAppName(), "ANJKW", dto.getAppUrl());
                        }
                    } else if (dto.getAppName().equals("生理年龄自测")) {
                        if (SharedPreferencesUtil.getPrefString("ainijiankangwang", "false").equals("false")) {
                            Intent intent = new Intent(SelfCheckActivity.this, MianzeActivity.class);
                            intent.putExtra("appName", "生理年龄自测");
                            intent.putExtra("url", dto.getAppUrl());
                            startActivity(intent);
                        } else {
                            getSessionData(dto.getAppName(), "ANJKW", dto.getAppUrl());
                        }
                    }
                }
            }
        }

        private class ViewHolder {
            RelativeLayout root;
            ImageView icon;
            TextView into;
            TextView usedNum;
            TextView name;
            RatingBar stars;
            TextView menuAbstract;
        }
    }

    /**
     * appName selects how the session is appended to url in handlerSessiondata, while remoteAppKey
     * is passed to whichever session request is made.
     */
    private void getSessionData(final String appName, String remoteAppKey,final String url) {
        // hanlderUpdate reaches this call's handlerSessiondata through a local holder, so a later
        // tap cannot swap it while the ticket refresh is pending.
        final IResult[] sessionHandler = new IResult[1];
        // Any failure of the refresh request only shows a retry toast; the session request is not
        // attempted then.
        hanlderUpdate = new IResult() {
            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                          org.json.JSONObject response) {
                showShortToast("获取失败，请稍后重试");
            }

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,
                                            org.json.JSONObject response) {
                try {

                    System.out.println("getNewTicketData-->" + response);
                    // The response wraps a JSON string under "jsonResult" that is parsed a second
                    // time; a missing key throws JSONException and ends in the retry toast.
                    String result = response.getString("jsonResult");
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.getInt("resultCode");
                    String msg = json.getString("resultMsg");

                    // A resultCode of 0 means a new ticket was issued. It and its expiryTime are
                    // stored so that checkTicketData can decide next time whether a refresh is
                    // needed. The session request then goes ahead with the new ticket rather than
                    // the one read in initView; the field keeps it for the next session request.
                    if (resultCode == 0) {
                    	ticketData = json.getJSONObject("dataMap").getString("ticketData");
						String expiryTime = json.getJSONObject("dataMap").getString("expiryTime");
						sp.edit().putString("TICKET_DATA", ticketData).commit();
						sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();
						try {
							appContext.getSessionDataByTicketData(
									remoteAppKey, ticketData, sessionHandler[0], true);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
                    } else {
                        showShortToast(msg + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("获取失败，请稍后重试");
                }

            }

            @Override
            public void onErrorSkipJSONObject(org.json.JSONObject response) {
                // A skipped error is handled as a success with status 200 and no headers, so its
                // body goes through the same resultCode check.
                onSuccessJSONObject(200, null, response);
            }

        };

        // Parsed the same way as the refresh response; a resultCode of 0 means "data" holds the
        // session string.
        handlerSessiondata = new IResult() {

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                          org.json.JSONObject response) {
                showShortToast("获取失败，请稍后重试");
            }

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,
                                            org.json.JSONObject response) {
                try {

                    System.out.println("getSessionDataByTicketData-->" + response);
                    String result = response.getString("jsonResult");
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.getInt("resultCode");
                    String msg = json.getString("resultMsg");

                    if (resultCode == 0) {

                        // Three names append the session with "&", so their URL must already hold
                        // a query: "page?a=1" becomes "page?a=1&sessionData=S". The fourth name
                        // uses "?" instead.
                        String sessionData = json.getString("data");
                        if (appName.equals("生理年龄自测")) {
                            Intent intentTang = new Intent(
                                    SelfCheckActivity.this, H5Activity.class);
                            intentTang.putExtra("h5_url", url+"&sessionData="+sessionData);
                            intentTang.putExtra("h5_title", "健康自测");
                            startActivity(intentTang);
                        } else if (appName.equals("中医体质评测")) {
                            Intent intentTang = new Intent(
                                    SelfCheckActivity.this, H5Activity.class);
                            intentTang.putExtra("h5_url", url+"&sessionData="+sessionData);
                            intentTang.putExtra("h5_title", "健康自测");
                            startActivity(intentTang);
                        } else if (appName.equals("疾病风险评测")) {
                            Intent intentTang = new Intent(
                                    SelfCheckActivity.this, H5Activity.class);
                            intentTang.putExtra("h5_url", url+"&sessionData="+sessionData);
                            intentTang.putExtra("h5_title", "健康自测");
                            startActivity(intentTang);
                        }else if (appName.equals("糖尿病风险自测")) {
                            Intent intentTang = new Intent(
                                    SelfCheckActivity.this, H5Activity.class);
                            intentTang.putExtra("h5_url", url+"?sessionData="+sessionData);
                            intentTang.putExtra("h5_title", "健康自测");
                            startActivity(intentTang);
                        }

                    } else {
                        showShortToast(msg + "");
                    }
                } catch (JSONException e) {
                    // A parse failure here is only logged, with no toast, unlike the refresh
                    // handler.
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorSkipJSONObject(org.json.JSONObject response) {
                onSuccessJSONObject(200, null, response);
            }
        };
        // Filled before either request starts, so hanlderUpdate always finds this call's session
        // handler.
        sessionHandler[0] = handlerSessiondata;

        // 判断本地是否存在 TICKET_DATA
		// 判断TICKET_DATA 是否过期 不过期：直接取 过期：重新获取
        AuthenticationMethodUtils authentication = new AuthenticationMethodUtils(SelfCheckActivity.this);
        // Takes the cached ticket when the check passes. Otherwise it refreshes the ticket first,
        // and hanlderUpdate then chains into the same session request. Both callbacks and the
        // holder are filled above before either request starts.
        boolean isUpdate = authentication.checkTicketData();
        if (isUpdate) {
            // 不更新ticketdata
			try {
				appContext.getSessionDataByTicketData(
						remoteAppKey, ticketData, handlerSessiondata, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
        } else {
            //更新
			try {
				// The refresh request sends the current ticket, which is the empty default when
				// none was ever stored.
				appContext.getNewTicketData(ticketData, hanlderUpdate, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
        }
    }
}
