/*
 * Hosts the app's four-tab main screen and the work that runs around it. onCreate builds the views
 * and a FragmentTabAdapter over a RadioGroup, asks the server for the unread-notice state and for
 * a version check, and may preselect a tab from intent extras. Each tab switch resets the role of
 * the top-left button through indexFlag, and that button's click handler reads indexFlag to choose
 * which screen to open. onResume drives the daily sign-in prompt from per-day SharedPreferences
 * keys, and a double back press stops services, notifications and downloads before ending the
 * process.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.AppManager;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.entity.ApkDownloadInfo;
import com.cmcc.healthcare.android.independence.app.entity.AppVersion;
import com.cmcc.healthcare.android.independence.app.entity.SystemSettingUrl;
import com.cmcc.healthcare.android.independence.app.entity.TopicNotice;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.http.downloads.DownloadLoader;
import com.cmcc.healthcare.android.independence.app.service.ApkUpdateService;
import com.cmcc.healthcare.android.independence.app.service.NotificationPushService;
import com.cmcc.healthcare.android.independence.app.ui.adapter.FragmentTabAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.fragment.CircleFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.FindFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HomeFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.MeFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.SelectTopicFragment;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CustomDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.NewUserDialog;
import com.cmcc.healthcare.android.independence.app.utils.AppInfoQuery;
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
import com.cmcc.healthcare.android.independence.app.utils.FileUtil;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.LogcatHelper;
import com.cmcc.healthcare.android.independence.app.utils.MyLog;
import com.cmcc.healthcare.android.independence.app.utils.PushServiceUtils;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主activity
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	private RadioGroup mTabRg;
	private ImageView btnBack, btnHandGuide;
	private ImageView btnHandGuideFinish;
	private ImageView btnbtnHandGuideIntegral;
	private RelativeLayout reGuide;
	private SharedPreferences sp;
	/**
	 * Created in initView over fragmentsList and the tab RadioGroup; its extra checked-change
	 * listener is where every per-tab toolbar change is made.
	 */
	FragmentTabAdapter tabAdapter = null;
	private RadioButton cirlce_radio;
	/**
	 * Both are refreshed in onResume; day, a day of month from 1 to 31, then becomes part of the
	 * sign-in preference keys built in isSign.
	 */
	private Calendar c;
	private int day;
	/**
	 * Read in initView before onCreate clears the same preference, so the home guide shows only on
	 * a launch where the stored flag was still true.
	 */
	private boolean firstTime;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always falls outside the 2000 ms window.
	 */
	private long exitTime = 0;
	private Class[] fragments = new Class[] { HomeFragment.class,
			FindFragment.class, CircleFragment.class, MeFragment.class };
	/**
	 * Order here fixes the index passed to the tab listener and used by onActivityResult: 0
	 * HomeFragment, 1 FindFragment, 2 SelectTopicFragment, 3 MeFragment.
	 */
	public List<Fragment> fragmentsList = new ArrayList<Fragment>();
	/**
	 * Current tab index as a string, set by the tab listener and read by the top-left button; the
	 * button handler has no branch for "2", so a click on that tab opens nothing.
	 */
	private String indexFlag = "0";
	AppContext appContext;

	/** 是否需要更新 **/
	public boolean isNeedUpdate;
	/** 需要更新url **/
	public String url;
	/** 新旧的版本号 **/
	public String oldVersion = "";
	public String newVersion = "";
	/** 安卓获取最新的版本文件名 **/
	public String apkFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// initView must come first: it assigns appContext and mTabRg, and the lines below use
		// both.
		initView();
		getUnreadStatus();
		// Clearing the home-intro flag after initView has read it makes the guide a one-time view;
		// the next launch reads false.
		appContext.preferences
				.edit()
				.putBoolean("com.cmcc.healthcare.android.independence.app.show_intro_home", false).commit();
		// Each creation gives the application a new Sql_Lite bound to this activity.
		appContext.setSql_lite(new Sql_Lite(this));
		checkUpdate();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			// getInt returns 0 when the key is absent, which falls to the default branch and
			// leaves the tab selection untouched; 1 checks tab_rb_2 and 2 checks tab_rb_3.
			int index = bundle.getInt("adIndexResult");

			switch (index) {
			case 1:
				RadioGroup rGroup = this.getmTabRg();

				RadioButton rButton = (RadioButton) rGroup
						.findViewById(R.id.tab_rb_2);
				rButton.setChecked(true);
				break;

			case 2:
				rButton = (RadioButton) this.getmTabRg().findViewById(
						R.id.tab_rb_3);
				rButton.setChecked(true);
				break;

			default:
				break;

			}
		}

		// A push notification can carry a pushkey: "MeFragment" checks tab_rb_4 and "AppFragment"
		// checks tab_rb_2, while "NewHomeFragment", any other value or a missing key changes
		// nothing.
		Bundle bundle2 = getIntent().getBundleExtra("NotificationBundle");
		if (bundle2 != null) {
			String str = bundle2.getString("pushkey");
			if (str != null && str.equals("NewHomeFragment")) {

			} else if (str != null && str.equals("MeFragment")) {
				RadioButton rButton = (RadioButton) this.getmTabRg()
						.findViewById(R.id.tab_rb_4);
				rButton.setChecked(true);
			} else if (str != null && str.equals("AppFragment")) {
				RadioGroup rGroup = this.getmTabRg();

				RadioButton rButton = (RadioButton) rGroup
						.findViewById(R.id.tab_rb_2);
				rButton.setChecked(true);
			}
		}
	}

	@Override
	protected void onStart() {
		// sp is assigned only here, so onResume, isSign, the back handler and the config callback
		// all read the preferences set up in this step.
		this.sp = appContext.preferences;
		super.onStart();
	}

	private ImageButton addBtn;
	private ImageButton noticeBtn;

	private void initView() {
		getConfigData();
		appContext = (AppContext) getApplication();
		firstTime = appContext.preferences.getBoolean(
				"com.cmcc.healthcare.android.independence.app.show_intro_home", false);
		cirlce_radio = (RadioButton) this.findViewById(R.id.tab_rb_3);

		this.btnBack = (ImageView) this.findViewById(R.id.home_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// indexFlag picks the target: "1" opens CaptureActivity, "3" opens
				// PersonSettingsActivity, and "0" opens SignInActivity when logged out, otherwise
				// IntegralActivity.
				if (indexFlag.equals("1")) {
					Intent settingIntent = new Intent(MainActivity.this,
							CaptureActivity.class);
					startActivity(settingIntent);
				} else if (indexFlag.equals("3")) {
					Intent settingIntent = new Intent(MainActivity.this,
							PersonSettingsActivity.class);
					startActivity(settingIntent);

				} else if (indexFlag.equals("0")) {
					if (!appContext.isUserLoginStatus()) {
						Intent signIntent = new Intent(MainActivity.this,
								SignInActivity.class);
						startActivity(signIntent);
					}else{
						Intent intent = new Intent(MainActivity.this,
								IntegralActivity.class);
						startActivity(intent);
					}

				}
			}
		});
		// 添加圈子成员
		addBtn = (ImageButton) this.findViewById(R.id.home_btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(AddCircleMemberActivity.class);
			}
		});
		// 系统消息
		noticeBtn = (ImageButton) this
				.findViewById(R.id.home_btn_system_notes);
		noticeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						NoticeCenterListActivity.class);
				// UNREAD_MSG_CODE is the request code that onActivityResult matches to refresh only the unread
				// icon.
				startActivityForResult(intent, ActivityRequestCode.UNREAD_MSG_CODE);
			}
		});
		// 新手指南.可关闭.只出现一次
		this.btnHandGuide = (ImageView) this.findViewById(R.id.hand_guide);
		btnHandGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnHandGuide.setVisibility(View.GONE);
			}
		});
		// 新手指南.可关闭.只出现一次
		this.reGuide = (RelativeLayout) this.findViewById(R.id.re_new_hand_guide);
		// firstTime was read before onCreate cleared the flag, so the overlay appears only on the
		// launch where the flag was stored as true.
		if (firstTime) {
			this.reGuide.setVisibility(View.VISIBLE);
		}
		// The empty listener makes the overlay clickable so touches do not reach the views under
		// it; only the two guide buttons below close it.
		reGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		this.btnHandGuideFinish = (ImageView) this.findViewById(R.id.btn_new_hand_guide_finish);
		btnHandGuideFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reGuide.setVisibility(View.GONE);
				// Writes false again when the guide is dismissed, keeping the overlay hidden on
				// later launches.
				appContext.preferences.edit().putBoolean("com.cmcc.healthcare.android.independence.app.show_intro_home", false).commit();
			}
		});
		
		this.btnbtnHandGuideIntegral = (ImageView) this.findViewById(R.id.btn_new_hand_guide_integral);
		btnbtnHandGuideIntegral.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reGuide.setVisibility(View.GONE);
				appContext.preferences.edit().putBoolean("com.cmcc.healthcare.android.independence.app.show_intro_home", false).commit();
				// Like the finish button, this button hides the guide and clears the flag, and it
				// also opens the points screen.
				openActivity(IntegralActivity.class);
			}
		});

		fragmentsList.add(new HomeFragment());
		fragmentsList.add(new FindFragment());
		fragmentsList.add(new SelectTopicFragment());
		fragmentsList.add(new MeFragment());

		this.mTabRg = (RadioGroup) this.findViewById(R.id.tab_rg_menu);
		this.tabAdapter = new FragmentTabAdapter(this, fragmentsList,
				R.id.realtabcontent, mTabRg);

		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(
							RadioGroup radioGroup, int checkedId, int index) {

						// Index 0: the home refresh broadcast is sent only when the app context
						// reports a pending refresh and a network is available or connecting.
						if (index == 0) {
							indexFlag = "0";
							addBtn.setVisibility(View.GONE);
							btnBack.setVisibility(View.VISIBLE);
							btnBack.setImageResource(R.drawable.baoxiang);
							if (appContext.isHomeIsRefresh()) {
								if (isNetworkConnected() == true) {
									// 网络可用则刷新
									Intent homeIntent = new Intent();
									homeIntent
											.setAction("action_homefregment_refresh");
									sendBroadcast(homeIntent);
								}
							}
							// An empty uid means no user, so the topic notice request is skipped;
							// indexes 0, 1 and 3 check notices, but index 2 never does.
							if (!"".equals(appContext.getUserUid())) {
								checkNotice();
							}
						} else if (index == 1) {
							indexFlag = "1";
							addBtn.setVisibility(View.GONE);
							btnBack.setImageResource(R.drawable.icon_saoyisao);
							btnBack.setVisibility(View.GONE);
							if (!"".equals(appContext.getUserUid())) {
								checkNotice();
							}
						} else if (index == 2) {
							addBtn.setVisibility(View.VISIBLE);
							btnBack.setVisibility(View.GONE);
							addBtn.setVisibility(View.GONE);
							indexFlag = "2";
							btnBack.setImageResource(R.drawable.icon_seach);
						} else if (index == 3) {
							indexFlag = "3";
							addBtn.setVisibility(View.GONE);
							btnBack.setVisibility(View.VISIBLE);
							btnBack.setImageResource(R.drawable.person_icon_setting);
							// The me-tab guide shows once: the flag is read and then always reset
							// to false, so later switches to this tab read false.
							boolean meFirstTime = appContext.preferences
									.getBoolean("com.cmcc.healthcare.android.independence.app.show_intro_me",
											false);
							if (meFirstTime) {
								btnHandGuide.setVisibility(View.VISIBLE);
							}
							appContext.preferences
									.edit()
									.putBoolean("com.cmcc.healthcare.android.independence.app.show_intro_me",
											false).commit();
							// The me fragment is refreshed by broadcast only when a user is logged
							// in and the app context's refresh flag is true.
							if (appContext.isUserLoginStatus()) {
								if (appContext.getMeIsRefresh() == true) {
									Intent intent = new Intent();
									intent.setAction("action_mefregment_refresh");
									sendBroadcast(intent);
								}
							}
							if (!"".equals(appContext.getUserUid())) {
								checkNotice();
							}
						}

					}
				});
	}

	/**
	 * Tab switching is handled by FragmentTabAdapter's listener, so this TabHost callback has
	 * nothing to do.
	 */
	@Override
	public void onTabChanged(String arg0) {

	}

	/**
	 * A back press within 2000 ms of the previous toast press exits. For example, presses at t=0
	 * and t=1500 exit, but presses at t=0 and t=2500 only show the toast again and restart the
	 * window. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// Each press that starts a new window logs the collected statistics list and calls
				// upAppStatistics before the toast.
				Log.d("Main", JSON.toJSONString(AppUtils.stList));
				upAppStatistics();
				Toast.makeText(getApplicationContext(),
						R.string.double_press_exiting_app, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Clears the login and home entries and resets MSG to 0; commit writes them
				// synchronously, so they are stored before System.exit ends the process.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("Login", null);
				editor.putString("HOME", null);
				editor.putInt("MSG", 0);
				editor.commit();

				// The push service is stopped through PushServiceUtils and again through
				// stopService. Then all notifications are cancelled, logging stops, the download
				// queue is emptied and every activity tracked by AppManager is finished before the
				// process exits.
				PushServiceUtils.stopPushService(this,
						NotificationPushService.class,
						"com.jky.android.service.NotificationPushService");
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancelAll();
				stopService(new Intent(this, NotificationPushService.class));
				LogcatHelper.getInstance(getApplicationContext()).stop();
				DownloadLoader.getInstance(MainActivity.this).clearQueue();
				AppManager.getAppManager().finishAllActivity();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * checkUpdate:检测版本更新.
	 */
	private void checkUpdate() {
		// The server reply arrives in checkUpdateCallback, which decides which dialog to build.
		AppContext.checkUpdateCMCC(checkUpdateCallback);
	}

	/**
	 * Exposes the tab group so callers, onCreate included, can switch tabs by checking one of its
	 * radio buttons.
	 */
	public RadioGroup getmTabRg() {
		return mTabRg;
	}

	public void setmTabRg(RadioGroup mTabRg) {
		this.mTabRg = mTabRg;
	}

	@Override
	protected void onResume() {
		// appContext.init runs on every resume. The sign-in check needs a non-empty uid and the
		// me-intro flag set to false. registerDay defaults to 0, which never equals a day of
		// month, so a missing key always reaches isSign.
		appContext.init();
		if (!"".equals(appContext.getUserUid())) {
			checkNotice();
			c = Calendar.getInstance();
			day = c.get(Calendar.DAY_OF_MONTH);

			if (!sp.getBoolean("com.cmcc.healthcare.android.independence.app.show_intro_me", false)) {
				if (sp.getInt("registerDay", 0) != day) {
					isSign();
					// After isSign, a registerDay stored for another day is removed; the inner
					// test repeats the outer one, so any value that reaches here is dropped.
					if (sp.contains("registerDay")) {
						if (sp.getInt("registerDay", 0) != day) {
							sp.edit().remove("registerDay").commit();
						}
					}
				}
			}

		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 检查新版本回调
	 */
	private HttpCallback checkUpdateCallback = new HttpCallback() {

		// A body that does not parse to AppVersion is logged and ignored. isForceUpdate "0" builds
		// the dialog without a skip button, "1" builds the one with skip, and any other value is
		// logged as up to date.
		@Override
		public void onSuccess(HttpResult httpResult) {
			String str = httpResult.getResult();
			final AppVersion appVersion = JsonUtil.parseObject(str,
					AppVersion.class);
			if (appVersion == null) {
				MyLog.log("版本更新返回信息解析异常");
				return;
			}
			String isForceUpdate = appVersion.getIsForceUpdate();
			if (isForceUpdate.equals("0")) {
				showForceUpdateConfirmDialog(appVersion);
			} else if (isForceUpdate.equals("1")) {
				showUpdateConfirmDialog(appVersion);
			} else {
				MyLog.log("当前为最新版本");
			}
		}

		@Override
		public void onError(HttpResult httpResult) {
			// Errors are not acted on; no dialog is built.
			httpResult.getErrmsg();
		}
	};

	/**
	 * 初始化APK下载信息
	 */
	private ApkDownloadInfo initApkDownloadInfo(AppVersion appVersion) {
		// Returns null unless the version has a non-empty url and a non-null versioncode. Paths
		// join the update directory, app name, "_", a version and ".apk". For example, directory
		// D, name N and last version 2.1 give D + "N_2.1.apk" and the temp file D +
		// "N_2.1.apk.temp"; the old file uses the installed version name instead.
		ApkDownloadInfo apkDownloadInfo = null;

		String mDownloadInfoPath = StaticField.SDCARD_UPDATE_PATH;
		if (StringUtils.notEmpty(appVersion.getUrl())
				&& appVersion.getVersioncode() != null) {
			// 当前安装包的版本名
			String mAPKOldVersionName = AppInfoQuery
					.getOldVersion(getApplicationContext());

			String remoteFile = appVersion.getUrl();
			String localFile = mDownloadInfoPath
					+ getResources().getString(com.cmcc.healthcare.R.string.app_name) + "_"
					+ appVersion.getLastVersion() + ".apk";
			String tempLocalFile = localFile + ".temp";
			String oldLocalFile = mDownloadInfoPath
					+ getResources().getString(com.cmcc.healthcare.R.string.app_name) + "_"
					+ mAPKOldVersionName + ".apk";
			apkDownloadInfo = new ApkDownloadInfo();
			apkDownloadInfo.setLocalFile(localFile);
			apkDownloadInfo.setOldLocalFile(oldLocalFile);
			apkDownloadInfo.setRemoteFile(remoteFile);
			apkDownloadInfo.setTempLocalFile(tempLocalFile);
		}
		return apkDownloadInfo;
	}

	/**
	 * 开始后台服务下载
	 */
	private boolean startDownService(ApkDownloadInfo apkDownloadInfo) {
		// Starts ApkUpdateService with the info as the apk_auto_upload_param_obj extra and returns
		// true only for non-null info; a null from initApkDownloadInfo starts nothing, shows no
		// toast and returns false.
		boolean ret = false;
		if (apkDownloadInfo != null) {
			Intent i = new Intent(this, ApkUpdateService.class);
			i.putExtra("apk_auto_upload_param_obj", apkDownloadInfo);
			startService(i);
			ret = true;
			showToast("后台更新中...");
		}
		return ret;
	}

	/**
	 * 
	 * 显示升级提示框.
	 */
	private void showUpdateConfirmDialog(final AppVersion appVersion) {
		// The skip button only dismisses. The update button dismisses, starts the background
		// download, stores the new version in AppUtils.NewVersion and reports a statistics event
		// with fixed identifiers and empty coordinates.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		View mDialogView = getLayoutInflater().inflate(
				R.layout.dialog_download_update_confirm, null);

		TextView tvVersion = (TextView) mDialogView
				.findViewById(R.id.tvVersion);
		TextView tvLog = (TextView) mDialogView.findViewById(R.id.tvLog);

		tvVersion.setText("最新版本：" + appVersion.getLastVersion());
		tvLog.setText(appVersion.getVersiondesc());

		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleName(getResources().getString(
				R.string.text_find_new_version));
		dialog.setContentView(mDialogView, layoutParams);
		dialog.setButton("跳过", R.drawable.btn_cancel_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setButton("更新", R.drawable.btn_ok_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ApkDownloadInfo apkDownloadInfo = initApkDownloadInfo(appVersion);
						startDownService(apkDownloadInfo);
						AppUtils.NewVersion = appVersion.getLastVersion();
						final String applicationId = "5";
						final String pushTypeId = "10";
						final String packageName = "HJKMH";
						final String applicationName = "和健康";
						String longitude = "";
						String latitude = "";
						AppUtils.appStatistics(appContext, applicationId,
								pushTypeId, packageName, applicationName,
								longitude, latitude);

					}
				});
	}

	/**
	 * Same content as the optional dialog but with a single update button that never dismisses, so
	 * the dialog stays up while the download starts; the title is a literal instead of the
	 * resource string.
	 */
	private void showForceUpdateConfirmDialog(final AppVersion appVersion) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		View mDialogView = getLayoutInflater().inflate(
				R.layout.dialog_download_update_confirm, null);

		TextView tvVersion = (TextView) mDialogView
				.findViewById(R.id.tvVersion);
		TextView tvLog = (TextView) mDialogView.findViewById(R.id.tvLog);

		tvVersion.setText("最新版本：" + appVersion.getLastVersion());
		tvLog.setText(appVersion.getVersiondesc());

		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleName("版本更新");
		dialog.setContentView(mDialogView, layoutParams);
		dialog.setButton("更新", R.drawable.btn_ok_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ApkDownloadInfo apkDownloadInfo = initApkDownloadInfo(appVersion);
						startDownService(apkDownloadInfo);
						AppUtils.NewVersion = appVersion.getLastVersion();
						final String applicationId = "5";
						final String pushTypeId = "10";
						final String packageName = "HJKMH";
						final String applicationName = "和健康";
						String longitude = "";
						String latitude = "";
						AppUtils.appStatistics(appContext, applicationId,
								pushTypeId, packageName, applicationName,
								longitude, latitude);
					}
				});
	}

	/**
	 * A network that is still connecting counts as available; null active info means no network.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UNREAD_MSG_CODE comes from the notice center button and only refreshes the unread icon. Every
		// other request code is also passed to the fragment at index 3 before the refresh.
		if (requestCode == ActivityRequestCode.UNREAD_MSG_CODE) {
			getUnreadStatus();
		} else {
			fragmentsList.get(3).onActivityResult(requestCode, resultCode, data);
			getUnreadStatus();
		}
	}

	/**
	 * Posts the uid and stores the parsed TopicNotice in noticeBean. If either topic field equals
	 * "1", the new-message drawable is put on top of the tab_rb_3 button; otherwise, and also when
	 * parsing yields null, the plain drawable is used. Errors leave the icon unchanged.
	 */
	public void checkNotice() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", appContext.getUserUid());
		HttpClient.post(URLs.CMCC_TOPIC_NOTICE, requestParams,
				new HttpCallback() {

					@Override
					public void onSuccess(HttpResult httpResult) {
						noticeBean = JsonUtil.parseObject(
								httpResult.getResult(), TopicNotice.class);
						if (noticeBean != null
								&& ("1".equals(noticeBean.getCompanytopic())
								|| "1".equals(noticeBean.getSpecialtopic()))) {
							// 显示新消息图标
							cirlce_radio.getResources()
									.getDrawable(
											R.drawable.tab_selector_file_new);
							cirlce_radio.setCompoundDrawablesWithIntrinsicBounds(
									0, R.drawable.tab_selector_file_new, 0, 0);
						} else {
							// 显示普通图标
							cirlce_radio.getResources()
									.getDrawable(R.drawable.tab_selector_file);
							cirlce_radio.setCompoundDrawablesWithIntrinsicBounds(
									0, R.drawable.tab_selector_file, 0, 0);
						}
					}

					@Override
					public void onError(HttpResult httpResult) {

					}

				});

	}

	/** 圈子通知消息 */
	TopicNotice noticeBean;

	/**
	 * Maps each server config code to a preference key: YE24H to yuer_url, YIZHONGYI to
	 * yizhongyi_url, START_PIC to splash_pic_url, HAIJK to haijk_url, CHUNYU to chunyu_url and
	 * HEAD_URL to head_url. Other codes write nothing, and the editor is committed after every
	 * entry.
	 */
	private void getConfigData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("os", "app");
		HttpClient.post(URLs.CMCC_GET_LIST_URL, map, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				List<SystemSettingUrl> configBean = JsonUtil.parseList(
						httpResult.getResult(), SystemSettingUrl.class);
				Log.d("MainActivity", "MainActivity++" + configBean.toString());
				SharedPreferences.Editor editor = sp.edit();
				SystemSettingUrl url;
				for (int i = 0; i < configBean.size(); i++) {
					url = new SystemSettingUrl();
					url = configBean.get(i);
					if ("YE24H".equals(url.getCode())) {
						editor.putString("yuer_url", url.getValue().toString());
					} else if ("YIZHONGYI".equals(url.getCode())) {
						editor.putString("yizhongyi_url", url.getValue()
								.toString());
					} else if ("START_PIC".equals(url.getCode())) {
						editor.putString("splash_pic_url", url.getValue()
								.toString());
						saveImage(url.getValue().toString()); // 保存图片，以下次启动时使用
					} else if ("HAIJK".equals(url.getCode())) {
						editor.putString("haijk_url", url.getValue().toString());
					} else if ("CHUNYU".equals(url.getCode())) {
						editor.putString("chunyu_url", url.getValue()
								.toString());
					} else if ("HEAD_URL".equals(url.getCode())) {
						editor.putString("head_url", url.getValue().toString());
					}
					editor.commit();
				}

			}

			@Override
			public void onError(HttpResult httpResult) {

			}

		});
	}

	private void saveImage(String path) {
		FileUtil.upSaveImage(path);
	}

	/**
	 * Keys join a prefix, the day and the uid; for example, day 5 and uid "u1" give "isSign5u1".
	 * If neither of today's keys is true, SignActivity opens. Otherwise a pending signSuccessMsg
	 * is shown once in a NewUserDialog and then removed.
	 */
	private void isSign() {
		if (!sp.getBoolean("isSign" + day + appContext.getUserUid(), false)
				&& !sp.getBoolean(
						"signActivity" + day + appContext.getUserUid(), false)) {
			openActivity(SignActivity.class);
		} else if (sp.getString("signSuccessMsg", null) != null) {
			final NewUserDialog newUserDialog = new NewUserDialog(this);
			newUserDialog.isShowFirstDialog(true,
					sp.getString("signSuccessMsg", null));
			sp.edit().remove("signSuccessMsg").commit();
		} else {
			// Reached only when signSuccessMsg is absent; the two loops remove both sign keys for
			// every other day from 1 to 31, above and below today, keeping only today's.
			for (int i = day + 1; i < 32; i++) {
				if (sp.contains("isSign" + i + appContext.getUserUid())
						|| sp.contains("signActivity" + i
								+ appContext.getUserUid())) {
					sp.edit().remove("signSuccessMsg").commit();
					sp.edit().remove("isSign" + i + appContext.getUserUid())
							.commit();
					sp.edit()
							.remove("signActivity" + i + appContext.getUserUid())
							.commit();
				}
			}
			for (int i = day - 1; i > 0; i--) {
				if (sp.contains("isSign" + i + appContext.getUserUid())
						|| sp.contains("signActivity" + i
								+ appContext.getUserUid())) {
					sp.edit().remove("signSuccessMsg").commit();
					sp.edit().remove("isSign" + i + appContext.getUserUid())
							.commit();
					sp.edit()
							.remove("signActivity" + i + appContext.getUserUid())
							.commit();
				}
			}

		}
	}

	/**
	 * Only a status of "1" updates the icon: result "0" shows the read icon and any other result
	 * shows the unread one. A missing key makes getString throw a JSONException, which is caught
	 * and printed, leaving the icon unchanged.
	 */
	public void getUnreadStatus() {
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						if (response.getString("result").equals("0")) {
							MainActivity.this.noticeBtn
									.setImageResource(R.drawable.note_icon);
						} else {
							MainActivity.this.noticeBtn
									.setImageResource(R.drawable.note_icon_unread);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

			}
		};
		try {
			// Any exception from the request setup is caught and only printed, so the notice icon
			// keeps its current image.
			appContext.unreadNum(appContext.getUserUid(), iResult, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
