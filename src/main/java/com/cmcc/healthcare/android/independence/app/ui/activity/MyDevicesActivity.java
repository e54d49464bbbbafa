/*
 * Shows the user's devices in a pull-to-refresh list, with bind and active checkboxes on each row
 * and a line counting how many are active. On creation it starts a server request for the list and
 * at once renders any JSON cached under my_device_list. Every successful response is rendered
 * through onLoadMydeviceListSuccess and then written back to that cache. Toggling a checkbox
 * changes the MyDevice object held by the adapter and posts it through saveMyDevice; on success
 * the whole list is fetched again. Both the title bar's right button and the connect text open
 * AddDeviceActivity, which replaces this screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.MyDevice;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleActionBar;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.MyLog;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备
 */
public class MyDevicesActivity extends BaseActivity implements TitleActionBar.TitleActionBarListener, View.OnClickListener {
    private TitleActionBar titleActionBar;
    private AppContext appContext;
    private String userUid;// 用户id
    private ListView mListView;
    /**
     * One of these two panels is visible at a time, chosen in onLoadMydeviceListSuccess by whether
     * the parsed list is empty.
     */
    private LinearLayout noneData; // 无数据提示
    private LinearLayout myDevicePanel; // 有数据的面板
    private MyAdapter myAdapter; // 设置适配器
    private TextView connectBtn, deviceNum;
    private LoadingDialog loadingDialog;
    private SwipeRefreshLayout swipeView; // 下拉刷新控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_device_activity);

        appContext = (AppContext) getApplication();
        userUid = appContext.getUserUid();
        initViews();

        // Must exist before loadMyDeviceList runs, since both of its callbacks call dismiss on it.
        loadingDialog = new LoadingDialog(this);
        //第一次加载数据
        loadMyDeviceList();
        //如果保存的本地数据不为空，就加载
        String myDeviceListStr = SharedPreferencesUtil.getPrefString("my_device_list", "");
        // The cached copy is drawn right after the request starts. If the response arrives later,
        // its result then replaces the cached view.
        if (StringUtils.notEmpty(myDeviceListStr)) {
            onLoadMydeviceListSuccess(myDeviceListStr);
        }
    }

    private void initViews() {
        titleActionBar = (TitleActionBar) findViewById(R.id.title_action_bar);
        titleActionBar.setTitleActionBar(1, null, 0, getString(R.string.me_my_device), getString(R.string.add_to));
        titleActionBar.setTitleActionBarListener(this);

        noneData = (LinearLayout) findViewById(R.id.none_data);
        myDevicePanel = (LinearLayout) findViewById(R.id.my_divice_panel);
        connectBtn = (TextView) findViewById(R.id.my_device_connect);
        deviceNum = (TextView) findViewById(R.id.my_device_num);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);

        // 设置适配器
        mListView = (ListView) findViewById(R.id.my_device_list);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);

        // 点击事件
        connectBtn.setOnClickListener(this);

        // 初始化刷新布局
        swipeView.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // 设置监听
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 设置刷新动画开始
                swipeView.setRefreshing(true);
                // After a fixed 1000 ms delay the spinner is stopped and the list is requested
                // again. The spinner does not wait for that response.
                new Handler().postDelayed(new Runnable() {
                    @Override  
                    public void run() {
                        // 结束获取数据动画
                        swipeView.setRefreshing(false);
                        if (MyDevicesActivity.this != null) {
                            loadMyDeviceList();
                        }
                    }
                }, 1000);

            }
        });

    }

    /**
     * 加载我的设备列表
     */
    private void loadMyDeviceList() {
        // The request body is a MyDevice carrying only the user id.
        MyDevice myDevice = new MyDevice();
        myDevice.setUserid(userUid);
        HttpClient.post(URLs.CMCC_MYDEVICE_LIST, myDevice, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                loadingDialog.dismiss();
                String resultStr = httpResult.getResult();
                // Rendered before caching, so the cache holds the last successful reply, which
                // onCreate shows on the next visit.
                onLoadMydeviceListSuccess(resultStr);
                SharedPreferencesUtil.setPrefString("my_device_list", resultStr);
            }

            @Override
            public void onError(HttpResult httpResult) {
                // On failure the list keeps whatever was last rendered, possibly the cached copy,
                // and no message is shown.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingDialog.dismiss();
    }

    @Override
    public void OnActionButtonClicked(TitleActionBar.TitleButton btn) {
        switch (btn) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                launcherAddDeviceActivity();
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_device_connect) {
            launcherAddDeviceActivity();
        }
    }

    /**
     *启动AddDeviceActivity
     */
    private void launcherAddDeviceActivity() {
        // API level 18 is the first Android release with Bluetooth Low Energy APIs; below it the
        // add screen is not opened.
        if (Build.VERSION.SDK_INT < 18) {
            showToast("您的设备不支持蓝牙4.0暂不能添加设备信息");
        } else {
            Intent intent = new Intent(MyDevicesActivity.this, AddDeviceActivity.class);
            startActivity(intent);
            // Finishing here keeps this screen out of the back stack behind AddDeviceActivity.
            finish();
        }
    }

    /**
     * 加载我的设备更新数据
     *
     * @param resultStr
     */
    private void onLoadMydeviceListSuccess(String resultStr) {
        // A null result from parseList becomes an empty list, so both the empty branch and
        // updateDeviceNum receive a list.
        List<MyDevice> myDevicesList = JsonUtil.parseList(resultStr, MyDevice.class);
        if (myDevicesList == null) {
            myDevicesList = new ArrayList<MyDevice>();
        }
        if (myDevicesList != null && myDevicesList.size() > 0) {
            noneData.setVisibility(View.GONE);
            myDevicePanel.setVisibility(View.VISIBLE);
            // addDevice replaces the adapter contents rather than appending. A cached render
            // followed by a fresh one therefore does not duplicate rows.
            myAdapter.addDevice(myDevicesList);
            myAdapter.notifyDataSetChanged();
        } else {
            noneData.setVisibility(View.VISIBLE);
            myDevicePanel.setVisibility(View.GONE);
        }
        //更新共有*个，激活*个
        updateDeviceNum(myDevicesList);
    }

    /**
     * 更新设备情况！ 共有*个，激活*个
     * @param myDevicesList
     */
    private void updateDeviceNum(List<MyDevice> myDevicesList) {
        // A device counts as active only when getActive() equals "1"; null or any other value is
        // not counted. Example: active values "1", "0" and null give total 3 and activeNum 1, so
        // the text reads "共3个设备，已激活1个".
        int total = 0;
        int activeNum = 0;
        if (myDevicesList != null) {
            total = myDevicesList.size();
            for (MyDevice myDevice : myDevicesList) {
                //判断激活
                if ("1".equals(myDevice.getActive())){
                    activeNum++;
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append("共").append(total).append("个设备，已激活").append(activeNum).append("个");
        deviceNum.setText(sb.toString());
    }


    /**
     * 保存我的设备的信息！
     * @param myDevice
     */
    private void saveMyDevice(MyDevice myDevice) {
        // Posts the whole modified MyDevice. On success the list is re-fetched, so rows, counts
        // and cache follow the server. On failure the local object keeps the toggled value and
        // only a toast appears.
        HttpClient.post(URLs.CMCC_UPDATE_MYDEVICE, myDevice, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                MyLog.log("更新我的设备信息成功");
                //更新我的设备列表
                loadMyDeviceList();
            }
            @Override
            public void onError(HttpResult httpResult) {
                showToast("更新我的设备信息失败");
            }
        });
    }

    /**
     * 设备列表展示适配器
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Holds the same MyDevice objects that getView tags onto the row views, so
         * onCheckedChanged edits this list in place.
         */
        private ArrayList<MyDevice> myDeviceList;
        private LayoutInflater mInflator;

        public MyAdapter() {
            super();
            this.myDeviceList = new ArrayList<MyDevice>();
            mInflator = getLayoutInflater();
        }

        /**
         * 增加设备
         *
         * @param device
         */
        public void addDevice(List<MyDevice> device) {
            // Clearing first makes each call a full replacement of the rows.
            myDeviceList.clear();
            myDeviceList.addAll(device);

        }

        /**
         * 清除设备
         */
        public void clear() {
            myDeviceList.clear();
        }

        @Override
        public int getCount() {
            return myDeviceList.size();
        }

        @Override
        public Object getItem(int i) {
            return myDeviceList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are list positions, not device ids.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; on reuse, the ViewHolder
            // kept in the tag spares the findViewById calls.
            if (view == null) {
                view = mInflator.inflate(R.layout.item_my_device, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) view.findViewById(R.id.my_device_item_name);
                viewHolder.bind = (CheckBox) view.findViewById(R.id.my_device_item_bind);
                viewHolder.active = (CheckBox) view.findViewById(R.id.my_device_item_active);
                viewHolder.data = (RelativeLayout) view.findViewById(R.id.my_device_data_panel);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            MyDevice device = myDeviceList.get(i);
            final String deviceName = device.getDevicename();

            viewHolder.name.setText(deviceName);
            // 复用的视图上仍挂着旧设备的监听，先移除以免改写旧设备
            viewHolder.bind.setOnCheckedChangeListener(null);
            viewHolder.active.setOnCheckedChangeListener(null);
            // 绑定是否选中
            if ("0".equals(device.getBinding())) {
                // Any binding value other than "0", including null, shows as checked. setChecked
                // runs while no listener is attached, so filling a row never triggers
                // saveMyDevice.
                viewHolder.bind.setChecked(false);
            } else {
                viewHolder.bind.setChecked(true);
            }

            // 激活是否选中
            if ("0".equals(device.getActive())) {
                viewHolder.active.setChecked(false);
            } else {
                viewHolder.active.setChecked(true);
            }
            // 设置点击事件
            viewHolder.data.setOnClickListener(this);
            // 激活绑定
            viewHolder.bind.setOnCheckedChangeListener(this);
            viewHolder.active.setOnCheckedChangeListener(this);
            // 设置标签
            viewHolder.data.setTag(device);
            // One adapter instance listens to every row, and these tags tell it which device a
            // click or toggle belongs to.
            viewHolder.bind.setTag(device);
            viewHolder.active.setTag(device);
            return view;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.my_device_data_panel) {
                showToast("与第三方厂家对接中....");
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the row's device from getView, so this changes the adapter's own entry
            // before it is posted.
            MyDevice myDevice = (MyDevice) buttonView.getTag();
            if (buttonView.getId() == R.id.my_device_item_bind) {
                if (isChecked) {
                    myDevice.setBinding("1");
                } else {
                    myDevice.setBinding("0");
                }
            } else if (buttonView.getId() == R.id.my_device_item_active) {
                if (isChecked) {
                    myDevice.setActive("1");
                } else {
                    myDevice.setActive("0");
                }
            }
            //添加到更新
            saveMyDevice(myDevice);
        }

        /**
         * Holds one row's views and is stored as the row's tag, so recycled rows reuse them.
         */
        class ViewHolder {
            TextView name;
            CheckBox active;
            CheckBox bind;
            RelativeLayout data;
        }

    }

}
