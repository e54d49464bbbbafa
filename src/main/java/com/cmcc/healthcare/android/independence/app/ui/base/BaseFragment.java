package com.cmcc.healthcare.android.independence.app.ui.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

	public void showShortToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/** 用fragment替换容器containerId中的内容 */
	public void openFragment(int containerId, Fragment fragment) {
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
