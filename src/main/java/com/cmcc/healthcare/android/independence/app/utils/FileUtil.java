/*
 * Downloads the image at a URL on a new background thread into a fixed cache path. It writes to a
 * .tmp file first and renames it into place only after the whole body has been read.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.cmcc.healthcare.android.independence.app.http.StaticField;

/**
 * 启动图：从服务器配置的地址下载，下次启动时显示
 */
public class FileUtil {

	public static String sphImagePath = StaticField.CACHE_PATH + "splash_image.jpg";

	/** 在后台下载url处的图片，存到sphImagePath */
	public static void upSaveImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Because the download goes to a temporary name, a failed or partial download is
				// deleted and never renamed over the existing image.
				File tmp = new File(sphImagePath + ".tmp");
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					tmp.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second connect and read timeouts keep a stalled server from holding the
					// thread indefinitely.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					in = conn.getInputStream();
					out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					tmp.renameTo(new File(sphImagePath));
				} catch (Exception e) {
					tmp.delete();
					LogUtil.e(e);
				} finally {
					FileUtils.closeQuietly(out);
					FileUtils.closeQuietly(in);
					if (conn != null) conn.disconnect();
				}
			}
		}).start();
	}
}
