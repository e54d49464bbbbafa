/*
 * Stand-in for org.apache.cordova.CordovaWebView (Apache Cordova's web view, not served as a plain
 * jar). Only the member the ECG part's BLE bridge calls: loadUrl, used to run JavaScript in the page.
 */
package org.apache.cordova;

public interface CordovaWebView {

	void loadUrl(String url);
}
