/*
 * Stand-in for Apache Cordova's CallbackContext (not served as a Java package): hands a
 * plug-in's answer to the success or error function the page gave cordova.exec.
 * Binary answers reach the page as base64 text.
 */
package org.apache.cordova;

import org.json.JSONObject;

import android.util.Base64;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public void success(String message) {
        send(true, message);
    }

    public void success(byte[] message) {
        send(true, Base64.encodeToString(message, Base64.NO_WRAP));
    }

    public void error(String message) {
        send(false, message);
    }

    private void send(boolean ok, String message) {
        if (finished) {
            return;
        }
        finished = true;
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + ok + "," + JSONObject.quote(message == null ? "" : message) + ")");
    }
}
