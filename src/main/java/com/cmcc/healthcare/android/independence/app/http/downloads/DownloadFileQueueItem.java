/*
 * Wraps a DownloadFile with a status flag and runs it on its own named thread. On success the flag
 * becomes done_download and the database is told the file is complete. On an exception the flag
 * becomes down_exception, and DownloadLoader is notified on the main thread and moves on to
 * waiting downloads. When the download returns false after a stop, the flag is left as it was.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;

/**
 * 下载队列中的一项：标志见 State，start 在新线程中下载，完成后经 Sql_Lite.get_done 通知 DownloadLoader
 */
public class DownloadFileQueueItem {

	private final DownloadFile downloadFile;
	/**
	 * Volatile because the download thread writes it while other threads read it through get_flag.
	 */
	private volatile int flag = State.wait_for_download;

	public DownloadFileQueueItem(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public int get_fileid() {
		return downloadFile.get_fileid();
	}

	public String get_filename() {
		return downloadFile.get_filename();
	}

	public int get_flag() {
		return flag;
	}

	public void set_flag(int flag) {
		this.flag = flag;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (downloadFile.download()) {
						flag = State.done_download;
						((AppContext) downloadFile.context.getApplicationContext()).getSql_lite().get_done(get_fileid());
					}
				} catch (Exception e) {
					LogUtil.e("download " + get_filename(), e);
					flag = State.down_exception;
					// Posted to the main looper so DownloadLoader's downloadException and
					// waitForDownload run on the UI thread, not on the download thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							DownloadLoader loader = DownloadLoader.getInstance(downloadFile.context);
							loader.downloadException(DownloadFileQueueItem.this);
							loader.waitForDownload();
						}
					});
				}
			}
		}, "download-" + get_fileid()).start();
	}

	public void stop() {
		downloadFile.stop();
	}
}
