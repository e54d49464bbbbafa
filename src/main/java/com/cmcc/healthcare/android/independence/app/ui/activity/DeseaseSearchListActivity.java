/*
 * Shows disease search results and lets the user search again or open a result's detail page.
 * initView reads the query passed as search_txt, puts it in the field and calls
 * getDeseaseSearchList, which posts the query and adds the returned DeseaseBean rows to shList.
 * The static searchTxt holds the last query sent, so onClick only searches when the text is
 * non-empty and differs from it, clearing shList first. Tapping a row opens the detail page in a
 * web view.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.entity.DeseaseBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.DeseaseSearchListAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 疾病库-搜索列表
 *
 */
public class DeseaseSearchListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button btn_back;
	private EditText edit_txt;
	private TextView title;
	private Button btn_search;
	private ImageView btn_clear;
	private String search_txt;
	private ListView shListView;
	private List<DeseaseBean> shList;
	private DeseaseSearchListAdapter shLisAdapter;
	private TextView search_empty_content;
	LoadingDialog loadingDialog;
	private InputMethodManager manager;
	/**
	 * Last query sent; because it is static, initView resets it to null each time the screen opens
	 * before recording the incoming query.
	 */
	public static String searchTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desease_search_list_activity);
		initView();
	}
	private void initView(){
		search_empty_content = (TextView) findViewById(R.id.desease_search_empty_content);
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("疾病搜索结果");
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		btn_clear = (ImageView) findViewById(R.id.btn_clear);
		btn_back = (Button) findViewById(R.id.title_left_button);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_clear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		shList = new ArrayList<DeseaseBean>();
		shListView = (ListView) findViewById(R.id.desease_search_listView);
		shLisAdapter = new DeseaseSearchListAdapter(this, shList);
		shListView.setAdapter(shLisAdapter);
		shListView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		search_txt = intent.getStringExtra("search_txt");
		Log.d("DeseaseSearch", "search_txt" + search_txt);
		searchTxt = null;
		if(!"".equals(search_txt))
		{
			edit_txt.setText(search_txt);
			searchTxt = search_txt;
			getDeseaseSearchList(search_txt);
		}
		
		// Assigned after the first search starts; hideKeyboard uses it only from onClick, which
		// cannot fire before initView returns.
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			hideKeyboard();
			// The text is compared untrimmed. Example: with searchTxt "感冒", tapping search on "感冒"
			// again sends nothing, while "发烧" clears shList before the request so old rows do not
			// mix with the new ones.
			if(!"".equals(edit_txt.getText().toString()) && !edit_txt.getText().toString().equals(searchTxt))
			{
				searchTxt = edit_txt.getText().toString();
				shList.clear();
				getDeseaseSearchList(edit_txt.getText().toString());
			}else 
			{
				// Empty text is never sent as a search and always reaches this toast.
				if("".equals(edit_txt.getText().toString())){
				showToast("搜索内容不能为空哟~");
				}
			}
			break;
		// Only the field is cleared; searchTxt keeps the last query, so typing that same query
		// again afterwards still does not search.
		case R.id.btn_clear:
			edit_txt.setText("");
			break;
		case R.id.title_left_button:
			finish();
			break; 
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parant, View view, int position,long id) {
			// The detail page is chosen by the tapped row's disease name, appended to the URL after
			// percent-encoding.
			Intent intent = new Intent(this,AppWebViewNewsBack.class);
			intent.putExtra("h5_url",
	                       StaticField.HOST_HTML +
	                        "/h5/bdetail.html?diseasename="+ Uri.encode(shList.get(position).getDiseaseName().toString()));
			startActivity(intent);
	}
	
	/**
	 * Posts to the same endpoint constant as the department list, with the service path in the
	 * "url" entry; the dialog shown here is dismissed in both callbacks.
	 */
	private void getDeseaseSearchList(String diseaseName){
		loadingDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
    	map.put("url", "s/diseaseInformation/getDiseaseInfoList");
    	// 搜索内容按 JSON 字符串转义后再拼入参数
    	map.put("params", "{diseaseName:"+JSONObject.toJSONString(diseaseName)+"}");
		HttpClient.post(URLs.CMCC_DEPARTMENT_LIST, map, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				String result = httpResult.getResult();
				JSONObject json = (JSONObject) JSONObject.parse(result);
	  			JSONObject jsonObject = (JSONObject) JSONObject.parse(json.getString("jsonResult"));
				JSONArray jsonArray = jsonObject.getJSONArray("dataList");
				loadingDialog.dismiss();
				// A missing dataList swaps the list for the empty-result text, while a present but
				// empty array keeps the list visible with no rows.
				if(jsonArray!=null){
					search_empty_content.setVisibility(View.GONE);
					shListView.setVisibility(View.VISIBLE);
					List<DeseaseBean> deseaseBeans = new ArrayList<DeseaseBean>();
					deseaseBeans = JsonUtil.parseList(jsonArray.toJSONString(), DeseaseBean.class);
					if (deseaseBeans!=null) {
						// Inserting at 0 into a list cleared before each new query leaves exactly
						// this reply's results.
						shList.addAll(0, deseaseBeans);
						shLisAdapter.notifyDataSetChanged();
					}
				}else{
					search_empty_content.setVisibility(View.VISIBLE);
					shListView.setVisibility(View.GONE);
				}	
			}
			@Override
			public void onError(HttpResult httpResult) {
				// Failure only shows a toast; the list and empty view keep whatever state they
				// had.
				loadingDialog.dismiss();
				showToast("请求失败，请检查网络连接");
			}
		});
	}


	/**
	 * The window token comes from the focused view, so nothing happens without focus or when the
	 * window's soft input mode is already hidden; HIDE_NOT_ALWAYS leaves open a keyboard the user
	 * explicitly forced to show.
	 */
	private void hideKeyboard() {
		if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& (getCurrentFocus() != null)) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	

}
