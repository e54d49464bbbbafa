/*
 * Stand-in for Apache Cordova's CordovaInterface (not served as a Java package): what a plug-in
 * may ask of the activity hosting it. CordovaActivity implements it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    Activity getActivity();

    /** The result comes back to command.onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
