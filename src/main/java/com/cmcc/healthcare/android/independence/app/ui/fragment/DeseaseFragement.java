/*
 * Lists the diseases of the department named by the "departmentName" argument. initView sends a
 * request naming that department. The callback unwraps the reply into DeseaseBean objects for the
 * adapter. desNameList holds the disease names by position, so a tap can build the detail-page
 * URL, store it in shared preferences and open it in AppWebViewNewsBack.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.DeseaseBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.DeseaseAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.utils.Getkey;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeseaseFragement extends BaseFragment implements AdapterView.OnItemClickListener {
	private View rootView;
	private List<DeseaseBean> deslist;
	/**
	 * Disease names indexed like deslist; onItemClick looks up the name by the tapped position.
	 */
	private List desNameList;
	private TextView empty_txt;
	private String departmentName;//科室名称
	private AppContext appContext;
	private SharedPreferences sp;
	private ListView listView;
	private DeseaseAdapter desAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.deseasefragment, null);
		initView();
		return rootView;
	}
	
	
	private void initView(){
		deslist = new ArrayList<DeseaseBean>();
		desNameList = new ArrayList();
		appContext = (AppContext) getActivity().getApplicationContext();
		sp = appContext.preferences;
		//没有科室疾病的时候
		empty_txt = (TextView) rootView.findViewById(R.id.desease_empty_content);
		//获取疾病科室名称
		departmentName = getArguments().getString("departmentName");
		listView = (ListView) rootView.findViewById(R.id.desease_listView);
		desAdapter = new DeseaseAdapter(getActivity(), deslist);
		listView.setAdapter(desAdapter);
		getDeseaseList(departmentName);//http获取数据，并更新List
		listView.setOnItemClickListener(this);
		
	}
	
	
	/**
	 * 疾病名称列表
	 */
	@Override
	public void onItemClick(AdapterView<?> parant, View view, int position, long id) {
		Intent intent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
		String timestamps = String.valueOf(System.currentTimeMillis());
		Getkey.spring(appContext.getUserUid(), timestamps);
		// The name is appended unchanged. For example, "Flu" gives HOST_HTML +
		// "/h5/bdetail.html?diseasename=Flu".
		String deseaseUrl = StaticField.HOST_HTML + "/h5/bdetail.html?diseasename="
							+ desNameList.get(position).toString();
		// apply() writes the preference asynchronously; the same URL also travels in the intent
		// extra "h5_url".
		sp.edit().putString("deseaseUrl", deseaseUrl).apply();
		intent.putExtra("h5_url",deseaseUrl);
		this.startActivity(intent);
	}
	
	
	/**
	 * 疾病名称
	 */
	private void getDeseaseList(String depName){
		HashMap<String, String> requestParams = new HashMap<String,String>();
		requestParams.put("url", "s/diseaseInformation/getDiseaseInfoList");
		// Builds the inner JSON by hand. For example, depName "Cardiology" gives
		// {department:"Cardiology"} with an unquoted key.
		requestParams.put("params", "{department:"+"\"" + depName + "\"}");
		HttpClient.post(URLs.CMCC_DEPARTMENT_LIST, requestParams, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				String jsonDiseaList = httpResult.getResult();
						// The reply has two layers: the "jsonResult" field is itself a JSON
						// string, which is parsed again to reach "dataList".
						JSONObject firstJson = (JSONObject) JSONObject.parse(jsonDiseaList);
						String secondString = firstJson.getString("jsonResult");
						JSONObject secondJson = (JSONObject) JSONObject.parse(secondString);
						JSONArray thirJson = secondJson.getJSONArray("dataList");
						Log.d("DeseaseFragment", "dataList:"+thirJson);
						// A missing or empty dataList shows the empty tip.
						if (thirJson != null) {
							List<DeseaseBean> desBeans = JsonUtil.parseList(thirJson.toJSONString(), DeseaseBean.class);
							if (desBeans.size() != 0) {
								// New beans go in at index 0, ahead of any existing entries. Names
								// are then appended for every entry of deslist, which matches
								// index for index because initView creates both lists fresh and
								// sends one request.
								deslist.addAll(0, desBeans);
								desAdapter.notifyDataSetChanged();
								for (int i = 0; i < deslist.size(); i++) {
									desNameList.add(deslist.get(i).getDiseaseName());
								}
								
							} else {
								listView.setVisibility(View.GONE);
								empty_txt.setVisibility(View.VISIBLE);
							}
						}else{
							listView.setVisibility(View.GONE);
							empty_txt.setVisibility(View.VISIBLE);
						}
			}

			@Override
			public void onError(HttpResult httpResult) {
				// getActivity() is null once the fragment is detached, so the toast is shown only
				// while it is attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请求失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
}
