/*
 * Shows the signed-in user's feedback records in a paged pull-to-refresh list, filtered by a
 * feedback type picked from a popup. Each onResume builds the views, asks for the type dictionary
 * and requests page 1. The dictionary callback fills two maps: typeMap turns a display name into
 * its code for the filter, and map turns a code back into a name for each parsed record.
 * getDataFromNet, parseData and the list listener share feedbackList, pageInfo, pageNum and
 * selectedType. Tapping a row toggles its reply area, and the title bar either closes the screen
 * or opens the add-feedback screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.Feedback;
import com.cmcc.healthcare.android.independence.app.entity.PageInfo;
import com.cmcc.healthcare.android.independence.app.ui.adapter.MyFeedBackAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleActionBar;
import com.cmcc.healthcare.android.independence.app.ui.wiget.XListView;
import com.cmcc.healthcare.android.independence.app.utils.DateUtil;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 意见反馈
 */
public class MyFeedBackActivity extends BaseActivity implements 
TitleActionBar.TitleActionBarListener{

	private String dictValue;
	private String dictName;
	/**
	 * Type code sent as the list filter. It is null until a type is chosen in the popup.
	 */
	private String selectedType;
	/**
	 * Type name of the record parseData is filling in. It keeps its value between records and
	 * between calls.
	 */
	private String type;
	private AppContext appContext;
	private String userUid;
	private String userId;
	private TitleActionBar titleActionBar;
	private TextView tvAppIntroTitle, tvAppIntroVersion, tvAppIntroContent,tvNoneData;
	private LoadingDialog loadingDialog;
	private static final int PAGE_SIZE =10;
	/**
	 * Page number of the last request. A refresh or a new filter resets it to 1, and each
	 * load-more adds 1.
	 */
	private int pageNum = 1;
	private XListView mListView;
	private TextView noneData;
	private MyFeedBackAdapter adapter;
	private Handler mHandler;
	private LinearLayout lLayout_bg;
	private Button btnSelect;
	private PopupWindow popupWindow;
	private ListView mPopupListView;
	/**
	 * Type display name to type code, in server order. It is filled by getTypeList and read when a
	 * popup row is tapped.
	 */
	private Map<String,String> typeMap = new LinkedHashMap<String,String>();
	/**
	 * Type code to type display name. It is filled by getTypeName and used by parseData to label
	 * each record.
	 */
	private Map<String, String> map =new LinkedHashMap<String,String>();
	/**
	 * Popup rows: a fixed first entry followed by every key of typeMap in insertion order. It
	 * stays null until the dictionary arrives.
	 */
	private ArrayList<String> typeList=null;
	private View contentView;
	
	/**
	 * Paging flags taken from the last page object of the latest list response. onLoadMore reads
	 * haveNext from it.
	 */
	private PageInfo pageInfo = new PageInfo();
	/**
	 * Records shown in the list. parseData appends to this list, and a first-page request clears
	 * it beforehand.
	 */
	private ArrayList<Feedback> feedbackList = new ArrayList<Feedback>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		appContext = (AppContext) getApplication();
		userUid = appContext.getUserUid();
		userId = appContext.getUserId_2();
		loadingDialog = new LoadingDialog(this);
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the add-feedback screen refetches the type
		// dictionary and page 1 under the current filter.
		getTypeDict(false);
		initViews();
		pageNum = 1;
		getDataFromNet(false, selectedType, 1, 10, true);
		super.onResume();
	}
	/**
	 * 初始化上部分按钮点击设置
	 */
	private void initViews() {
		titleActionBar = (TitleActionBar) findViewById(R.id.title_action_bar);
		titleActionBar.setTitleActionBar(1, null,
				0, getString(R.string.me_advice_feedback), getString(R.string.add_to));
		titleActionBar.setTitleActionBarListener(this);
		
		noneData = (TextView)findViewById(R.id.none_data);
		mListView = (XListView) findViewById(R.id.my_feedback_list);
		mListView.setXListViewListener(xListViewListener);
		mListView.setPullLoadEnable(true);
		btnSelect = (Button) findViewById(R.id.btn_select_type);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopWindow();
			}
		});
		mHandler = new Handler();
	}
	/**
	 * xlistview 刷新加载
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// The one-second delay keeps the pull header visible before page 1 is re-requested.
			// The true last argument makes the list be replaced, not appended.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageNum = 1;
					getDataFromNet(true, selectedType, 1, 10, true);
					onLoad();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// haveNext comes from the previous response. When it is false, pull-to-load is
					// switched off until initViews runs again on the next resume.
					if (pageInfo.isHaveNext()) {
						pageNum += 1;
						// Passing false as the last argument keeps feedbackList, so the parsed
						// records of page pageNum are appended to it.
						getDataFromNet(true, selectedType, pageNum, 10, false);
					} else {
						mListView.setPullLoadEnable(false);
						showShortToast("没有更多信息了");
					}
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 1000);

		}

	};

	/**
	 * Hides both the refresh and load-more indicators and stamps the header with the current time.
	 * It runs right after the request is started, not when the response arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}
	/**
	 * 选择意见反馈分类类型PopWindow
	 */
	private void initPopWindow() {
		
		// The popup is built once and reused. The list, its click listener and the empty view
		// below are rebound on every open, so the popup shows the latest typeList.
		if (popupWindow == null) {
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.me_choosedevice_popup, null);
			contentView.setBackgroundColor(Color.WHITE);
			//popupWindow中的listView的选择项,高度自适应
			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true); 
			TextView pop_title = (TextView) contentView.findViewById(R.id.TextView_title);
			pop_title.setText("选择意见类型");
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			// Setting a background drawable together with outside-touchable lets a tap outside the
			// popup close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		}
		mPopupListView = (ListView) contentView.findViewById(R.id.listView_chooseDev);
		tvNoneData = (TextView)contentView.findViewById(R.id.none_data);
		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String str = (String) ((TextView)view).getText();
				if(!StringUtils.isEmpty(str)){
					// The fixed first row has no key in typeMap, so get returns null. Both
					// branches below then request with a null type, which lists every type.
					dictValue = typeMap.get(str);
					btnSelect.setText(str);
				}
				 popupWindow.dismiss();
				 // An empty row text skips the lookup, so dictValue and the button label keep the
				 // previous choice.
				 selectedType = dictValue;
				 pageNum = 1;
				 if(!StringUtils.isEmpty(dictValue)){
					getDataFromNet(true,dictValue,1,10,true);
				 }else{
					getDataFromNet(true,null,1,10,true);
				 }
			}

		});
		// Before the dictionary arrives, typeList is null, and the popup shows only the empty-data
		// text.
		if(typeList!=null && typeList.size()>0){
			TypeAdapter adapter = new TypeAdapter(MyFeedBackActivity.this, typeList);
			mPopupListView.setAdapter(adapter);
			mPopupListView.setVisibility(View.VISIBLE);
			tvNoneData.setVisibility(View.GONE);
		}else{
			mPopupListView.setVisibility(View.GONE);
			tvNoneData.setVisibility(View.VISIBLE);
		}
		
		//控制显示位置
		popupWindow.showAtLocation(btnSelect,
				Gravity.BOTTOM, 0, 0);
	}
	/**
	 * isLoadMore set to true clears feedbackList before parsing (first page). Set to false, new
	 * records are appended. isRefresh is passed unchanged to appContext.feedbackList.
	 */
	private void getDataFromNet(boolean isRefresh, String type,int page,int pageSize,boolean isLoadMore) {
		if (!isFinishing()) {
			loadingDialog.show();
		}
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
					try {
						if (response != null) {
							loadingDialog.dismiss();
							JSONArray jsonArray = response.optJSONArray("result");
							// Each element of result is expected to carry a dataList array and a
							// page object. With several elements, records accumulate, but pageInfo
							// keeps only the last page's flags.
							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject jsonObject = jsonArray.optJSONObject(i);
									if (isLoadMore) {
										feedbackList.clear();
									}
									feedbackList = parseData(jsonObject);
									JSONObject pageObject = jsonObject.optJSONObject("page");

									pageInfo.setCurrent(pageObject.optInt("current"));
									pageInfo.setTotal(pageObject.optInt("total"));
									pageInfo.setNextPageNo(pageObject.optInt("nextPageNo"));
									pageInfo.setHaveNext(pageObject.optBoolean("haveNext"));
									pageInfo.setHaveFirstPage(pageObject.optBoolean("haveFirstPage"));
									pageInfo.setHavePrevious(pageObject.optBoolean("havePrevious"));
									pageInfo.setHaveLastPage(pageObject.optBoolean("haveLastPage"));
							}
						
							if (feedbackList!=null && feedbackList.size() > 0) {
								mListView.setVisibility(View.VISIBLE);
								noneData.setVisibility(View.GONE);
								// A fresh adapter over the whole list is set on every successful
								// response, so the list is rebuilt each time instead of only
								// notified.
								adapter = new MyFeedBackAdapter(MyFeedBackActivity.this,feedbackList);
								if (adapter != null && adapter.getCount() > 0) {
									try {
										adapter.notifyDataSetChanged();
										mListView.setAdapter(adapter);
									} catch (Exception e) {
										LogUtil.d(e);
									}
								}
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
									@Override
									public void onItemClick(AdapterView<?> adpterView, View view,
											int position, long id) {
										LinearLayout ll = (LinearLayout)view.findViewById(R.id.bot1);
										Feedback feedback =(Feedback)adpterView.getItemAtPosition(position);
										// The expanded state lives on the Feedback object itself.
										// A first tap sets isHideContent to true and shows the
										// bot1 area, and a second tap hides it again.
										feedback.isHideContent =!feedback.isHideContent;
										if(feedback.isHideContent){
											ll.setVisibility(View.VISIBLE);
										}else{
											ll.setVisibility(View.GONE);
										}
									}
								});
							}else{
								noneData.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
						} else {

							mListView.setVisibility(View.GONE);
							noneData.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(e);
					}

			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("抱歉，未能加载出数据");
				loadingDialog.dismiss();

			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// A skip-type error goes through the success path first, so any list data it
				// carries is still shown, and then the failure toast appears.
				this.onSuccessJSONObject(200, null, response);
				showShortToast("抱歉，未能加载出数据");
				loadingDialog.dismiss();
			}
		};

		try {
			appContext.feedbackList(userId,type,"","","",page, pageSize,
							iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Adds one Feedback per dataList entry to the shared feedbackList and returns that same list.
	 * Missing replyTime or createTime objects become empty strings, and epoch-millisecond values
	 * are formatted by DateUtil.getDateTime.
	 */
	private ArrayList<Feedback> parseData(JSONObject object) {
		JSONArray array = object.optJSONArray("dataList");
		for(int i=0;i<array.length();i++){
			JSONObject jsonObject = array.optJSONObject(i);
			Feedback feedback = new Feedback();
			feedback.setUserId(jsonObject.optString("userId"));
			feedback.setFeedbackId(jsonObject.optInt("feedbackId"));
			feedback.setFeedbackTitle(jsonObject.optString("feedbackTitle"));
			feedback.setFeedbackContent(jsonObject.optString("feedbackContent"));
			
			// If the dictionary has not loaded yet, map is empty and type keeps whatever value it
			// held last. The record then gets that earlier name, or null on the first call.
			if(map!=null && map.size()>0){
				String str =jsonObject.optString("feedbackTypeDict");
				type = map.get(str);
			}
			feedback.setFeedbackTypeDict(type);
			feedback.setFeedbackIsfeedback(jsonObject.optInt("feedbackIsfeedback"));
			feedback.setReplyUser(jsonObject.optString("replyUser"));
			feedback.setReplyContent(jsonObject.optString("replyContent"));
			JSONObject object2 =jsonObject.optJSONObject("replyTime");
			if(object2!=null){
				long time = object2.optLong("time");
				feedback.setReplyTime(DateUtil.getDateTime(time));
			}else{
				feedback.setReplyTime("");
			}
			JSONObject object3 =jsonObject.optJSONObject("createTime");
			if(object3!=null){
				long time = object3.optLong("time");
				feedback.setCreateTime(DateUtil.getDateTime(time));
			}else{
				feedback.setCreateTime("");
			}
			feedbackList.add(feedback);
			
		}
		return feedbackList;
	}

	private void getTypeDict(boolean isRefresh){
		if (!isFinishing()) {
			loadingDialog.show();
		}
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
			    JSONObject response) {
				if(response != null){
					JSONArray array = response.optJSONArray("result");
					// The same result array fills both maps: name to code for the filter popup,
					// and code to name for labelling records.
					typeMap = getTypeList(array);
					map = getTypeName(array);
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
			    JSONObject response) {

				loadingDialog.dismiss();
			}
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				onSuccessJSONObject(200, null, response);
				loadingDialog.dismiss();
			}
		};
		try {
			appContext.feebackType(iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Map<String, String> getTypeList(JSONArray array) {
		// Puts each dictName to dictValue pair into the existing typeMap, so a repeated name keeps
		// its first position but takes the later code. It also leaves the last pair in the
		// dictValue and dictName fields.
		for(int j=0;j<array.length(); j ++ ){
			JSONObject dictObject = array.optJSONObject(j);
			dictValue =dictObject.optString("dictValue");
			dictName = dictObject.optString("dictName");
			typeMap.put(dictName, dictValue);
		}
		Iterator<String> it=typeMap.keySet().iterator(); 
		typeList = new ArrayList<String>();
		typeList.add("全部");
		// The loop runs typeMap.size() times, so every map key is copied after the fixed first
		// entry. For example, 3 dictionary entries give 4 popup rows.
		for(int i=0;i< typeMap.size();i++){
			typeList.add(it.next().toString());
		}		
		return typeMap;
	}
	private Map<String, String> getTypeName(JSONArray array) {
		for(int j=0;j<array.length(); j ++ ){
			JSONObject dictObject = array.optJSONObject(j);
			dictValue =dictObject.optString("dictValue");
			dictName = dictObject.optString("dictName");
			// A repeated dictValue overwrites the earlier name, so the last name listed for a code
			// wins.
			map.put(dictValue, dictName);
		}
		return map;
	}
	// 类型Adapter
	public class TypeAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> list;
		TextView textView;

		public TypeAdapter(Context con, ArrayList<String> data) {
			this.context = con;
			this.list = data;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyFeedBackActivity.this)
						.inflate(R.layout.me_choosedevice_popup_item, null);
			}
			textView = (TextView) convertView.findViewById(R.id.tv_choosedevice_item);
			String deviceType = list.get(position);
			textView.setText(deviceType);
			
			return convertView;
		}
	}
	@Override
	public void OnActionButtonClicked(TitleActionBar.TitleButton btn) {
		switch(btn){
			case LEFT:
				finish();
				break;
			// Opens the add-feedback screen. Because onResume reloads the data, the list refreshes
			// when the user comes back.
			case RIGHT:
				Intent intent =new Intent(MyFeedBackActivity.this,AddFeedbackActivity.class);
				startActivity(intent);
				
				break;
			default:
				break;
		}
		
	}

}
