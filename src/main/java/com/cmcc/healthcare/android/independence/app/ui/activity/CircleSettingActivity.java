/*
 * Shows and edits the settings of one circle. onCreate reads the circle bean as JSON from the
 * app's preferences under "circleBean" and needs a "setcircleId" extra; without both it finishes
 * at once. initWidget binds the views and starts the member request. findCircleBeanByID then swaps
 * in the server's copy of the bean. The owner can rename the circle, and the new name is written
 * to the server, the preferences and the local database row. Any member can toggle automatic
 * service sharing or quit the circle. Leaving by the back button or the back key opens an H5 page
 * before this screen finishes.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.CircleWebView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CustomGridView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.PublicWay;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 圈子设置
 *
 */
public class CircleSettingActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Application object; it supplies the shared preferences and the current user's uid, nickname
     * and user id.
     */
    private AppContext appContext;
    private TextView backButton;
    private TextView circleTitle;
    private TextView circleOk;
    private ImageButton mBtnExit;// 退出圈子
    /**
     * Current circle. It is first parsed from preferences and then replaced by the server's copy
     * once findCircleBeanByID gets a result. Every request and preference key in this screen uses
     * its circleid.
     */
    private CircleBean circleBean;
    private CustomGridView mGridView;
    private MyAdapter mAdapter;
    /**
     * Grid data that MyAdapter shares by reference. It holds the member profiles, and for the
     * owner it ends with one empty Profile whose null userUid marks the add tile.
     */
    private List<Profile> mList = new ArrayList<Profile>();
    private LinearLayout mLlName;
    private TextView mTvName; // 圈子名称
    private CheckBox mCbNoDisturbing;
    private CheckBox mCbAutoShareService;
    /**
     * Circle id from the launching intent. Only jumpH5 reads it; the other requests use
     * circleBean's circleid.
     */
    private String setcircleId;
    SharedPreferences sharedPreferences;
    private String shareHealthState;
    /**
     * "1" or "0". It mirrors the share-service checkbox and is the value sent to the server and
     * saved on success.
     */
    private String shareServiceState;
    /**
     * Image options for member avatars, with rounded corners and memory and disk caching. The
     * title icon is shown while loading, for an empty uri and on failure.
     */
    private DisplayImageOptions options;

    LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CircleSetting", "onCreate");
        setContentView(R.layout.circle_setting_layout);

        // Registers this activity in the shared activity list held by PublicWay.
        PublicWay.activityList.add(this);

        setcircleId = getIntent().getStringExtra("setcircleId");

        appContext = (AppContext) getApplication();
        loadingDialog = new LoadingDialog(CircleSettingActivity.this);

        sharedPreferences = appContext.preferences;

        circleBean = JsonUtil.parseObject(sharedPreferences.getString("circleBean", null), CircleBean.class);

        // A missing bean or an empty extra ends the screen here, before any view is bound or any
        // request is sent.
        if(circleBean==null || StringUtils.isEmpty(setcircleId)){
            showToast("获取圈子详情失败");
            this.finish();
            return;
        }

        // initWidget must run after circleBean is known, because it reads circleBean's id and name
        // and starts the member request.
        initWidget();

        findCircleBeanByID(circleBean.getCircleid());

        // 设置头像默认
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(5)).cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_title)
                .showImageForEmptyUri(R.drawable.icon_title)
                .showImageOnFail(R.drawable.icon_title)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

    }

    /**
     * Fetches the circle by id. Only a successful parse changes state; errors are ignored, and the
     * bean from preferences stays in use.
     */
    private void findCircleBeanByID(final String circleId) {

        HashMap<String,String> params =new HashMap<String, String>();
        params.put("circleId",circleId);

        HttpClient.post(URLs.CMCC_FIND_CIRCLE_BY_ID, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {

                // Replaces the bean read from preferences with the server's copy when parsing
                // yields a bean; the name label is refreshed then too.
                CircleBean foundBean = JsonUtil.parseObject(httpResult.getResult(),CircleBean.class);
                if(foundBean!=null){
                    circleBean = foundBean;
                    mTvName.setText(circleBean.getCirclename());
                }

            }

            @Override
            public void onError(HttpResult httpResult) {

            }
        });

    }

    /**
     * Binds the views, restores the share-service checkbox from preferences, installs the
     * listeners and starts loading members.
     */
    private void initWidget() {
        backButton = (TextView) findViewById(R.id.back_button);
        circleTitle = (TextView) findViewById(R.id.circle_title);
        circleOk = (TextView) findViewById(R.id.create_ok_button);

        circleTitle.setText("圈子详情");
        circleOk.setVisibility(View.INVISIBLE);

        mBtnExit = (ImageButton) findViewById(R.id.exit);
        mGridView = (CustomGridView) findViewById(R.id.gridView);
        mLlName = (LinearLayout) findViewById(R.id.ll_name);
        mTvName = (TextView) findViewById(R.id.name);

        mCbAutoShareService = (CheckBox) findViewById(R.id.cb_auto_share_service);
        // Both states start at "0". The stored value is looked up with "0" as its default, so a
        // circle with no saved key shows the box unchecked.
        shareHealthState = "0";
        shareServiceState = "0";
        if ("1".equals(sharedPreferences.getString(circleBean.getCircleid() + "ShareService", shareServiceState))) {
            shareServiceState = "1";
            mCbAutoShareService.setChecked(true);
        }
        // The listener is attached only after the saved state is restored, so restoring the
        // checkbox does not post a share-service request.
        mCbAutoShareService.setOnCheckedChangeListener(listener);
        backButton.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
        mLlName.setOnClickListener(this);
        mTvName.setText(circleBean.getCirclename());


        mAdapter = new MyAdapter(this, mList);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(this);
        getCircleMember();
    }

    /**
     * @Title: getCircleMember
     * @Description: 获取圈子成员
     */
    private void getCircleMember() {

        // The loading dialog is dismissed on both success and error, so it cannot stay open after
        // the request ends.
        loadingDialog.show();

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("circleId", circleBean.getCircleid());

        HttpClient.post(URLs.CMCC_FIND_MEMBER_BY_ID, requestParams, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                loadingDialog.dismiss();
                List<Profile> circleMemberList = JsonUtil.parseList(httpResult.getResult(),Profile.class);
                if (null != circleMemberList) {
                    // Members are inserted at the front, which keeps any trailing entry at the
                    // end. The user id is compared with the circle creator's id. For the owner, an
                    // empty Profile is appended as the add tile. For example, three members seen
                    // by the owner give four tiles, and position 3 is the add tile.
                    mList.addAll(0, circleMemberList);
                    if (((AppContext) getApplication()).getUserId_2().equals(circleBean.getCreatuserid())) {
                        Profile profile = new Profile();
                        mList.add(profile);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
                loadingDialog.dismiss();
            }
        });


    }

    // 修改圈子名称
    private void changeCircleName(final String circleName) {
        // The progress indicator is hidden on both success and error.
        showProgress("正在提交，请稍候...");
        Log.d("CircleSetting", "xiugai");


        HashMap<String, String> publicParams = new HashMap<String, String>();
        publicParams.put("circleId", circleBean.getCircleid());
        publicParams.put("newCircleName", circleName);

        HttpClient.post(URLs.CMCC_CHANGE_CIRCLE_NAME, publicParams, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                hideProgress();
                // The label, the in-memory bean, the preferences copy and the first database row
                // with the same circleid all receive the new name. A missing database row is
                // skipped, and database errors are only printed.
                mTvName.setText(circleName);
                circleBean.setCirclename(circleName);


                sharedPreferences.edit().putString("circleBean",JsonUtil.toJSONString(circleBean)).commit();
                Selector selector = Selector.from(CircleBean.class).where("circleid", "=", circleBean.getCircleid());
                DbUtils dbUtils = DbUtils.create(CircleSettingActivity.this);
                try {
                    CircleBean pushCircleBean = (CircleBean) dbUtils.findFirst(selector);
                    if (null != pushCircleBean) {
                        pushCircleBean.setCirclename(circleName);
                        dbUtils.saveOrUpdate(pushCircleBean);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returning opens the H5 page before this screen closes, just as the back key does.
        if (v.getId() == R.id.back_button) {// 返回键
            jumpH5();
            this.finish();

        } else if (v.getId() == R.id.ll_name) {// 修改名字
            // Only the circle creator may rename. Other users see a toast, and no dialog is shown.
            if (!((AppContext) getApplication()).getUserId_2().equals(circleBean.getCreatuserid())) {

                showToast("亲,只有圈主可以修改昵称哟~");

            } else {

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.change_circle_name_dialoglayout, null);
                final EditText edtInput = (EditText) textEntryView.findViewById(R.id.circle_name);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The input starts with the current name, and the cursor is placed at its end.
                edtInput.setText(mTvName.getText());
                edtInput.setSelection(mTvName.getText().length());
                builder.setCancelable(true);
                builder.setTitle("圈子名称");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 处理亲友圈名称
                                if (StringUtils.isEmpty(edtInput.getText().toString())) {
                                    showToast("圈子名字不能为空");
                                } else {
                                    if (mTvName.getText().toString().equals(edtInput.getText().toString())) {
                                        dialog.dismiss();
                                    } else {
                                        changeCircleName(edtInput.getText().toString());
                                    }
                                }
                            }
                        });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                builder.show();
            }
        } else if (v.getId() == R.id.exit) {// 退出圈子
            // Quitting is confirmed first; exitCircle runs only from the positive button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("退出圈子");
            builder.setMessage("您确定删除并退出这个圈子吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    exitCircle();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.show();
        }
    }

    /**
     * Sends the quit request with the circle id and the user's uid. On success it returns to
     * FamilyCircleActivity. On error it shows a toast and stays on this screen.
     */
    private void exitCircle() {
        showProgress("正在删除，请稍候...");
        HashMap<String, String> publicParams = new HashMap<String, String>();
        publicParams.put("circleId", circleBean.getCircleid());
        publicParams.put("useruId", ((AppContext) getApplication()).getUserUid());
        HttpClient.post(URLs.CMCC_QUITE_CIRCLE_BY_ID, publicParams, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                hideProgress();
                showToast("删除成功");
                Selector selector = Selector.from(CircleBean.class).where("circleid", "=", circleBean.getCircleid());
                Intent intent = new Intent(CircleSettingActivity.this, FamilyCircleActivity.class);
                // CLEAR_TOP makes an existing FamilyCircleActivity instance in the task come
                // forward, and the activities above it are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CircleSettingActivity.this.startActivity(intent);

                CircleSettingActivity.this.finish();
            }

            @Override
            public void onError(HttpResult httpResult) {
                hideProgress();
                showToast("删除失败，请重试");
            }
        });

    }

    /**
     * A null userUid identifies the owner's add tile, which opens AddCircleMemberActivity for this
     * circle. Any other tile passes its Profile as a serializable extra to the member info screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Profile profile = mList.get(position);
        if (null != profile) {
            if (null == profile.getUserUid()) {
                Intent intent = new Intent(this, AddCircleMemberActivity.class);
                intent.putExtra("circleId", circleBean.getCircleid());
                this.startActivity(intent);
            } else {
                Intent intent = new Intent(CircleSettingActivity.this, CircleMemberInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("profile", profile);
                intent.putExtras(bundle);
                CircleSettingActivity.this.startActivity(intent);
            }
        }
    }
    /**
     * Grid adapter over the list it is given. Because it holds mList itself, additions made in
     * getCircleMember appear after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private List<Profile> list;
        private Context context;

        public MyAdapter(Context context, List<Profile> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Item ids are not used; onItemClick reads mList by position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;

        }

        /**
         * Reuses convertView and its ViewHolder tag when one is given, so findViewById runs only
         * for newly inflated cells.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_member, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Profile profile = list.get(position);
            if (null != profile) {
                holder.name.setText(profile.getUserNickName());

                // Members with a uid load their picture with the shared options. The add tile,
                // whose uid is null, shows the add icon.
                if (profile.getUserUid() != null) {
                    ImageLoader.getInstance().displayImage(profile.getUserPic(),holder.icon,options);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_tianjia_selector);
                }

            }

            return convertView;
        }
    }
    /**
     * Opens the circle web view with the H5 page URL built from the static host.
     */
    public void jumpH5() {
        Intent intent = new Intent(this, CircleWebView.class);
        // The query string is built by concatenation of the URL-encoded user uid, the intent's
        // circle id and the nickname.
        intent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/qinyouquan/qinyou.html?uid="
                + Uri.encode(appContext.getUserUid()) + "&circleId=" + Uri.encode(setcircleId) + "&nickname=" + Uri.encode(appContext.getUserNick()));
        this.startActivity(intent);

    }

    /**
     * Only the share-service checkbox is handled. Each toggle updates shareServiceState and posts
     * it right away.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {

                case R.id.cb_auto_share_service:
                    if (isChecked) {
                        shareServiceState = "1";
                    } else {
                        shareServiceState = "0";
                    }
                    setShareService(shareServiceState);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the new share state as "button2" together with the user's uid and the circle id.
     */
    public void setShareService(String state) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", appContext.getUserUid());
        params.put("circleId", circleBean.getCircleid());
        params.put("button2", state);
        HttpClient.post(URLs.CMCC_SHARE_SERVICE, params, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                // On success the current shareServiceState field is saved rather than the state
                // argument, so a later toggle overrides the earlier one. On error nothing is
                // saved, and the next launch restores the last saved value.
                sharedPreferences.edit().putString(circleBean.getCircleid() + "ShareService", shareServiceState).commit();
            }

            @Override
            public void onError(HttpResult httpResult) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            jumpH5();
            this.finish();
            return true;
        }
        // Other keys go to the default handling. Back opens the H5 page and then finishes this
        // screen.
        return super.onKeyDown(keyCode, event);
    }
}
