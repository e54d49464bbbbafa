/*
 * Receives HttpClient callback-style post results as an HttpResult.
 */
package com.cmcc.healthcare.android.independence.app.http;

public interface HttpCallback {
    void onError(HttpResult httpResult);
    void onSuccess(HttpResult httpResult);
}
