/*
 * Stand-in for net.zhulin.android.atools.AToolHttp (the ATools HTTP library is not served by any
 * registry). Real HTTP through the platform's HttpURLConnection: post() sends the params
 * form-encoded on a background thread and hands the reply body (or the failure) to the callback on
 * the main thread. The app's host setting (HttpClient.toHost) is applied to each URL, as the
 * ECG part's requests all leave through here.
 */
package net.zhulin.android.atools;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import net.zhulin.android.atools.http.AjaxCallBack;
import net.zhulin.android.atools.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AToolHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final int TIMEOUT_MS = 15000;

	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params == null) {
			return url;
		}
		String query = params.getParamString();
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.toHost(url)).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					byte[] body = (params == null ? "" : params.getParamString()).getBytes("UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					code = conn.getResponseCode();
					if (code >= 300) {
						throw new java.io.IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
					in.close();
					final String result = buf.toString("UTF-8");
					main.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onSuccess(result);
							}
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					main.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onFailure(e, errorNo, e.getMessage());
							}
						}
					});
				}
			}
		});
	}
}
