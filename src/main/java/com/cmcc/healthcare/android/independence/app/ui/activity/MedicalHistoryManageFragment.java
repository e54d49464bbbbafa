/*
 * Fragment for editing a user's medical history as three tables of check boxes (past illnesses,
 * allergies, family illnesses), each box carrying its item name as its tag. On every resume
 * initData fetches the stored history through appContext, ticks the boxes whose tags match the
 * returned items, and keeps the free-text "other" entries in fields. saveChanges calls getValue,
 * which walks each table with searchViews into the shared content_temp buffer, adds the kept
 * "other" text and submits the three strings. After a successful save it sends message 1 to the
 * caller's handler, reloads, and replaces the content area with HealthDetailsHistoryFragment.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.MedicalHistory;
import com.cmcc.healthcare.android.independence.app.ui.adapter.MedicalHistoryListAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthDetailsHistoryFragment;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalHistoryManageFragment extends BaseFragment {

	private ArrayList<MedicalHistory> historyList;
	private MedicalHistoryListAdapter mAdapter;
	private ListView mListView;
	private SwipeRefreshLayout swipeView;
	/**
	 * 联网请求Loading
	 */
	private LoadingDialog loadingDialog;
	View rootView;
	CheckBox checkBoxJZBS;
	CheckBox checkBoxJWBS;
	CheckBox checkBoxGMS;

	TableLayout tableJWBSLayout;
	TableLayout tableGMSLayout;
	TableLayout tableJZBSLayout;
	static final String[] array = { "过敏史", "预防接种史", "家族遗传病史", "主要疾病史" };

	Button btnSubmit;
	private AppContext appContext;
	private LoadingDialog loading;

	/**
	 * Whitelist for past-illness items: a returned item is looked up only if it occurs somewhere
	 * in this full-width-comma list, so a fragment of a name also passes, though findViewWithTag
	 * still needs an exact tag.
	 */
	private String jwbsString = "高血压，糖尿病，心脑血管疾病，眼病，肾病，冠心病，高血脂，肺结核，肺炎，消化道，乙肝，丙肝，肠息肉，慢性肠炎，便秘，慢性阑尾炎，乳腺病，鼻咽病，慢性支气管炎";
	private String gmsString = "青霉素，链霉素，头孢，磺胺类，抗生素";
	private String jzbString = "高血压，糖尿病，脑卒中，胃癌，肝癌，肺癌，肿瘤，直肠癌，食管癌，鼻咽癌，胰腺癌，消化道癌，膀胱癌";

	/**
	 * Scratch buffer that searchViews appends to; getValue clears it before scanning each table.
	 */
	String content_temp = "";
	String content_jzbs = "";
	String content_jwbs = "";
	String content_gms = "";
	/**
	 * Filled by initData from the server's "其他" entries and appended by getValue, so a save before
	 * any load sends these as empty.
	 */
	String content_jwbs_other = "";
	String content_gmbs_other = "";
	String content_jzbs_other = "";

	private ArrayAdapter<String> adapterSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.medical_history_manage_fragment, null);
		loadingDialog = new LoadingDialog(getActivity());
		// Must follow the inflate call, because initViews looks the tables up inside rootView.
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning to this fragment refetches and re-ticks boxes;
		// initData only ever sets boxes to checked, never clears them.
		initData(true);
		super.onResume();
	}

	void initViews() {
		
		tableJWBSLayout = (TableLayout) rootView.findViewById(R.id.table_jwbs);
		tableGMSLayout = (TableLayout) rootView.findViewById(R.id.table_gms);
		tableJZBSLayout = (TableLayout) rootView
				.findViewById(R.id.table_jzbs);

		
		
		// Assumes the hosting application object is an AppContext, otherwise this cast throws.
		appContext = (AppContext) getActivity().getApplication();

		loading = new LoadingDialog(getActivity());
		

	}

	 public void saveChanges(final Handler handler){
	 
		 // Has to run before the request is built so the three content strings reflect the boxes
		 // as they are now.
		 getValue();
		 
		 IResult iResult = new IResult() {
		
		 @Override
		 public void onSuccessJSONObject(int statusCode, Header[] headers,
		 JSONObject response) {
		 try {
		 String result =response.getString("jsonResult");
		 // The server reports success with the string "0"; any other value is shown as a failed
		 // save.
		 if(result.equals("0")){
			 showShortToast("病史记录修改成功！");
			 // Message what=1 is how the caller learns the save succeeded.
			 handler.sendEmptyMessage(1);
			 initData(true);
			 openFragment(com.example.test3.R.id.content, new HealthDetailsHistoryFragment());
		 }else{
			 showShortToast("病史记录修改失败！");
		 }
		
		 } catch (JSONException e) {
		 e.printStackTrace();
		 }
		 if (loading != null)
		 loading.dismiss();
		 }
		
		 @Override
		 public void onErrorSkipJSONObject(JSONObject response) {
		 // Error-skip responses go through the same "0" check as a normal success.
		 onSuccessJSONObject(0, null, response);
		 if (loading != null)
		 loading.dismiss();
		 }
		
		 @Override
		 public void onErrorJSONObject(int statusCode, Header[] headers,
		 JSONObject response) {
		 if (loading != null)
		 loading.dismiss();
		 }
		 };
		 try {
		 // The server call takes the strings in family, past, allergy order, not the order
		 // getValue builds them.
		 appContext.archiveSubmitHistory(appContext.getUserUid(), content_jzbs, content_jwbs, content_gms, iResult, true);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	 }

	 // Collects the tags of all checked check boxes below the view into content_temp
	 void searchViews(View view) {
		 // Only TableRow and TableLayout are descended, so a check box inside any other container
		 // type is never read.
		 if (view instanceof TableRow) {
		 for (int i = 0; i < ((TableRow) view).getChildCount(); i++) {
		 searchViews(((TableRow) view).getChildAt(i));
		 }
		 } else if (view instanceof TableLayout) {
		 for (int i = 0; i < ((TableLayout) view).getChildCount(); i++) {
		 searchViews(((TableLayout) view).getChildAt(i));
		 }
		 } else if (view instanceof CheckBox) {
		 CheckBox tempCB = (CheckBox) view;
		 if(tempCB.isChecked()==true){
			 // Each checked tag is added with a leading comma: ticking 青霉素 then 头孢 gives
			 // ",青霉素,头孢".
			 content_temp+=","+tempCB.getTag().toString();
		 }
		 }
		 }

	 void getValue(){

		content_temp="";
		searchViews(tableGMSLayout);
		// substring from 0 to the full length yields the whole string, leading comma included.
		content_gms=content_temp.substring(0,content_temp.length());
		// Continuing the example, with no other text this gives ",青霉素,头孢,", and with other text
		// "X" it gives ",青霉素,头孢,X".
		content_gms+=","+content_gmbs_other;
		
		
		 content_temp="";
		 searchViews(tableJWBSLayout);
		 content_jwbs=content_temp.substring(0,content_temp.length());
		 content_jwbs+=","+content_jwbs_other;

		
		 content_temp="";
		 searchViews(tableJZBSLayout);
		 content_jzbs=content_temp.substring(0,content_temp.length());
		 content_jzbs+=","+content_jzbs_other;


	 }
	
	void initData(boolean isRefresh) {

		// Shown before the request and dismissed in both the success and the error callbacks.
		loadingDialog.show();
		boolean showProgress = true;

		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode,
					Header[] headers, JSONObject response) {
				loadingDialog.dismiss();

				try {
					// jsonResult holds JSON as a string, so it is parsed a second time to reach
					// the showdata array.
					String result = response.getString("jsonResult");

					JSONObject jo = new JSONObject(result);
					JSONArray ja = jo.getJSONArray("showdata");
					// The "other" texts are collected afresh on every load.
					content_jwbs_other = "";
					content_gmbs_other = "";
					content_jzbs_other = "";

					for (int i = 0; i < ja.length(); i++) {
						// In org.json a JSON null entry equals null, so such entries are skipped.
						if (!ja.get(i).equals(null)) {
							JSONObject rs = ja.getJSONObject(i);
							String type = rs.getString("type");
							String content = rs.getString("content");

							// Each type string picks one table: 既往病史 for past, 过敏史 for allergy,
							// 家族病史 for family. The text of their "其他" variants is kept so getValue
							// sends it back. Any other type is ignored.
							if (type.equals("既往病史")) {
								String[] strArray = rs.getString("content")
										.split(",");
								for (int i2 = 0; i2 < strArray.length; i2++) {
									// Item names come from splitting on an ASCII comma, while the
									// whitelist uses full-width commas, so an item is found by
									// substring search rather than list membership.
									if (jwbsString.indexOf(strArray[i2]) != -1) {

										CheckBox tempCheckBox = ((CheckBox) tableJWBSLayout
												.findViewWithTag(strArray[i2]));
										if (tempCheckBox != null) {
											tempCheckBox.setChecked(true);
										}

									}
								}
							}
							else if (type.equals("过敏史")) {
								String[] strArray = rs.getString("content")
										.split(",");
								for (int i2 = 0; i2 < strArray.length; i2++) {
									if (gmsString.indexOf(strArray[i2]) != -1) {

										CheckBox tempCheckBox = ((CheckBox) tableGMSLayout
												.findViewWithTag(strArray[i2]));
										if (tempCheckBox != null) {
											tempCheckBox.setChecked(true);
										}

									}
								}
							}
							else if (type.equals("家族病史")) {
								String[] strArray = rs.getString("content")
										.split(",");
								for (int i2 = 0; i2 < strArray.length; i2++) {
									if (jzbString.indexOf(strArray[i2]) != -1) {

										CheckBox tempCheckBox = ((CheckBox) tableJZBSLayout
												.findViewWithTag(strArray[i2]));
										if (tempCheckBox != null) {
											tempCheckBox.setChecked(true);
										}

									}
								}
							}
							else if (type.equals("其他既往病史")) {
								// Several entries of one "other" type are joined with commas and
								// no leading comma: "A", then "A,B".
								content_jwbs_other += (content_jwbs_other.equals("") ? "" : ",") + content;
							}
							else if (type.equals("其他过敏史")) {
								content_gmbs_other += (content_gmbs_other.equals("") ? "" : ",") + content;
							}
							else if (type.equals("其他家族病史")) {
								content_jzbs_other += (content_jzbs_other.equals("") ? "" : ",") + content;
							}
							
							
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (loading != null)
					loading.dismiss();
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// Reuses the success path, which also dismisses loadingDialog.
				onSuccessJSONObject(0, null, response);
				if (loading != null)
					loading.dismiss();
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				loadingDialog.dismiss();
				if (loading != null)
					loading.dismiss();
			}
		};

		try {

			// The progress flag passed here is always true.
			appContext.healthMedicalHistory(appContext.getUserUid(),
					iResult, showProgress);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissed on stop so the dialog is not left showing once the fragment is no longer
		// visible.
		if (loading != null)
			loading.dismiss();
	}

}
