/*
 * Lets the user submit a feedback entry: they pick a type from a popup list fetched from the
 * server, type a title and content, and send it with the action bar's right button. Tapping the
 * type button calls getTypeDict, which asks appContext.feebackType for the type dictionary. Its
 * success callback fills typeMap and typeList through getTypeList, then initPopWindow builds the
 * popup once and shows it, with a TypeAdapter filling the rows. Picking a row stores the matching
 * dictValue, which uploadFeedback needs, along with a non-empty title and content, before it calls
 * appContext.uploadFeedback.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleActionBar;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddFeedbackActivity extends BaseActivity implements TitleActionBar.TitleActionBarListener {

	private EditText etFeedbackContent;
	private EditText etFeedbackTitle;
	private AppContext appContext;
	/**
	 * content and title hold the trimmed text that uploadFeedback reads at submit time.
	 */
	String content = null;
	String title = null;
	private LoadingDialog loadingDialog;
	private String userId;
	private String userUid;
	private Button btnSelect;
	private PopupWindow popupWindow;
	private View contentView;
	/**
	 * Maps each type's display name to its dictValue; LinkedHashMap keeps insertion order, so
	 * typeList rows follow server order, and a repeated name overwrites the earlier value, giving
	 * one row per name.
	 */
	private Map<String, String> typeMap = new LinkedHashMap<String, String>();
	private ListView mListView;
	/**
	 * Display names in typeMap's key order; null until the first response arrives, then rebuilt on
	 * every response.
	 */
	private ArrayList<String> typeList = null;
	private String dictName;
	/**
	 * Stays null until a popup row is picked, and uploadFeedback refuses to submit while it is
	 * empty.
	 */
	private String dictValue = null;
	private TextView tvNoneData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.suggestion_feedback_activity);
		appContext = (AppContext) getApplication();
		userUid = appContext.getUserUid();
		// userId, not userUid, is the id sent with the feedback.
		userId = appContext.getUserId_2();
		loadingDialog = new LoadingDialog(this);
		initViews();
	}

	private void initViews() {
		TitleActionBar titleActionBar = (TitleActionBar) findViewById(R.id.title_action_bar);
		titleActionBar.setTitleActionBar(1, getString(R.string.common_back),
				0, "新增意见反馈", getString(R.string.common_submit));
		titleActionBar.setTitleActionBarListener(this);
		// 填写反馈内容
		etFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);
		etFeedbackTitle = (EditText) findViewById(R.id.my_feedback_title);
		
		btnSelect=(Button)findViewById(R.id.btn_select_type);
		// Each tap requests the type list again with isRefresh false instead of reusing the
		// previous response.
		btnSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getTypeDict(false);
			}
		});
	}

	private void initPopWindow() {

		// The popup and its content view are created only on the first call; later calls reuse
		// them and only rebind the list and show it again.
		if (popupWindow == null) {

			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.me_choosedevice_popup, null);
			contentView.setBackgroundColor(Color.WHITE);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			TextView title = (TextView) contentView.findViewById(R.id.TextView_title);
			title.setText("选择意见类型");

			// 设置弹出窗体可获得焦点
			popupWindow.setFocusable(true);

			// 设置弹出窗体动画效果
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			// 点击其他地方消失
			popupWindow.setOutsideTouchable(true);
			// 设置背景，使点击外部可关闭弹窗
			BitmapDrawable dw = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dw);
		}

		mListView = (ListView) contentView.findViewById(R.id.listView_chooseDev);
		tvNoneData = (TextView) contentView.findViewById(R.id.none_data);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the row view from TypeAdapter.getView being a TextView; its
				// text is the key used to look up the dictValue.
				String devName = (String) ((TextView) view).getText();
				dictValue = typeMap.get(devName);
				btnSelect.setText(devName);
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation(btnSelect, Gravity.BOTTOM, 0, 0);
	}
	
	private void getTypeDict(boolean isRefresh){
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int resultCode, Header[] headers, JSONObject result) {
				LogUtil.d("type dict:"+result);
				if (result != null) {
					JSONArray devArr = result.optJSONArray("result");
					
					// getTypeList adds into the existing typeMap, so entries from earlier
					// responses stay, and typeList is rebuilt from the whole map.
					typeMap = getTypeList(devArr);
					initPopWindow();
					// An empty or missing "result" array shows the no-data text instead of the
					// list, unless earlier responses already filled typeMap.
					if (typeList != null && typeList.size() > 0) {
						TypeAdapter typeAdapter = new TypeAdapter(AddFeedbackActivity.this, typeList);
						mListView.setAdapter(typeAdapter);
						mListView.setVisibility(View.VISIBLE);
						tvNoneData.setVisibility(View.GONE);
					} else {						
						mListView.setVisibility(View.GONE);
						tvNoneData.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onErrorJSONObject(int resultCode, Header[] headers, JSONObject result) {
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject result) {
				// Skip errors are treated as a success with code 200 and no headers.
				onSuccessJSONObject(200, null, result);
			}

		};
		// An exception while starting the request is only printed, and no popup is shown.
		try {
			appContext.feebackType(iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	private Map<String, String> getTypeList(JSONArray jsonArray) {
		for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
			JSONObject jsonObj = jsonArray.optJSONObject(j);
			// 不覆盖用户已选择的类型
			String value = jsonObj.optString("dictValue");
			// optString yields an empty string for a missing key. For example,
			// [{dictName:"A",dictValue:"1"},{dictName:"B",dictValue:"2"}] gives typeMap {A=1,B=2}
			// and typeList [A,B], and dictName is left as "B".
			dictName = jsonObj.optString("dictName");
			typeMap.put(dictName, value);
		}
		Iterator<String> it = typeMap.keySet().iterator();
		typeList = new ArrayList<String>();
		// Takes exactly size() keys from the iterator, so typeList mirrors the map's key order.
		for (int i = 0; i < typeMap.size(); i++) {
			typeList.add(it.next().toString());
		}
		return typeMap;
	}

	/**
	 * Shows one display name per row from the list it was given; the list is kept by reference,
	 * not copied.
	 */
	public class TypeAdapter extends BaseAdapter {
		private ArrayList<String> list;
		private Context context;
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
			// Recycled row views are reused, and the text is reset on every call, so a recycled
			// row never keeps an old name.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddFeedbackActivity.this).inflate(R.layout.me_choosedevice_popup_item, null);
			}
			textView = (TextView) convertView.findViewById(R.id.tv_choosedevice_item);
			String deviceType = list.get(position);
			textView.setText(deviceType);
			return convertView;
		}
	}
	
	@Override
	public void OnActionButtonClicked(TitleActionBar.TitleButton btn) {
		switch (btn) {
		case LEFT:
			finish();
			break;
		case RIGHT:
			uploadFeedback(false);
			break;
		default:
			break;
		}
	}

	private void uploadFeedback(boolean isRefresh) {
		content = etFeedbackContent.getText().toString().trim();
		title=etFeedbackTitle.getText().toString().trim();
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int resultCode, Header[] headers, JSONObject result) {
				// status is compared as the string "200"; on either branch the content field is
				// cleared and the activity finishes, so the screen closes whether or not the
				// server accepted the entry.
				if (result.optString("status").equals("200")) {
					Toast.makeText(AddFeedbackActivity.this, "您的意见已经提交", Toast.LENGTH_SHORT).show();
					etFeedbackContent.setText("");
					finish();
				} else {
					Toast.makeText(AddFeedbackActivity.this, "抱歉，您的意见未能提交", Toast.LENGTH_SHORT).show();
					etFeedbackContent.setText("");
					finish();
				}
			}

			@Override
			public void onErrorJSONObject(int resultCode, Header[] headers, JSONObject result) {
				// On a transport error only a toast is shown and the activity stays open, so the
				// user can submit again.
				LogUtil.d("feedback resultCode:"+resultCode+" result:"+result);
				Toast.makeText(AddFeedbackActivity.this, "抱歉，您的意见未能提交", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject results) {
			}
		};
		// Checks run in the order type, title, content; the first empty one gets a toast and
		// nothing is sent.
		if (StringUtils.isEmpty(dictValue)) {
			Toast.makeText(this, "请选择意见类型", Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(title)){
			Toast.makeText(this, "请输入意见标题", Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(content)){
			Toast.makeText(this, "请输入意见内容", Toast.LENGTH_SHORT).show();
		}
		else {
			try {
				appContext.uploadFeedback(userId, dictValue, title, content, iResult, isRefresh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
