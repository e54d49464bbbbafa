/*
 * Holds the list, install, download and update state of one micro-app in plain fields with no
 * logic. Because nothing links the flags to each other, they agree only if callers update them
 * together. hasRight and hasInstalled are public, so they can be set directly as well as through
 * their setters.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 微应用（状态、安装、下载、更新信息），由 AppEntityList 维护
 */
public class AppEntity {

	private String id; // 应用id
	private String name; // 应用名称
	private String iconUrl; // 图标地址
	private String desc; // 应用描述
	private int appStatus; // 授权状态，3 为已授权
	/**
	 * Public, so other code can read or write it without the accessor; isHasRight returns this
	 * same field.
	 */
	public boolean hasRight; // 是否有权限
	public boolean hasInstalled; // 是否已安装
	/**
	 * Kept separate from hasInstalled and never derived from it, so a package that was downloaded
	 * but not installed has this true and hasInstalled false.
	 */
	private boolean hasDownloaded; // 是否已下载
	/**
	 * Set only through setUpdating; it is not cleared automatically when a download finishes.
	 */
	private boolean updating; // 是否正在更新
	/**
	 * Read back by getPackageName; the class does not check that it matches an installed package
	 * or startActivity.
	 */
	private String packageName; // 包名
	private String startActivity; // 启动的Activity
	private String softwareId; // 软件id
	private String size; // 安装包大小
	/**
	 * newVersion and currentVersion are both plain strings. This class does no comparison between
	 * them, and needUpdate is set by callers on its own.
	 */
	private String newVersion; // 最新版本
	private String currentVersion; // 已安装版本
	private String downloadUrl; // 下载地址
	private String newFileName; // 安装包文件名
	private String publishTime; // 发布时间
	private boolean needUpdate; // 是否需要更新
	private String uploadInfo; // 更新说明
	/**
	 * Stored exactly as given; nothing here limits it to 0..100.
	 */
	private int percent; // 下载百分比

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void setHasInstalled(boolean hasInstalled) {
		this.hasInstalled = hasInstalled;
	}

	public boolean isHasDownloaded() {
		return hasDownloaded;
	}

	public void setHasDownloaded(boolean hasDownloaded) {
		this.hasDownloaded = hasDownloaded;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStartActivity() {
		return startActivity;
	}

	public void setStartActivity(String startActivity) {
		this.startActivity = startActivity;
	}

	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setUploadInfo(String uploadInfo) {
		this.uploadInfo = uploadInfo;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
