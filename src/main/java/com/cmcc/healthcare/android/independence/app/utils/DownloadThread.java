/*
 * Runs one HTTP download on a background thread and streams the response body into savePath +
 * fileName. It reports to the given Handler, normally a DownloadHandler. It first sends the
 * content length in KB, then the running downloaded KB after every read. Last, it sends a success
 * or failure code, picked by isUpdata.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.StaticField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {

	public static final String FILEPATH = StaticField.DOWNLOAD_PATH;
	public static final String FILENAME = "healthcare.apk";
	/**
	 * Result codes: the UPLOAD_ codes belong to runs with isUpdata true, the DOWNLOAD_ codes to
	 * runs with it false.
	 */
	public static final int UPLOAD_OK = 0x101;
	public static final int UPLOAD_ERROR = 0x100;
	public static final int DOWNLOAD_OK = 0x111;
	public static final int DOWNLOAD_ERROR = 0x110;
	public static final int DIALOG_PROGRESS = 0x113;
	public static final int DOWNLOAD_ERROR1 = 0x1;
	public static final int DOWNLOAD_ERROR2 = 0x10;
	public static final int DOWNLOAD_ERROR3 = 0x11;

	Context context;
	Handler handler;

	String newVersionUrl;
	String fileName;
	String savePath;
	boolean isUpdata;

	/**
	 * Running byte count; only its value divided by 1024 is sent to the handler.
	 */
	private int downloadFileLength = 0;
	private int fileLength = 0;

	/**
	 * Uses the default file name and directory and always runs in update mode.
	 */
	public DownloadThread(Context context, Handler handler, String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
		this.context = context;
		this.handler = handler;
		this.fileName = FILENAME;
		this.savePath = FILEPATH;
		this.isUpdata = true;
	}

	public DownloadThread(Context context, Handler handler,
			String newVersionUrl, String fileName, String savePath,
			boolean isUpdate) {
		this.newVersionUrl = newVersionUrl;
		this.context = context;
		this.handler = handler;
		this.fileName = fileName;
		this.savePath = savePath;
		this.isUpdata = isUpdate;
	}

	@Override
	public void run() {
		File pathfile = new File(savePath);
		if (!pathfile.exists()) {
			pathfile.mkdirs();
		}
		File file = new File(savePath + fileName);
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(HttpClient.toHost(newVersionUrl));
			con = (HttpURLConnection) url.openConnection();
			// 设置超时间为10秒
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			// 获得文件的长度
			fileLength = con.getContentLength();

			// Sent before any reading, so it sits ahead of every PROGRESS_WORKING in the handler's
			// queue and fileLength is set before the first percentage is computed.
			Message m = new Message();
			m.what = DownloadHandler.PROGRESS_START;
			m.obj = fileLength / 1024;
			handler.sendMessage(m);
			is = con.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[256];
			int len;
			double progress = 0;
			con.connect();
			if (con.getResponseCode() < 400) {
				// Each read returns at most 256 bytes, and the cumulative KB is posted after each
				// one, even when the KB value has not changed.
				while (progress <= 100 && is != null) {
					len = is.read(buffer);

					downloadFileLength += len;
					m = new Message();
					m.what = DownloadHandler.PROGRESS_WORKING;
					m.obj = downloadFileLength / 1024;
					handler.sendMessage(m);

					// End of stream makes read return -1, which ends the loop before anything is
					// written.
					if (len <= 0) {
						break;
					}
					fos.write(buffer, 0, len);
				}
			}

			else {
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
			}
			fos.close();

			// Sent only after the output file is closed, so the installer opened by the handler
			// sees the complete file.
			if (isUpdata) {
				handler.sendEmptyMessage(UPLOAD_OK);
			} else {
				handler.sendEmptyMessage(DOWNLOAD_OK);
			}

		} catch (MalformedURLException e) {
			LogUtil.d("DownloadThread catch(MalformedURLException)",
					e.getMessage());
			e.printStackTrace();

			// Update runs collapse every failure into UPLOAD_ERROR; plain downloads tell a bad URL
			// (DOWNLOAD_ERROR1) apart from I/O failure (DOWNLOAD_ERROR2).
			if (isUpdata) {
				handler.sendEmptyMessage(UPLOAD_ERROR);
			} else {
				handler.sendEmptyMessage(DOWNLOAD_ERROR1);
			}

		} catch (IOException e) {
			LogUtil.d("DownloadThread catch(IOException)", e.getMessage());
			e.printStackTrace();

			if (isUpdata) {
				handler.sendEmptyMessage(UPLOAD_ERROR);
			} else {
				handler.sendEmptyMessage(DOWNLOAD_ERROR2);
			}

		} finally {
			// Runs on both success and failure, releasing the streams and the connection.
			FileUtils.closeQuietly(fos);
			FileUtils.closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
