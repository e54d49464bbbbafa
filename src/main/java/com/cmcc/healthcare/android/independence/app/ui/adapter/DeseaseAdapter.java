package com.cmcc.healthcare.android.independence.app.ui.adapter;

import java.util.List;

import android.content.Context;

import com.cmcc.healthcare.android.independence.app.entity.DeseaseBean;

/**
 * 某科室的疾病列表：与搜索结果列表相同，只是不标红
 */
public class DeseaseAdapter extends DeseaseSearchListAdapter {

	public DeseaseAdapter(Context context, List<DeseaseBean> list) {
		super(context, list);
	}

	@Override
	protected String getSearchText() {
		return null;
	}
}
