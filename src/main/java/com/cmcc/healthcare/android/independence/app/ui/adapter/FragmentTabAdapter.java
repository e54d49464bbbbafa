package com.cmcc.healthcare.android.independence.app.ui.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

/**
 * 底部RadioGroup切换Fragment：第i个单选按钮对应第i个Fragment，
 * 切换时隐藏当前的、显示(第一次时添加)选中的
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				if (i >= fragments.size() || i == currentTab) {
					return;
				}
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				ft.hide(fragments.get(currentTab));
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(fragmentContentId, fragment);
				}
				ft.commit();
				currentTab = i;
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				return;
			}
		}
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.onRgsExtraCheckedChangedListener = listener;
	}

	/** 切换tab时额外的回调 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
