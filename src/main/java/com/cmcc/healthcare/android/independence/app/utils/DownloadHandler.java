/*
 * Downloads a file through DownloadThread and reacts on this handler's looper thread to what that
 * thread reports back. The dialog codes either ask the user first or start the thread at once. The
 * thread then posts PROGRESS_START with the total size in KB, a PROGRESS_WORKING for each chunk,
 * and finally a success or error code. Progress is drawn in this handler's own ProgressDialog, or,
 * when btnHandler is set, converted to a percentage and forwarded to btnHandler. On success the
 * installer is opened for savePath + fileName.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.wiget.AlertDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class DownloadHandler extends Handler {

	/**
	 * Codes this handler handles itself; they share one switch with DownloadThread's result codes,
	 * so their values must stay distinct from those.
	 */
	public static final int DIALOG_UPDATE = 0x112;
	public static final int DIALOG_DOWNLOAD = 0x114;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0x115;
	public static final int DIALOG_DOWNLOAD_NODIALOG = 0x116;
	public static final int PROGRESS_START = 0x117;
	public static final int PROGRESS_WORKING = 0x118;
	public static final int PROGRESS_FINISH = 0x119;

	/**
	 * Both hold KB values posted by DownloadThread; fileLength is set at PROGRESS_START and every
	 * later PROGRESS_WORKING divides by it.
	 */
	Integer fileLength;
	Integer downloadLength;
	String fileName;
	/**
	 * Joined directly to fileName with no separator, so it must end in a path separator.
	 */
	String savePath;
	String newVersionUrl;
	Context context;
	/**
	 * When non-null, it receives what=1 with a percentage during the download and what=2 on
	 * success, and this handler's own ProgressDialog is cancelled rather than shown.
	 */
	Handler btnHandler;

	String updateLog;
	/**
	 * Every constructor assigns it, so it is non-null in practice despite the null checks below.
	 */
	ProgressDialog progressDialog = null;
	String newVersion;
	String softWareId;

	public DownloadHandler(Context context, String fileName, String savePath,
			String updateLog, String newVersion, String newVersionUrl) {
		this.context = context;
		this.fileName = fileName;
		this.savePath = savePath;
		this.updateLog = updateLog;
		this.newVersion = newVersion;
		this.newVersionUrl = newVersionUrl;

		progressDialog = new ProgressDialog(context);

	}

	/**
	 * Only this overload sets softWareId, which the update path passes to submitDownloadTimes.
	 */
	public DownloadHandler(Context context, String fileName, String savePath,
			String updateLog, String newVersion, String newVersionUrl,
			String softId) {
		this.context = context;
		this.fileName = fileName;
		this.savePath = savePath;
		this.updateLog = updateLog;
		this.newVersion = newVersion;
		this.newVersionUrl = newVersionUrl;
		this.softWareId = softId;

		progressDialog = new ProgressDialog(context);

	}

	public DownloadHandler(Context context, String fileName, String savePath,
			String newVersionUrl) {
		LogUtil.d(
				"DownloadHandler DownloadHandler", "fileName:" + fileName + ",savePath:" + savePath + ",url:" + newVersionUrl);
		this.context = context;
		this.fileName = fileName;
		this.savePath = savePath;
		this.newVersionUrl = newVersionUrl;

		progressDialog = new ProgressDialog(context);

	}

	/**
	 * Only this overload sets btnHandler; updateLog and newVersion stay null with it.
	 */
	public DownloadHandler(Context context, Handler handler, String fileName,
			String savePath, String newVersionUrl) {
		LogUtil.d(
				"DownloadHandler DownloadHandler", "fileName:" + fileName + ",savePath:" + savePath + ",url:" + newVersionUrl);
		this.context = context;
		this.btnHandler = handler;
		this.fileName = fileName;
		this.savePath = savePath;
		this.newVersionUrl = newVersionUrl;

		progressDialog = new ProgressDialog(context);

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DIALOG_UPDATE:
			AlertDialog updateDialog = new AlertDialog(context);
			updateDialog.builder();
			updateDialog.setCancelable(true);
			updateDialog.setTitle("更新提示");
			updateDialog.setMsg(updateLog);
			updateDialog.setPositiveButton("立即更新", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks for mounted external storage before counting or starting the
					// download; the check runs again on each click.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(context, "没有SD卡", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// Reported before the thread starts; isUpdate is true here, so the thread
					// answers with UPLOAD_OK or UPLOAD_ERROR rather than the DOWNLOAD_ codes.
					submitDownloadTimes(softWareId, newVersion);
					DownloadThread downldThread = new DownloadThread(context,
							DownloadHandler.this, newVersionUrl, fileName,
							savePath, true);
					downldThread.start();
				}
			});
			updateDialog.setNegativeButton("以后再说", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			updateDialog.show();
			break;
		case DIALOG_DOWNLOAD:
			LogUtil.d("DownloadHandler DIALOG_DOWNLOAD");
			AlertDialog downloadDialog = new AlertDialog(context);
			downloadDialog.builder();
			downloadDialog.setCancelable(true);
			downloadDialog.setTitle("提示");
			downloadDialog.setMsg("确定下载？");
			downloadDialog.setPositiveButton("下载", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(context, "没有SD卡", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// isUpdate is false on this path, so results arrive as DOWNLOAD_OK,
					// DOWNLOAD_ERROR1 or DOWNLOAD_ERROR2.
					sendEmptyMessage(DIALOG_DOWNLOAD_PROGRESS);
					DownloadThread downldThread = new DownloadThread(context,
							DownloadHandler.this, newVersionUrl, fileName,
							savePath, false);
					downldThread.start();
				}
			});
			downloadDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			downloadDialog.show();
			break;
		// Same steps as the DIALOG_DOWNLOAD positive button, minus the confirmation; returning
		// early skips the download.
		case DIALOG_DOWNLOAD_NODIALOG:
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "没有SD卡", Toast.LENGTH_SHORT).show();
				return;
			}

			sendEmptyMessage(DIALOG_DOWNLOAD_PROGRESS);
			DownloadThread downldThread = new DownloadThread(context, this,
					newVersionUrl, fileName, savePath, false);
			downldThread.start();

			break;
		// Takes no action; the progress dialog is only configured and shown at PROGRESS_START,
		// once the length is known.
		case DIALOG_DOWNLOAD_PROGRESS:

			break;
		// 下载apk成功
		case DownloadThread.DOWNLOAD_OK:
			if (btnHandler != null) {
				btnHandler.sendEmptyMessage(2);
			}

			// Creates the directory if absent, so the file path built next has its parent.
			File pathfile = new File(savePath);
			if (!pathfile.exists()) {
				pathfile.mkdirs();
			}
			File file = new File(savePath + fileName);

			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Intent intent = new Intent();
			// A new-task flag is required when starting an activity from a Context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			break;
		// 下载apk失败
		case DownloadThread.DOWNLOAD_ERROR:
			// Each failure code closes the progress dialog and shows its own toast text.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			break;
		case DownloadThread.DOWNLOAD_ERROR1:
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Toast.makeText(context, "下载失败0x001", Toast.LENGTH_SHORT).show();
			break;
		case DownloadThread.DOWNLOAD_ERROR2:
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Toast.makeText(context, "下载失败0x010", Toast.LENGTH_SHORT).show();
			break;
		case DownloadThread.DOWNLOAD_ERROR3:
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Toast.makeText(context, "下载失败0x011", Toast.LENGTH_SHORT).show();
			break;
		case DownloadThread.UPLOAD_ERROR:
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			break;
		// Same steps as DOWNLOAD_OK; the update path ends here instead.
		case DownloadThread.UPLOAD_OK:
			if (btnHandler != null) {
				btnHandler.sendEmptyMessage(2);
			}

			File pathfile1 = new File(savePath);
			if (!pathfile1.exists()) {
				pathfile1.mkdirs();
			}
			File file1 = new File(savePath + fileName);

			if (progressDialog != null) {
				progressDialog.cancel();
			}
			Intent intent1 = new Intent();
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent1.setAction(android.content.Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.fromFile(file1),
					"application/vnd.android.package-archive");
			context.startActivity(intent1);
			break;
		case PROGRESS_START:// 已经获得文件长度

			// Size in KB, e.g. a 2,097,152-byte file arrives as 2048. setMax and the later
			// setProgress calls therefore share KB units, matching the KB number format.
			fileLength = (Integer) msg.obj;

			if (btnHandler == null) {

				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
				progressDialog.setMax(fileLength);// 设置进度条的最大值
				progressDialog.setMessage("下载中...");
				progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
				progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
				progressDialog.setCancelable(false);// 设置点击进度对话框外的区域对话框不消失
				progressDialog.show();// 进度条显示

			} else {
				// Progress goes to btnHandler instead, so the dialog is not shown.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			}

			break;
		case PROGRESS_WORKING:// 正在下载中时更新下载进度
			downloadLength = (Integer) msg.obj;
			Message message = new Message();
			// Float division keeps the fraction that integer division would drop: 512 of 2048 KB
			// gives 0.25 * 100 = 25.
			message.obj = Math.round((float) downloadLength.intValue()
					/ fileLength.intValue() * 100.0F);
			message.what = 1;
			if (btnHandler != null) {
				// Cancelled on every tick so that only btnHandler shows progress.
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				btnHandler.sendMessage(message);
			} else {
				progressDialog.setProgress(downloadLength);
			}

			break;
		}
	}

	void submitDownloadTimes(String softWareId, String currentVersionId) {

		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("dd", "software downloadtime::" + response);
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
			// Context must be an Activity whose application is AppContext; otherwise the cast
			// throws, the exception is only printed, and the download still goes ahead.
			AppContext ctx = (AppContext) ((Activity) context).getApplication();
			ctx.downloadTimesSubmit(softWareId, currentVersionId, iResult, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
