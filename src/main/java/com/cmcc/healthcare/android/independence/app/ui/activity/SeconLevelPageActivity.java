/*
 * Shows a second-level list of health service entries for the category named in the launching
 * intent, and sets the page title from that category. Entries are first filled from a JSON copy
 * cached in the app preferences under the category key. They are then refreshed from the server,
 * which also rewrites that cache. Tapping an entry requires login, then starts a native component,
 * opens a disclaimer screen, opens a web view, or fetches session data with the stored ticket and
 * opens an H5 page with it. Ticket renewal and session lookup run as chained asynchronous
 * callbacks that share the ticket fields.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnonor.ble.lib.main.BluzStart;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.AppInfoEntity;
import com.cmcc.healthcare.android.independence.app.entity.MenuTypeResult;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
import com.cmcc.healthcare.android.independence.app.utils.AuthenticationMethodUtils;
import com.cmcc.healthcare.android.independence.app.utils.DateUtil;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.PrintTimeLogUtil;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级页面
 * 
 */
public class SeconLevelPageActivity extends BaseActivity implements
		View.OnClickListener {
	private LayoutInflater layoutInflater;
	private Button titleLeftBtn;
	private ListView listView;
	private MyAdapter myAdapter;
	private TextView titleName;
	/**
	 * Category key from the intent; it selects the title and is also the preferences key under
	 * which the list JSON is cached.
	 */
	private String menuType;// 菜单类型
	private LoadingDialog loading;// 加载框
	/**
	 * Passed as the page title to the web pages this screen opens, so it must hold a value before
	 * any tap.
	 */
	private String title;// title
	private AppContext appContext;
	private String userUid;
	/**
	 * Read from preferences at creation and replaced in memory when a renewal succeeds; used as
	 * the ticket for session lookups.
	 */
	private String ticketData;
	private String ticketDataTime;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * Both callback fields are rebuilt on every getSessionData call, so they hold only the latest
	 * pair.
	 */
	private IResult hanlderUpdate;
	private IResult handlerSessiondata;
	private DisplayImageOptions options;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_level_page);

		// May be null when the extra is missing; then no title branch in initData matches and the
		// default title stays.
		menuType = this.getIntent().getStringExtra(
				"second_level_page_menu_type");

		layoutInflater = LayoutInflater.from(this);
		titleLeftBtn = (Button) findViewById(R.id.title_left_button);
		titleName = (TextView) findViewById(R.id.title_middle_tv);
		// Default title, kept when initData finds no matching category.
		titleName.setText("慢病管理");
		title = "慢病管理";
		titleLeftBtn.setOnClickListener(this);
		loading = new LoadingDialog(this);
		appContext = (AppContext) getApplication();
		userUid = appContext.getUserUid();
		sp = appContext.preferences;
		editor = sp.edit();
		// Ticket and expiry are read only once here; later renewals update ticketData in memory as
		// well as in preferences.
		ticketData = sp.getString("TICKET_DATA", "");
		ticketDataTime = sp.getString("TICKET_DATA_TIME", "");
		// Rounded corners with a 10 px radius, one placeholder for loading, an empty URI and
		// failure, and memory plus disk caching; every list row uses these options.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnLoading(R.drawable.icon_more)
		.showImageForEmptyUri(R.drawable.icon_more)
		.showImageOnFail(R.drawable.icon_more)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).build();

		listView = (ListView) findViewById(R.id.second_level_page_list);
		// initData uses listView, sp and loading, so it must run after they are assigned.
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftBtn) {
			finish();
		}
	}

	/**
	 * Sets the title for known categories, attaches an empty adapter, fills it at once from cached
	 * JSON if any, and then always requests fresh data. The loading dialog appears only when
	 * nothing is cached, so a repeat visit shows the old list without blocking while it refreshes.
	 */
	private void initData() {

		// 根据菜单类型设置标题
		if ("xun_yi_wen_yao".equals(menuType)) {
			titleName
					.setText(getResources().getString(R.string.common_doc_question));
			title = getResources().getString(R.string.common_doc_question);
		} else if ("man_bing_guan_li".equals(menuType)) {
			titleName
					.setText(getResources().getString(R.string.common_low_manage));
			title = getResources().getString(R.string.common_low_manage);
		} else if ("zhong_yi_wen_zhen".equals(menuType)) {
			titleName
					.setText("中医问诊");
			title = "中医问诊";
		} else if ("fu_you_bao_jian".equals(menuType)) {
			titleName
					.setText("妇幼保健");
			title = "妇幼保健";
		} else if ("ti_jian_fu_wu".equals(menuType)) {
			titleName.setText("体检服务");
			title = "体检服务";
		} else if ("xin_li_zi_xun".equals(menuType)) {
			titleName.setText("心理咨询");
			title = "心理咨询";
		} else if ("yun_dong_jian_shen".equals(menuType)) {
			titleName.setText("运动健身");
			title = "运动健身";
		}
		// The adapter must exist before the cached list or the network callback calls setList on
		// it.
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		String results = sp.getString(menuType, "");
		// For example, a second visit to the same category finds the response stored by getData
		// here and skips the dialog.
		if(StringUtils.notEmpty(results)){
			MenuTypeResult result = JsonUtil.parseObject(results, MenuTypeResult.class);
			if(result != null){
				myAdapter.setList(result.getData());
			}
		}else{
			loading.show();
		}
		getData(menuType);
	}

	/**
	 * Posts the category to the second-level app list endpoint. A response that parses replaces
	 * the list and overwrites the cache under the same category key; one that fails to parse
	 * leaves both untouched. The dialog is dismissed in every case, and on error any cached list
	 * stays on screen behind a toast.
	 */
	private void getData(final String menuType){
		AppInfoEntity entity = new AppInfoEntity();
		entity.setAppcategory(menuType);
		HttpClient.post(URLs.URL_COMMON_SECOND_APPLIST, entity, new HttpCallback() {
			
			@Override
			public void onSuccess(HttpResult httpResult) {
				MenuTypeResult result = JsonUtil.parseObject(httpResult.getResult(), MenuTypeResult.class);
				if(result != null){
					myAdapter.setList(result.getData());
					// Stores the raw response string, which initData later parses back with the
					// same MenuTypeResult type.
					editor.putString(menuType, httpResult.getResult());
					editor.commit();
				}
				if (loading != null)
					loading.dismiss();
			}
			
			@Override
			public void onError(HttpResult httpResult) {
				if (loading != null)
					loading.dismiss();
				showShortToast("加载失败，请稍后重试");
				
			}
		});
	}
	
	/**
	 * Holds its own copy of the entries and acts as click listener for every row, reading the
	 * tapped entry back from the view tag.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {
		private List<AppInfoEntity> menuDtoList = new ArrayList<AppInfoEntity>();

		/**
		 * Copies the given list into its own; null gives an empty list. Each call redraws the
		 * list.
		 */
		public void setList(List<AppInfoEntity> list) {
			menuDtoList.clear();
			if (list != null) {
				menuDtoList.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return menuDtoList.size();
		}

		@Override
		public AppInfoEntity getItem(int position) {
			return menuDtoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified through their tag instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated and its child views looked up only once,
			// then kept in a ViewHolder set as the view tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_second_level_page, null);
				holder = new ViewHolder();
				holder.root = (LinearLayout) convertView
						.findViewById(R.id.second_level_page_root);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.second_level_page_icon);
				holder.into = (TextView) convertView
						.findViewById(R.id.second_level_page_into);
				holder.usedNum = (TextView) convertView
						.findViewById(R.id.second_level_page_num);
				holder.name = (TextView) convertView
						.findViewById(R.id.second_level_page_name);
				holder.stars = (RatingBar) convertView
						.findViewById(R.id.second_level_page_stars);
				holder.menuAbstract = (TextView) convertView
						.findViewById(R.id.second_level_page_abstract);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppInfoEntity dto = menuDtoList.get(position);
			// Cleared on every bind so a recycled row does not keep text from its earlier entry.
			holder.usedNum.setText("");
			if (!StringUtils.isEmpty(dto.getAppLevel() + "")) {
				// Rating comes from the entry's appLevel turned into text and parsed as a float,
				// so a level of 4 gives 4.0 stars.
				holder.stars.setRating(Float.parseFloat(dto.getAppLevel() + ""));
			} else {
				holder.stars.setRating(Float.parseFloat("1"));
			}
			holder.name.setText(dto.getAppName());
			holder.menuAbstract.setText(dto.getAppDesc());
			// Logo path is appended to the HTML host constant and passed through
			// HttpClient.toHost; the image loader shows the placeholder while loading or on
			// failure.
			String imgUrl = HttpClient.toHost(StaticField.HOST_HTML+dto.getAppLogo());
			if(StringUtils.notEmpty(imgUrl)){
				ImageLoader.getInstance().displayImage(imgUrl, holder.icon, options);
			}
			holder.into.setOnClickListener(this);
			// Both the button and the whole row carry the entry as tag, so a tap on either leads
			// to the same action.
			holder.into.setTag(dto);
			holder.root.setOnClickListener(this);
			holder.root.setTag(dto);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			 // Users who are not logged in are sent to sign-in and nothing else runs.
			 if (!appContext.isUserLoginStatus()) {
				 openActivity(SignInActivity.class);
			 } else {
				AppInfoEntity dto = (AppInfoEntity) v.getTag();
				
				System.out.println(dto.getAppName() + "开始加载时间："+DateUtil.getDetailDateTime());
				PrintTimeLogUtil.printTime(dto.getAppName() + "开始加载时间："+DateUtil.getDetailDateTime());
				 AppUtils.appStatistics(appContext, "7", "30", "", "体检服务/"+dto.getAppName(), "", "");
				if (dto.getAppType().equals("app")&&dto.getAppName().equals("百得康")) {
					launcherBdk();
				} else if (dto.getAppType().equals("app")&&dto.getAppName().equals("爱动力")) {
					// 爱动力不做处理
				} else if (dto.getAppType().equals("app")&&dto.getAppName().equals("医百分")) {
					// Passes an empty URL; this key opens a native ECG view in the session
					// callback and never reads the URL.
					getSessionData("YBF","");
				}else if(StringUtils.isEmpty(dto.getAppUrl())){
					showToast("等待H5接入");
				}else if (dto.getAppName().equals("体检通")) {
						getSessionData("ZSTJ",dto.getAppUrl());
				}else if (dto.getAppName().equals("康健德")) {
					// A preference flag read with default "false" decides whether the disclaimer
					// screen comes first; while it is "false", a tap opens MianzeActivity with the
					// name and URL instead of fetching session data.
					if(SharedPreferencesUtil.getPrefString("kangjiande", "false").equals("false")){
						Intent kangjiandeintent = new Intent(SeconLevelPageActivity.this,
								MianzeActivity.class);
						kangjiandeintent.putExtra("appName", "康健德");
						kangjiandeintent.putExtra("url", dto.getAppUrl());
						startActivity(kangjiandeintent);
					}else{
						getSessionData("KJD",dto.getAppUrl());
					}
				}else if (dto.getAppName().equals("爱你健康网")) {
					if(SharedPreferencesUtil.getPrefString("ainijiankangwang", "false").equals("false")){
						Intent ainijiankangwangintent = new Intent(SeconLevelPageActivity.this,
								MianzeActivity.class);
						ainijiankangwangintent.putExtra("appName", "爱你健康网");
						ainijiankangwangintent.putExtra("url", dto.getAppUrl());
						startActivity(ainijiankangwangintent);
					}else{
						getSessionData("ANJKW",dto.getAppUrl());
					}
				}else {
					// Any other entry opens AppWebView1 with its URL and the current page title.
					Intent intent = new Intent(SeconLevelPageActivity.this,
							AppWebView1.class);
					intent.putExtra("urls", dto.getAppUrl());
					intent.putExtra("title", title);
					startActivity(intent);
				}
			}
		}

		private class ViewHolder {
			LinearLayout root;
			ImageView icon;
			TextView into;
			TextView usedNum;
			TextView name;
			RatingBar stars;
			TextView menuAbstract;
		}
	}


	
	/**
	 * 打开百得康
	 */
	private void launcherBdk() {
		// Starts the device library with mHandler, so connection states and device data come back
		// as messages handled there.
		BluzStart bs = new BluzStart(this, mHandler);
		bs.recieveEcgData();
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread and may
	 * show toasts. The outer what code selects the kind of message, and for the status kind arg1
	 * selects the state; codes with no case are ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					switch (msg.arg1) {
						case 1: {
							Toast.makeText(SeconLevelPageActivity.this, "蓝牙设备正在连接", Toast.LENGTH_SHORT).show();
						}
						break;
						case 2: {
							Toast.makeText(SeconLevelPageActivity.this, "蓝牙设备连接成功", Toast.LENGTH_SHORT).show();
						}
						break;
						case 3: {
							Toast.makeText(SeconLevelPageActivity.this, "蓝牙设备连接失败", Toast.LENGTH_SHORT).show();
						}
						break;
						case 8: {
							Toast.makeText(SeconLevelPageActivity.this, "蓝牙设备连接丢失", Toast.LENGTH_SHORT).show();
						}
						break;
						case 1001: {
							Toast.makeText(SeconLevelPageActivity.this, "没有有搜索到心电设备", Toast.LENGTH_SHORT).show();
						}
						break;
					}; break;

				case 1003: {
					// Device data messages carry their payload as a string in the message bundle
					// under a fixed key.
					String devicemac = msg.getData().getString("device_mac");
					Toast.makeText(SeconLevelPageActivity.this, "读到设备Mac："+devicemac, Toast.LENGTH_SHORT).show();
				}
				break;

				case 1004: {
					String ch = msg.getData().getString("device_chuanhao");
					Toast.makeText(SeconLevelPageActivity.this, "解析到串号："+ch, Toast.LENGTH_SHORT).show();
				}
				break;

				case 1006: {
					String sb = msg.getData().getString("device_ecg");
					Toast.makeText(SeconLevelPageActivity.this, "收到心电数据为："+sb, Toast.LENGTH_SHORT).show();
				}
				break;

				default:break;
			}
		}
	};

	/**
	 * 获取会话数据并打开对应的应用
	 */
	private void getSessionData(final String remoteAppKey,final String url) {
		// Two callbacks are chained. hanlderUpdate renews the ticket and then asks for session
		// data. handlerSessiondata opens the target with that session data; hanlderUpdate reaches
		// this call's one through a local holder, so a later tap cannot swap it.
		final IResult[] sessionHandler = new IResult[1];
		hanlderUpdate = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					// Both callbacks expect the body as a JSON string in jsonResult holding
					// resultCode, resultMsg and a payload; a missing key raises JSONException,
					// which here shows the network toast.
					String result = response.getString("jsonResult");
					JSONObject object = new JSONObject(result);
					int resultCode = object.getInt("resultCode");
					String msg = object.getString("resultMsg");

					if (resultCode == 0) {

						// The renewed ticket is passed straight on and kept in the field for the
						// next session request.
						ticketData = object.getJSONObject("dataMap")
								.getString("ticketData");
						String expiryTime = object.getJSONObject("dataMap")
								.getString("expiryTime");
						// Saved so that the next creation of this screen reads the renewed ticket
						// and expiry.
						sp.edit().putString("TICKET_DATA", ticketData)
								.commit();
						sp.edit().putString("TICKET_DATA_TIME", expiryTime)
								.commit();

						try {
							// Any exception from the lookup call is rethrown wrapped in
							// RuntimeException rather than handled here.
							appContext.getSessionDataByTicketData(remoteAppKey, ticketData, sessionHandler[0], true);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					} else {
						// A non-zero renewal code is treated as an expired login, and sign-in is
						// started for a result.
						showShortToast("连接超时，请您重新登录");
						Intent intent = new Intent(SeconLevelPageActivity.this,
								SignInActivity.class);
						SeconLevelPageActivity.this.startActivityForResult(intent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("认证信息获取失败，请检查网络！");
				}

			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("认证信息获取失败，请检查网络！");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {

				// Skip-type errors are handled exactly like success, with status 200 and no
				// headers, so the body's resultCode decides the outcome.
				onSuccessJSONObject(200, null, response);
			}

		};

		handlerSessiondata = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					String result = response.getString("jsonResult");
					JSONObject object = new JSONObject(result);
					int resultCode = object.getInt("resultCode");
					String msg = object.getString("resultMsg");

					if (resultCode == 0) {

						// NJJK, XTGG, MBGL and KJD append the session as a first query parameter
						// with "?", so url a/b becomes a/b?sessionData=S. ANJKW and ZSTJ append it
						// with "&", which expects their URL to carry a query already. A key
						// matching no branch opens nothing.
						String sessionData = object.getString("data");

						
						if(remoteAppKey.equals("YBF")){
							// 将您获取的sessiondata传入进来
					        EcgCtronller ecgCtroller = EcgCtronller.getEcgCtroller();
					        // Opens the ECG view from the bundled controller with the user's phone
					        // number and the session data; the two trailing values are passed as
					        // given.
					        ecgCtroller.openECGView(SeconLevelPageActivity.this, appContext.getUserTel(),sessionData, "180", "70");
						}else if(remoteAppKey.equals("NJJK")){
							Intent intent = new Intent(SeconLevelPageActivity.this,H5Activity.class);
							intent.putExtra("h5_url", url+"?sessionData="+sessionData);
							intent.putExtra("h5_title", title);
							startActivity(intent);
						}else if(remoteAppKey.equals("XTGG")){
							Intent intent = new Intent(SeconLevelPageActivity.this,H5Activity.class);
							intent.putExtra("h5_url", url+"?sessionData="+sessionData);
							intent.putExtra("h5_title",title);
							startActivity(intent);
						}else if(remoteAppKey.equals("MBGL")){
							Intent intent = new Intent(SeconLevelPageActivity.this,H5Activity.class);
							intent.putExtra("h5_url", url+"?sessionData="+sessionData);
							intent.putExtra("h5_title", title);
							startActivity(intent);
						}else if(remoteAppKey.equals("KJD")){
							Intent intent = new Intent(SeconLevelPageActivity.this,H5Activity.class);
							intent.putExtra("h5_url", url+"?sessionData="+sessionData);
							intent.putExtra("h5_title", title);
							startActivity(intent);
						}else if(remoteAppKey.equals("ANJKW")){
							Intent intent = new Intent(SeconLevelPageActivity.this,H5Activity.class);
							intent.putExtra("h5_url", url+"&sessionData="+sessionData);
							intent.putExtra("h5_title", title);
							startActivity(intent);
						}else if(remoteAppKey.equals("ZSTJ")){
							Intent intent = new Intent(SeconLevelPageActivity.this,H5Activity.class);
							intent.putExtra("h5_url", url+"&sessionData="+sessionData);
							intent.putExtra("h5_title", title);
							startActivity(intent);
						}
					} else {
						// A failure message mentioning permission only shows a notice. Any other
						// failure is treated as an expired login and opens sign-in with request
						// code ME_SIGNiN_RESULT_CODE.
						if(msg.contains("权限")){
								showShortToast("涉及真实环境，暂不对外开放");
						}else{
							showShortToast("连接超时，请您重新登录");
							Intent intent = new Intent(SeconLevelPageActivity.this,
									SignInActivity.class);
							SeconLevelPageActivity.this.startActivityForResult(intent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
						}
					}

				} catch (JSONException e) {
					// A malformed session response is only logged; the user sees no message.
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("认证信息获取失败，请检查网络！");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {

				onSuccessJSONObject(200, null, response);

			}

		};
		// Must be set before either request starts, because hanlderUpdate reads it when the
		// renewal returns.
		sessionHandler[0] = handlerSessiondata;
		// 判断是否需要调用更新票据方法
		AuthenticationMethodUtils authentication = new AuthenticationMethodUtils(
				this);
		// True means the stored ticket is used as it is; false means it is renewed first and the
		// lookup then runs from hanlderUpdate.
		boolean isUpdate = authentication.checkTicketData();

		if (isUpdate) {
			try {
				appContext.getSessionDataByTicketData(remoteAppKey, ticketData, handlerSessiondata, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		} else {
			try {
				appContext.getNewTicketData(ticketData, hanlderUpdate, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}
}
