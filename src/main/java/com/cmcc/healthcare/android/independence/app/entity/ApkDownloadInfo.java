/*
 * Carries the file paths for one package download, from the remote address to the temporary, final
 * and old local files. It is Serializable with a fixed version id so it can be handed over as a
 * Serializable value.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.io.Serializable;

/**
 * 新版本安装包的下载信息(交给ApkUpdateService)
 */
public class ApkDownloadInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable as long as the field names and types stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String remoteFile;
	private String tempLocalFile;
	private String localFile;
	private String oldLocalFile;

	public String getRemoteFile() {
		return remoteFile;
	}

	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}

	public String getTempLocalFile() {
		return tempLocalFile;
	}

	public void setTempLocalFile(String tempLocalFile) {
		this.tempLocalFile = tempLocalFile;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getOldLocalFile() {
		return oldLocalFile;
	}

	public void setOldLocalFile(String oldLocalFile) {
		this.oldLocalFile = oldLocalFile;
	}
}
