/*
 * Wraps one shared loopj AsyncHttpClient that has a five-thread pool, a cookie store persisted
 * through the application context and a 30-second timeout. getInstance has to be called with a
 * context before any request, because the constructor reads that context. Each get and post passes
 * its URL through HttpClient.toHost, then hands it to the client along with the context most
 * recently passed to getInstance.
 */
package com.cmcc.healthcare.android.independence.app.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class AsyncHttpUtil {

	private AsyncHttpClient client;
	private static Context mContext;
	private Header[] headers;

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	private static AsyncHttpUtil httpUtil = null;

	/**
	 * Each call replaces the stored context, even after the instance exists; only the first call's
	 * context builds the cookie store.
	 */
	public static AsyncHttpUtil getInstance(Context con) {
		mContext = con;
		if (httpUtil == null) {
			httpUtil = new AsyncHttpUtil();
		}
		return httpUtil;
	}

	private AsyncHttpUtil() {
		client = new AsyncHttpClient();
		// Core and maximum size are both 5 on an unbounded queue, so at most five requests run at
		// once and the rest wait with no limit.
		ExecutorService taskExecutor = new ThreadPoolExecutor(5, 5, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		client.setThreadPool(taskExecutor);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				mContext.getApplicationContext());
		client.setCookieStore(myCookieStore);
		// Timeout value in milliseconds: 30000 ms is 30 seconds.
		client.setTimeout(30000);
	}

	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		this.client.get(mContext, HttpClient.toHost(url), params, responseHandler);
	}

	public void get(String url, RequestParams params,
			Header[] header, AsyncHttpResponseHandler responseHandler) {
		this.client.get(mContext, HttpClient.toHost(url), header, params, responseHandler);
	}

	public void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		this.client.post(mContext, HttpClient.toHost(url), params, responseHandler);
	}

	/**
	 * The header array and content type go to the client as given.
	 */
	public void post(String url, RequestParams params, Header[] header, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		this.client.post(mContext, HttpClient.toHost(url), header, params, contentType, responseHandler);
	}

}
