/*
 * Searches information items by keyword, lists the results and opens an item's detail H5 page when
 * it is tapped. A search starts either from the "find_search_btn_name" extra at launch or from the
 * magnifier button. btnsearch posts the keyword to CMCC_FIND_INFORMATION. On success it refills
 * the shared data list in place and calls notifyDataSetChanged on mAdapter. onCreate and onClick
 * assign mAdapter, built on that same list, right after calling btnsearch.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.FindInformationBean;
import com.cmcc.healthcare.android.independence.app.entity.FindInformationResult;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.FindAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *搜索功能
 */
public class FindActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private Button mBtnBack;
	//搜索框
	private EditText search_edit;
	//放大镜图片
	private ImageView btn_search;
	//ListView
	private ListView find_listView;
	//搜索结果
	private List<FindInformationBean> data = new ArrayList<FindInformationBean>();
	//关键字
	private String keyWord;
	/**
	 * Rebuilt for each search with the current keyword; it always wraps the shared data list, so
	 * refilling that list updates the rows.
	 */
	private FindAdapter mAdapter ;
	private TextView find_noInformation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_find );
		initView();
		
		Intent intent = getIntent();
		// An empty or missing keyword skips the initial search, so the list starts empty and no
		// adapter is set.
		String word = intent.getExtras().getString("find_search_btn_name");
		if (!StringUtils.isEmpty(word)) {
			btnsearch(word);
			mAdapter = new FindAdapter(this, data, word);
			find_listView.setAdapter(mAdapter);
		}	
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.tab_label_find));
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(this);

		search_edit = (EditText) findViewById( R.id.search_edit);
		search_edit.setOnClickListener(this);
		btn_search = (ImageView) findViewById( R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		find_noInformation = (TextView) findViewById( R.id.find_noInformation);
		/**
		 * 列表
		 */
		find_listView = (ListView) findViewById( R.id.find_listView);
		
		// The position indexes data directly, which works because the adapter is built on that
		// same list.
		find_listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				String urlid = data.get( position ).getId();
				Intent newsIntent = new Intent( FindActivity.this, AppWebViewNewsBack.class );
				// The detail URL appends the item id as infoid, e.g. an id of 42 gives HOST_HTML +
				// "/h5/infoDetail.html?infoid=42".
				newsIntent.putExtra( "h5_url", StaticField.HOST_HTML+"/h5/infoDetail.html?infoid=" + urlid);
				startActivity( newsIntent );
			
			}
		} );
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the input box only logs a message.
		case R.id.search_edit:
			Log.d("TAG", "搜索输入框");

			break;
		case R.id.btn_search:
			Log.d("TAG", "搜索按钮");
			// The text is sent as typed; unlike the launch path, there is no empty check here.
			keyWord = search_edit.getText().toString();
			btnsearch(keyWord);
			
			mAdapter= new FindAdapter(this, data,keyWord);
			find_listView.setAdapter(mAdapter);

			break;

		case R.id.title_left_button:
			finish();
			break;

		default:
			break;
		}
	}

	public void btnsearch(String keyWord){
		String url = URLs.CMCC_FIND_INFORMATION;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appkeyWord", keyWord);

		showProgress("正在加载..");
		HttpClient.post(url, map, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				hideProgress();
				FindInformationResult bean = JsonUtil.parseObject(
						httpResult.getResult(), FindInformationResult.class);
				// A result that fails to parse shows the no-information text. A parsed result with
				// a null or empty list still shows the list, now empty.
				if (bean!=null) {
					List<FindInformationBean> beans =bean.getAppsearchResults();
					// Old results are removed first, so the list reflects only the latest
					// response.
					data.clear();
					if (beans != null) {
						data.addAll(beans);
					}
					find_listView.setVisibility( View.VISIBLE );
					find_noInformation.setVisibility( View.GONE );
					mAdapter.notifyDataSetChanged();
				}else {
					find_listView.setVisibility( View.GONE );
					find_noInformation.setVisibility( View.VISIBLE );
				}
				
			}

			@Override
			public void onError(HttpResult httpResult) {
				hideProgress();

				// On error the previous results stay on screen, and the server message is shown as
				// is.
				showToast(httpResult.getErrmsg());

			}

		});
	}
	

}
