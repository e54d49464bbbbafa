/*
 * Shows a user's past illnesses, allergies and family illnesses as three grids of labels.
 * onCreateView reads the user id and preferences, then initViews binds the grids, the loading
 * dialog and swipe-to-refresh, and creates the three backing lists. Each onResume and each swipe
 * calls initData, which clears the lists and asks AppContext for the record; the IResult callback
 * parses it, maps each entry to a known term or a catch-all label, pads and dedupes the lists, and
 * builds new adapters. initViews must run before initData, since the lists and dialog it uses are
 * created there.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.MyGridView;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 既往病史、家族病史
 */

public class HealthDetailsHistoryFragment extends BaseFragment {
	private View rootView;
	private MyGridView gridView1;
	private MyGridView gridView2;
	private MyGridView gridView3;
	private ArrayAdapter adapter1;
	private ArrayAdapter adapter2;
	private ArrayAdapter adapter3;
	private ArrayList<String> listData1;
	private ArrayList<String> listData2;
	private ArrayList<String> listData3;
	private LoadingDialog loading;
	private String userUid;
	private AppContext appContext;
	private Bundle bundle;
	private SwipeRefreshLayout swipeView;
	private SharedPreferences sp;
	 private String[] arr;
	/**
	 * Known past illnesses, joined with full-width commas. A server entry is kept by name when
	 * indexOf finds it anywhere in this text, so "高血压" matches, and so would a fragment of a term.
	 * Any other entry becomes "其他疾病".
	 */
	private String jwbsString="高血压，糖尿病，心脑血管疾病，眼病，肾病，冠心病，高血脂，肺结核，肺炎，消化道，乙肝，丙肝，肠息肉，慢性肠炎，便秘，慢性阑尾炎，乳腺病，鼻咽病，慢性支气管炎";
	/**
	 * Known allergens, matched the same way; unmatched entries become "其他过敏原".
	 */
	private String gmsString="青霉素，链霉素，头孢，磺胺类，抗生素";
	/**
	 * Known family illnesses, matched the same way; unmatched entries become "其他疾病".
	 */
	private String jzbString="高血压，糖尿病，脑卒中，胃癌，肝癌，肺癌，肿瘤，直肠癌，食管癌，鼻咽癌，胰腺癌，消化道癌，膀胱癌";
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.health_details_medical_history_rl,
				null);
		appContext = (AppContext) getActivity().getApplication();
		sp = appContext.preferences;
		userUid = appContext.getUserUid();
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so returning from the web page refreshes the grids. The
		// listeners below are set again each time and replace the earlier ones.
		initData(true);
		super.onResume();
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_key = (TextView) view
						.findViewById(R.id.archive_health_tv_content);
				// The placeholder and catch-all labels are not disease names, so tapping them
				// opens nothing.
				if (!tv_key.getText().equals("无病史记录")
						&& !tv_key.getText().equals("其他疾病")) {
					String keyword = tv_key.getText().toString();

					Intent intent = new Intent(
							getActivity().getApplicationContext(),
							AppWebViewNewsBack.class);
					String url = StaticField.HOST_HTML
							+ "/h5/bdetail.html?" + "diseasename=" + keyword;
					// The URL is also saved under "deseaseUrl" before the page is started.
					sp.edit().putString("deseaseUrl", url).commit();
					intent.putExtra("h5_url", url);
					startActivity(intent);
				}
			}
		});
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_key = (TextView) view
						.findViewById(R.id.archive_health_tv_content);
				if (!tv_key.getText().equals("无病史记录")
						&& !tv_key.getText().equals("其他过敏原")) {
				}
			}
		});
		gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_key = (TextView) view
						.findViewById(R.id.archive_health_tv_content);
				if (!tv_key.getText().equals("无病史记录")
						&& !tv_key.getText().equals("其他疾病")) {
					String keyword = tv_key.getText().toString();

					Intent intent = new Intent(
							getActivity().getApplicationContext(),
							AppWebViewNewsBack.class);
					String url = StaticField.HOST_HTML
							+ "/h5/bdetail.html?" + "diseasename=" + keyword;
					sp.edit().putString("deseaseUrl", url).commit();
					intent.putExtra("h5_url", url);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 组件初始化
	 */
	void initViews() {
		// Splits the per-user preference on ASCII commas, defaulting to "1". Setting the third
		// item to "0" changes only this array, not the stored value.
		arr = sp.getString(userUid, "1").split(",");
		if (arr.length > 2 && arr[2].equals("1")) {
			arr[2] = "0";
		}
		gridView1 = (MyGridView) rootView.findViewById(R.id.gridView_history1);
		gridView2 = (MyGridView) rootView.findViewById(R.id.gridView_history2);
		gridView3 = (MyGridView) rootView.findViewById(R.id.gridView_history3);
		loading = new LoadingDialog(getActivity());
		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipeView.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override	
			public void onRefresh() {
				// The spinner is shown for a fixed second, then the data reloads. The getActivity
				// check stops a reload after the fragment has been detached.
				swipeView.setRefreshing(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeView.setRefreshing(false);
						if (getActivity() != null) {
							initData(true);
						}
					}
				}, 1000);
			}
		});

		listData1 = new ArrayList<String>();
		listData2 = new ArrayList<String>();
		listData3 = new ArrayList<String>();
	}

	void checkEmpty() {
		// An empty category gets one placeholder cell, so its grid is never blank.
		if (listData1.size() == 0) {
			listData1.add("无病史记录");
		}
		if (listData2.size() == 0) {
			listData2.add("无病史记录");
		}
		if (listData3.size() == 0) {
			listData3.add("无病史记录");
		}
		removeDuplicate(listData1);
		removeDuplicate(listData2);
		removeDuplicate(listData3);
	}
	/**
	 * Copying through a HashSet drops duplicates but also loses order. The grid therefore shows
	 * hash order, not server order.
	 */
	public List removeDuplicate(List list) {   
		HashSet h = new HashSet(list);   
		list.clear();   
		list.addAll(h);   
		return list;   
		}

	/**
	 * 加载病史数据
	 */

	void initData(boolean isRefresh) {
		// The dialog is only shown while the fragment is attached.
		if (getActivity() != null) {
			loading.show();
		}
		// The lists are emptied before the request, so each load rebuilds them from scratch.
		listData1.clear();
		listData2.clear();
		listData3.clear();
		IResult iResult = new IResult() {

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// A skipped-error response is parsed exactly like a success, then the dialog is
				// closed.
				onSuccessJSONObject(0, null, response);
				if (loading != null) {
					loading.dismiss();
				}
			}

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				String jsonResult;
				try {
					// "jsonResult" holds JSON as a string, so it is parsed a second time to reach
					// "showdata".
					jsonResult = response.getString("jsonResult");
					JSONObject jsonObject_showdata = new JSONObject(jsonResult);
					JSONArray jsonArray = jsonObject_showdata
							.getJSONArray("showdata");
					for (int i = 0; i < jsonArray.length(); i++) {
						// JSONObject.NULL compares equal to null, so null array entries are
						// skipped.
						if (!jsonArray.get(i).equals(null)) {
							JSONObject jo = jsonArray.getJSONObject(i);
							// The plain and "其他" forms of a type fill the same list.
							if (jo.getString("type").equals("既往病史")||jo.getString("type").equals("其他既往病史")) {
								// The set removes repeats within one record. For example, content
								// "肺炎,X,Y" adds only {肺炎, 其他疾病}. Repeats across two records are
								// left for removeDuplicate.
								HashSet<String> map=new HashSet();
								String[] arrs = jo.getString("content").split(",");
								for(int j=0;j<arrs.length;j++){
									if(jwbsString.indexOf(arrs[j])!=-1){
										map.add(arrs[j]);
									}else{
										map.add("其他疾病");
									}
								}
								for(String s:map){
									listData1.add(s);
								}
							} else if (jo.getString("type").equals("过敏史")||jo.getString("type").equals("其他过敏史")) {
								HashSet<String> map=new HashSet();
								String[] arrs = jo.getString("content").split(",");
								for(int j=0;j<arrs.length;j++){
									if(gmsString.indexOf(arrs[j])!=-1){
										map.add(arrs[j]);
									}else{
										map.add("其他过敏原");
									}
								}
								for(String s:map){
									listData2.add(s);
								}	
							} else if (jo.getString("type").equals("家族病史")||jo.getString("type").equals("其他家族病史")) {
								HashSet<String> map=new HashSet();
								String[] arrs = jo.getString("content").split(",");
								for(int j=0;j<arrs.length;j++){
									if(jzbString.indexOf(arrs[j])!=-1){
										map.add(arrs[j]);
									}else{
										map.add("其他疾病");
									}
								}
								for(String s:map){
									listData3.add(s);
								}
							}

						}
					}
					// Padding runs before deduping, so a placeholder is never duplicated.
					checkEmpty();
					// If the fragment was detached while the request was pending, no adapters are
					// built. Building them would need a null Activity.
					if (getActivity() == null) {
						if (loading != null) {
							loading.dismiss();
						}
						return;
					}
					// New adapters are made on each load but wrap the same list objects that
					// initData clears.
					adapter1 = new ArrayAdapter<String>(getActivity(),
							R.layout.item_health_history,
							R.id.archive_health_tv_content, listData1);

					gridView1.setAdapter(adapter1);

					adapter2 = new ArrayAdapter<String>(getActivity(),
							R.layout.item_health_history,
							R.id.archive_health_tv_content, listData2);
					gridView2.setAdapter(adapter2);

					adapter3 = new ArrayAdapter<String>(getActivity(),
							R.layout.item_health_history,
							R.id.archive_health_tv_content, listData3);
					gridView3.setAdapter(adapter3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog closes here whether parsing succeeded or threw JSONException.
				if (loading != null) {
					loading.dismiss();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
			}
		};
		try {
			// isRefresh is passed through unchanged. Exceptions thrown while starting the request
			// are only printed.
			appContext.healthMedicalHistory(appContext.getUserUid(), iResult,isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes the dialog when the fragment stops, so it does not stay on screen after the
		// fragment is hidden.
		if (loading != null) {
			loading.dismiss();
		}
	}


}
