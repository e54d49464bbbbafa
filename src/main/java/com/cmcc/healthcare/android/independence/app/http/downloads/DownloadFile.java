/*
 * Downloads one file over HTTP in THREAD_SUM byte ranges that run in parallel, and can resume
 * after a stop or a failure. download() first asks the server for the total length and creates or
 * loads the progress row. It then pre-sizes the target file and starts one Part thread per range.
 * While the threads run, it polls them and writes the shared counters in done back to the database
 * about every 500 ms. Each Part adds only to its own slot of done and writes only its own byte
 * range. stop() sets a volatile flag that every Part checks between reads, and download() clears
 * that flag when it begins.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

import android.content.Context;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * 断点续传下载一个文件到 StaticField.DOWNLOAD_PATH：文件分为 THREAD_SUM 段，每段一个线程，
 * 各段已下载的字节数保存在 Sql_Lite（THREAD1_COUNT..THREAD3_COUNT），再次开始时从那里继续。
 */
public class DownloadFile {

	/**
	 * The download code names exactly three counter slots by index (0, 1, 2) in sql.update and in
	 * the final sum, so changing this value also means changing those calls and the insert.
	 */
	private static final int THREAD_SUM = 3;

	private final int fileId;
	private final String fileName;
	private final String url;
	final Context context;
	/**
	 * Bytes already written per range, indexed like Part.index; on resume they are loaded from the
	 * saved record and used as offsets into each range.
	 */
	private final AtomicLongArray done = new AtomicLongArray(THREAD_SUM);
	/**
	 * Volatile so that Part threads see a stop() made from another thread on their next loop
	 * check.
	 */
	private volatile boolean stopped;

	public DownloadFile(int fileId, String fileName, String url, Context context) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.url = url;
		this.context = context;
	}

	public int get_fileid() {
		return fileId;
	}

	public String get_filename() {
		return fileName;
	}

	void stop() {
		stopped = true;
	}

	/**
	 * 在调用线程下载，返回 true 表示文件已完整，false 表示中途被 stop
	 */
	boolean download() throws Exception {
		stopped = false;
		Sql_Lite sql = ((AppContext) context.getApplicationContext()).getSql_lite();
		// This request sends no Range header and is used only to learn the length, so open()
		// accepts any status that HttpStatus.check does not map to -1.
		HttpURLConnection conn = open(null);
		long size = conn.getContentLengthLong();
		conn.disconnect();
		// getContentLengthLong returns -1 when the server sends no length; without a length the
		// ranges cannot be split, so the download fails.
		if (size <= 0) {
			throw new IOException("unknown length: " + url);
		}
		String[] record = sql.select(fileId);
		if (record == null) {
			sql.insert_value(fileId, fileName, url, size, THREAD_SUM, 0, 0, 0, 0);
		} else {
			for (int i = 0; i < THREAD_SUM; i++) {
				// Columns 6, 7 and 8 of the saved record hold the per-range counts; a non-numeric
				// value throws NumberFormatException out of download().
				done.set(i, Long.parseLong(record[6 + i]));
			}
		}
		File file = new File(StaticField.DOWNLOAD_PATH, fileName);
		file.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Pre-sizing the file lets every Part seek straight to its own offset, even before earlier
		// ranges are written.
		raf.setLength(size);
		raf.close();

		// Ceiling division so the ranges cover every byte: size 10 gives block 4 and ranges [0,3],
		// [4,7], [8,9]; size 2 gives block 1 and the third range [2,1], which its Part skips at
		// once.
		long block = (size + THREAD_SUM - 1) / THREAD_SUM;
		Part[] parts = new Part[THREAD_SUM];
		for (int i = 0; i < THREAD_SUM; i++) {
			parts[i] = new Part(i, file, i * block, Math.min((i + 1) * block, size) - 1);
			parts[i].start();
		}
		for (Part part : parts) {
			// join(500) instead of join() lets the loop save progress about twice a second while a
			// Part is still running.
			while (part.isAlive()) {
				part.join(500);
				sql.update(fileId, done.get(0), done.get(1), done.get(2));
			}
		}
		// A final save after every thread has ended, so the database holds the last counts even if
		// a thread finished between polls.
		sql.update(fileId, done.get(0), done.get(1), done.get(2));
		for (Part part : parts) {
			// Only the first failing Part's error is thrown; progress is already saved, so a later
			// call resumes from the saved counts.
			if (part.error != null) {
				throw part.error;
			}
		}
		// Reports false when stopped or when the ranges together fall short of the size.
		return !stopped && done.get(0) + done.get(1) + done.get(2) == size;
	}

	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.toHost(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		int code = HttpStatus.check(conn.getResponseCode());
		// With a Range header only Partial_Content is accepted; a server that ignores the range
		// and sends the whole body would otherwise write data starting at byte 0 into the middle
		// of the file.
		if (code == -1 || (range != null && code != HttpStatus.Partial_Content)) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
		}
		return conn;
	}

	/** 下载 [first, last] 中尚未下载的部分 */
	private class Part extends Thread {
		private final int index;
		private final File file;
		private final long first;
		private final long last;
		Exception error;

		Part(int index, File file, long first, long last) {
			this.index = index;
			this.file = file;
			this.first = first;
			this.last = last;
		}

		@Override
		public void run() {
			// Resume point inside this range: with first 4000 and 1000 bytes done, the request
			// starts at byte 5000.
			long from = first + done.get(index);
			if (from > last) {
				return;
			}
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile raf = null;
			try {
				conn = open("bytes=" + from + "-" + last);
				in = conn.getInputStream();
				raf = new RandomAccessFile(file, "rw");
				raf.seek(from);
				byte[] buffer = new byte[8192];
				int len;
				// The stop flag is checked before each read, so after stop() at most one more
				// buffer is written.
				while (!stopped && (len = in.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					// The counter grows only after the bytes are written, so saved progress never
					// counts data that was not written to the file.
					done.addAndGet(index, len);
				}
			} catch (Exception e) {
				error = e;
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					// A close failure is recorded only when no earlier error exists, so the first
					// cause is the one download() sees.
					if (error == null) {
						error = e;
					}
				}
				FileUtils.closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
