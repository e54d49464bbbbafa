/*
 * Holds one app version record: latest version and time, a download URL, a description, a version
 * code and a force-update flag. All are plain strings, set and read through accessors with no
 * parsing or checks.
 */
package com.cmcc.healthcare.android.independence.app.entity;

public class AppVersion {
	private String lastVersion;
	private String lastTime;
	private String url;
	private String versiondesc;
	private String versioncode;
	/**
	 * The flag stays a string, so callers decide which values mean a forced update; nothing here
	 * converts it.
	 */
	private String isForceUpdate;

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersiondesc() {
		return versiondesc;
	}

	public void setVersiondesc(String versiondesc) {
		this.versiondesc = versiondesc;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getIsForceUpdate() {
		return isForceUpdate;
	}

	public void setIsForceUpdate(String isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
}
