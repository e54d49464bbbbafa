/*
 * Runs the settings screen, where each tappable panel is routed through one onClick switch to a
 * separate flow. Cache clearing runs on a worker thread and then reports back to the main thread
 * through the handler, which hides the progress overlay. The version check sends a request through
 * AppContext and hands the response to checkUpdateCallback, which picks either a skippable or a
 * non-skippable update dialog. Confirming an update builds an ApkDownloadInfo and starts
 * ApkUpdateService. Logout clears the session fields in AppContext and the stored login
 * preferences, closes every activity and restarts MainActivity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.AppManager;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.ApkDownloadInfo;
import com.cmcc.healthcare.android.independence.app.entity.AppVersion;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.service.ApkUpdateService;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CustomDialog;
import com.cmcc.healthcare.android.independence.app.utils.AppInfoQuery;
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
import com.cmcc.healthcare.android.independence.app.utils.DownloadHandler;
import com.cmcc.healthcare.android.independence.app.utils.FileUtils;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.MyLog;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings Activity
 */
public class PersonSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate before initWidget runs, because initWidget already reads the login state
	 * from it.
	 */
	private AppContext appContext;// Global interface information
	private TextView title;
	private Button mBtnBack;
	private LinearLayout progrssLy;
	private RelativeLayout pwdPanel, cachePanel, versionPanel, feedbackPanel, aboutusPanel;
	private TextView logout;
	/**
	 * The same preferences object that AppContext exposes, so writes made here during logout are
	 * visible to the rest of the app.
	 */
	SharedPreferences sp;
	public String oldVersion = "";
	public String newVersion = "";
	public String apkFileName;
	public boolean isNeedUpdate;
	public String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_settings);
		appContext = (AppContext) getApplication();
		sp = appContext.preferences;
		initWidget();

	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views that the cache-clearing thread cannot. Code 273 comes from
	 * that thread and adds a completion toast; 274 only hides the overlay.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 273) {
				progrssLy.setVisibility(View.GONE);
				showShortToast("清除完成");
			} else if (msg.what == 274) {
				progrssLy.setVisibility(View.GONE);
			}

		}

	};

	/**
	 * Receives the result of AppContext.checkUpdateCMCC. If parsing fails and gives null, the app
	 * is reported as current. isForceUpdate "0" opens the dialog without a skip button, "1" opens
	 * the skippable one, and any other value shows a toast with lastVersion.
	 */
	private HttpCallback checkUpdateCallback = new HttpCallback() {

		@Override
		public void onSuccess(HttpResult httpResult) {
			String result = httpResult.getResult();
			AppVersion appVersion = JsonUtil.parseObject(result, AppVersion.class);
			if (appVersion == null) {
				MyLog.log("版本更新返回信息解析异常");
				showShortToast("当前已是最新版本");
			} else {
				String isForceUpdate = appVersion.getIsForceUpdate();
				if (isForceUpdate.equals("0")) {
					showForceUpdateConfirmDialog(appVersion);
				} else if (isForceUpdate.equals("1")) {
					showUpdateConfirmDialog(appVersion);
				} else {
					MyLog.log("当前为最新版本");
					showShortToast("当前已是最新版本:" + appVersion.getLastVersion());
				}
			}
		}

		@Override
		public void onError(HttpResult httpResult) {
			showShortToast(httpResult.getErrmsg());
		}
	};

	/**
	 * Initialization Components
	 */
	private void initWidget() {

		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("设置");
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		progrssLy = (LinearLayout) findViewById(R.id.progrssLy);
		pwdPanel = (RelativeLayout) findViewById(R.id.settings_pwd_panel);
		cachePanel = (RelativeLayout) findViewById(R.id.settings_clear_cache_panel);
		versionPanel = (RelativeLayout) findViewById(R.id.settings_update_version_panel);
		feedbackPanel = (RelativeLayout) findViewById(R.id.settings_feedback_panel);
		aboutusPanel = (RelativeLayout) findViewById(R.id.settings_about_us_panel);
		logout = (TextView) findViewById(R.id.settings_logout);
		// The logout entry is shown only while logged in, and the confirmed-logout path hides it
		// again.
		if (!appContext.isUserLoginStatus()) {
			logout.setVisibility(View.GONE);
		}
		mBtnBack.setOnClickListener(this);
		pwdPanel.setOnClickListener(this);
		cachePanel.setOnClickListener(this);
		versionPanel.setOnClickListener(this);
		feedbackPanel.setOnClickListener(this);
		aboutusPanel.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.settings_pwd_panel:
				// Login Modify password
				if (!appContext.isUserLoginStatus()) {
					openActivity(SignInActivity.class);
				} else {
					openActivity(ModifyPasswordActivity.class);
				}
				break;
			case R.id.settings_clear_cache_panel:
				// empty the cache
				progrssLy.setVisibility(View.VISIBLE);
				new Thread() {

					@Override
					public void run() {
						// If deleting the image cache folder under external storage throws, the
						// error is only printed and the thread continues. The WebView cleanup and
						// the 273 message still happen, so the overlay is always dismissed.
						String cachePath = Environment.getExternalStorageDirectory() + "/JkyAndroid/imageCache";
						try {
							FileUtils.deleteFolderFile(cachePath, true);
						} catch (IOException e) {
							e.printStackTrace();
						}
						clearWebViewCache();
						Message msg = new Message();
						msg.what = 273;
						handler.sendMessage(msg);
					}
				}.start();

				break;
			case R.id.settings_update_version_panel:
				// Detect update
				if (appContext.isNetworkConnected()) {
					AppContext.checkUpdateCMCC(checkUpdateCallback);
				} else {
					showShortToast("网络无连接");
				}

				break;
			case R.id.settings_feedback_panel:

				// feedback
				Intent intent = new Intent();
				intent.setClass(this, FeedbackActivity.class);
				startActivity(intent);

				break;
			case R.id.settings_about_us_panel:
				Intent intent1 = new Intent(getApplicationContext(),
						FavorableDetailsActivity.class);
				intent1.putExtra("flag", "aboutUs");
				startActivity(intent1);
				break;
			case R.id.settings_logout:
				// cancel the login
				if (!appContext.isUserLoginStatus()) {
					showShortToast(" 请先登录！");
					return;
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("提示");
					dialog.setMessage("确定退出登录？");
					// logout() already finishes every activity and starts MainActivity; the lines
					// after it still run in this listener and write AUTO_ISCHECK a second time.
					dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									logout();
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("AUTO_ISCHECK", false);
									editor.commit();
									logout.setVisibility(View.GONE);
								}
							});

					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {

						}
					});
					// Builder.show() creates and shows its own dialog, so the dialog from create()
					// is not the one displayed.
					dialog.create();
					dialog.show();
				}
				break;
			case R.id.title_left_button:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * cancel the login
	 */
	private void logout() {
		// Mark the login state false
		((AppContext) getApplication()).setUserLoginStatus(false);
		// Identifiers are reset to empty strings and profile fields to null, so code reading them
		// afterwards must handle both.
		appContext.setUserUid("");
		appContext.setUserId("");
		appContext.setUserLoginStatus(false);
		appContext.setUserPic(null);
		appContext.setUserTel(null);
		appContext.setUserNick(null);
		appContext.setCustomerNumber(null);
		// Save the user information
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogout", true);
		editor.putBoolean("AUTO_ISCHECK", false);
		sp.edit().putBoolean("REMEMBER_PWD", true);
		// putString with a null value removes the key; this commit also saves isLogout and
		// AUTO_ISCHECK. LoginedUserUid is saved by the second commit below.
		editor.putString("Login", null).commit();
		editor.putString("LoginedUserUid", "");
		editor.commit();
		// Closes the whole activity stack, including this one, before MainActivity starts as a
		// fresh entry point.
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Clears the application's shared preferences; the given paths are not used
	 *
	 * @param context
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		cleanSharedPreference(context);
	}

	/**
	 * Delete SharedPreference
	 *
	 * @param context
	 */
	public static void cleanSharedPreference(Context context) {
		// The path is built from the package name under the app's data directory, and the files
		// inside it are deleted directly.
		deleteFilesByDirectory(new File("/data/data/"
				+ context.getPackageName() + "/shared_prefs"));
	}

	/**
	 * according to the folder Delete inside the file
	 *
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Only the files directly inside the folder are deleted; a missing path or a non-directory
		// does nothing.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * Asks AppContext.updateVersion for the software list, picks the first entry whose
	 * softwareName equals the fixed name, and compares dotted versions one part at a time, major
	 * then middle then minor. For example, latest 2.1.0 against installed 2.0.9 needs an update
	 * because 1 > 0 at the middle part, while 2.0.9 against 2.1.0 does not. Any exception from
	 * parsing, including an installed version with fewer than three parts, goes to the catch below
	 * and nothing is shown.
	 */
	private void checkUpdate() {
		final String oldVersion = AppInfoQuery.getOldVersion(appContext);
		com.cmcc.healthcare.android.independence.app.IResult iResult = new com.cmcc.healthcare.android.independence.app.IResult() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
											JSONObject response) {
				String apkFileName = "";
				String newVersion = "";
				if (response != null) {
					try {
						String array = response.getString("jsonResult");
						JSONArray object = new JSONArray(array);
						JSONObject jsonObject = null;
						for (int i = 0; i < object.length(); i++) {
							JSONObject temp = object.getJSONObject(i);

							if ((temp.getString("softwareName").equals("和健康"))) {
								jsonObject = temp;
								break;
							}
						}
						// org.json getString throws on a missing key instead of returning null, so
						// a missing field also lands in the catch.
						if (jsonObject.getString("softwareFile") != null) {
							apkFileName = jsonObject.getString("softwareFile");
						}
						if (jsonObject.getString("currentVersion") != null) {
							newVersion = jsonObject.getString("currentVersion");
						}

						int softWareId = 0;
						// softwareId stays 0 unless the server sends a positive value.
						if (jsonObject.getInt("softwareId") > 0) {
							softWareId = jsonObject.getInt("softwareId");
						}
						if (newVersion != null && newVersion.length() > 0) {
							String[] arr = newVersion.split("\\.");
							// A latest version with fewer than three dot-separated parts is
							// treated as no update.
							if (arr.length >= 3) {
								int arrH = Integer.valueOf(arr[0]);
								int arrM = Integer.valueOf(arr[1]);
								int arrL = Integer.valueOf(arr[2]);
								String[] crr = oldVersion.split("\\.");
								int crrH = Integer.valueOf(crr[0]);
								int crrM = Integer.valueOf(crr[1]);
								int crrL = Integer.valueOf(crr[2]);

								String desc = "本地版本是：" + oldVersion + "\n"
										+ "最新版本是：" + newVersion;
								boolean isNeedUpdate = false;

								if (arrH > crrH) {
									isNeedUpdate = true;
								} else if (arrH == crrH && arrM > crrM) {
									isNeedUpdate = true;
								} else if (arrH == crrH && arrM == crrM && arrL > crrL) {
									isNeedUpdate = true;
								}

								if (isNeedUpdate) {
									// The download URL is a fixed base followed by the file name.
									// Sending DIALOG_UPDATE passes the rest of the flow to
									// DownloadHandler.
									DownloadHandler downloadHandler = new DownloadHandler(
											PersonSettingsActivity.this,
											apkFileName,
											StaticField.DOWNLOAD_PATH, desc,
											newVersion,
											"http://health-portal.example/portal/pub/download_apk/"
													+ apkFileName,
											String.valueOf(softWareId));
									downloadHandler
											.sendEmptyMessage(DownloadHandler.DIALOG_UPDATE);
								} else {
									showShortToast("当前已是最新版本：" + oldVersion);
								}

							} else {
								showShortToast("当前已是最新版本：" + oldVersion);
							}
						} else {
							showShortToast("当前已是最新版本：" + oldVersion);
						}

					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
										  JSONObject response) {
				// A failed request is reported the same way as being up to date.
				showShortToast("当前已是最新版本：" + oldVersion);
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {

			}
		};

		try {
			appContext.updateVersion(iResult, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null unless the version has a non-empty URL and a non-null versioncode. The paths
	 * are the update directory plus app_name, "_", the version and ".apk". For example, app name X
	 * and lastVersion 3.2.0 give X_3.2.0.apk, and the temporary file is X_3.2.0.apk.temp. The old
	 * file name uses the installed version instead.
	 */
	private ApkDownloadInfo initApkDownloadInfo(AppVersion appVersion) {

		ApkDownloadInfo apkDownloadInfo = null;
		String apkDir = "";
		apkDir = StaticField.SDCARD_UPDATE_PATH;
		if (StringUtils.notEmpty(appVersion.getUrl())
				&& appVersion.getVersioncode() != null) {
			String directory = apkDir;
			String oldVersionName = AppInfoQuery
					.getOldVersion(getApplicationContext());
			String remoteFile = appVersion.getUrl();
			String localFile = directory
					+ getResources().getString(com.cmcc.healthcare.R.string.app_name) + "_"
					+ appVersion.getLastVersion() + ".apk";
			String tempLocalFile = localFile + ".temp";
			String oldLocalFile = directory
					+ getResources().getString(com.cmcc.healthcare.R.string.app_name) + "_"
					+ oldVersionName + ".apk";
			apkDownloadInfo = new ApkDownloadInfo();
			apkDownloadInfo.setLocalFile(localFile);
			apkDownloadInfo.setOldLocalFile(oldLocalFile);
			apkDownloadInfo.setRemoteFile(remoteFile);
			apkDownloadInfo.setTempLocalFile(tempLocalFile);
		}
		return apkDownloadInfo;
	}

	/**
	 * With null info no service starts, no toast is shown and false is returned. Otherwise the
	 * info travels to ApkUpdateService as an intent extra under the key it reads from.
	 */
	private boolean startDownService(ApkDownloadInfo apkDownloadInfo) {
		boolean ret = false;
		if (apkDownloadInfo != null) {
			Intent downloadService = new Intent(PersonSettingsActivity.this,
					ApkUpdateService.class);
			downloadService.putExtra("apk_auto_upload_param_obj",
					apkDownloadInfo);
			startService(downloadService);
			ret = true;
			showToast("后台更新中...");
		}
		return ret;
	}

	/**
	 * Skip only closes the dialog. Update closes it, starts the background download, records the
	 * new version in AppUtils.NewVersion and sends a statistics event.
	 */
	private void showUpdateConfirmDialog(final AppVersion appVersion) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View mDialogView = getLayoutInflater().inflate(R.layout.dialog_download_update_confirm, null);
		TextView tvVersion = (TextView) mDialogView.findViewById(R.id.tvVersion);
		TextView tvLog = (TextView) mDialogView.findViewById(R.id.tvLog);
		tvVersion.setText("最新版本：" + appVersion.getLastVersion());
		tvLog.setText(appVersion.getVersiondesc());
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleName(getResources().getString(R.string.text_find_new_version));
		dialog.setContentView(mDialogView, params);
		dialog.setButton("跳过", R.drawable.btn_cancel_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setButton("更新", R.drawable.btn_ok_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ApkDownloadInfo apkDownloadInfo = initApkDownloadInfo(appVersion);
				startDownService(apkDownloadInfo);
				AppUtils.NewVersion = appVersion.getLastVersion();
				AppUtils.appStatistics(appContext, "5", "10", "HJKMH", "和健康", "", "");
			}
		});
	}

	/**
	 * The only button is update, and it does not dismiss the dialog, so the dialog stays open
	 * while the download runs.
	 */
	private void showForceUpdateConfirmDialog(final AppVersion appVersion) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View mDialogView = getLayoutInflater().inflate(R.layout.dialog_download_update_confirm, null);
		TextView tvVersion = (TextView) mDialogView.findViewById(R.id.tvVersion);
		TextView tvLog = (TextView) mDialogView.findViewById(R.id.tvLog);
		tvVersion.setText("最新版本：" + appVersion.getLastVersion());
		tvLog.setText(appVersion.getVersiondesc());
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleName("版本更新");
		dialog.setContentView(mDialogView, params);
		dialog.setButton("更新", R.drawable.btn_ok_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApkDownloadInfo apkDownloadInfo = initApkDownloadInfo(appVersion);
				startDownService(apkDownloadInfo);
				AppUtils.NewVersion = appVersion.getLastVersion();
				AppUtils.appStatistics(appContext, "5", "10", "HJKMH", "和健康", "", "");
			}
		});
	}

	/**
	 * Called from the cache-clearing worker thread. It removes two WebView database files, then
	 * deletes the webviewCache directory under the cache dir and the webcache directory under the
	 * files dir, each recursively.
	 */
	public void clearWebViewCache() {

		// Delete database information.
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File appCacheDir = new File(this.getFilesDir().getAbsolutePath()
				+ "/webcache");

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * Deletes depth first: the children of a directory are removed before the delete at the end,
	 * which only works on an empty directory. For a plain file the second delete does nothing.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

}
