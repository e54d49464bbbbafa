/*
 * Sends form-encoded POST and simple GET requests through lazily created shared loopj clients.
 * Every URL is rewritten by toHost from host settings in the default SharedPreferences, and posts
 * also get BASE_URL prefixed to relative paths. Parameter objects become string maps through a
 * JSON round trip that drops null values and calls toString on the rest. Replies arrive in one of
 * two ways: as Handler messages keyed by the caller's what code, with handlerSparseArray holding
 * the handler while the request is pending, or as HttpCallback onSuccess/onError with an
 * HttpResult. The post overloads funnel into the two methods that take an AsyncHttpClient.
 */
package com.cmcc.healthcare.android.independence.app.http;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.MyLog;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class HttpClient {
    /**
     * Logs are tagged with HttpResult's simple name, not this class's.
     */
    private static final String TAG = HttpResult.class.getSimpleName();
    private static final String BASE_URL = StaticField.HOST;
    private static AsyncHttpClient httpClient;
    private static AsyncHttpClient httpClientForFile;
    private static SyncHttpClient syncHttpClient;

    /**
     * 相对Url转换为绝对Url
     *
     * @param relativeUrl
     * @return
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        // Relative paths get BASE_URL prepended. Null, empty, and anything starting with "http"
        // (including "https") are kept as they are. Either way toHost applies the host setting.
        if (StringUtils.notEmpty(relativeUrl) && !relativeUrl.startsWith("http")) {
            return toHost(BASE_URL + relativeUrl);
        } else {
            return toHost(relativeUrl);
        }
    }

    /** 代码里写死的服务器地址（203.0.113.x、*.example） */
    private static final Pattern FIXED_HOST = Pattern.compile("^https?://(203\\.0\\.113\\.\\d+|[\\w.-]+\\.example)(:\\d+)?(?=[/?]|$)");

    /**
     * 每个请求的地址都经过这里（AsyncHttpUtil、HttpClient）：设置项 html_url 替换 StaticField.HOST_HTML，
     * host_url 替换写死的服务器地址，路径不变。未设置时原样返回。
     */
    public static String toHost(String url) {
        // sp is null when url is null or the application context is not set yet, and then both
        // settings read as null.
        SharedPreferences sp = url == null || AppContext.context == null ? null
                : PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        String html = sp == null ? null : sp.getString(SharedPreferencesKeys.HOST_HTML, null);
        String host = sp == null ? null : sp.getString(SharedPreferencesKeys.HOST_URL, null);
        // The html setting wins: a URL starting with StaticField.HOST_HTML returns here with only
        // that prefix swapped, so the host rewrite below never applies to it.
        if (StringUtils.notEmpty(html) && url.startsWith(StaticField.HOST_HTML)) {
            return html + url.substring(StaticField.HOST_HTML.length());
        }
        // A pattern match covers only the scheme, host and optional port, and the lookahead
        // requires the host to end at "/", "?" or the string's end, so path and query stay and a
        // longer host that merely begins alike is not matched. quoteReplacement keeps "$" or "\"
        // in the setting literal.
        return StringUtils.isEmpty(host) ? url : FIXED_HOST.matcher(url).replaceFirst(Matcher.quoteReplacement(host));
    }

    /**
     * Created on first use. Every request through it carries the form-urlencoded UTF-8
     * Content-Type header and the retry settings 3 and 1500 ms.
     */
    public static AsyncHttpClient getInstance() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            // 设置连接失败重连
            httpClient.setMaxRetriesAndTimeout(3, 1500);
        }
        return httpClient;
    }

    /**
     * Unlike getInstance, it adds no fixed Content-Type header; the file-upload post sends through
     * this client.
     */
    public static AsyncHttpClient getInstanceForFile() {
        if (httpClientForFile == null) {
            httpClientForFile = new AsyncHttpClient();
            // 设置连接失败重连
            httpClientForFile.setMaxRetriesAndTimeout(3, 1500);
        }
        return httpClientForFile;
    }

    /**
     * SyncHttpClient runs each request on the calling thread instead of in the background.
     */
    public static SyncHttpClient getSyncInstance() {
        if (syncHttpClient == null) {
            syncHttpClient = new SyncHttpClient();
            // 设置连接失败重连
            syncHttpClient.setMaxRetriesAndTimeout(3, 1500);
        }
        return syncHttpClient;
    }

    /**
     * what 一定要在activity唯一
     *
     * @param what
     * @param url
     * @param handler
     * @param requestParams
     * @param file
     */
    public static void post(int what, String url, Handler handler, Object requestParams, File file) {
        // Wraps the single file in a one-element list for the list overload.
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        post(what, url, handler, requestParams, fileList);
    }

    public static void post(int what, String url, Handler handler, Object requestParams, List<File> fileList) {
        handlerSparseArray.put(what, handler);
        String jsonParam = JsonUtil.toJSONString(requestParams);
        // The JSON round trip flattens the object into top-level fields; a nested object's value
        // is sent as its toString() text.
        HashMap<String, Object> tempMap = JsonUtil.parseObject(jsonParam, HashMap.class);
        if (tempMap != null) {
            Set<Map.Entry<String, Object>> entries = tempMap.entrySet();
            Iterator<Map.Entry<String, Object>> it = entries.iterator();
            Map.Entry<String, Object> entry;
            HashMap<String, String> mapParam = new HashMap<>();
            while (it.hasNext()) {
                entry = it.next();
                if (entry.getValue() != null) {
                    mapParam.put(entry.getKey(), entry.getValue().toString());
                }
            }
            post(what, url, handler, mapParam, fileList);
        } else {
            // No request is sent and the handler gets no message when the parameters do not parse
            // into a map.
            MyLog.log("-----------------------请求参数无效");
        }
    }

    /**
     * what 一定要在activity唯一
     *
     * @param what
     * @param url
     * @param handler
     * @param requestParams
     */
    public static void post(int what, String url, Handler handler, Object requestParams) {
        handlerSparseArray.put(what, handler);
        // A null parameter object becomes "{}", which yields an empty map and a request without
        // parameters.
        String jsonParam = requestParams == null ? "{}" : JsonUtil.toJSONString(requestParams);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> tempMap = JsonUtil.parseObject(jsonParam, HashMap.class);
        if (tempMap != null) {
            Set<Map.Entry<String, Object>> entries = tempMap.entrySet();
            Iterator<Map.Entry<String, Object>> it = entries.iterator();
            Map.Entry<String, Object> entry;
            HashMap<String, String> mapParam = new HashMap<>();
            while (it.hasNext()) {
                entry = it.next();
                if (entry.getValue() != null) {
                    mapParam.put(entry.getKey(), entry.getValue().toString());
                }
            }
            post(what, url, handler, mapParam);
        } else {
            MyLog.log("-----------------------请求参数无效");
        }
    }

    public static void post(int what, String url, Handler handler,  HashMap<String, String> requestParams, List<File> fileList) {
        MyLog.log(TAG, "---->请求what: " + what);
        MyLog.log(TAG, "---->请求url: " + url);
        MyLog.log(TAG, "---->请求参数: " + JsonUtil.toJSONString(requestParams));

        handlerSparseArray.put(what, handler);
        // Each file is added as a part named after its file name. A file that throws
        // FileNotFoundException is skipped after its stack trace is printed, and the request still
        // goes out.
        RequestParams params = new RequestParams(requestParams);
        if (fileList != null) {
            for (File file : fileList) {
                try {
                    params.put(file.getName(), file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        post(getInstanceForFile(), what, url, handler, params);
    }

    public static void post(int what, String url, Handler handler, HashMap<String, String> requestParams) {
        MyLog.log(TAG, "---->请求what: " + what);
        MyLog.log(TAG, "---->请求url: " + url);
        MyLog.log(TAG, "---->请求参数: " + JsonUtil.toJSONString(requestParams));

        handlerSparseArray.put(what, handler);
        RequestParams params = new RequestParams(requestParams);
        // Parameter-only posts use the form client with its fixed Content-Type header.
        post(getInstance(), what, url, handler, params);
    }

    /**
     * Core Handler path. Each reply is a message whose what is the caller's code, arg1 is 1 for
     * success or -1 for failure, arg2 is the HTTP status and obj is a String. The reply goes to
     * the captured handler, and the array entry is deleted afterwards, so a second pending request
     * with the same what overwrites the first one's entry.
     */
    public static void post(AsyncHttpClient client, final int what, final String url, final Handler handler, RequestParams requestParams) {
        handlerSparseArray.put(what, handler);
        // Request parameters are encoded as UTF-8.
        requestParams.setContentEncoding("UTF-8");
        client.post(getAbsoluteUrl(url), requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.log(TAG, "---->" + url +" 请求返回状态码：" + statusCode + "---->返回结果: " + responseString);
                // Any transport or HTTP failure reports -1 with a fixed busy text, whatever the
                // response body was.
                handler.sendMessage(handler.obtainMessage(what, -1, statusCode, "当前服务器忙请稍后重试"));
                handlerSparseArray.delete(what);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLog.log(TAG, "---->" + url +" 请求返回状态码：" + statusCode + "---->返回结果: " + responseString);
                // An HTTP success still needs a parsed status of "1" to report 1. Example: status
                // "1" with an empty result sends arg1 1 with errmsg as obj; any other status sends
                // -1 with errmsg.
                HttpResult httpResult = JsonUtil.parseObject(responseString, HttpResult.class);
                if (httpResult == null) {
                    handler.sendMessage(handler.obtainMessage(what, -1, statusCode, "请求结果解析异常"));
                } else if ("1".equals(httpResult.getStatus())) {
                    if (StringUtils.isEmpty(httpResult.getResult())) {
                        handler.sendMessage(handler.obtainMessage(what, 1, statusCode, httpResult.getErrmsg()));
                    } else {
                        handler.sendMessage(handler.obtainMessage(what, 1, statusCode, httpResult.getResult()));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(what, -1, statusCode, httpResult.getErrmsg()));
                }
                handlerSparseArray.delete(what);
            }
        });
    }

    public static void get(String url, ResponseHandlerInterface responseHandlerInterface) {
        // Uses toHost but not getAbsoluteUrl, so a relative URL gets no BASE_URL prefix.
        getInstance().get(toHost(url), responseHandlerInterface);
    }

    /**
     * 不带progressbar的请求
     *
     * @param url
     * @param requestParams
     * @param httpCallback
     */
    public static void post(String url, Object requestParams, HttpCallback httpCallback) {
        // null: a request without parameters
        String jsonParam = requestParams == null ? "{}" : JsonUtil.toJSONString(requestParams);
        // The same JSON flattening as the Handler overloads: null values are dropped and other
        // values are stringified.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> tempMap = JsonUtil.parseObject(jsonParam, HashMap.class);
        if (tempMap != null) {
            Set<Map.Entry<String, Object>> entries = tempMap.entrySet();
            Iterator<Map.Entry<String, Object>> it = entries.iterator();
            Map.Entry<String, Object> entry;
            HashMap<String, String> mapParam = new HashMap<>();
            while (it.hasNext()) {
                entry = it.next();
                if (entry.getValue() != null) {
                    mapParam.put(entry.getKey(), entry.getValue().toString());
                }
            }
            post(url, mapParam, httpCallback);
        } else {
            MyLog.log("-----------------------请求参数无效");
        }
    }

    public static void post(String url, HashMap<String, String> requestParams, HttpCallback httpCallback) {
        MyLog.log(TAG, "---->请求url: " + url);
        MyLog.log(TAG, "---->请求参数: " + JsonUtil.toJSONString(requestParams));
        RequestParams params = new RequestParams(requestParams);
        // Goes through the form client, so the form Content-Type header applies.
        post(getInstance(), url, params, httpCallback);
    }

    public static void post(AsyncHttpClient client, final String url, RequestParams requestParams, final HttpCallback httpCallback) {
        requestParams.setContentEncoding("UTF-8");
        // Unlike the Handler path, which needs "1", any parsed status other than "0", including a
        // missing one, reaches onSuccess. Failures and unparseable bodies get a new HttpResult
        // with status "0" and fixed error text.
        client.post(getAbsoluteUrl(url), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyLog.log(TAG, "---->" + url +" 请求返回状态码：" + statusCode + "---->返回结果: " + responseString);
                HttpResult httpResult = new HttpResult();
                httpResult.setStatus("0");
                httpResult.setErrmsg("请求失败");
                httpCallback.onError(httpResult);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLog.log(TAG, "---->" + url +" 请求返回状态码：" + statusCode + "---->返回结果: " + responseString);
                HttpResult httpResult = JsonUtil.parseObject(responseString, HttpResult.class);
                if (httpResult == null) {
                    httpResult = new HttpResult();
                    httpResult.setStatus("0");
                    httpResult.setErrmsg("请求结果解析异常");
                    httpCallback.onError(httpResult);
                } else {
                    if ("0".equals(httpResult.getStatus())) {
                        httpCallback.onError(httpResult);
                    } else {
                        httpCallback.onSuccess(httpResult);
                    }

                }
            }
        });
    }

    /**
     * 所有请求的callback
     */
    protected static SparseArray<Handler> handlerSparseArray = new SparseArray<Handler>();
}
