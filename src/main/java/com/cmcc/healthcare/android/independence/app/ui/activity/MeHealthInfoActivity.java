/*
 * Shows three health-information pages (history, data and physical report) in a ViewPager tied to
 * a RadioGroup of three tabs. Checking a tab sets index and moves the pager; swiping to a page
 * checks the matching radio button, so the two stay in step both ways. The title bar's right
 * button is shown for the first tab and hidden for the other two. It toggles the history page
 * between viewing and editing, and saves on the way back. Fragments live in mViews, which the
 * adapter keeps pointing at the instances the fragment manager actually attaches.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthDataFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthHistoryFramlayout;
import com.cmcc.healthcare.android.independence.app.ui.fragment.PhysicalReporyFragment;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

/**
 * 健康信息时间轴 和 病史
 */
public class MeHealthInfoActivity extends BaseActivity implements
        View.OnClickListener, android.widget.RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    private TextView title;
    private TextView editBtn;
    private Button mBtnBack;

    RadioGroup mGroup;
    ViewPager mPager;
    // 内容指示
    RadioButton r0, r1, r2;
    LinearLayout medichlFragment;
    /**
     * The order is fixed in initView (0 history, 1 data, 2 report), and the adapter, the tab
     * handler and onPageSelected all index by it.
     */
    ArrayList<Fragment> mViews = new ArrayList<Fragment>();

    RelativeLayout healthFragment;

    /**
     * Page last requested through the tabs; it starts at 0 so the pager opens on the history page.
     */
    private int index = 0;
    /**
     * Page last reported by onPageSelected through setCurrentPos.
     */
    private int pos = 0;
    private int maxPos = 3;
    /**
     * Latest value from onPageScrollStateChanged, where 0 is the idle state; onClick acts only
     * while it is 0.
     */
    private int currentPageScrollStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_health_info);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_middle_tv);
        editBtn = (TextView) findViewById(R.id.title_right_button);
        title.setText("我的健康信息");
        mBtnBack = (Button) findViewById(R.id.title_left_button);
        mBtnBack.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(com.example.test3.R.id.pager);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup);
        r0 = (RadioButton) findViewById(com.example.test3.R.id.radio0);
        r1 = (RadioButton) findViewById(com.example.test3.R.id.radio1);
        r2 = (RadioButton) findViewById(com.example.test3.R.id.radio2);

        mViews.add(new HealthHistoryFramlayout());
        mViews.add(new HealthDataFragment());
        mViews.add(new PhysicalReporyFragment());

        IPagerAdapter pageAdapter = new IPagerAdapter(
                getSupportFragmentManager());
        mPager.setAdapter(pageAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(index);// 设置ViewPager的起始页面
        // 设置RadioGroup的监听
        mGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == com.example.test3.R.id.radio0) {

            index = 0;
            editBtn.setVisibility(View.VISIBLE);
        } else if (checkedId == com.example.test3.R.id.radio1) {
            index = 1;
            editBtn.setVisibility(View.GONE);
        } else if (checkedId == com.example.test3.R.id.radio2) {
            index = 2;
            editBtn.setVisibility(View.GONE);
        }
        mPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        currentPageScrollStatus = arg0;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pos == 0 && arg0 == 0) {
        } else if (pos == maxPos && arg2 == 0) {
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        // The position is stored before the radio buttons are synced, and each case checks one
        // button and clears the other two.
        setCurrentPos(arg0);
        switch (arg0) {
            case 0:
                r0.setChecked(true);
                r1.setChecked(false);
                r2.setChecked(false);
                break;
            case 1:
                r0.setChecked(false);
                r1.setChecked(true);
                r2.setChecked(false);
                break;
            case 2:
                r0.setChecked(false);
                r1.setChecked(false);
                r2.setChecked(true);
            default:
                break;
        }
    }

    public void setCurrentPos(int pos) {
        this.pos = pos;
    }

    /**
     * Serves the fragments in mViews to the pager through the support fragment manager.
     */
    private class IPagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {
        public IPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        // 重写OnPageChangeListener 接口的三个方法
        public void onPageScrollStateChanged(int state) {
        }
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
        // ViewPager选中
        public void onPageSelected(int position) {
            if (position == 0) {
                mGroup.check(com.example.test3.R.id.radio0);
            } else if (position == 1) {
                mGroup.check(com.example.test3.R.id.radio1);
            } else if (position == 2) {
                mGroup.check(com.example.test3.R.id.radio2);
            }
        }
        /**
         * 获取Item数据
         */
        @Override
        public Fragment getItem(int position) {
            return mViews.get(position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the superclass may return a fragment the manager
            // restored by tag instead of the one from getItem. Writing that fragment back into
            // mViews keeps later lookups, such as the one in onClick, on the fragment that is
            // actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mViews.set(position, fragment);
            return fragment;
        }
        @Override
        public int getCount() {
            return mViews.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed whenever the adapter is
            // notified of a data change.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the saved state with "Exception" set to true before the superclass stores its view
        // and fragment state.
        outState.putBoolean("Exception", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:

                finish();

                break;
            case R.id.title_right_button:
                // The button's label holds the mode. "编辑" puts the history fragment into its
                // editing layout and relabels the button "保存". "保存" saves, switches the layout
                // back and restores "编辑".
                if (currentPageScrollStatus == 0) {
                    HealthHistoryFramlayout healthFragment = (HealthHistoryFramlayout) mViews.get(currentPageScrollStatus);
                    if (editBtn.getText().equals("编辑")) {
                        healthFragment.switchLayout(false);
                        editBtn.setText("保存");
                    } else if (editBtn.getText().equals("保存")) {
                        healthFragment.saveChanges();
                        healthFragment.switchLayout(true);
                        editBtn.setText("编辑");
                    }
                }
                break;
            default:
                break;
        }
    }
}
