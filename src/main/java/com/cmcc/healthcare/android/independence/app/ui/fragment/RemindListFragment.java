/*
 * Shows the user's paged list of notices with pull-to-refresh and pull-to-load-more. getData
 * fetches page 1 and replaces the list, and getMoreData fetches the next page and appends it. Both
 * expect a reply whose "status" is 1 on success and whose "result" is a JSON string holding a
 * "data" array of notice objects. newListData is the adapter's backing list, so each change to it
 * is followed by notifyDataSetChanged. pageIndex tracks the last page asked for: onRefresh resets
 * it to 1, onLoadMore raises it before asking, and a failed load-more lowers it again.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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

public class RemindListFragment extends BaseFragment implements ListViewEx.IListViewListener {

    private View rootView;

    private ListViewEx lv;

    public RemindListFragmentAdapter adapter;

    /**
     * Kept across view recreation. initData fetches only when it is empty, and onActivityResult
     * edits it by adapter position.
     */
    private List<NoticeItem> newListData = new ArrayList<NoticeItem>();

    LoadingDialog dialog;

    AppContext appContext;

    private TextView tvNoneData;

    /**
     * 1-based number of the most recently requested page.
     */
    int pageIndex = 1;
    /**
     * Sent as text with each request, and parsed to an int when checking whether a page came back
     * short.
     */
    String PAGE_SIZE = "10";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remind_list_fragment, null);
        appContext = (AppContext) getActivity().getApplicationContext();
        // The request starts before initViews creates lv, adapter, tvNoneData and dialog, which
        // the reply callbacks use, so the reply must arrive after initViews has run.
        initData();
        initViews();
        return rootView;
    }


    void initData() {
        // Skips the request when rows are already held, so a recreated view shows the old rows
        // without reloading them.
        if (newListData.size() == 0) {
            getData(pageIndex + "", PAGE_SIZE);
        }
    }


    public void initViews() {
        lv = (ListViewEx) rootView.findViewById(R.id.listView_remind);
        dialog = new LoadingDialog(getActivity());
        tvNoneData = (TextView) rootView.findViewById(R.id.none_data);
        adapter = new RemindListFragmentAdapter(getActivity(), newListData, "1");
        lv.setAdapter(adapter);

        // Both pull gestures start enabled, and a short page later turns load-more off.
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);


        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }


    /**
     * Appends one page to the list. The parameter pageIndex is the page as text, while
     * this.pageIndex inside the method is the fragment's counter. The counter is rolled back on
     * failure: for example, page 3 fails, the counter returns to 2, and the next load-more
     * requests page 3 again.
     */
    void getMoreData(String pageIndex, String pageSize) {
        IResult hanlder = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    System.out.println("getData-->" + response);
                    // "result" holds JSON as a string and is parsed on its own. It is read before
                    // "status", so a missing or malformed result throws and skips straight to
                    // dismissing the dialog.
                    String result = response.getString("result");
                    JSONObject jo = new JSONObject(result);
                    int resultCode = response.getInt("status");
                    if (resultCode == 1) {
                        JSONArray ja = new JSONArray();
                        ja = jo.getJSONArray("data");

                        for (int i = 0; i < ja.length(); i++) {
                            String systemid = ja.getJSONObject(i).getString("systemid");
                            String title = ja.getJSONObject(i).getString("title");
                            String time = ja.getJSONObject(i).getString("time");
                            String url = ja.getJSONObject(i).getString("url");
                            String id = ja.getJSONObject(i).getString("id");
                            String status = ja.getJSONObject(i).getString("status");
                            String type = ja.getJSONObject(i).getString("type");

                            NoticeItem item = new NoticeItem();
                            item.setSystemid(systemid);
                            item.setTitle(title);
                            item.setTime(time);
                            item.setUrl(url);
                            item.setId(id);
                            item.setStatus(status);
                            item.setType(type);
                            newListData.add(item);

                            // Runs once per appended row, not once per page.
                            adapter.notifyDataSetChanged();
                        }

                        if (newListData.size() > 0) {
                            tvNoneData.setVisibility(View.GONE);
                        } else {
                            tvNoneData.setVisibility(View.VISIBLE);
                        }
                        // Compares only this page's count. Fewer rows than PAGE_SIZE, for example
                        // 7 of 10, marks the last page and turns load-more off.
                        if (ja.length() < Integer.parseInt(PAGE_SIZE)) {
                            lv.setPullLoadEnable(false);
                        }
                    } else if (newListData.size() == 0) {
                        tvNoneData.setVisibility(View.VISIBLE);
                    }
                    lv.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing threw, so the dialog and the footer spinner are
                // released after every reply.
                if (dialog != null) {
                    dialog.dismiss();
                }
                lv.stopLoadMore();
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // Handles the reply as a status-200 success, then dismisses the dialog and stops
                // the footer again.
                this.onSuccessJSONObject(200, null, response);
                dialog.dismiss();
                lv.stopLoadMore();
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("请求发送失败");
                // Undoes the increment from onLoadMore so the failed page is requested again next
                // time.
                RemindListFragment.this.pageIndex--;
                if (dialog != null) {
                    dialog.dismiss();
                }
                lv.stopLoadMore();


            }
        };
        // A failure while sending also rolls back the page counter. It is then rethrown unchecked,
        // so it propagates out of onLoadMore.
        try {
            appContext.getRemindList(appContext.getUserUid(), "1", pageIndex, pageSize, hanlder, true);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            lv.stopLoadMore();
            this.pageIndex--;
            throw new RuntimeException(e);
        }
    }


    /**
     * Reloads the first page. The list is cleared only when the reply has status 1, so a failed
     * refresh leaves the old rows in place. The page counter is not touched here.
     */
    void getData(String pageIndex, String pageSize) {
        IResult hanlder = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    System.out.println("getData-->" + response);
                    String result = response.getString("result");
                    JSONObject jo = new JSONObject(result);
                    int resultCode = response.getInt("status");
                    if (resultCode == 1) {
                        newListData.clear();
                        JSONArray ja = new JSONArray();
                        ja = jo.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            String systemid = ja.getJSONObject(i).getString("systemid");
                            String title = ja.getJSONObject(i).getString("title");
                            String time = ja.getJSONObject(i).getString("time");
                            String url = ja.getJSONObject(i).getString("url");
                            String id = ja.getJSONObject(i).getString("id");
                            String status = ja.getJSONObject(i).getString("status");
                            String type = ja.getJSONObject(i).getString("type");

                            NoticeItem item = new NoticeItem();
                            item.setSystemid(systemid);
                            item.setTitle(title);
                            item.setTime(time);
                            item.setUrl(url);
                            item.setId(id);
                            item.setStatus(status);
                            item.setType(type);
                            newListData.add(item);

                            adapter.notifyDataSetChanged();
                        }

                        if (newListData.size() > 0) {
                            tvNoneData.setVisibility(View.GONE);
                        } else {
                            tvNoneData.setVisibility(View.VISIBLE);
                        }
                        // Less than a full page: there is nothing more to load
                        int limit = 10;
                        try {
                            limit = Integer.parseInt(PAGE_SIZE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After the clear the list holds only this page, so its size is this
                        // page's count. For example, 6 rows against a limit of 10 disables
                        // load-more and removes the footer. A full 10 rows re-enables load-more,
                        // undoing a stop set by an earlier short page.
                        if (newListData.size() < limit) {
                            lv.setPullLoadEnable(false);
                            lv.removeFootView();
                        } else {
                            lv.setPullLoadEnable(true);
                        }
                    } else {
                        // Unlike getMoreData, a non-success status shows the empty view even if
                        // old rows are still listed.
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
                // Handles the reply as a status-200 success, then dismisses the dialog and stops
                // the refresh header again.
                this.onSuccessJSONObject(200, null, response);
                dialog.dismiss();
                lv.stopRefresh();
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("请求发送失败");
                if (dialog != null) {
                    dialog.dismiss();
                }

                lv.stopRefresh();

            }
        };
        try {
            appContext.getRemindList(appContext.getUserUid(), "1", pageIndex, pageSize, hanlder, true);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            lv.stopRefresh();
            // A failure while sending releases the dialog and the header, then is rethrown
            // unchecked, so it propagates to onRefresh or initData.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRefresh() {
        // Stamps the header with the current time in yyyy-MM-dd HH:mm:ss after a fixed prefix.
        lv.setRefreshTime("上次更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Resetting to 1 makes the next load-more ask for page 2.
        pageIndex = 1;
        getData(pageIndex + "", PAGE_SIZE);

    }

    @Override
    public void onLoadMore() {
        // Raised before the request, and lowered again by the failure paths in getMoreData.
        pageIndex++;
        getMoreData(pageIndex + "", PAGE_SIZE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for request code REMIND_RESULT_CODE carry operatType ("mark" or "delete"), operatResult
            // ("true" when the operation succeeded) and the item position.
            case ActivityRequestCode.REMIND_RESULT_CODE:
                if (data != null) {
                    // Both string extras must be present, since equals is called on them directly.
                    // A successful mark sets that row's status to "1".
                    if (data.getStringExtra("operatType").equals("mark") && data.getStringExtra("operatResult").equals("true")) {
                        // Defaults to 0 when the extra is missing, and must be a valid index into
                        // newListData.
                        int position = data.getIntExtra("position", 0);
                        newListData.get(position).setStatus("1");
                    } else if (data.getStringExtra("operatType").equals("delete") && data.getStringExtra("operatResult").equals("true")) {
                        int position = data.getIntExtra("position", 0);
                        // Removing a row shifts every later row up one place.
                        newListData.remove(position);
                    }
                    // Refreshes the list even when neither operation applied.
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }
}
