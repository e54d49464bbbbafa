/*
 * Stand-in for Apache Cordova's CordovaWebView and its engine (not served as a Java package):
 * an android.webkit.WebView that gives each page a cordova.exec(success, error, service,
 * action, args) and hands those calls to the plug-ins named in res/xml/config.xml.
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * After each page finishes loading, a script defines window.cordova, unless it already exists, and
 * fires deviceready. Page calls reach the _cordovaNative object and are posted to the UI thread. A
 * service's plug-in is built from its configured class on first use, then initialized and cached.
 * An unknown or unbuildable service answers "Class not found", a false execute answers "Invalid
 * action", and bad JSON answers with the exception text.
 */
public class CordovaWebView {

    /** Defines window.cordova on each page and fires "deviceready". */
    private static final String BRIDGE_JS = "(function(){if(window.cordova)return;"
            + "window.cordova={_id:0,_cb:{},"
            + "exec:function(s,f,service,action,args){var id=service+(this._id++);this._cb[id]={s:s,f:f};"
            + "_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,ok,msg){var c=this._cb[id];if(!c)return;delete this._cb[id];"
            + "var fn=ok?c.s:c.f;if(fn)fn(msg);}};"
            + "document.dispatchEvent(new Event('deviceready'));})();";

    private final WebView webView;
    private final CordovaInterface cordova;
    private final Map<String, String> pluginClasses;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public CordovaWebView(Context context, CordovaInterface cordova, Map<String, String> pluginClasses) {
        this.cordova = cordova;
        this.pluginClasses = pluginClasses;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exec(final String service, final String action, final String callbackId,
                    final String args) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        execute(service, action, callbackId, args);
                    }
                });
            }
        }, "_cordovaNative");
    }

    /** Runs one page call on the UI thread. */
    void execute(String service, String action, String callbackId, String args) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, new CordovaArgs(new JSONArray(args)), callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error(e.toString());
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
            } catch (Exception e) {
                return null;
            }
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    public View getView() {
        return webView;
    }

    /** The web view engine is the web view itself: getEngine().getView() is the WebView. */
    public CordovaWebView getEngine() {
        return this;
    }

    public Context getContext() {
        return webView.getContext();
    }

    public void loadUrl(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /** Runs js in the current page. */
    public void sendJavascript(final String js) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
