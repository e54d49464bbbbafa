/*
 * Opens a web page inside a Cordova container. The "h5_url" extra replaces the default launch
 * address only when it is non-empty, and the chosen address goes through HttpClient.toHost before
 * loading.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import org.apache.cordova.CordovaActivity;

public class JsApiActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        super.init();

        Intent intent = this.getIntent();
        String title = intent.getStringExtra("h5_title");
        String url = intent.getStringExtra("h5_url");
        if(url!=null && !url.equals(""))
        launchUrl=url;
        loadUrl(HttpClient.toHost(launchUrl));
    }
}
