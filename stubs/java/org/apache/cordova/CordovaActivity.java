/*
 * Stand-in for Apache Cordova's CordovaActivity (not served as a Java package): an activity
 * that reads res/xml/config.xml (plug-ins by <feature>, <preference>s, <content src>), shows a
 * CordovaWebView and passes activity results back to the plug-in that asked for them.
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

public class CordovaActivity extends Activity implements CordovaInterface {

    protected CordovaWebView appView;
    protected CordovaPreferences preferences = new CordovaPreferences();
    protected String launchUrl;
    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private CordovaPlugin activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
    }

    private void loadConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                if ("feature".equals(tag)) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(tag) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                } else if ("preference".equals(tag)) {
                    preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if ("content".equals(tag)) {
                    String src = xml.getAttributeValue(null, "src");
                    launchUrl = src.contains("://") ? src : "file:///android_asset/www/" + src;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** Creates the web view and the layout around it. */
    protected void init() {
        appView = new CordovaWebView(this, this, pluginClasses);
        createViews();
    }

    /**
     * Sets only the layout size and the content view; the BackgroundColor preference from
     * config.xml is never applied in this stub, unlike Cordova, whose createViews also sets the
     * web view's background colour from that preference and requests focus for it.
     */
    protected void createViews() {
        appView.getView().setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (appView != null) {
            ((WebView) appView.getView()).destroy();
        }
        super.onDestroy();
    }
}
