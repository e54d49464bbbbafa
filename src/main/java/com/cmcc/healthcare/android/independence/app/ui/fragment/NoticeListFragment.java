/*
 * Shows notes for the user id held by AppContext as a pull-to-refresh, load-more list, fetching
 * pages through AppContext.getNoteList and building a NotesListAdapter over the shared noteList
 * after each non-empty response. onCreateView loads page 1, while onRefresh and onLoadMore post a
 * one-second delayed request through mHandler; onRefresh clears noteList and onLoadMore appends to
 * it. pageNum tracks the last page asked for, and totalPages, taken from the response, decides
 * when load-more stops. Tapping a row toggles the note's isHideContent flag, shows or hides the
 * row's bot view, and asks the server to mark the message read. That reply recolours the row text
 * views captured at tap time.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.Note;
import com.cmcc.healthcare.android.independence.app.ui.adapter.NotesListAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.wiget.ListViewEx;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表
 *
 */
public class NoticeListFragment extends BaseFragment implements ListViewEx.IListViewListener {
	/**
	 * Sent as the page size of every getNoteList request; the server's own pageInfo.pageSize is
	 * stored separately in pageSize.
	 */
	private static final int PAGE_SIZE = 10;
	private View rootView;
	private LoadingDialog loadingDialog;
	private NotesListAdapter mAdapter;
	private ListViewEx mListView;
	private TextView tvNoneData;//无数据
	private int pageSize;
	private int pageIndex;
	private int totalNum;
	/**
	 * Written from each response's pageInfo; onLoadMore compares pageNum against it, and it stays
	 * 0 until the first response arrives, so a load-more before then turns paging off.
	 */
	private int totalPages;
	/**
	 * Page last requested by load-more. It starts at 1 because the first load fetches page 1, and
	 * onRefresh resets it to 1.
	 */
	private int pageNum = 1;
	private Handler mHandler;
	/**
	 * One list shared by parseData, the adapter and the click handler: parseData appends to it and
	 * returns it, so noteList = parseData(...) reassigns the same object. It is cleared only on
	 * refresh, so load-more pages accumulate.
	 */
	private ArrayList<Note> noteList = new ArrayList<Note>();
	private LinearLayout lLayout_bg;
	private TextView tvAppIntroContent;
	private TextView tvAppIntroVersion;
	private TextView tvAppIntroTitle;
	private AppContext appContext;
	private String userUid;
	/**
	 * Text views of the most recently tapped row; onItemClick sets them before calling
	 * updateMsgStatus, whose callback recolours whichever row they point to when the answer
	 * arrives.
	 */
	TextView tv_note_title,tv_note_time,tv_note_content;
	TextView tv_note_title1,tv_note_time1,tv_note_content1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.remind_list_fragment, null);
		appContext = (AppContext) getActivity().getApplication();
		// Read once here and reused for every list and status request.
		userUid = appContext.getUserUid();
		initViews();
		// The dialog has to exist before getDataFromNet runs, because that method shows it at
		// once.
		loadingDialog = new LoadingDialog(getActivity());
		// Initial load of page 1; the last argument false means noteList is not cleared, which
		// does not matter while it is still empty.
		getDataFromNet(true, 1, false);
		return rootView;
	}
	
	private void initViews() {
		tvNoneData = (TextView) rootView.findViewById(R.id.none_data);
		mListView = (ListViewEx) rootView.findViewById(R.id.listView_remind);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mHandler = new Handler();
		//注册一个刷新下拉的监听器
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// Every scroll state falls through to break and onScroll is empty, so loading is driven
		// only by the ListViewEx refresh and load-more callbacks.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:	
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					default:
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});	
	}
	
	/**
	 * page is 1-based. isLoadMore true clears noteList before the result entries are parsed;
	 * onRefresh passes true, while onLoadMore passes false so pages accumulate.
	 */
	private void getDataFromNet(final boolean isOpenCache, final int page,final boolean isLoadMore) {
		if (!getActivity().isFinishing()) {
			loadingDialog.show();
		}
		//请求结果回调函数处理
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,JSONObject response) {
				loadingDialog.hide();
				Log.e("aa", "note response:" +response);
				try {
					if (response != null) {
						//result数组
						JSONArray result = response.getJSONArray("result");
						// Each result entry carries its own dataList and pageInfo. The paging
						// fields keep the values of the last entry.
						//清理旧内存
						if (isLoadMore) {
							noteList.clear();
						}
						// Example: two result entries holding 3 and 2 notes add 5 notes to
						// noteList in that order.
						for (int i = 0; i < result.length(); i++) {
							JSONObject note = result.optJSONObject(i);
							noteList = parseData(note);

							//分页
							JSONObject pageInfo = note.optJSONObject("pageInfo"); 
							pageSize = pageInfo.optInt("pageSize");
							totalNum = pageInfo.optInt("totalNum");
							totalPages = pageInfo.optInt("totalPages");
							pageIndex = pageInfo.optInt("pageIndex");
						}
						// An empty result keeps the old adapter and only notifies it before
						// showing the none-data text; after a refresh cleared the list, that
						// notified adapter shows no rows.
						if (noteList == null || noteList.size() <= 0) {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							tvNoneData.setVisibility(View.VISIBLE);
							return;
						}
						
						tvNoneData.setVisibility(View.GONE);
						//mAdapter绑定数据
						mAdapter = new NotesListAdapter(getActivity(), noteList);
						if (null != mAdapter && mAdapter.getCount() > 0) {
							try {
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();	
							} catch (Exception e) {
								LogUtil.d(e);
							}
						}
						
						//点击事件
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            	tv_note_title = (TextView) view.findViewById(R.id.note_title);
            					tv_note_time = (TextView) view.findViewById(R.id.note_time);
            					tv_note_content = (TextView) view.findViewById(R.id.note_content);
            					tv_note_title1 = (TextView) view.findViewById(R.id.note_title1);
            					tv_note_time1 = (TextView) view.findViewById(R.id.note_time1);
            					tv_note_content1 = (TextView) view.findViewById(R.id.note_content1);
                                Note note = (Note)adapterView.getItemAtPosition(position);
                                // The flag flips on every tap, true showing the bot view and false
                                // hiding it; the read request is sent on every tap, including taps
                                // that collapse the row.
                                note.isHideContent=!note.isHideContent;
                                updateMsgStatus(note.getMessageId(), true); //置为已读
                                if(note.isHideContent){
                                	view.findViewById(R.id.bot).setVisibility(View.VISIBLE);
                                }else{
                                	view.findViewById(R.id.bot).setVisibility(View.GONE);
                                }
                            }
                        });
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e(e);
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) { 
				loadingDialog.hide();
				// onSuccessJSONObject reads neither the status code nor the headers, so the
				// response alone decides the outcome; the dialog is hidden a second time there.
				onSuccessJSONObject(0, null, response);
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
				loadingDialog.hide();
				// A failed load-more gives its page back, so the next pull asks for it again.
				if (page > 1 && pageNum == page) {
					pageNum--;
				}
			}
		};
		//网络请求
		try {
			// page and PAGE_SIZE go out as strings; isOpenCache is passed through unchanged and
			// every caller here passes true.
			appContext.getNoteList(userUid,
					String.valueOf(page),
					String.valueOf(PAGE_SIZE),
					iResult, isOpenCache);					
		} catch (Exception e) {

		}
	}
	
	/**
	 *  dataList解析
	 */
	private ArrayList<Note> parseData(JSONObject result) {		
		// optInt and optString fall back to 0 and an empty string for missing keys, so a sparse
		// entry still yields a Note.
		JSONArray dataList = result.optJSONArray("dataList");
		for (int j = 0; j < dataList.length(); j++) {
			JSONObject data = dataList.optJSONObject(j);
			Note note = new Note();
			note.setApplicationId(data.optInt("applicationId"));
			note.setCreateUserId(data.optInt("createUserId"));
			note.setCreateTime(data.optString("createTime"));
			note.setReceiveTime(data.optString("receiveTime"));
			note.setMessageTitle(data.optString("messageTitle"));
			note.setMessageContent(data.optString("messageContent"));
			note.setMessageStatus(data.optString("messageStatus"));
			note.setMessageId(data.optInt("messageId"));
			note.setMessageGroup(data.optString("messageGroup"));						
			// Appends to the field rather than a local list, which is how pages accumulate and why
			// the caller's assignment hands back the same list.
			noteList.add(note);
		}		
		return noteList;
	}

	private void updateMsgStatus(final int msgId,boolean isRefresh){
		//请求结果回调函数处理
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,JSONObject response) {
				try {
					// status is compared as the string "200"; getString throws when the key is
					// missing, and the catch below then only logs, leaving the colours as they
					// were.
					if(response!=null && response.getString("status").equals("200")){
						// The common_section_key colour marks the row read; any other status
						// colours it black.
						tv_note_title.setTextColor(getResources().getColor(R.color.common_section_key));
						tv_note_content.setTextColor(getResources().getColor(R.color.common_section_key));
						tv_note_time.setTextColor(getResources().getColor(R.color.common_section_key));

						tv_note_title1.setTextColor(getResources().getColor(R.color.common_section_key));
						tv_note_content1.setTextColor(getResources().getColor(R.color.common_section_key));
						tv_note_time1.setTextColor(getResources().getColor(R.color.common_section_key));
					}else{
						tv_note_title.setTextColor(getResources().getColor(R.color.black));
						tv_note_content.setTextColor(getResources().getColor(R.color.black));
						tv_note_time.setTextColor(getResources().getColor(R.color.black));

						tv_note_title1.setTextColor(getResources().getColor(R.color.black));
						tv_note_content1.setTextColor(getResources().getColor(R.color.black));
						tv_note_time1.setTextColor(getResources().getColor(R.color.black));
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {

			}
			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,JSONObject response) {

			}
		};
		//网络请求
		try {
			// isRefresh is forwarded as is; the only caller passes true.
			appContext.updateNoteStatusByMsgId(userUid,msgId,iResult, isRefresh);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onRefresh() {
		// The work waits 1000 ms on mHandler; stopRefresh and the dismiss run right after the
		// request is sent, not when its answer arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNum = 1;
				mListView.setPullLoadEnable(true);
				getDataFromNet(true, 1, true);
				mListView.stopRefresh();
				loadingDialog.dismiss();
			}
		}, 1 * 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {	
			@Override
			public void run() {
				// Example: with totalPages 3 and pageNum 1, two pulls fetch pages 2 and 3, and the
				// third finds 3 < 3 false and turns load-more off.
				if (pageNum < totalPages) {
					pageNum++;
					getDataFromNet(true, pageNum, false);
				} else {
					// Only a refresh re-enables load-more after this.
					mListView.setPullLoadEnable(false);
					showShortToast("没有更多信息了");
				}
				mListView.stopLoadMore();
				loadingDialog.dismiss();
			}
		}, 1 * 1000);
	}

	@Override
	public void onDestroy() {
		loadingDialog.dismiss();
		// Drops delayed refresh and load-more runnables still queued, so none runs after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
