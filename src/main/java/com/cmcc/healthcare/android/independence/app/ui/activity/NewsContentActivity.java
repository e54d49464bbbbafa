/*
 * Shows one news item: a bundled HTML page chosen by the "flag" extra goes into the WebView, and
 * the title, time and content text views are filled from a cached JSON response kept in
 * SharedPreferences under the "infoId" key. After the cached copy is shown, fresh content is
 * always requested from the server. A successful reply with at least one item is written back to
 * the same preference key and shown. initViews must run before initData, because initData uses the
 * preferences, editor, dialog and text views that initViews sets up.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.NewsInfo;
import com.cmcc.healthcare.android.independence.app.entity.NewsInfoResult;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsContentActivity extends BaseActivity{

    private Button mBtnBack;
    private WebView webview = null ;
    private TextView title;
    private TextView newsTitle;
    private TextView time;
    private TextView content;
    /**
     * This default is replaced in onCreate by the intent's "flag" extra before initViews reads it.
     */
    String flag = "1";

    /**
     * Used both as the server request parameter and as the SharedPreferences key that holds the
     * cached response.
     */
    String infoId;
    private AppContext appContext;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private LoadingDialog loading;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_content_activity);
        flag = getIntent().getStringExtra("flag");
        infoId = getIntent().getStringExtra("infoId");
        initViews();
        initData();
    }

    public void initViews()
    {
        appContext = (AppContext) getApplicationContext();
        sp = appContext.preferences;
        editor = sp.edit();
        loading = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText("资讯详情");

        newsTitle = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);

        webview = (WebView) findViewById(R.id.webView);
        // "1" loads news1.html and "2" loads news2.html; any other value, for example "5", falls
        // through to news3.html.
        if(flag.equals("1")){
            webview.loadUrl("file:///android_asset/news1.html");
        }else if(flag.equals("2")){
            webview.loadUrl("file:///android_asset/news2.html");
        }else {
            webview.loadUrl("file:///android_asset/news3.html");
        }
        mBtnBack = (Button) findViewById(R.id.title_left_button);
        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    public void initData(){
        // The empty default means nothing is cached for this id, and only that case shows the
        // loading dialog.
        String results = sp.getString(infoId,"");
        System.out.println("results-->" + results);
        if(StringUtils.notEmpty(results)){
            NewsInfoResult menuTypeResult = JsonUtil.parseObject(results,NewsInfoResult.class);
            List<NewsInfo> newsInfoResult = menuTypeResult.getData();
            // Only the first entry of the data list is displayed; further entries are ignored.
            if(newsInfoResult.size()>0){
                newsTitle.setText(newsInfoResult.get(0).getTitle());
                time.setText(newsInfoResult.get(0).getInfotime());
                content.setText(newsInfoResult.get(0).getContent());
            }
        }else{
            loading.show();
        }

        // The network request runs even on a cache hit, so cached content appears at once and is
        // then overwritten by the fresh reply.
        getNewsContent();

    }

    private void getNewsContent(){
        Map<String, String> param = new HashMap<String, String>();
        param.put("infoId", infoId);
        HttpClient.post(URLs.URL_HOME_NEWS_CONTENT, param, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                System.out.println("httpResult.getResult()-->" + httpResult.getResult().toString());
                NewsInfoResult menuTypeResult = JsonUtil.parseObject(httpResult.getResult(), NewsInfoResult.class);
                List<NewsInfo> newsInfoResult = menuTypeResult.getData();
                // An empty data list leaves both the cache and the views as they were, but the
                // dialog is still dismissed below.
                if(newsInfoResult.size()>0){
                    // The raw response string is cached rather than the parsed object, so initData
                    // can parse it with the same NewsInfoResult type on the next visit.
                    editor.putString(infoId, httpResult.getResult());
                    editor.commit();
                    newsTitle.setText(newsInfoResult.get(0).getTitle());
                    time.setText(newsInfoResult.get(0).getInfotime());
                    content.setText(newsInfoResult.get(0).getContent());
                }
                // Reached on a cache hit as well, where the dialog was never shown.
                if(loading != null){
                    loading.dismiss();
                }


            }
            @Override
            public void onError(HttpResult httpResult) {
                if(loading != null){
                    loading.dismiss();
                }
                // Any cached content already on screen stays visible after this failure message.
                showShortToast("加载失败");
            }

        });
    }


}
