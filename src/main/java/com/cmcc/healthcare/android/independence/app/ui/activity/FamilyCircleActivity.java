/*
 * Lists the current user's family circles and opens a circle's web page when one is tapped.
 * onCreate registers the activity in PublicWay.activityList, builds the views and shows the
 * loading dialog. onResume then posts the user's uid and, on reply, replaces circleListDatas and
 * toggles between list and empty view, dismissing the dialog either way. Because the fetch lives
 * in onResume, the list reloads every time the screen comes back, such as after
 * AddCircleMemberActivity. Tapping a row saves that circle as JSON in shared preferences before
 * opening the page.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.CircleAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.CircleWebView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.NewUserDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.PublicWay;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 亲友圈 FamilyCircleActivity
 * 
 */
public class FamilyCircleActivity extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;
	private DbUtils dbUtils;
	private Button btn_back;// 返回
	private ImageButton btn_add;// 添加
	private TextView title;// 标题
	private TextView emptyView;// listview空白显示区域
	private boolean isTodayFirst;
	private String result;
	private ListView circleListView;// 亲友圈列表
	private TextView circleName;
	LoadingDialog loadingDialog;
	private String loginId;
	RelativeLayout familyCircle;
	/**
	 * Application-wide preferences taken from AppContext; the tapped circle is written here under
	 * "circleBean".
	 */
	private SharedPreferences sp;

	// 数据源
	private List<CircleBean> circleListDatas;
	private CircleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicWay.activityList.add(this);
		setContentView(R.layout.family_circle_activity);
		appContext = (AppContext) getApplication();
		sp = appContext.preferences;
		initViews();
		// Dismissed in the callbacks of the request that onResume starts; onResume always runs
		// after onCreate, so the first load closes it.
		loadingDialog.show();
	}

	private void initViews() {
		// 初始化控件
		title = (TextView) findViewById(R.id.family_text_title);
		emptyView = (TextView) findViewById(R.id.family_empty_textview);
		btn_add = (ImageButton) findViewById(R.id.family_btn_add);
		btn_back = (Button) findViewById(R.id.family_btn_back);
		circleListView = (ListView) findViewById(R.id.family_circle_listview);
		btn_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// isTodayFirst defaults to false when the extra is absent; both values are only passed on
		// to NewUserDialog below.
		isTodayFirst = getIntent().getBooleanExtra("isTodayFirst", false);
		result = getIntent().getStringExtra("result");
		// 初始化数据源并对列表进行赋值
		circleListDatas = new ArrayList<CircleBean>();
		
		adapter = new CircleAdapter(this, circleListDatas);
		circleListView.setAdapter(adapter);
		loadingDialog = new LoadingDialog(this);

		dbUtils = DbUtils.create(this);

		// The int argument named id is the row position and indexes circleListDatas; the long
		// argument named position is the adapter's row id and is not used.
		circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int id, long position) {
						Intent fSubCircleIntent = new Intent(FamilyCircleActivity.this, CircleWebView.class);
						// uid and circleId are concatenated into the query string as they are; the
						// nickname is URL-encoded.
						fSubCircleIntent.putExtra("h5_url",
                                StaticField.HOST_HTML +
                                 "/h5/qinyouquan/qinyou.html?uid="+appContext.getUserUid()+
                                 "&circleId="+circleListDatas.get(id).getCircleid()+"&nickname="+Uri.encode(appContext.getUserNick()));
						// commit writes synchronously, so the chosen circle is stored before the
						// web view activity starts.
						sp.edit().putString("circleBean", JsonUtil.toJSONString(circleListDatas.get(id))).commit();
						Log.d("FamilyCircle", circleListDatas.get(id).getCircleid());
						startActivity(fSubCircleIntent);
					}
				});

		NewUserDialog newUserDialog = new NewUserDialog(FamilyCircleActivity.this);
		newUserDialog.isShowFirstDialog(isTodayFirst, result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_btn_back:
			finish();
			break;
		case R.id.family_btn_add:
			openActivity(AddCircleMemberActivity.class);
			break;
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("FamilyCircle","onResume");
        HashMap<String, String> map = new HashMap<String, String>();
        // The uid is read from AppContext on each resume rather than kept in a field.
        map.put("userUid", ((AppContext) getApplication()).getUserUid());
        HttpClient.post(URLs.CMCC_GET_CIRCLE_BY_UID, map,
                new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResult httpResult) {

                        loadingDialog.dismiss();
                        List<CircleBean> circleBeans = JsonUtil.parseList(
                                httpResult.getResult(), CircleBean.class);
                        // An unparseable reply leaves the previous list and visibility unchanged;
                        // the dialog was already dismissed above.
                        if (circleBeans == null) {
                            return;
                        }
                        Log.d("FamilyCircle", "circleBeans"+circleBeans.size());
                        if(circleBeans.size()>0){
                            circleListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Clearing before inserting at 0 makes the list exactly this reply, so
                            // repeated resumes do not duplicate circles.
                            circleListDatas.clear();
                            circleListDatas.addAll(0,
                                    circleBeans);
                            adapter.notifyDataSetChanged();
                        }
                        else{
                            // An empty reply hides the list without clearing circleListDatas, so
                            // the old rows stay in the adapter behind the empty view.
                            circleListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(HttpResult httpResult) {

                        // On error the list keeps its last contents; only the dialog is closed.
                        loadingDialog.dismiss();

                    }
                });
    }

    @Override
    protected void onPause() {
        Log.d("FamilyCircle","onPause");
        super.onPause();

    }
}
