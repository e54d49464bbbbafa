/*
 * Stand-in for Apache Cordova's CordovaPlugin (not served as a Java package): the base of a
 * native plug-in that pages call through cordova.exec(success, error, service, action, args).
 */
package org.apache.cordova;

import org.json.JSONException;

import android.content.Intent;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false when the action is unknown. */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
