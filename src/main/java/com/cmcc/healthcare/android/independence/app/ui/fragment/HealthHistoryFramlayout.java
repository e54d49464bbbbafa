/*
 * Loads the signed-in user's medical history through AppContext.healthMedicalHistory and shows it
 * in two ways: three grids of past-illness, allergy and family-illness entries, and three tables
 * of checkboxes that are edited and sent back through archiveSubmitHistory. onCreateView builds
 * both views and ticks the checkboxes once through initDataEdit. The grids are rebuilt by initData
 * on each resume, pull-to-refresh, switchLayout(true) and successful save. An entry whose content
 * is not in its group's built-in catalog string appears in the grid under a catch-all label. In
 * the edit tables the same entry ticks the catch-all box and is kept in a content_*_other string,
 * so a save sends it back.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.activity.MedicalHistoryItemSearchActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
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

public class HealthHistoryFramlayout extends BaseFragment {
	private AppContext appContext;
	private String userUid;
	private SwipeRefreshLayout swipeView;
	private LoadingDialog loading;
	/**
	 * Used only by initDataEdit; initData, saveChanges and onStop work on the separate loading
	 * dialog.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Created once in initViews and never reassigned, so each adapter built on them and the
	 * notifyDataSetChanged calls in initData's error path always refer to the current lists.
	 */
	private ArrayList<String> listData1;
	private ArrayList<String> listData2;
	private ArrayList<String> listData3;
	private MyGridView gridView1;
	private MyGridView gridView2;
	private MyGridView gridView3;
	private ArrayAdapter adapter1;
	private ArrayAdapter adapter2;
	private ArrayAdapter adapter3;
	private View rootView;
	private Bundle bundle;
	private SharedPreferences sp;
	/**
	 * Comma-split copy of the preference stored under the user's uid; see initViews.
	 */
	private String[] arr;
	private ArrayAdapter<String> adapterSpinner;
	static final String[] array = new String[] { "过敏史", "预防接种史", "家族遗传病史", "主要疾病史" };
	TableLayout tableJWBSLayout;
	TableLayout tableGMSLayout;
	TableLayout tableJZBSLayout;
	/**
	 * Membership is tested with indexOf, so any substring of the catalog counts as a match. For
	 * example, a content of "血压" is kept as its own grid entry rather than mapped to the catch-all
	 * label.
	 */
	private String jwbsString = "高血压，糖尿病，心脑血管疾病，眼病，肾病，冠心病，高血脂，肺结核，肺炎，消化道，乙肝，丙肝，肠息肉，慢性肠炎，便秘，慢性阑尾炎，乳腺病，鼻咽病，慢性支气管炎";
	private String gmsString = "青霉素，链霉素，头孢，磺胺类，抗生素";
	private String jzbString = "高血压，糖尿病，脑卒中，胃癌，肝癌，肺癌，肿瘤，直肠癌，食管癌，鼻咽癌，胰腺癌，消化道癌，膀胱癌";
	/**
	 * Only one of these two containers is visible at a time, chosen by switchLayout.
	 */
	RelativeLayout healthFragment;
	LinearLayout medichlFragment;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
			Bundle mSavedInstanceState) {
		// 设置当前Fragment的布局
		rootView = mInflater.inflate(R.layout.health_history_framlayout, null);
		appContext = (AppContext) getActivity().getApplication();
		sp = appContext.preferences;
		userUid = appContext.getUserUid();

		loadingDialog = new LoadingDialog(getActivity());

		initViews();

		// Must follow initViews and the loadingDialog creation above: initDataEdit needs the three
		// tables found by initViewsEdit, and it shows loadingDialog at once.
		initViewsEdit();
		initDataEdit(true);

		return rootView;
	}

	@Override
	public void onResume() {
		// Reloads the grids on every resume. The three listeners are set again each time, and each
		// new one replaces the previous listener on the same grid.
		initData(true);
		super.onResume();
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_key = (TextView) view
						.findViewById(R.id.archive_health_tv_content);

				// Skips the placeholder labels that checkEmpty and initData insert, so only real
				// catalog entries open a search.
				if (tv_key.getText().equals("无病史记录")
						|| tv_key.getText().equals("其他疾病")) {

				} else {
					String keyword = tv_key.getText().toString();
					bundle = new Bundle();
					bundle.putString("keywords", keyword);

					Intent intent = new Intent(getActivity(),
							MedicalHistoryItemSearchActivity.class);
					intent.putExtra("key", bundle);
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

				if (tv_key.getText().equals("无病史记录")
						|| tv_key.getText().equals("其他过敏原")) {

				} else {
					String keyword = tv_key.getText().toString();
					bundle = new Bundle();
					bundle.putString("keywords", keyword);

					Intent intent = new Intent(getActivity(),
							MedicalHistoryItemSearchActivity.class);
					intent.putExtra("key", bundle);
					startActivity(intent);
				}
			}
		});
		gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_key = (TextView) view
						.findViewById(R.id.archive_health_tv_content);

				if (tv_key.getText().equals("无病史记录")
						|| tv_key.getText().equals("其他疾病")) {

				} else {
					String keyword = tv_key.getText().toString();
					bundle = new Bundle();
					bundle.putString("keywords", keyword);

					Intent intent = new Intent(getActivity(),
							MedicalHistoryItemSearchActivity.class);
					intent.putExtra("key", bundle);
					startActivity(intent);
				}
			}
		});
	}

	void initViews() {
		// With the default "1" the array has one element and is left as is. With "1,1,1" the third
		// element becomes "0", but only in this local array; the preference itself is not
		// rewritten.
		arr = sp.getString(userUid, "1").split(",");
		if (arr.length > 2 && arr[2].equals("1")) {
			arr[2] = "0";
		}

		healthFragment = (RelativeLayout) rootView
				.findViewById(R.id.healthFragment);
		medichlFragment = (LinearLayout) rootView
				.findViewById(R.id.medichlFragment);
		gridView1 = (MyGridView) rootView.findViewById(R.id.gridView_history1);
		gridView2 = (MyGridView) rootView.findViewById(R.id.gridView_history2);
		gridView3 = (MyGridView) rootView.findViewById(R.id.gridView_history3);
		// initViewsEdit assigns loading again right after this, so the dialog that initData,
		// saveChanges and onStop use is that later instance.
		loading = new LoadingDialog(getActivity());

		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipeView.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is stopped after a fixed 1000 ms, not when the reload finishes, and
				// the reload is skipped if the fragment has been detached by then.
				swipeView.setRefreshing(true);
				(new Handler()).postDelayed(new Runnable() {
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
		// Start empty; they stay empty until the first successful response reaches initData.
		listData1 = new ArrayList<String>();
		listData2 = new ArrayList<String>();
		listData3 = new ArrayList<String>();
	}

	/**
	 * Gives each group at least one row, so an empty group shows the placeholder instead of an
	 * empty grid. It then collapses repeated labels, for example several unlisted illnesses that
	 * all became the same catch-all label.
	 */
	void checkEmpty() {
		if (listData1.size() == 0)
			listData1.add("无病史记录");
		if (listData2.size() == 0)
			listData2.add("无病史记录");
		if (listData3.size() == 0)
			listData3.add("无病史记录");

		removeDuplicate(listData1);
		removeDuplicate(listData2);
		removeDuplicate(listData3);
	}

	/**
	 * Works in place and returns the same list object, so any adapter already built on it sees the
	 * result. The surviving order is the HashSet's iteration order, not the server's order;
	 * ["A","B","A"] becomes two items in no fixed order.
	 */
	public List removeDuplicate(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}

	/**
	 * Each response clears and refills the three lists. The grids keep showing their old adapters
	 * until a response builds new ones.
	 */
	void initData(boolean isRefresh) {
		if (getActivity() != null) {
			// Only shown while attached, since the dialog needs the activity.
			loading.show();
		}
		IResult r = new IResult() {
			@Override
			public void onSuccessJSONObject(int arg0, Header[] arg1,
					JSONObject response) {
				// A response that arrives after detach changes nothing, because the adapters below
				// need getActivity() as their context.
				if (getActivity() == null) {
					return;
				}
				String string;
				try {
					// The payload is a JSON object encoded as a string inside jsonResult, so it is
					// parsed a second time before "showdata" is read.
					string = response.getString("jsonResult");
					JSONObject resultObject = new JSONObject(string);
					JSONArray dataArray = resultObject
							.getJSONArray("showdata");
					// 每次回复都替换列表：保存前后的两次加载不会混在一起
					listData1.clear();
					listData2.clear();
					listData3.clear();
					JSONObject object;
					for (int i = 0; i < dataArray.length(); i++) {
						// org.json's JSONObject.NULL reports equals(null) as true, so JSON null
						// entries in showdata are skipped here.
						if (!dataArray.get(i).equals(null)) {
							object = dataArray.getJSONObject(i);
							if (object.getString("type").equals("既往病史")
									|| object.getString("type").equals(
											"其他既往病史")) {
								// This set only ever holds one value, so each entry adds exactly
								// one grid item; repeats across entries are removed later by
								// checkEmpty.
								HashSet<String> map = new HashSet<String>();
								if (jwbsString.indexOf(object
										.getString("content")) != -1) {
									map.add(object.getString("content"));
								} else {
									map.add("其他疾病");
								}
								for (String m : map) {
									listData1.add(m);
								}
							} else if (object.getString("type").equals("过敏史")
									|| object.getString("type")
											.equals("其他过敏史")) {
								HashSet<String> map = new HashSet<String>();
								if (gmsString.indexOf(object
										.getString("content")) != -1) {
									map.add(object.getString("content"));
								} else {
									map.add("其他过敏原");
								}
								for (String m : map) {
									listData2.add(m);
								}
							} else if (object.getString("type").equals("家族病史")
									|| object.getString("type").equals(
											"其他家族病史")) {
								HashSet<String> map = new HashSet<String>();
								if (jzbString.indexOf(object
										.getString("content")) != -1) {
									map.add(object.getString("content"));
								} else {
									map.add("其他疾病");
								}
								for (String m : map) {
									listData3.add(m);
								}
							}
						}
					}
					// 判断是否为空并配置adapter
					checkEmpty();
					// ArrayAdapter keeps the list passed in rather than a snapshot, which is why
					// the error path can refresh these same adapters.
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
					// A parse failure can happen after the lists were cleared or partly refilled.
					// Notifying the existing adapters makes the grids show that current state;
					// before the first success the adapters are null and nothing changes.
					if (adapter1 != null) {
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.notifyDataSetChanged();
					}
				}
				if (loading != null) {
					loading.dismiss();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject arg0) {
				// Handled as a normal response, so the grids are rebuilt from the payload;
				// dismissing twice is harmless.
				onSuccessJSONObject(0, null, arg0);
				if (loading != null) {
					loading.dismiss();
				}
			}

			@Override
			public void onErrorJSONObject(int arg0, Header[] arg1,
					JSONObject arg2) {
				// A failed request leaves the lists and grids as they were.
				if (loading != null) {
					loading.dismiss();
				}
			}
		};
		try {
			appContext.healthMedicalHistory(appContext.getUserUid(), r,
					isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the true branch reloads data. The false branch shows the checkbox view with whatever
	 * ticks initDataEdit and the user left.
	 */
	public void switchLayout(boolean switchs) {
		if (switchs) {
			healthFragment.setVisibility(View.VISIBLE);
			medichlFragment.setVisibility(View.GONE);
			initData(true);
		} else {
			healthFragment.setVisibility(View.GONE);
			medichlFragment.setVisibility(View.VISIBLE);

		}
	}

	void initViewsEdit() {
		tableJWBSLayout = (TableLayout) rootView.findViewById(R.id.table_jwbs);
		tableGMSLayout = (TableLayout) rootView.findViewById(R.id.table_gms);
		tableJZBSLayout = (TableLayout) rootView.findViewById(R.id.table_jzbs);
		appContext = (AppContext) (getActivity().getApplication());
		loading = new LoadingDialog(getActivity());
	}

	/**
	 * 保存修改操作
	 */
	public void saveChanges() {
		// Must run first: it fills content_gms, content_jwbs and content_jzbs from the current
		// ticks, and those are what the request below sends.
		getValue();
		IResult r = new IResult() {
			@Override
			public void onSuccessJSONObject(int arg0, Header[] arg1,
					JSONObject response) {
				try {
					// A jsonResult of "0" counts as success; any other value, or a missing field,
					// counts as failure, and the missing field is only logged.
					if (response.getString("jsonResult").equals("0")) {
						showShortToast("病史记录修改成功！");
						initData(true); // 保存后按服务器的记录重新显示
					} else {
						showShortToast("病史记录修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (loading != null) {
					loading.dismiss(); // 收到数据则取消Dialog
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject arg0) {
				onSuccessJSONObject(0, null, arg0);
				if (loading != null) {
					loading.dismiss(); // 收到数据则取消Dialog
				}
			}

			@Override
			public void onErrorJSONObject(int arg0, Header[] arg1,
					JSONObject arg2) {
				if (loading != null) {
					loading.dismiss(); // 收到数据则取消Dialog
				}
			}
		};
		try {
			// Arguments go in family, past-illness, allergy order, which differs from the order
			// getValue builds them.
			appContext.archiveSubmitHistory(appContext.getUserUid(),
					content_jzbs, content_jwbs, content_gms, r, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * content_temp is the accumulator filled by searchViews. The *_other fields collect server
	 * contents that are not in the catalogs; initDataEdit fills them and getValue appends them to
	 * what is sent.
	 */
	String content_temp = "";
	String content_jzbs = "";
	String content_jwbs = "";
	String content_gms = "";
	String content_jwbs_other = "";
	String content_gmbs_other = "";
	String content_jzbs_other = "";

	/**
	 * Descends only through TableLayout and TableRow children, so a CheckBox nested inside any
	 * other container is never read.
	 */
	void searchViews(View view) {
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
			if (tempCB.isChecked()) {
				// Each checkbox that can be ticked needs a tag, because the tag, not the label, is
				// what gets sent. A ticked box without one would throw here.
				content_temp += "," + tempCB.getTag().toString();
			}
		}
	}

	/**
	 * Ticked allergy boxes tagged "青霉素" and "头孢", with content_gmbs_other empty, give ",青霉素,头孢,".
	 * With nothing ticked and no others the result is just ",". The same pattern holds for the
	 * other two groups.
	 */
	void getValue() {
		content_temp = "";
		searchViews(tableGMSLayout);
		content_temp = content_temp.substring(0, content_temp.length());
		content_gms = content_temp + "," + content_gmbs_other;

		content_temp = "";
		searchViews(tableJWBSLayout);
		content_temp = content_temp.substring(0, content_temp.length());
		content_jwbs = content_temp + "," + content_jwbs_other;

		content_temp = "";
		searchViews(tableJZBSLayout);
		content_temp = content_temp.substring(0, content_temp.length());
		content_jzbs = content_temp + "," + content_jzbs_other;

	}

	/*
	 * 获取病史数据并勾选对应的编辑项
	 */
	void initDataEdit(boolean isRefresh) {
		// Runs once per created view. It only ever ticks boxes and never clears them, and it
		// appends to the *_other fields without resetting them.
		loadingDialog.show(); // 显示Dialog
		IResult r = new IResult() {
			@Override
			public void onSuccessJSONObject(int arg0, Header[] arg1,
					JSONObject response) {
				loadingDialog.dismiss(); // 收到数据即取消对话框
				String string;
				try {
					string = response.getString("jsonResult");
					JSONObject resultObject = new JSONObject(string);
					JSONArray dataArray = resultObject
							.getJSONArray("showdata");
					JSONObject object;
					for (int i = 0; i < dataArray.length(); i++) {
						// Same JSON null filter as in initData.
						if (!dataArray.get(i).equals(null)) {
							object = dataArray.getJSONObject(i);
							String type = object.getString("type");
							String content = object.getString("content");

							if (type.equals("既往病史") || type.equals("其他既往病史")) {
								// A content outside the catalog is remembered in
								// content_jwbs_other, and the lookup then uses the catch-all tag.
								// For example, "痛风" adds "痛风" to the other string and ticks the
								// box tagged "其他疾病", if the table has one.
								if (jwbsString.indexOf(content) == -1) {
									if (content_jwbs_other.equals("")) {
										content_jwbs_other = content;
									} else {
										content_jwbs_other += "," + content;
									}
									content = "其他疾病";
								}
								// findViewWithTag compares tags with equals, so the tag must match
								// the content string exactly; an unmatched tag leaves every box
								// unticked.
								CheckBox tempCheckBox = (CheckBox) tableJWBSLayout
										.findViewWithTag(content);
								if (null != tempCheckBox) {
									tempCheckBox.setChecked(true);
								}
							} else if (type.equals("过敏史") || type.equals("其他过敏史")) {
								if (gmsString.indexOf(content) == -1) {
									if (content_gmbs_other.equals("")) {
										content_gmbs_other = content;
									} else {
										content_gmbs_other += "," + content;
									}
									content = "其他过敏原";
								}
								CheckBox tempCheckBox = (CheckBox) tableGMSLayout
										.findViewWithTag(content);
								if (null != tempCheckBox) {
									tempCheckBox.setChecked(true);
								}
							} else if (type.equals("家族病史") || type.equals("其他家族病史")) {
								if (jzbString.indexOf(content) == -1) {
									if (content_jzbs_other.equals("")) {
										content_jzbs_other = content;
									} else {
										content_jzbs_other += "," + content;
									}
									content = "其他疾病";
								}
								CheckBox tempCheckBox = (CheckBox) tableJZBSLayout
										.findViewWithTag(content);
								if (null != tempCheckBox) {
									tempCheckBox.setChecked(true);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (loading != null) {
					loading.dismiss(); // 收到数据则取消Dialog
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject arg0) {
				onSuccessJSONObject(0, null, arg0);
				if (loading != null) {
					loading.dismiss(); // 收到数据则取消Dialog
				}
			}

			@Override
			public void onErrorJSONObject(int arg0, Header[] arg1,
					JSONObject arg2) {
				// Both dialogs are dismissed here because this method showed loadingDialog and the
				// error path skips onSuccessJSONObject.
				loadingDialog.dismiss();
				if (loading != null) {
					loading.dismiss(); // 收到数据则取消Dialog
				}
			}
		};
		try {
			appContext.healthMedicalHistory(appContext.getUserUid(), r,
					true);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();

		}
	}

	/**
	 * Only the loading dialog is closed when the fragment stops; loadingDialog is closed by
	 * initDataEdit's own callbacks.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (loading != null) {
			loading.dismiss(); // 退出页面时取消Dialog
		}
	}
}
