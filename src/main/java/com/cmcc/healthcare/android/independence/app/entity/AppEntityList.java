/*
 * Keeps one app-wide list of AppEntity objects and merges server data into it. updateFromAppList
 * drops apps missing from the server's application array, refreshes the status of the rest and
 * appends new ones. It then calls updateInstalledStatus, which sets the installed flag, current
 * version and update need from the installed packages. updateFromVersionList fills version and
 * download details by name, so it only reaches apps already in the list. The other methods set
 * per-app flags or return filtered copies, and both list and instance are static and shared.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import android.content.Context;

import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.http.downloads.DownloadLoader;
import com.cmcc.healthcare.android.independence.app.utils.AppInfoQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppEntity列表的单例
 * 
 */
public class AppEntityList {
	/**
	 * Static, so the singleton, setAppList and every caller work on one list; the constructor
	 * creates it only on the first getInstance.
	 */
	static List<AppEntity> appList = null;
	Context mContext;
	static AppEntityList instance = null;

	/**
	 * AppEntityList的单例模式构造方法
	 * 
	 * @return instance
	 */
	public static AppEntityList getInstance(Context context) {
		// Only the first caller's context is kept; later calls ignore their argument.
		if (instance == null)
			instance = new AppEntityList(context);
		return instance;
	}

	private AppEntityList(Context context) {
		appList = new ArrayList<AppEntity>();
		mContext = context;
	}

	/**
	 * Like the two setters below, matches on id, stops at the first hit and does nothing when no
	 * app has that id.
	 */
	public void setHasDownloaded(String fileId, boolean hasDownloaded) {
		for (AppEntity temp : appList) {
			if (temp.getId().equals(fileId)) {
				temp.setHasDownloaded(hasDownloaded);
				break;
			}
		}
	}

	public void setHasInstalled(String fileId, boolean hasInstalled) {
		for (AppEntity temp : appList) {
			if (temp.getId().equals(fileId)) {
				temp.setHasInstalled(hasInstalled);
				break;
			}
		}
	}

	public void setIsUpdating(String fileId, boolean isUpdating) {
		for (AppEntity temp : appList) {
			if (temp.getId().equals(fileId)) {
				temp.setUpdating(isUpdating);
				break;
			}
		}
	}

	/**
	 * 根据json更新AppEntity对象列表：移除json中没有的app，添加新的app
	 * 
	 * @param jsonArray
	 * @throws JSONException
	 */
	public void updateFromAppList(JSONArray jsonArray) throws JSONException {
		// 判断jsonArray是否为空
		if (jsonArray != null) {
			// 从后往前遍历，方便remove(index)操作
			for (int i = appList.size() - 1; i >= 0; i--) {
				// Walks backwards so remove(i) never shifts entries still to visit. Example: list
				// [A, B], array [B, C]: B matches and gets its status, A matches nothing and is
				// removed, and the second loop appends C.
				AppEntity temp = appList.get(i);
				String appName = temp.getName();
				JSONObject jsonTempJson = null;
				for (int r = 0; r < jsonArray.length(); r++) {
					// 已匹配的项被置为null，无法使用JSONObject.getString(KEY)，所以判断不为空
					if (jsonArray.opt(r) != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(r);
						if (jsonObject.getString("applicationName").equals(
								appName)) {
							// The matched slot is then nulled in the caller's array, so each array
							// entry pairs with at most one app and the second loop sees only
							// unmatched ones; the caller's array is left changed.
							jsonTempJson = jsonObject;
							// 去除拿完的，加快循环
							jsonArray.put(r, null);
							break;
						}
					}
				}
				if (jsonTempJson != null) {
					// app状态，3表示已授权
					int status = jsonTempJson.getInt("status");
					temp.setAppStatus(status);
					// Status 3 means authorised; any other value clears hasRight.
					if (status == 3) {
						temp.setHasRight(true);
					} else {
						temp.setHasRight(false);
					}
				} else {
					appList.remove(i);
				}
			}
			// Each slot still non-null names an app not yet in the list.
			for (int r = 0; r < jsonArray.length(); r++) {
				// 已匹配的项被置为null，无法使用JSONObject.getString(KEY)，所以判断不为空
				if (jsonArray.opt(r) != null) {
					JSONObject jsonObject = jsonArray.getJSONObject(r);
					AppEntity temp = new AppEntity();
					temp.setId(jsonObject.getString("applicationId"));
					temp.setName(jsonObject.getString("applicationName"));
					temp.setIconUrl("http://apps.example/portal/pub/"
							+ jsonObject.getString("applicationIcon"));
					temp.setDesc(jsonObject.getString("applicationDescription"));
					int status = jsonObject.getInt("status");
					temp.setAppStatus(status);
					if (temp.getAppStatus() == 3) {
						temp.setHasRight(true);
					} else {
						temp.setHasRight(false);
					}
					// Package name and start activity are looked up by app name in AppConfig maps,
					// so the name must match those keys exactly.
					temp.setPackageName(AppConfig.appNamePackageMap.get(temp
							.getName()));
					temp.setStartActivity(AppConfig.appNameStartActivityMap
							.get(temp.getName()));

					appList.add(temp);
				}
			}
		}
		// 更新安装信息
		updateInstalledStatus();
	}

	/**
	 * 根据版本信息json更新AppEntity列表中的版本、大小、下载地址等信息
	 * 
	 * @param jsonArray 软件版本信息数组
	 * @throws JSONException
	 */
	public void updateFromVersionList(JSONArray jsonArray) throws JSONException {
		// 判断jsonArray是否为空
		if (jsonArray != null) {
			// Declared outside the loops, so it keeps the last currentVersion read; it is set for
			// the entry just before compareVersion uses it.
			String newVersion = null;
			// 遍历app列表，根据名称把size等信息放入
			for (int i = 0; i < appList.size(); i++) {
				AppEntity temp = appList.get(i);
				String appName = temp.getName();
				// No break after a match: entries sharing a name are all applied in turn, and the
				// last one's values stay.
				for (int r = 0; r < jsonArray.length(); r++) {
					if (jsonArray.opt(r) != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(r);
						// 根据软件名称匹配
						if (jsonObject.getString("softwareName").equals(appName)) {
							temp.setSoftwareId(String.valueOf(jsonObject
									.getInt("softwareId")));
							// size为字符型，因为xM，xK字符显示
							if (jsonObject.getString("softwareSize") != null) {
								temp.setSize(jsonObject
										.getString("softwareSize"));
							} else {
								temp.setSize("");
							}
							if (jsonObject.getString("currentVersion") != null) {
								newVersion = jsonObject
										.getString("currentVersion");
								temp.setNewVersion(newVersion);
							} else {
								temp.setNewVersion("");
							}
							if (jsonObject.getString("softwareFile") != null) {
								temp.setDownloadUrl("http://apps.example/portal/pub/download_apk/"
										+ jsonObject.getString("softwareFile"));
								temp.setNewFileName(jsonObject
										.getString("softwareFile"));
							} else {
								temp.setDownloadUrl("");
								temp.setNewFileName("");
							}
							if (jsonObject.getString("currentPublishTime") != null) {
								String publishTime = jsonObject
										.getString("currentPublishTime");
								// Read as milliseconds since the epoch and printed in the device
								// time zone; "86400000" is one day later, 1970-01-02 in zones at
								// or east of UTC. A non-numeric value throws
								// NumberFormatException.
								Date publishDate = new Date(
										Long.valueOf(publishTime));
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								temp.setPublishTime(sdf.format(publishDate));
							} else {
								temp.setPublishTime("");
							}

							// An empty installed version skips the comparison and leaves
							// needUpdate as it was.
							String currentVersion = AppInfoQuery.getOldVersion(
									mContext,
									AppConfig.appNamePackageMap.get(appName));

							temp.setCurrentVersion(currentVersion);

							if (!currentVersion.equals("")) {
								boolean isNeedUpload = AppInfoQuery
										.compareVersion(currentVersion,
												newVersion);

								temp.setNeedUpdate(isNeedUpload);

								if (isNeedUpload) {
									// Needs a numeric id, or Integer.valueOf throws
									// NumberFormatException.
									DownloadLoader.getInstance(mContext)
											.updateDoneStatus(
													Integer.valueOf(temp
															.getId()));
								}
							}

							temp.setUploadInfo(jsonObject
									.getString("softwareUpdateInfo"));

						}
					}
				}
			}
		}
	}

	/**
	 * 根据已安装的包更新各app的安装状态和是否需要更新
	 * 
	 * @return boolean 列表为空时返回false
	 */
	public boolean updateInstalledStatus() {
		// 获取当前安装的app包名
		Map<String, String> packageNameMap = AppInfoQuery
				.getInstalledPackageList(mContext);
		// 设置app类中安装状态根据app包名是否存在于maps中
		if (appList.size() > 0) {
			// packageNameMap maps installed package names to version strings; an app whose package
			// is absent becomes not installed and not needing an update.
			for (int i = 0; i < appList.size(); i++) {
				AppEntity temp = appList.get(i);
				if (packageNameMap.containsKey(temp.getPackageName())) {
					temp.setHasInstalled(true);
					String currentVersion = packageNameMap.get(temp
							.getPackageName());
					temp.setCurrentVersion(currentVersion);
					// Compares with the version stored by updateFromVersionList, so needUpdate
					// reflects the server only after that has run.
					if (!currentVersion.equals("")) {
						boolean isNeedUpload = AppInfoQuery.compareVersion(
								currentVersion, temp.getNewVersion());
						temp.setNeedUpdate(isNeedUpload);
					}

				} else {
					temp.setHasInstalled(false);
					temp.setNeedUpdate(false);
				}
			}
		} else {
			// With an empty list nothing changes and false is returned, though the package query
			// has already run.
			return false;
		}
		return true;
	}

	/**
	 * 判断指定包名的app是否已安装
	 * 
	 * @param packageName
	 *            包名
	 * @return boolean
	 */
	private boolean updateInstalledStatus(String packageName) {
		// 获取当前安装的app包名
		Map<String, String> packageNameMap = AppInfoQuery
				.getInstalledPackageList(mContext);
		return packageNameMap.containsKey(packageName);
	}

	/**
	 * 获取app列表
	 * 
	 * @return
	 */
	public List<AppEntity> getAppList() {
		// Returns the live shared list, not a copy.
		return appList;
	}

	public void setAppList(List<AppEntity> appList) {
		AppEntityList.appList = appList;
	}

	/**
	 * 得到已安装的app
	 * 
	 * @return
	 */
	public List<AppEntity> getInstalledAppList() {
		// A new list each call, but it holds the same AppEntity objects as the shared list.
		List<AppEntity> resultList = new ArrayList<AppEntity>();
		for (AppEntity temp : appList) {
			if (temp.hasInstalled)
				resultList.add(temp);
		}
		return resultList;
	}

	/**
	 * 获取已安装已授权的app
	 * 
	 * @return
	 */
	public List<AppEntity> getInstalledAndRightAppList() {
		List<AppEntity> resultList = new ArrayList<AppEntity>();
		for (AppEntity temp : appList) {
			if (temp.hasInstalled && temp.hasRight)
				resultList.add(temp);
		}
		return resultList;
	}

	/**
	 * 更新指定app的下载百分比
	 * 
	 * @param appName
	 * @param percent
	 */
	public void setPercent(String appName, int percent) {
		for (AppEntity temp : appList) {
			// No break, so every entry with that name gets the percent.
			if (temp.getName().equals(appName))
				temp.setPercent(percent);
		}
	}

	/**
	 * 标志指定id的app下载完成
	 * 
	 * @param id
	 */
	public void setDownloaded(int id) {
		for (AppEntity temp : appList) {
			// Compares with the id's decimal text: 12 matches "12" but not "012".
			if (temp.getId().equals(String.valueOf(id)))
				temp.setHasDownloaded(true);
		}
	}

	/**
	 * 根据下载列表数据更新所有项的下载状态
	 * 
	 * @param downloadedList 下载列表，每项下标2为文件名
	 */
	public void updateDownloaded(ArrayList<String[]> downloadedList) {
		for (AppEntity temp : appList) {
			boolean hasDownloaded = false;
			for (String[] ss : downloadedList) {
				// Every entry is reset first, so apps absent from downloadedList become not
				// downloaded; each array needs at least three elements.
				if (ss[2].equals(temp.getNewFileName()))
					hasDownloaded = true;
			}
			temp.setHasDownloaded(hasDownloaded);
		}
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		// Empties the shared list in place; the singleton and its context remain.
		appList.clear();
	}
}
