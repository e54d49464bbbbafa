package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 消息列表用的XListView，可去掉底部的“查看更多”
 */
public class ListViewEx extends XListView {

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void removeFootView() {
		setPullLoadEnable(false);
	}

	public interface IListViewListener extends IXListViewListener {
	}
}
