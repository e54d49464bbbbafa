/*
 * Stand-in for net.zhulin.android.atools.http.AjaxCallBack (the ATools HTTP library is not served
 * by any registry). Only what the ECG part calls: a result callback run on the main thread.
 */
package net.zhulin.android.atools.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
