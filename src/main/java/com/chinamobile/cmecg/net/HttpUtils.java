/*
 * Sends the name/value pairs as a UTF-8 form-encoded POST to the address from HttpClient.toHost
 * and returns the reply body as a string. Status codes of 300 and above become an IOException. The
 * connection is disconnected on every path, including failures.
 */
package com.chinamobile.cmecg.net;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 以表单方式 POST 参数，返回应答正文。
 */
public class HttpUtils {

	public static String postByHttpClient(String url, NameValuePair... params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.toHost(url)).openConnection();
		// Connect and read each give up after 15 seconds and throw.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				// Pairs are joined in form encoding, e.g. service=x and info={} become
				// "service=x&info=%7B%7D".
				out.write(URLEncodedUtils.format(Arrays.asList(params), "UTF-8").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (conn.getResponseCode() >= 300) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			try {
				// Reading stops at end of stream, or when a read returns 0 bytes.
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
