/*
 * Started with an ApkDownloadInfo extra, it downloads the update package on a background thread.
 * The data goes first into a temporary file, which is then renamed to the final path. After that,
 * an older package at a different path is deleted and the system installer is opened. Each start
 * request runs independently and stops the service with its own startId when done.
 */
package com.cmcc.healthcare.android.independence.app.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cmcc.healthcare.android.independence.app.constants.BoundKeyConstants;
import com.cmcc.healthcare.android.independence.app.entity.ApkDownloadInfo;
import com.cmcc.healthcare.android.independence.app.utils.FileUtils;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;

/**
 * 后台下载新版本：remoteFile下载到tempLocalFile，完成后改名为localFile，
 * 删除旧版本的安装包oldLocalFile，再打开安装界面
 */
public class ApkUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service; with no info there is
		// nothing to do.
		final ApkDownloadInfo info = intent == null ? null
				: (ApkDownloadInfo) intent.getSerializableExtra(BoundKeyConstants.APK_AUTO_UPLOAD_PARAM_OBJ);
		if (info == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Copied into a final local so the background thread can pass this request's id to
		// stopSelf.
		final int id = startId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(info);
				if (apk != null) {
					install(apk);
				}
				// stopSelf(startId) stops the service only if no newer start request has arrived,
				// so a second download started meanwhile keeps the service alive.
				stopSelf(id);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private File download(ApkDownloadInfo info) {
		File temp = new File(info.getTempLocalFile());
		File local = new File(info.getLocalFile());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			temp.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(info.getRemoteFile()).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Closed before the rename so all written bytes are on disk under the temporary name
			// first; the later closeQuietly in finally then has nothing left to close.
			out.close();
			// If the rename fails, the method returns null without installing and leaves the
			// temporary file in place.
			if (!temp.renameTo(local)) {
				return null;
			}
			// Deletes the old package only when it is a different path, so a download that
			// overwrote the same file does not delete the new package.
			if (info.getOldLocalFile() != null && !info.getOldLocalFile().equals(info.getLocalFile())) {
				new File(info.getOldLocalFile()).delete();
			}
			return local;
		} catch (Exception e) {
			LogUtil.e(e);
			// Any failure removes the partial temporary file, so no incomplete package is left
			// under that name.
			temp.delete();
			return null;
		} finally {
			FileUtils.closeQuietly(out);
			FileUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the installer is started from a Service, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
