/*
 * Message center with two pages in a ViewPager, reminders at index 0 and notices at index 1, kept
 * in step with two radio buttons. Picking a radio button moves the pager through onCheckedChanged,
 * and a swipe checks the matching button through onPageSelected. The view is built either at once
 * in onCreate or later, after sign-in, in onActivityResult. mViews is shared by the pager adapter
 * and by onActivityResult, which hands results on to the page fragments.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.fragment.NoticeListFragmentNew;
import com.cmcc.healthcare.android.independence.app.ui.fragment.RemindListFragment;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

/**
 * 消息中心
 *
 */
public class NoticeCenterListActivity
		extends BaseActivity
		implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener
{
	private AppContext appContext;
	private Button mBtnBack;
	private TextView title;
	RadioGroup mGroup;
	ViewPager mPager;
	RadioButton r0, r1, r2;
	/**
	 * Filled in initView and then kept in step by the adapter with the fragment instances the
	 * pager actually shows.
	 */
	ArrayList<Fragment> mViews = new ArrayList<Fragment>();
	private int isNotice  = 0;
	private int isRemind  = 0;
	private int index = 0;
	/**
	 * Last selected page index, written through setCurrentPos from onPageSelected.
	 */
	private int pos = 0;
	private int maxPos = 3;
	private int currentPageScrollStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		/*------------------------------------------判断登录选项----------------------------------------*/
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// Without a login no layout is set here. Sign-in starts with request code ME_SIGNiN_RESULT_CODE, and
		// onActivityResult builds the view only after a successful login.
		if(appContext.isUserLoginStatus() == false){
			Intent signIntent = new Intent(this, SignInActivity.class);
			startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
		}else{
			setContentView(R.layout.notice_center_list_activity);
			initView();
		}
	}


	private void initView()
	{
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("消息中心");

		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.pager);
		mGroup = (RadioGroup) findViewById(R.id.radioGroup);
		r0 = (RadioButton) findViewById(R.id.radio0);
		r1 = (RadioButton) findViewById(R.id.radio1);

		// Insertion order fixes the page indexes: 0 is RemindListFragment and 1 is
		// NoticeListFragmentNew. The radio mapping and the NOTICE_RESULT_CODE/REMIND_RESULT_CODE forwarding in onActivityResult
		// rely on this order.
		mViews.add(new RemindListFragment());
		mViews.add(new NoticeListFragmentNew());
		IPagerAdapter pageAdapter = new IPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pageAdapter);
		mPager.setOnPageChangeListener(this);
		// The reminder page is shown first.
		mPager.setCurrentItem(0);
		mGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == R.id.radio0) {
			// radio0 maps to page 0 and radio1 to page 1; any other id keeps the previous index,
			// so the pager is set to the same page again.
			index = 0;
		} else if (checkedId == R.id.radio1) {
			index = 1;
		}
		// When this changes the page, onPageSelected then checks the button that is already
		// checked.
		mPager.setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The scroll state is only recorded here.
		currentPageScrollStatus = state;

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pos == 0 || pos == maxPos) {
			if (positionOffsetPixels == 0) {
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		this.setCurrentPos(position);
		// Only positions 0 and 1 exist, so no other case is needed; each case sets both buttons
		// explicitly.
		switch (position) {
			case 0:
				r0.setChecked(true);
				r1.setChecked(false);
				break;
			case 1:
				r0.setChecked(false);
				r1.setChecked(true);
				break;
		}
	}

	public void setCurrentPos(int pos){
		this.pos = pos;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is put into the bundle before the superclass saves its own state.
		outState.putBoolean("Exception", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Serves the fragments in mViews by position, with the page count equal to the list size. Only
	 * the activity is registered as the pager's listener in initView, so the page callbacks
	 * declared here are not the ones the pager calls there.
	 */
	private class IPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		public IPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				mGroup.check(R.id.radio0);
			} else if (position == 1) {
				mGroup.check(R.id.radio1);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return mViews.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a re-creation the pager shows the restored fragments; keep mViews pointing at them.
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
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called, so all pages are rebuilt.
			return PagerAdapter.POSITION_NONE;
		}
	}
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.title_left_button) {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ActivityRequestCode.ME_SIGNiN_RESULT_CODE: //登录账号
				// Only the exact string "true" builds the screen; any other value closes the
				// activity, so it never runs without a login.
				if (data.getStringExtra("loginResult").equals("true")) {
					setContentView(R.layout.notice_center_list_activity);
					initView();
				} else {
					finish();
				}
				break;
			// NOTICE_RESULT_CODE and REMIND_RESULT_CODE are forwarded by hand to the fragments at mViews index 1 and 0,
			// the notice and remind pages.
			case ActivityRequestCode.NOTICE_RESULT_CODE:
				mViews.get(1).onActivityResult(requestCode, resultCode, data);
				break;
			case ActivityRequestCode.REMIND_RESULT_CODE:
				mViews.get(0).onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
		}

	}
}
