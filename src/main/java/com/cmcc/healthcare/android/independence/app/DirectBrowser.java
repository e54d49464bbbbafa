/*
 * Opens an external browser on a search page for the given keywords. getUrl picks a base address
 * by site tag, appends the keywords URL-encoded as UTF-8, and adds a fixed suffix for two of the
 * tags. startBrowser then sends a VIEW intent with that address.
 */
package com.cmcc.healthcare.android.independence.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/****
 * 直接跳转浏览器
 */
public class DirectBrowser {
    static final String BDBK_BASE_URL = "http://baike.baidu.com/search/word?word=";
    static final String YXBK_BASE_URL = "http://mobile.wiki8.com/search?q=";
    static final String yxbk = "&d=5&ie=t&mobile=true";
    static final String HDBK_BASE_URL = "http://www.baike.com/wiki/";
    /**
     * The encoded keywords go straight between this base and the myzx suffix, with no separator.
     */
    static final String MYZX_BASE_URL = "http://m.myzx.cn/ask/list-kw";
    static final String myzx = ".html";

    public static void startBrowser(Context mContext,String keyWords,String webSiteTag){
        String uri =getUrl(keyWords,webSiteTag);
        Intent intent =new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(uri);
        intent.setData(content_url);
        // Throws ActivityNotFoundException when no installed app handles the address.
        mContext.startActivity(intent);
    }

    /**
     * An unknown tag leaves the result empty, and startBrowser still parses and launches it; a
     * null tag throws NullPointerException from equals.
     */
    static String getUrl(String keyWords,String webSiteTag){
        String resultUrl ="";
        if(webSiteTag.equals("BDBK")){
            try {
                resultUrl=BDBK_BASE_URL+URLEncoder.encode(keyWords,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(webSiteTag.equals("HDBK")){
            try {
                resultUrl=HDBK_BASE_URL+URLEncoder.encode(keyWords,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(webSiteTag.equals("YXBK")){
            try {
                resultUrl=YXBK_BASE_URL+URLEncoder.encode(keyWords,"utf-8")+yxbk;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(webSiteTag.equals("MYZX")){
            try {
                resultUrl=MYZX_BASE_URL+URLEncoder.encode(keyWords,"utf-8")+myzx;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultUrl;
    }

}
