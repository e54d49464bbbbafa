/*
 * Shows notice items as a pull-to-refresh, load-more list backed by newListData, which a single
 * RemindListFragmentAdapter bound once in initViews displays. getData fetches a page through
 * AppContext.getRemindList and replaces the list, while getMoreData fetches the next page and
 * appends to it; both parse the same entry fields into NoticeItem objects. pageIndex is the page
 * counter shared by onRefresh, onLoadMore and the failure paths, which step it back when a
 * load-more fails. onActivityResult applies a mark or delete reported by another screen to the
 * item at the returned position.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.NoticeItem;
import com.cmcc.healthcare.android.independence.app.ui.adapter.RemindListFragmentAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.wiget.ListViewEx;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independences.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragmentNew extends BaseFragment implements
		ListViewEx.IListViewListener {
	AppContext appContext;
	LoadingDialog dialog;
	private ListViewEx lv;
	public RemindListFragmentAdapter adapter;
	private TextView tvNoneData;
	/**
	 * A fragment field, so it outlives a rebuilt view and lets initData skip the fetch when items
	 * are already held.
	 */
	private List<NoticeItem> newListData = new ArrayList<NoticeItem>();
	/**
	 * 1-based page counter; getData and getMoreData receive it as a string.
	 */
	int pageIndex = 1;
	/**
	 * Kept as a string because getRemindList takes strings; getData parses it back to an int to
	 * decide whether a page was full.
	 */
	String PAGE_SIZE = "10";
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.remind_list_fragment, null);
		appContext = (AppContext) getActivity().getApplicationContext();
		// initData runs before initViews, so the request starts before lv, adapter, dialog and
		// tvNoneData are assigned, and its callbacks use all four.
		initData();
		initViews();
		return rootView;
	}

	void initData() {
		// Example: on first creation the list is empty and page 1 is requested; if the view is
		// rebuilt while 12 items are held, nothing is fetched and the adapter shows them again.
		if (newListData.size() == 0)
			getData(pageIndex + "", PAGE_SIZE);
	}

	public void initViews() {
		lv = (ListViewEx)rootView.findViewById(R.id.listView_remind);
		dialog = new LoadingDialog(getActivity());
		tvNoneData = (TextView)rootView.findViewById(R.id.none_data);
		// The adapter wraps newListData itself, so every later add, clear or remove shows after
		// notifyDataSetChanged without rebinding.
		adapter = new RemindListFragmentAdapter(getActivity(),
				newListData, "0");
		lv.setAdapter(adapter);

		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		// All scroll states end in break and onScroll is empty, so the listener has no effect on
		// loading.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	void getData(String pageIndex, String pageSize) {
		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					System.out.println("getData-->" + response);
					// result arrives as a string holding a JSON object, so it is parsed a second
					// time; status 1 is the only success value.
					String result = response.getString("result");
					JSONObject object = new JSONObject(result);
					int resultCode = response.getInt("status");
					if (resultCode == 1) {
						// The list is cleared only after a success status, so a failure status
						// keeps the old items on screen.
						newListData.clear();
						JSONArray arrTemp = new JSONArray();
						JSONArray arr = object.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							// getString throws JSONException for any missing key; the catch below
							// then ends the loop, keeping the items added so far, and the dialog
							// and refresh state are still closed after it.
							String id = arr.getJSONObject(i).getString("id");
							String systemid = arr.getJSONObject(i).getString(
									"systemid");
							String title = arr.getJSONObject(i)
									.getString("title");
							String time = arr.getJSONObject(i).getString("time");
							String url = arr.getJSONObject(i).getString("url");
							String messageId = arr.getJSONObject(i).getString("messageId");
							String status = arr.getJSONObject(i).getString("status");
							String businessid = arr.getJSONObject(i)
									.getString("businessid");
							String type = arr.getJSONObject(i).getString("type");
							NoticeItem item = new NoticeItem();
							item.setId(id);
							item.setSystemid(systemid);
							item.setTitle(title);
							item.setTime(time);
							item.setUrl(url);
							item.setStatus(status);
							item.setMessageId(messageId);
							item.setBusinessid(businessid);
							item.setType(type);
						
							newListData.add(item);
							// The adapter is notified after each added item, not once after the
							// loop.
							adapter.notifyDataSetChanged();
						}
						if (newListData.size() > 0) {
							tvNoneData.setVisibility(View.GONE);
						} else {
							tvNoneData.setVisibility(View.VISIBLE);
						}
						// Falls back to 10 if PAGE_SIZE does not parse. Example: 7 items is less
						// than 10, so load-more is turned off and the footer removed; exactly 10
						// leaves it on.
						int size = 10;
						try {
							size = Integer.parseInt(PAGE_SIZE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (newListData.size() < size) {
							lv.setPullLoadEnable(false);
							lv.removeFootView();
						}
					} else {
						tvNoneData.setVisibility(View.VISIBLE);
					}
					lv.stopRefresh();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				lv.stopRefresh();
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// The success handler reads neither the status code nor the headers, so the
				// response alone decides the outcome; dismiss and stopRefresh then run a second
				// time.
				onSuccessJSONObject(200, null, response);
				dialog.dismiss();
				lv.stopRefresh();
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("请求发送失败");
				if (dialog != null) {
					dialog.dismiss();
				}
				lv.stopRefresh();
			}
		};

		try {
			appContext.getRemindList(appContext.getUserUid(), "0", pageIndex,
					pageSize, hanlder, true);
		} catch (Exception e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			lv.stopRefresh();
			// After the dialog and refresh state are closed, the failure is rethrown, so it
			// reaches the caller: onRefresh, or onCreateView through initData.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike getData it never clears the list and does not compare the page length with PAGE_SIZE,
	 * so only getData turns load-more off.
	 */
	void getMoreData(String pageIndex, String pageSize) {
		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					System.out.println("getData-->" + response);
					String result = response.getString("result");
					JSONObject object = new JSONObject(result);
					int resultCode = response.getInt("status");
					if (resultCode == 1) {
						JSONArray arrTemp = new JSONArray();
						JSONArray arr = object.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							String id = arr.getJSONObject(i).getString("id");
							String systemid = arr.getJSONObject(i).getString(
									"systemid");
							String title = arr.getJSONObject(i)
									.getString("title");
							String time = arr.getJSONObject(i).getString("time");
							String url = arr.getJSONObject(i).getString("url");
							String messageId = arr.getJSONObject(i).getString("messageId");
							String status = arr.getJSONObject(i).getString("status");
							String businessid = arr.getJSONObject(i)
									.getString("businessid");
							String type = arr.getJSONObject(i).getString("type");
							NoticeItem item = new NoticeItem();
							item.setId(id);
							item.setSystemid(systemid);
							item.setTitle(title);
							item.setTime(time);
							item.setUrl(url);
							item.setStatus(status);
							item.setMessageId(messageId);
							item.setBusinessid(businessid);
							item.setType(type);
						
							newListData.add(item);
							adapter.notifyDataSetChanged();
						}
						if (newListData.size() > 0) {
							tvNoneData.setVisibility(View.GONE);
						} else {
							tvNoneData.setVisibility(View.VISIBLE);
						}
					} else {
						// The parameter named pageIndex shadows the field, so the outer instance
						// is named to step the field back; the next load-more asks for the same
						// page again.
						NoticeListFragmentNew.this.pageIndex--;
						tvNoneData.setVisibility(View.VISIBLE);
					}
					lv.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				lv.stopLoadMore();
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {

				onSuccessJSONObject(200, null, response);
				dialog.dismiss();
				lv.stopLoadMore();
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("请求发送失败");
				NoticeListFragmentNew.this.pageIndex--;
				if (dialog != null) {
					dialog.dismiss();
				}
				lv.stopLoadMore();
			}
		};

		try {
			appContext.getRemindList(appContext.getUserUid(), "0", pageIndex,
					pageSize, hanlder, true);
		} catch (Exception e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			lv.stopLoadMore();
			// Here this is the fragment, so this.pageIndex is the int field, not the String
			// parameter.
			this.pageIndex--;
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onRefresh() {
		// The label shows the current local time in year-month-day hour:minute:second form.
		lv.setRefreshTime("上次更新："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));
		// Reset so the next load-more asks for page 2; a full first page lets it load more again.
		pageIndex = 1;
		lv.setPullLoadEnable(true);
		getData(pageIndex + "", PAGE_SIZE);
	}

	@Override
	public void onLoadMore() {
		// The increment is undone if the request fails.
		pageIndex++;
        Log.d("NoticeList","page:"+pageIndex);
		getMoreData(pageIndex + "", PAGE_SIZE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only this request code is handled; the extras name the operation and whether it
		// succeeded.
		case ActivityRequestCode.NOTICE_RESULT_CODE:
			if (data != null) {
				if (data.getStringExtra("operatType").equals("mark")
						&& data.getStringExtra("operatResult").equals("true")) {
					// position defaults to 0 when the extra is absent; status "1" is set locally
					// without another request.
					int position = data.getIntExtra("position", 0);
					newListData.get(position).setStatus("1");
				}else if (data.getStringExtra("operatType").equals("delete")
						&& data.getStringExtra("operatResult").equals("true")) {
					int position = data.getIntExtra("position", 0);
					// The removal is local only; the list is not fetched again.
					newListData.remove(position);
				}
				// Notified whenever data is present, even if neither case matched.
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}
}
