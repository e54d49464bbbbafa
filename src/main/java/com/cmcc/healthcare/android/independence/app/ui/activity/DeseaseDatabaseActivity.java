/*
 * Shows the disease library as a list of departments fetched from the server, with a fragment for
 * the selected department beside it. initView calls getData, which posts a dictionary request and
 * unwraps the reply twice (outer JSON, then the string in jsonResult) to reach dataList. It fills
 * dList and nameList in the same order, so a row position indexes both, then loads the fragment
 * for mPosition. Tapping a row updates mPosition and swaps the fragment through rigthFragment. The
 * search button hands the typed text to DeseaseSearchListActivity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.entity.DepartmentBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.DeseaseDatabaseAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.fragment.DeseaseFragement;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 疾病库
 *
 */
public class DeseaseDatabaseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private TextView tittle_text;
	private TextView empty_text;//初始加载或网络出错提示内容
	private EditText edit_txt;
	private Button btn_back;
	private Button btn_search;
	private List<DepartmentBean> dList;
	/**
	 * Department names copied from dList in the same order, so nameList.get(position) matches the
	 * tapped row; it stays empty until getData succeeds.
	 */
	private List nameList;
	private ListView listView;
	private DeseaseDatabaseAdapter adapter;	
	/**
	 * Static, so the selected row outlives this activity instance and is reused the next time the
	 * list loads; getData resets it to 0 when it falls outside the new list.
	 */
	public static int mPosition;
	LoadingDialog loadingDialog;
    private DeseaseFragement dsfragement;
    FragmentTransaction fragmentTransaction;
    private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desease_database_activity);
		initView();
	}
	
	private void initView(){
		dList = new ArrayList<DepartmentBean>();
		nameList = new ArrayList();
		//标题
		tittle_text = (TextView) findViewById(R.id.title_middle_tv);
		
		//当网络出现异常时显示的内容
		empty_text = (TextView) findViewById(R.id.empty_txt);
		tittle_text.setText("疾病库");
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		btn_back = (Button) findViewById(R.id.title_left_button);
		btn_search = (Button) findViewById(R.id.search_btn);
		listView = (ListView) findViewById(R.id.department_listview);
		adapter = new DeseaseDatabaseAdapter(this, dList);
		listView.setAdapter(adapter);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		loadingDialog = new LoadingDialog(this);
		getData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn://搜索
			// Only the trimmed text is checked, so input of spaces alone gets the toast, while the
			// untrimmed text is what gets sent; the field is cleared once the search screen is
			// started.
			if(!"".equals(edit_txt.getText().toString().trim()))
			{
				Intent intent = new Intent(this,DeseaseSearchListActivity.class);
				intent.putExtra("search_txt", edit_txt.getText().toString());
				startActivity(intent);
				edit_txt.setText("");
			}else
			{
				showToast("搜索内容不能为空哟~");
			}
			break;
		case R.id.title_left_button://返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parant, View view, int position,long id) {
		Log.d("DeseaseData", "position" + position);
		// mPosition is set before notifyDataSetChanged so the list redraws after the selection
		// changes; the name lookup relies on nameList having been filled in step with dList.
		mPosition = position;
		adapter.notifyDataSetChanged();
		String name = nameList.get(position).toString();
		rigthFragment(name);
	}


	/**
	 * Builds a fresh fragment on each call and replaces whatever is in fragment_container, passing
	 * the name as the "departmentName" argument; commitAllowingStateLoss lets this run from the
	 * network callback even after the activity's state has been saved.
	 */
	private void rigthFragment(String name) {
		dsfragement = new DeseaseFragement();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
  		fragmentTransaction.replace(R.id.fragment_container, dsfragement);
  		bundle = new Bundle();
  		bundle.putString("departmentName", name);
  		dsfragement.setArguments(bundle);
  		fragmentTransaction.commitAllowingStateLoss();
	}

	private void getData(){
		loadingDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
    	map.put("url", "s/sysDict/getDictListByDictTypeCode");
    	// The request map carries the server-side path and a JSON-like parameter string that
    	// selects the department dictionary by its type code.
    	map.put("params", "{dictTypeCode:'DEPARTMENT_DICT'}");
		HttpClient.post(URLs.CMCC_DEPARTMENT_LIST, map, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				String result = httpResult.getResult();
				JSONObject json = (JSONObject) JSONObject.parse(result);
	  			JSONObject jsonObject = (JSONObject) JSONObject.parse(json.getString("jsonResult"));
				JSONArray jsonArray = jsonObject.getJSONArray("dataList");
				loadingDialog.dismiss();
				empty_text.setVisibility(View.GONE);
				if(jsonArray!=null){
					List<DepartmentBean> departmentBeans = JsonUtil.parseList(jsonArray.toJSONString(), DepartmentBean.class);
					if (departmentBeans!=null) {
						dList.addAll(0, departmentBeans);
						adapter.notifyDataSetChanged();
						for(int i = 0;i< dList.size();i++){
							nameList.add(dList.get(i).getDictName());
						}
						// Example: a selection of 5 kept from an earlier visit, with only 3
						// departments now returned, resets to 0 so the get below stays in range.
						if (mPosition >= nameList.size()) {
							mPosition = 0;
						}
						if (!nameList.isEmpty()) {
							rigthFragment(nameList.get(mPosition).toString());
						}
					}
				}else{
					// Reached when the parsed reply has no dataList; the empty text view is reused
					// to show the failure message.
					loadingDialog.dismiss();
					empty_text.setVisibility(View.VISIBLE);
					empty_text.setText("请求失败，请重新请求");
					showToast("请求失败，请重新请求");
				}	
			}
			@Override
			public void onError(HttpResult httpResult) {
				loadingDialog.dismiss();
				empty_text.setVisibility(View.VISIBLE);
				empty_text.setText("请求失败，请检查网络连接");
				showToast("请求失败，请检查网络连接");
			}
		});
	}
}
